package ru.fenvalin.yoradio.api;

import io.reactivex.Completable;
import io.reactivex.Single;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import ru.fenvalin.yoradio.auth.VkAuthResponse;

/** Retrofit interface of the backend API */
public interface YoRadioApi {

    /** send station complaint
     * @param stationId station ID
     * @param deviceId device ID
     * @param sign Base64 of SHA-1 hash of station ID, device ID and secret */
    @FormUrlEncoded
    @POST("/api/app/v1/complaint")
    Completable complaint(@Field("radioId") long stationId, @Field("deviceId") String deviceId, @Field("sign") String sign);

    /** authenticate with VK access token
     * @param vkUserId VK user ID
     * @param vkAccessToken VK access token
     * */
    @FormUrlEncoded
    @POST("/api/app/v1/auth/vk")
    Single<VkAuthResponse> authVk(@Field("vkUserId") String vkUserId, @Field("vkAccessToken") String vkAccessToken);
}
