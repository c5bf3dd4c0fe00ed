/*
 * Supplies the single SocialLogin instance to the socialManager Lazy in AuthRepository; invoke()
 * returns the same static object each time.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SocialLoginProvider extends Lambda<SocialLogin> implements Function0<SocialLogin> {
    public static final SocialLoginProvider instance = new SocialLoginProvider();

    SocialLoginProvider() {
        super(0);
    }

    @Override
    public SocialLogin invoke() {
        return SocialLogin.instance;
    }
}
