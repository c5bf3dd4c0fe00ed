/*
 * Implements the SocialSignIn contract with the Google Play services GoogleApiClient and
 * Auth.GoogleSignInApi. onStart builds and connects a client that requests the email and an ID
 * token, onStop disconnects it, and signIn launches the sign-in activity on that client with
 * request code 9001. The host must forward results to onActivityResult, which turns them into
 * onSignIn(user id, ID token) or an onError call carrying GoogleSignInException. Client connection
 * failures also reach onError. The signInClient field is the state shared by these calls, and it
 * is null until onStart has run.
 */
package ru.fenvalin.yoradio.auth.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import io.reactivex.Maybe;
import io.reactivex.internal.operators.maybe.MaybeEmpty;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import timber.log.Timber;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.data.model.Profile;

final class GoogleSignIn implements SocialSignIn,
        GoogleApiClient.OnConnectionFailedListener {
    public static final class GoogleSignInException extends RuntimeException {
        public GoogleSignInException(String s) {
            super(s);
        }
    }
    private final Context context;
    private final Function2<String, String, Unit> onSignIn;
    private final Function1<Throwable, Unit> onError;

    public GoogleSignIn(Context context, Function2<? super String, ? super String, Unit> onSignIn,
            Function1<? super Throwable, Unit> onError) {
        this.context = context;
        this.onSignIn = (Function2<String, String, Unit>) onSignIn;
        this.onError = (Function1<Throwable, Unit>) onError;

        SocialLogin.SocialProvider provider = SocialLogin.SocialProvider.GOOGLE;
    }

    /**
     * Set only by onStart; signIn and onStop skip their work while it is null.
     */
    private GoogleApiClient signInClient;

    @Override
    public void onStart(AppCompatActivity activity) {
        // DEFAULT_SIGN_IN covers the basic profile; the email and ID token requests below add to
        // it.
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        optionsBuilder.requestEmail();
        // With this, the signed-in account carries an ID token for the client id read from
        // resources, which onActivityResult passes on as the token.
        optionsBuilder.requestIdToken(activity.getString(R.string.google_client_api_key));
        GoogleSignInOptions gso = optionsBuilder.build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
        // Connection failures arrive at onConnectionFailed below.
        builder.addOnConnectionFailedListener(this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);

        // Each onStart builds a fresh client, replacing the one from any earlier start.
        signInClient = builder.build();
        GoogleApiClient signInClientNow = signInClient;
        if (signInClientNow != null) {
            signInClientNow.connect();
        }
    }

    @Override
    public void onStop(AppCompatActivity activity) {
        Timber.d("Google АПИ отключается");
        GoogleApiClient signInClientNow = signInClient;
        if (signInClientNow != null) {
            // The field keeps the disconnected client; the next onStart replaces it.
            signInClientNow.disconnect();
        }
    }

    @Override
    public void signOut() {
        GoogleApiClient client = signInClient;
        // Signs the account out of the Google sign-in client
        Auth.GoogleSignInApi.signOut(client);
    }

    @Override
    public Maybe<Profile> fetchUserInfo() {
        // No extra profile data for this provider: the returned Maybe completes at once without a
        // value.
        return (Maybe<Profile>) (Maybe) MaybeEmpty.INSTANCE;
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the request code used by signIn are handled; any other code returns
        // false.
        if (requestCode == 9001) {
            // Any result other than RESULT_OK counts as handled; a cancel calls neither
            // callback, another failure reports its status message.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    GoogleSignInResult it = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (it != null) {
                        if (it.isSuccess()) {
                            GoogleSignInAccount account = it.getSignInAccount();
                            // The account id becomes the user id, and the ID token, not an OAuth
                            // access token, becomes the token passed to onSignIn.
                            String userId = account != null ? account.getId() : null;
                            account = it.getSignInAccount();
                            String accessToken = account != null ? account.getIdToken() : null;
                            if (userId != null && accessToken != null) {
                                onSignIn.invoke(userId, accessToken);
                            } else {

                                onError.invoke(new GoogleSignInException("User id or access token is null"));
                            }
                        } else {
                            // A result that came back with RESULT_OK but failed carries its status
                            // message as the exception text.
                            Function1 errorHandler = onError;
                            Status status = it.getStatus();
                            String message = status.getStatusMessage();
                            errorHandler.invoke(new GoogleSignInException(message));


                        }
                    } else {
                        onError.invoke(new GoogleSignInException("SignIn result is null"));
                    }
                } else {
                    onError.invoke(new GoogleSignInException("onActivityResult data is null"));
                }
            } else if (data != null) {
                // Reached only for a non-OK result that has an intent; a non-OK result without one
                // is consumed with no callback.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // The status code separates a user cancel from a real failure; e.g. a network
                // error status becomes a GoogleSignInException with that status message.
                if (result != null && result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    onError.invoke(new GoogleSignInException(result.getStatus().getStatusMessage()));
                }
            }
            // Returned for every result with this request code, whichever branch ran.
            return true;
        }
        return false;
    }

    @Override
    public void signIn(Activity activity) {
        // Without a client from onStart, signIn does nothing and no callback fires.
        GoogleApiClient signInClientNow = signInClient;
        if (signInClientNow != null) {
            GoogleApiClient it = signInClient;
            if (it != null) {
                // Clears the client's default account and reconnects before the sign-in intent is
                // built, so the previous account choice is not reused.
                it.clearDefaultAccountAndReconnect();
            }

            GoogleApiClient client = signInClientNow;
            // Builds the sign-in intent from the client's context and sign-in options
            activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), 9001);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Connection failures take the same onError path as sign-in failures, with the error code
        // and message folded into the exception text.
        onError.invoke(new GoogleSignInException("statusCode=" + result.getErrorCode() + ", message: " + result.getErrorMessage()));
    }
}
