package ru.fenvalin.yoradio.manager.api

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import ru.fenvalin.yoradio.mvp.model.VkAuthResponse

interface YoRadioApi {
    /**
     * Field values must match what calcRequestSign hashed. Paths start with "/", so Retrofit
     * resolves them from the host root and drops any path in the base URL.
     */
    @FormUrlEncoded
    @POST("/api/app/v1/complaint")
    fun sendComplaint(@Field("radioId") radioId: Long,
                      @Field("deviceId") deviceId: String,
                      @Field("sign") sign: String): Completable

    /**
     * Авторизация пользователя через Вконтакт.
     *
     * @param vkUserId      Идентификатор пользователя в сети Vk
     * @param vkAccessToken Токен доступа к Vk API
     * @return Информация о авторизованном пользователе
     */
    @FormUrlEncoded
    @POST("/api/app/v1/auth/vk")
    fun authByVk(@Field("vkUserId") vkUserId: String,
                 @Field("vkAccessToken") vkAccessToken: String): Single<VkAuthResponse>
}
