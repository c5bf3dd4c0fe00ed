package ru.fenvalin.yoradio.auth.social;

import l.n_2;

/**
 * Passes a provider's (userId, token) success result to the SocialLogin listeners, tagged with the
 * provider chosen at construction.
 */
public final class LoginSuccessHandler extends l.t.c.i_2 implements l.t.b.c<String, String, n_2> {

    public static final LoginSuccessHandler vkHandler = new LoginSuccessHandler(0);

    public static final LoginSuccessHandler facebookHandler = new LoginSuccessHandler(1);

    public static final LoginSuccessHandler googleHandler = new LoginSuccessHandler(2);

    // 0 - VK, 1 - Facebook, 2 - Google
    public final int providerIndex;

    /**
     * providerIndex must be 0, 1 or 2. With any other value, a() throws NullPointerException and
     * no listener is notified.
     */
    public LoginSuccessHandler(int providerIndex) {
        super(2);
        this.providerIndex = providerIndex;
    }

    @Override
    public final n_2 a(String userId, String token) {
        switch (providerIndex) {
            case 0:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.VK, userId, token);
                return n_2.a;
            case 1:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.FACEBOOK, userId, token);
                return n_2.a;
            case 2:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.GOOGLE, userId, token);
                return n_2.a;
            default:
                throw new NullPointerException();
        }
    }
}
