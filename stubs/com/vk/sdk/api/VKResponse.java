// Stand-in for the VK SDK: the answer to a request.
package com.vk.sdk.api;

public class VKResponse {
    public Object parsedModel;
}
