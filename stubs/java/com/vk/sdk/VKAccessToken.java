// Stand-in for the VK SDK's VKAccessToken: a token given by test code (see VKSdk).
package com.vk.sdk;

public class VKAccessToken {

    public final String accessToken;
    public final String email;

    VKAccessToken(String accessToken, String email) {
        this.accessToken = accessToken;
        this.email = email;
    }
}
