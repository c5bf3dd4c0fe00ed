// Stand-in for the Facebook sign-in screen: it signs in the stand-in user at once and returns the user's id and a new access token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra("user_id", "1")
                .putExtra("access_token", UUID.randomUUID().toString()));
        finish();
    }
}
