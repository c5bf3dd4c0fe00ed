// Stand-in for Google Play services auth (a sign-in service, not served): the sign-in screen; it
// signs in one stand-in account at once and returns it, with an ID token only when one was asked for.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class SignInHubActivity extends Activity {

    static final String ACCOUNT_ID = "100000000000000000001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverClientId = getIntent().getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID);
        Intent result = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, ACCOUNT_ID);
        if (serverClientId != null) {
            result.putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "stand-in-id-token." + ACCOUNT_ID + "." + serverClientId);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
