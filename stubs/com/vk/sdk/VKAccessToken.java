// Stand-in for the VK SDK: the access token of the signed-in stand-in user.
package com.vk.sdk;

public class VKAccessToken {
    static VKAccessToken current;

    public String accessToken;
    public String userId;
    public String email;

    public static VKAccessToken currentToken() {
        return current;
    }
}
