// Stand-in for the VK SDK's VKRequest for users.get: answers (posted on the main looper) with a
// list holding the user of the last login (VKSdk), without the photo_200 field unless "fields"
// asks for it; with nobody logged in it fails like VK does without a token.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

public class VKRequest {

    private final VKParameters parameters;

    VKRequest(VKParameters parameters) {
        this.parameters = parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        VKApiUser current = VKSdk.getCurrentUser();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                listener.onError(new VKError("User authorization failed: no access_token passed."));
                return;
            }
            VKApiUser user = new VKApiUser();
            user.first_name = current.first_name;
            user.last_name = current.last_name;
            if (String.valueOf(parameters.get("fields")).contains("photo_200")) user.photo_200 = current.photo_200;
            VKList<VKApiUser> list = new VKList<>();
            list.add(user);
            listener.onComplete(new VKResponse(list));
        });
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
