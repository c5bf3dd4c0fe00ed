/*
 * Supplies the Facebook callback manager to a Kotlin lazy property: invoking this zero-argument
 * function builds a new CallbackManagerImpl each time it is called.
 */
package ru.fenvalin.yoradio.auth.social;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the Facebook callback manager on first use of the lazy property.
final class FacebookCallbackManagerFactory extends Lambda<CallbackManager> implements Function0<CallbackManager> {

    /**
     * Stateless shared instance, handed to LazyKt.lazy so each lazy holder calls invoke once.
     */
    public static final FacebookCallbackManagerFactory INSTANCE = new FacebookCallbackManagerFactory();

    FacebookCallbackManagerFactory() {
        // Arity 0 matches the no-argument invoke of Function0.
        super(0);
    }

    @Override
    public CallbackManager invoke() {
        return new CallbackManagerImpl();
    }
}
