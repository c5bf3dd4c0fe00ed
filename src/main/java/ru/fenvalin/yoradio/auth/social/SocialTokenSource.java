/*
 * Performs the Firebase sign-in for one provider token when the Single is subscribed. It hands the
 * task to AuthResultCallback, which emits the signed-in user or an AuthException. Each
 * subscription starts a new sign-in.
 */
package ru.fenvalin.yoradio.auth.social;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import kotlin.NoWhenBranchMatchedException;

final class SocialTokenSource implements SingleOnSubscribe<FirebaseUser> {
    final SocialLogin.SocialProvider socialProvider;
    final String token;

    SocialTokenSource(SocialLogin.SocialProvider socialProvider, String token) {
        this.socialProvider = socialProvider;
        this.token = token;
    }

    @Override
    public final void subscribe(final SingleEmitter<FirebaseUser> subscriber) {
        Task<AuthResult> task;
        switch (socialProvider) {
            case VK:
                // For VK the token is a Firebase custom token, which on the signInWithToken path
                // comes from the app's API response.
                task = AuthRepository.authFrom(AuthRepository.instance).signInWithCustomToken(token);
                break;
            case FACEBOOK:
                AuthCredential facebookCredential = FacebookAuthProvider.getCredential(token);
                task = AuthRepository.authFrom(AuthRepository.instance).signInWithCredential(facebookCredential);
                break;
            case GOOGLE:
                // The token is passed as the Google ID token, with no access token.
                AuthCredential googleCredential = GoogleAuthProvider.getCredential(token, null);
                task = AuthRepository.authFrom(AuthRepository.instance).signInWithCredential(googleCredential);
                break;
            // Unreachable with the three current constants. A new provider needs a case here, or
            // subscribe() throws.
            default:
                throw new NoWhenBranchMatchedException();
        }
        task.addOnCompleteListener(new AuthResultCallback(subscriber));
    }
}
