/*
 * Stream quality levels; findByName matches exact names only, so null or unknown input yields
 * NORMAL.
 */
package ru.fenvalin.yoradio.mvp.model

enum class StreamQuality() {

    HIGH,
    NORMAL,
    LOW;

    companion object {
        @JvmStatic
        fun findByName(name: String?): StreamQuality {
            return values()
                .firstOrNull { it.name == name } ?: NORMAL
        }
    }
}
