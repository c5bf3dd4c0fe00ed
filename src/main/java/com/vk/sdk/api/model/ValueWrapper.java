package com.vk.sdk.api.model;

/**
 * A request parameter value that SdkUtils.joinQuery unwraps before formatting.
 */
public interface ValueWrapper {
    Object getValue();
}
