// Stand-in for the VK SDK's VKError.
package com.vk.sdk.api;

public class VKError {

    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
