package ru.fenvalin.yoradio.auth.social;

import ru.fenvalin.yoradio.api.ApiClient;

/**
 * Supplies the shared ApiClient.instance and never creates a new client.
 */
final class ApiClientProvider extends l.t.c.i_2 implements l.t.b.a<ApiClient> {
    public static final ApiClientProvider instance = new ApiClientProvider();

    ApiClientProvider() {
        super(0);
    }

    @Override
    public ApiClient a() {
        return ApiClient.instance;
    }
}
