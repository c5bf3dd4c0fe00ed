// Stand-in for the VK SDK: users.get, the one method the code calls; it answers with the signed-in stand-in user, who shares no profile fields.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    public VKRequestListener requestListener;
    public boolean useSystemLanguage;

    public VKRequest(String methodName, VKParameters parameters) {
    }

    public void executeWithListener(VKRequestListener listener) {
        requestListener = listener;
        start();
    }

    /** Answers on the main thread; without a signed-in user the request fails. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener == null) {
                return;
            }
            if (VKAccessToken.currentToken() == null) {
                requestListener.onError(new VKError("User authorization failed"));
                return;
            }
            VKList<VKApiUserFull> users = new VKList<>();
            users.add(new VKApiUserFull());
            VKResponse response = new VKResponse();
            response.parsedModel = users;
            requestListener.onComplete(response);
        });
    }
}
