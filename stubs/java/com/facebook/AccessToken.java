// Stand-in for the Facebook SDK's AccessToken: a token given by the test (see LoginManager), with
// the profile that the Graph API's /me answers for it.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
