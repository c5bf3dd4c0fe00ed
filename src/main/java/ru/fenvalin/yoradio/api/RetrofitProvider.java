/*
 * Creates the single YoRadioApi implementation once, in the static initializer, and hands it out
 * through getApi. The Retrofit instance pairs an RxJava2 call adapter and a Jackson JSON converter
 * with an OkHttp client that has its own timeouts and a logging interceptor.
 */
package ru.fenvalin.yoradio.api;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public final class RetrofitProvider {
    public static final RetrofitProvider instance = null;

    public static YoRadioApi getApi() {
        return api;
    }

    private static final YoRadioApi api;

    static {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The base URL comes from the yoradio.server system property and falls back to the
        // built-in address when the property is unset.
        builder.baseUrl(System.getProperty("yoradio.server", "https://backend.example"));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(JacksonConverterFactory.create());
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        // Writes may take up to five minutes, against one minute each for connecting and reading.
        clientBuilder.writeTimeout(300L, TimeUnit.SECONDS);
        HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; raising it here turns on HTTP logging.
        loggerInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(loggerInterceptor);
        builder.client(clientBuilder.build());
        Object certObj = builder.build().create(YoRadioApi.class);
        Intrinsics.checkExpressionValueIsNotNull(certObj, "configRetrofit().create(YoRadioApi::class.java)");
        api = (YoRadioApi)certObj;
    }
}
