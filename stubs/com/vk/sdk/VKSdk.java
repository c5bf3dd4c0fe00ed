// Stand-in for the VK SDK: login opens the stand-in sign-in screen, and its result signs in the stand-in user.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static final int LOGIN_REQUEST_CODE = 0x564b;

    private VKSdk() {
    }

    public static VKSdk initialize(Context context) {
        return new VKSdk();
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), LOGIN_REQUEST_CODE);
    }

    /** Returns false for a result that is not a VK login; a cancelled login reaches onError. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            VKAccessToken token = new VKAccessToken();
            token.accessToken = data.getStringExtra("access_token");
            token.userId = data.getStringExtra("user_id");
            VKAccessToken.current = token;
            callback.onResult(token);
        } else {
            callback.onError(new VKError("Authorization canceled"));
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.current != null;
    }

    public static void logout() {
        VKAccessToken.current = null;
    }
}
