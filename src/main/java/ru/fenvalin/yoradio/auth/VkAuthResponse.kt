package ru.fenvalin.yoradio.auth

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Response of the VK authorization request
 */
data class VkAuthResponse(
        @JsonProperty("ok", required = true)
        val ok: Boolean,
        @JsonProperty("result", required = false)
        val token: String?,        @JsonProperty("name", required = false)
        val name: String?,        @JsonProperty("photo", required = false)
        val photo: String?,        @JsonProperty("email", required = false)
        val email: String?
) : Serializable
