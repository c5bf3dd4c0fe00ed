// Stand-in for the VK SDK: the parameters of a request.
package com.vk.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKParameters extends LinkedHashMap<String, Object> {
    public VKParameters(Map<String, Object> parameters) {
        super(parameters);
    }

    /** Takes alternating keys and values. */
    public static VKParameters from(Object... keysAndValues) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return new VKParameters(parameters);
    }
}
