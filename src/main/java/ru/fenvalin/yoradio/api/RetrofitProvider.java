package ru.fenvalin.yoradio.api;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import p.B.a.h_2;
import retrofit2.Retrofit;

public final class RetrofitProvider {
    public static final RetrofitProvider instance = null;

    public static YoRadioApi getApi() {
        return api;
    }

    private static final YoRadioApi api;

    static {
        // Runs once, when the class is first used. Every getApi call afterwards returns this
        // single instance.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://backend.example");
        builder.a(h_2.a());
        builder.a(p.C.a.a.a());
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.a(60L, TimeUnit.SECONDS);
        clientBuilder.b(60L, TimeUnit.SECONDS);
        clientBuilder.c(300L, TimeUnit.SECONDS);
        HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor(null, 1);
        // Level NONE makes the interceptor log nothing while it stays in the chain.
        loggerInterceptor.a(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.a(loggerInterceptor);
        builder.a(new OkHttpClient(clientBuilder));
        Object certObj = builder.build().create(YoRadioApi.class);
        Intrinsics.a(certObj, "configRetrofit().create(YoRadioApi::class.java)");
        api = (YoRadioApi)certObj;
    }
}
