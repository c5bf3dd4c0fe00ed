/*
 * Sends backend requests through the YoRadioApi instance that RetrofitProvider builds when this
 * class is first initialized. sendComplaint signs its request with a Base64 SHA-1 digest of the
 * station id, the device id and the secret, joined in that order, while authVk passes its two
 * strings straight through. Both return Retrofit-backed RxJava types, so no request is made until
 * the caller subscribes.
 */
package ru.fenvalin.yoradio.api;

import android.util.Base64;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;
import ru.fenvalin.yoradio.auth.VkAuthResponse;

/**
 * API client
 */
public final class ApiClient {
    private ApiClient() {}

    public static final ApiClient instance = new ApiClient();
    private static final YoRadioApi api = RetrofitProvider.getApi();

    /** send complaint for radio station
     * @param stationId station ID complained
     * @param deviceId ID of the phone
     * @param secret secret string
     */
    public static Completable sendComplaint(long stationId, String deviceId, String secret) {
        // A null argument fails here with an exception, before any hashing or network work.
        Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
        Intrinsics.checkParameterIsNotNull(secret, "secret");
        String stationIdString = Long.toString(stationId);
        Intrinsics.checkExpressionValueIsNotNull(stationIdString, "java.lang.Long.toString(radioId)");
        // The pieces are joined with no separators and the secret goes last; e.g. station 42,
        // device abc and secret s give 42abcs.
        String[] pairs = {stationIdString, deviceId};
        StringBuilder builder = new StringBuilder();

        int index = 0;

        for(int count = pairs.length; index < count; ++index) {
            String element = pairs[index];
            builder.append(element);
        }

        String str = builder.append(secret).toString();
        byte[] digest;

        try {
            MessageDigest SHA1 = MessageDigest.getInstance("SHA-1");
            SHA1.reset();
            // SHA-1 over the UTF-8 bytes of the joined text always yields a 20-byte digest.
            digest = SHA1.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // NO_WRAP keeps the 28-character encoding of those 20 bytes free of line breaks, so it
        // fits in one form field.
        String sign = Base64.encodeToString(digest, Base64.NO_WRAP);
        Intrinsics.checkExpressionValueIsNotNull(sign, "Base64.encodeToString(Sh\u2026tring()), Base64.NO_WRAP)");
        return api.complaint(stationId, deviceId, sign);
    }

    /** authenticate w/VK
     * @param vkUserId VK user ID
     * @param vkAccessToken VK access token
     * */
    public static Single<VkAuthResponse> authVk(String vkUserId, String vkAccessToken) {
        Intrinsics.checkParameterIsNotNull(vkUserId, "vkUserId");
        Intrinsics.checkParameterIsNotNull(vkAccessToken, "vkAccessToken");
        return api.authVk(vkUserId, vkAccessToken);
    }


}
