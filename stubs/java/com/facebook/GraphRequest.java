// Stand-in for the Facebook SDK's GraphRequest: /me answers (posted on the main looper) with the
// requested "fields" of the profile that came with the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which queries the Graph API and returns a GraphRequestAsyncTask, this stub
     * copies the requested fields from the token's profile.
     */
    public void executeAsync() {
        JSONObject answer = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                answer.putOpt(field.trim(), accessToken.me.opt(field.trim()));
            }
        } catch (JSONException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
