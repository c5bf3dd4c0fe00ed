/*
 * Signs a user in to Firebase through a social network and keeps the app's stored user data in
 * step, using RxJava chains. signInWithToken gets a FirebaseUser, either directly from a provider
 * token or, for VK, through the API client and a custom token. loadUser then syncs data according
 * to whether a stored record exists. After that, saveUser and linkSocialAccount run together to
 * record the user and the social profile. FirebaseAuth, ApiClient, UserRepository and SocialLogin
 * are held in Lazy fields created on first use, and failed Firebase tasks surface as
 * AuthException.
 */
package ru.fenvalin.yoradio.auth.social;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.api.ApiClient;
import ru.fenvalin.yoradio.data.UserRepository;
import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.User;

public final class AuthRepository {

    public static final AuthRepository instance = new AuthRepository();

    /**
     * Each Lazy is raw, so the private getters cast its value; LazyKt.lazy runs the provider once,
     * on the first getValue(), and later calls reuse that result.
     */
    private static final Lazy auth = LazyKt.lazy(FirebaseAuthProvider.instance);

    private static final Lazy apiRepository = LazyKt.lazy(ApiClientProvider.instance);

    private static final Lazy userRepository = LazyKt.lazy(UserRepositoryProvider.instance);

    private static final Lazy socialManager = LazyKt.lazy(SocialLoginProvider.instance);

    private AuthRepository() {
    }

    /**
     * Saves the user under the uid from getUid(), with the app's premium (ads disabled) flag and the current
     * time in epoch milliseconds.
     */
    public static Completable saveUser(final FirebaseUser user) {
        instance.getUserRepository();
        String uid = user.getUid();
        RadioApp app = RadioApp.getInstance();
        boolean online = app.isCachedFlag();
        // The uid and timestamp are read when saveUser is called, not when the returned
        // Completable is subscribed, so a delayed subscription still saves the earlier time.
        long time = new Date().getTime();
        return UserRepository.saveUser(uid, new User(online, time));
    }

    /**
     * Loads the stored record for the uid and passes the emitted value to ConnectionStateConsumer,
     * which copies the user data from or to Firebase. The result carries no user, so CurrentUserMapper
     * appends the signed-in user after it.
     */
    public static Completable loadUser(final AuthRepository repository, final FirebaseUser user) {
        repository.getUserRepository();
        String uid = user.getUid();
        Maybe<User> storedUser = UserRepository.getUser(uid);
        // isEmpty() maps the Maybe to true when no record exists for the uid and false when one
        // does.
        Single<Boolean> single = storedUser.isEmpty();
        ConnectionStateConsumer applyState = ConnectionStateConsumer.instance;
        Single<Boolean> withState = single.doOnSuccess(applyState);
        // The Boolean matters only for the side effect, so it is dropped and the caller sees just
        // completion or the error.
        return withState.ignoreElement();
    }

    public static Completable linkSocialAccount(final AuthRepository repository,
                                          final SocialLogin.SocialProvider socialProvider,
                                          final FirebaseUser user) {
        socialManager.getValue();
        SocialSignIn socialSignIn = SocialLogin.getProvider(socialProvider);
        if (socialSignIn == null) {
            // throws: the provider is expected to be registered
            Intrinsics.throwNpe();
        }
        // Asks the provider's sign-in object for the social profile; it may complete empty.
        Maybe<Profile> userInfo = socialSignIn.fetchUserInfo();
        // used when the social network returns no profile
        Profile fallbackProfile = new Profile();
        fallbackProfile.setEmail(user.getEmail());
        // switchIfEmpty means an empty result still leads to a persisted and saved profile,
        // carrying only the Firebase user's email.
        Maybe<Profile> withFallback = userInfo.switchIfEmpty(Maybe.just(fallbackProfile));
        PersistProfileConsumer persistProfile = PersistProfileConsumer.instance;
        Maybe<Profile> withPersist = withFallback.doOnSuccess(persistProfile);
        SaveUserMapper saveProfile = new SaveUserMapper<>(user);
        // Completes once the profile has been saved under the user's uid; an error from fetching,
        // persisting or saving fails it.
        return withPersist.flatMapCompletable(saveProfile);
    }

