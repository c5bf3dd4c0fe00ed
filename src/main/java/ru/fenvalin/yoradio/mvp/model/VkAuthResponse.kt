/*
 * VK authorization reply mapped by Jackson. Only "ok" is required, the JSON field "result" becomes
 * token, and absent optional fields stay null.
 */
package ru.fenvalin.yoradio.mvp.model

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class VkAuthResponse(
    @JsonProperty(value = "ok", required = true) val ok: Boolean,
    @JsonProperty(value = "result", required = false) val token: String?,
    @JsonProperty(value = "name", required = false) val name: String?,
    @JsonProperty(value = "photo", required = false) val photo: String?,
    @JsonProperty(value = "email", required = false) val email: String?
): Serializable
