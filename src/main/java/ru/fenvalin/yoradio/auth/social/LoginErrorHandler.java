/*
 * Adapts a provider's error callback to SocialLogin. Each of the three shared instances is given
 * to one provider's sign-in object in SocialLogin.initialize. invoke() forwards the Throwable,
 * tagged with that provider's enum constant, to every registered listener. The stored index picks
 * the constant, so one class serves all providers.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LoginErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
    public static final LoginErrorHandler vkErrorHandler = new LoginErrorHandler(0);

    public static final LoginErrorHandler facebookErrorHandler = new LoginErrorHandler(1);

    public static final LoginErrorHandler googleErrorHandler = new LoginErrorHandler(2);

    // 0 - VK, 1 - Facebook, 2 - Google
    public final int providerIndex;

    /**
     * providerIndex must be 0, 1 or 2. With any other value, invoke() throws NullPointerException
     * instead of reporting the error.
     */
    public LoginErrorHandler(int providerIndex) {
        // super(1) sets the Lambda's arity to one, matching the single Throwable argument of
        // Function1.
        super(1);
        this.providerIndex = providerIndex;
    }

    @Override
    public final Unit invoke(Throwable throwable) {
        switch (providerIndex) {
            case 0:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.VK, throwable);
                return Unit.INSTANCE;
            case 1:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.FACEBOOK, throwable);
                return Unit.INSTANCE;
            case 2:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.GOOGLE, throwable);
                return Unit.INSTANCE;
            default:
                throw new NullPointerException();
        }
    }
}
