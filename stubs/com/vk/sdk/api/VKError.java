// Stand-in for the VK SDK: a failed login or request.
package com.vk.sdk.api;

public class VKError {
    public Exception httpError;
    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
