package ru.fenvalin.yoradio.auth.social;

import l.n_2;

/**
 * Passes a provider's failure to the SocialLogin listeners, tagged with the provider chosen at
 * construction.
 */
public final class LoginErrorHandler extends l.t.c.i_2 implements l.t.b.b<Throwable, n_2> {
    public static final LoginErrorHandler vkErrorHandler = new LoginErrorHandler(0);

    public static final LoginErrorHandler facebookErrorHandler = new LoginErrorHandler(1);

    public static final LoginErrorHandler googleErrorHandler = new LoginErrorHandler(2);

    // 0 - VK, 1 - Facebook, 2 - Google
    public final int providerIndex;

    /**
     * providerIndex must be 0, 1 or 2. With any other value, a() throws NullPointerException
     * instead of reporting the error.
     */
    public LoginErrorHandler(int providerIndex) {
        super(1);
        this.providerIndex = providerIndex;
    }

    @Override
    public final n_2 a(Throwable throwable) {
        switch (providerIndex) {
            case 0:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.VK, throwable);
                return n_2.a;
            case 1:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.FACEBOOK, throwable);
                return n_2.a;
            case 2:
                SocialLogin.notifyError(SocialLogin.instance, SocialLogin.SocialProvider.GOOGLE, throwable);
                return n_2.a;
            default:
                throw new NullPointerException();
        }
    }
}
