/*
 * Sends requests through the shared service from YoRadioApiService and exposes them as static
 * methods for Java callers. Complaints are signed with the caller's secret before sending, while
 * VK authorisation is passed through unchanged.
 */
package ru.fenvalin.yoradio.manager.api

import android.util.Base64

import io.reactivex.Completable
import io.reactivex.Single

import ru.fenvalin.yoradio.mvp.model.VkAuthResponse
import ru.fenvalin.yoradio.util.Sha1Util

object RestApiRepository {
    private val service: YoRadioApi = YoRadioApiService.service

    @JvmStatic
    fun sendComplaint(radioId: Long, deviceId: String, secret: String): Completable {
        // Parameters are concatenated in this order, radioId then deviceId, so swapping them gives
        // a different signature.
        val calcSign = calcRequestSign(secret, radioId.toString(), deviceId)

        return service.sendComplaint(radioId, deviceId, calcSign)
    }

    @JvmStatic
    fun authByVk(vkUserId: String, vkAccessToken: String): Single<VkAuthResponse> {
        return service.authByVk(vkUserId, vkAccessToken)
    }

    /**
     * Подписываем запрос:
     * base64sha-1 (конкатенация всех параметров запроса и секретного токена)
     */
    private fun calcRequestSign(secret: String, vararg params: String): String {
        val signStr = StringBuilder()
        for (param in params) {
            signStr.append(param)
        }
        // Example: radioId 5, deviceId "ab" and secret "s" hash the string "5abs".
        val sha1 = Sha1Util.getHash(signStr.append(secret).toString())
        // NO_WRAP keeps the Base64 text on one line, so the sign form field holds no line breaks.
        return Base64.encodeToString(sha1, Base64.NO_WRAP)
    }
}