    public static void signOut() {
        // Ends only the Firebase session; provider sessions are signed out separately through
        // SocialLogin.logoutAll().
        instance.getAuth().signOut();
    }

    public static FirebaseUser getCurrentUser() {
        FirebaseAuth auth = instance.getAuth();
        // Null when nobody is signed in; AuthResultCallback and CombineUserZipper turn that case
        // into AuthException("User not found").
        return auth.getCurrentUser();
    }

    public static Single<FirebaseUser> signInWithToken(final SocialLogin.SocialProvider socialProvider,
                                               final String userId,
                                               final String token) {
        Single socialAuth;
        // Facebook and Google tokens go straight to Firebase. VK first goes to the app's API,
        // whose response supplies a Firebase custom token, and userId is used only on that path.
        if (socialProvider != SocialLogin.SocialProvider.VK) {
            socialAuth = Single.create(new SocialTokenSource(socialProvider, token));
        } else {
            apiRepository.getValue();
            // The network call runs on the io scheduler and its result is handled on the main
            // thread, where VkSignInMapper starts the Firebase sign-in and profile update.
            socialAuth = ApiClient.authVk(userId, token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(VkSignInMapper.instance);
        }
        // CurrentUserMapper runs loadUser and re-emits the same user, so the data sync finishes
        // before saving and linking begin.
        Single signInObservable = socialAuth
                .flatMap(CurrentUserMapper.instance)
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        FirebaseUser user = (FirebaseUser) o;
                        Boolean done = true;
                        // toSingleDefault turns each Completable into a Single of true so zip can
                        // wait for both; an error in either fails the whole sign-in.
                        Single userSaved = AuthRepository.saveUser(user).toSingleDefault(done);
                        Single accountLinked = AuthRepository.linkSocialAccount(instance, socialProvider, user).toSingleDefault(done);
                        CombineUserZipper zipper = CombineUserZipper.instance;
                        // zip emits once both have succeeded; the zipper ignores their values and
                        // re-reads the current user from FirebaseAuth.
                        return Single.zip(userSaved, accountLinked, zipper);
                    }
                });
        return signInObservable;
    }

    public static UserRepository userRepositoryOf(final AuthRepository repository) {
        return repository.getUserRepository();
    }

    public static FirebaseAuth authFrom(final AuthRepository repository) {
        return repository.getAuth();
    }

    private FirebaseAuth getAuth() {
        return (FirebaseAuth) auth.getValue();
    }

    private UserRepository getUserRepository() {
        return (UserRepository) userRepository.getValue();
    }

    public static Single<FirebaseUser> updateProfile(final FirebaseUser user,
                                             final String name,
                                             final String photo) {
        // Nothing is sent until the Single is subscribed, and each subscription sends its own
        // update request.
        Single updated = Single.create(new SingleOnSubscribe() {

            @Override
            public final void subscribe(final SingleEmitter emitter) {
                UserProfileChangeRequest.Builder changeRequest = new UserProfileChangeRequest.Builder();
                changeRequest.setDisplayName(name);
                // A null photo gives a null Uri instead of being passed to Uri.parse.
                changeRequest.setPhotoUri(photo != null ? Uri.parse(photo) : null);
                UserProfileChangeRequest request = changeRequest.build();
                user.updateProfile(request).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> it) {
                        // On success the user passed in is emitted; on failure the task's
                        // exception is wrapped in AuthException.
                        if (it.isSuccessful()) {
                            emitter.onSuccess(user);
                        } else {
                            emitter.onError(new AuthException(it.getException()));
                        }
                    }
                });
            }
        });
        return updated;
    }

    /**
     * The message form reports a missing user or VK token; the cause form wraps the exception of a
     * failed Firebase task.
     */
    public static final class AuthException extends RuntimeException {

        public AuthException(String message) {
            super(message);
        }

        public AuthException(Throwable cause) {
            super(cause);
        }
    }
}
