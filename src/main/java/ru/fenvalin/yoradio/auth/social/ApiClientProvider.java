/*
 * Supplies the shared ApiClient to the apiRepository Lazy in AuthRepository; invoke() returns the
 * same static instance each time, and the Lazy calls it at most once.
 */
package ru.fenvalin.yoradio.auth.social;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ru.fenvalin.yoradio.api.ApiClient;

final class ApiClientProvider extends Lambda<ApiClient> implements Function0<ApiClient> {
    public static final ApiClientProvider instance = new ApiClientProvider();

    ApiClientProvider() {
        super(0);
    }

    @Override
    public ApiClient invoke() {
        return ApiClient.instance;
    }
}
