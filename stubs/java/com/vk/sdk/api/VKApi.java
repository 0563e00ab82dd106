// Stand-in for the VK SDK's VKApi: users.get answers with the user of the last login (VKSdk).
package com.vk.sdk.api;

public class VKApi {

    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest(parameters);
        }
    }
}
