/*
 * Three priority levels declared as HIGH, NORMAL and LOW, with an empty companion holder.
 */
package ru.fenvalin.yoradio.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Priority {
    HIGH, NORMAL, LOW;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
