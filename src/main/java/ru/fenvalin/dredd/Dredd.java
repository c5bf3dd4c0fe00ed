package ru.fenvalin.dredd;

import android.content.Context;

public class Dredd {

    static {
        // Loads the native library once, when the class is first used; verdict needs it bound.
        System.loadLibrary("dredd");
    }

    /**
     * A native method that gives a verdict on the context.
     */
    public static native boolean verdict(Context c);
}
