package ru.fenvalin.yoradio.auth.social;

/**
 * Supplies SocialLogin.instance. Providers still need SocialLogin.initialize before use.
 */
final class SocialLoginProvider extends l.t.c.i_2 implements l.t.b.a<SocialLogin> {
    public static final SocialLoginProvider instance = new SocialLoginProvider();

    SocialLoginProvider() {
        super(0);
    }

    @Override
    public SocialLogin a() {
        return SocialLogin.instance;
    }
}
