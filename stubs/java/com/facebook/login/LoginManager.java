// Stand-in for the Facebook SDK's LoginManager. No network: the outcome of the next login is
// whatever test code set: setNextLogin(token, profile) -> onSuccess with that token (the Graph
// API's /me answers with that profile), setNextError(message) -> onError; a RESULT_CANCELED
// activity result, or nothing set, -> onCancel. LoginButton starts the login activity for result
// with REQUEST_CODE; the caller returns its result, which CallbackManager passes here.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

public class LoginManager {

    public static final int REQUEST_CODE = 0xFACE;

    private static final LoginManager instance = new LoginManager();
    private static AccessToken nextToken;
    private static String nextError;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setNextLogin(String token, JSONObject profile) {
        nextToken = new AccessToken(token, profile);
        nextError = null;
    }

    public static void setNextError(String message) {
        nextError = message;
        nextToken = null;
    }

    public void onActivityResult(int resultCode, FacebookCallback<LoginResult> callback) {
        AccessToken token = nextToken;
        String error = nextError;
        nextToken = null;
        nextError = null;
        if (resultCode != Activity.RESULT_OK || (token == null && error == null)) {
            callback.onCancel();
        } else if (error != null) {
            callback.onError(new FacebookException(error));
        } else {
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
