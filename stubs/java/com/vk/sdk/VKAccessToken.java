package com.vk.sdk;

/**
 * Stand-in for the VK SDK's public access token type; all of it stands in b_2.
 */
public class VKAccessToken extends b_2 {

    VKAccessToken(String accessToken, String userId, String email) {
        super(accessToken, userId, email);
    }

    /**
     * The signed-in token, or null when nobody is signed in.
     */
    public static VKAccessToken currentToken() {
        return (VKAccessToken) current();
    }
}
