/*
 * Adapts a provider's success callback to SocialLogin. Each of the three shared instances is given
 * to one provider's sign-in object in SocialLogin.initialize. invoke() forwards the user id and
 * token, tagged with that provider's enum constant, to every registered listener. The stored index
 * picks the constant, so one class serves all providers.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class LoginSuccessHandler extends Lambda<Unit> implements Function2<String, String, Unit> {

    public static final LoginSuccessHandler vkHandler = new LoginSuccessHandler(0);

    public static final LoginSuccessHandler facebookHandler = new LoginSuccessHandler(1);

    public static final LoginSuccessHandler googleHandler = new LoginSuccessHandler(2);

    // 0 - VK, 1 - Facebook, 2 - Google
    public final int providerIndex;

    /**
     * providerIndex must be 0, 1 or 2. With any other value, invoke() throws NullPointerException and
     * no listener is notified.
     */
    public LoginSuccessHandler(int providerIndex) {
        // super(2) sets the Lambda's arity to two, matching the userId and token arguments of
        // Function2.
        super(2);
        this.providerIndex = providerIndex;
    }

    @Override
    public final Unit invoke(String userId, String token) {
        switch (providerIndex) {
            case 0:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.VK, userId, token);
                return Unit.INSTANCE;
            case 1:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.FACEBOOK, userId, token);
                return Unit.INSTANCE;
            case 2:
                SocialLogin.notifySuccess(SocialLogin.instance, SocialLogin.SocialProvider.GOOGLE, userId, token);
                return Unit.INSTANCE;
            default:
                throw new NullPointerException();
        }
    }
}
