package ru.fenvalin.yoradio.util.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * A tree which logs messages and exceptions to Crashlytics.
 */
public final class CrashlyticsTree extends Timber.Tree {

    /**
     * VERBOSE and DEBUG match no case and are dropped, and nothing is sent at all unless Fabric.isInitialized()
     * returns true.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        switch (priority) {
            case Log.WARN:
            case Log.ERROR:
            case Log.ASSERT:
                if (Fabric.isInitialized()) {
                    Crashlytics.log(priority, tag, message);
                    // Only WARN and above also report the throwable; INFO sends the log line
                    // alone.
                    Crashlytics.logException(t);
                }
                break;
            case Log.INFO:
                if (Fabric.isInitialized()) {
                    Crashlytics.log(priority, tag, message);
                }
                break;
        }
    }
}
