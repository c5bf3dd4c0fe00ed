package ru.fenvalin.yoradio.auth.social;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import j.b.q_2;
import j.b.s;
import j.b.t;

import java.util.Date;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.api.ApiClient;
import ru.fenvalin.yoradio.data.UserRepository;
import ru.fenvalin.yoradio.data.model.Profile;
import ru.fenvalin.yoradio.data.model.User;

/**
 * Signs in to Firebase with social tokens and stores the signed-in user and profile. Its
 * dependencies are reached through getValue() on the provider singletons.
 */
public final class AuthRepository {

    public static final AuthRepository instance = new AuthRepository();

    private static final l.e auth = l.a.a(FirebaseAuthProvider.instance);

    private static final l.e apiRepository = l.a.a(ApiClientProvider.instance);

    private static final l.e userRepository = l.a.a(UserRepositoryProvider.instance);

    private static final l.e socialManager = l.a.a(SocialLoginProvider.instance);

    private AuthRepository() {
    }

    /**
     * Saves the user under the uid from r(), with the app's current online flag and the current
     * time in epoch milliseconds.
     */
    public static j.b.b saveUser(final FirebaseUser user) {
        instance.getUserRepository();
        String uid = user.getUid();
        RadioApp app = RadioApp.getInstance();
        boolean online = app.isOnline();
        long time = new Date().getTime();
        return UserRepository.saveUser(uid, new User(online, time));
    }

    /**
     * Loads the stored record for the uid and passes the emitted value to ConnectionStateConsumer,
     * which sets the app online or offline. The result carries no user, so CurrentUserMapper
     * appends the signed-in user after it.
     */
    public static j.b.b loadUser(final AuthRepository repository, final FirebaseUser user) {
        repository.getUserRepository();
        String uid = user.getUid();
        j.b.h_2<User> storedUser = UserRepository.getUser(uid);
        j.b.p_2 single = j.b.A.a.a(new j.b.y.e.c.e(storedUser));
        ConnectionStateConsumer applyState = ConnectionStateConsumer.instance;
        j.b.y.b.b.a(applyState, "onSuccess is null");
        j.b.p_2 withState = j.b.A.a.a(new j.b.y.e.e.b(single, applyState));
        return new j.b.y.e.a.b<>(withState);
    }

    /**
     * Fetches the social profile. If none is returned, it uses a profile holding only the Firebase
     * email. It then puts the profile on RadioApp and saves it under the user's uid.
     */
    public static j.b.b linkSocialAccount(final AuthRepository repository,
                                          final SocialLogin.SocialProvider socialProvider,
                                          final FirebaseUser user) {
        // The returned value is unused. getProvider reads the static map, so
        // SocialLogin.initialize must already have run.
        socialManager.getValue();
        SocialSignIn socialSignIn = SocialLogin.getProvider(socialProvider);
        if (socialSignIn == null) {
            // throws: the provider is expected to be registered
            l.t.c.h_2.a();
        }
        j.b.h_2 userInfo = socialSignIn.fetchUserInfo();
        // used when the social network returns no profile
        Profile fallbackProfile = new Profile();
        fallbackProfile.setEmail(user.getEmail());
        j.b.y.b.b.a(fallbackProfile, "item is null");
        j.b.y.b.b.a(fallbackProfile, "item is null");
        j.b.y.e.c.f fallback = new j.b.y.e.c.f<>(fallbackProfile);
        j.b.y.b.b.a(fallback, "other is null");
        j.b.y.e.c.h_2 withFallback = new j.b.y.e.c.h_2<>(userInfo, fallback);
        // persistProfile sees the profile, fallback included, before SaveUserMapper writes it.
        PersistProfileConsumer persistProfile = PersistProfileConsumer.instance;
        j.b.x.d onSubscribe = j.b.y.b.a.a();
        j.b.y.b.b.a(persistProfile, "onSubscribe is null");
        j.b.x.d onError = j.b.y.b.a.a();
        j.b.x.a noAction = j.b.y.b.a.b_3;
        j.b.y.e.c.g withPersist = new j.b.y.e.c.g<>(withFallback, onSubscribe, persistProfile, onError,
                noAction, noAction, noAction);
        SaveUserMapper saveProfile = new SaveUserMapper<>(user);
        j.b.y.b.b.a(saveProfile, "mapper is null");
        return new j.b.y.e.c.d<>(withPersist, saveProfile);
    }

    public static void signOut() {
        instance.getAuth().signOut();
    }

    public static FirebaseUser getCurrentUser() {
        FirebaseAuth auth = instance.getAuth();
        return auth.getCurrentUser();
    }

    /**
     * VK goes through the app API, which returns a token for Firebase; Facebook and Google tokens
     * go straight to Firebase. The stored user is then loaded, the user save and the social link
     * run together, and the result is the Firebase current user.
     */
    public static j.b.p_2<FirebaseUser> signInWithToken(final SocialLogin.SocialProvider socialProvider,
                                               final String userId,
                                               final String token) {
        j.b.p_2 socialAuth;
        if (socialProvider != SocialLogin.SocialProvider.VK) {
            socialAuth = j.b.p_2.a(new SocialTokenSource(socialProvider, token));
        } else {
            apiRepository.getValue();
            socialAuth = ApiClient.authByVk(userId, token)
                    .b(j.b.B.a.b())
                    .a(j.b.u.a.a.a())
                    .a(VkSignInMapper.instance);
        }
        j.b.p_2 signInObservable = socialAuth
                .a(CurrentUserMapper.instance)
                .a(new j.b.x.e() {
                    @Override
                    public Object a(Object o) {
                        FirebaseUser user = (FirebaseUser) o;
                        Boolean done = true;
                        // Both completions are mapped to true so they can be zipped. The zipped
                        // values are ignored by CombineUserZipper.
                        j.b.p_2 userSaved = AuthRepository.saveUser(user).a(done);
                        j.b.p_2 accountLinked = AuthRepository.linkSocialAccount(instance, socialProvider, user).a(done);
                        CombineUserZipper zipper = CombineUserZipper.instance;
                        j.b.y.b.b.a(userSaved, "source1 is null");
                        j.b.y.b.b.a(accountLinked, "source2 is null");
                        j.b.x.e zipFunction = j.b.y.b.a.a(zipper);
                        t[] sources = {userSaved, accountLinked};
                        j.b.y.b.b.a(zipFunction, "zipper is null");
                        j.b.y.b.b.a(sources, "sources is null");
                        return j.b.A.a.a(new j.b.y.e.e.g(sources, zipFunction));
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

    /**
     * Sets the display name and photo, where a null photo passes a null Uri. Emits the same user
     * on success, or an AuthException wrapping the task's exception on failure.
     */
    public static j.b.p_2<FirebaseUser> updateProfile(final FirebaseUser user,
                                             final String name,
                                             final String photo) {
        j.b.p_2 updated = j.b.p_2.a(new s() {

            @Override
            public final void a(final q_2 emitter) {
                UserProfileChangeRequest.Builder changeRequest = new UserProfileChangeRequest.Builder();
                changeRequest.setDisplayName(name);
                changeRequest.setPhotoUri(photo != null ? Uri.parse(photo) : null);
                UserProfileChangeRequest request = changeRequest.build();
                user.updateProfile(request).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> it) {
                        if (it.isSuccessful()) {
                            emitter.onSuccess(user);
                        } else {
                            emitter.a(new AuthException(it.getException()));
                        }
                    }
                });
            }
        });
        return updated;
    }

    /**
     * Unchecked, so it can be thrown from callbacks whose signatures declare no exceptions.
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
