// Stand-in for the VK SDK's VKApiUser: the profile fields the app reads.
package com.vk.sdk.api.model;

public class VKApiUser {
    public String first_name = "";
    public String last_name = "";
    public String photo_200 = "";
}
