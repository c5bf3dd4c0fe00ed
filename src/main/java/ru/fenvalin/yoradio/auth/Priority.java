package ru.fenvalin.yoradio.auth;

import l.t.c.g;

public enum Priority {
    HIGH, NORMAL, LOW;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        /**
         * The argument is ignored, and this file passes null.
         */
        public Companion(g marker) {
        }
    }
}
