// Stand-in for Google Play services auth (a sign-in service, not served): its sign-in intent opens
// SignInHubActivity, which answers at once with a stand-in account, no account picker.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    public static final String EXTRA_SERVER_CLIENT_ID = "googleSignInServerClientId";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options != null ? options.serverClientId : null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, "No account in the sign-in result"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)),
                new Status(0, null));
    }

    /**
     * Does nothing in this stub, unlike Play services, which signs the account out; here the next
     * sign-in simply returns the same fixed account.
     */
    public void signOut(GoogleApiClient client) {
    }
}
