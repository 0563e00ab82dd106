// Stand-in for the VK SDK's VKSdk. No network: login starts the (absent) VK login activity for
// result with REQUEST_CODE; when its result comes back, the outcome is whatever test code set:
// setNextLogin(token, email, user) -> onResult with that token, and users.get then answers with
// that user; setNextError(message) -> onError; a RESULT_CANCELED result, or nothing set ->
// onError with "canceled".
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiUser;

public class VKSdk {

    public static final int REQUEST_CODE = 10485;

    private static VKAccessToken nextToken;
    private static VKApiUser nextUser;
    private static String nextError;
    private static VKApiUser currentUser;

    public static void setNextLogin(String accessToken, String email, VKApiUser user) {
        nextToken = new VKAccessToken(accessToken, email);
        nextUser = user;
        nextError = null;
    }

    public static void setNextError(String message) {
        nextError = message;
        nextToken = null;
        nextUser = null;
    }

    /** The user of the last successful login, or null. */
    public static VKApiUser getCurrentUser() {
        return currentUser;
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN").putExtra("scope", scope), REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) return false;
        VKAccessToken token = nextToken;
        String error = nextError;
        nextToken = null;
        nextError = null;
        if (resultCode != Activity.RESULT_OK || (token == null && error == null)) {
            callback.onError(new VKError("canceled"));
        } else if (error != null) {
            callback.onError(new VKError(error));
        } else {
            currentUser = nextUser;
            callback.onResult(token);
        }
        return true;
    }
}
