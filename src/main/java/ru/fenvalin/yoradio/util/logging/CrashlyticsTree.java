package ru.fenvalin.yoradio.util.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import j.a.a.a.f;

import q.a.a;

/**
 * A tree which logs messages and exceptions to Crashlytics.
 */
public final class CrashlyticsTree extends a.b {

    /**
     * VERBOSE and DEBUG match no case and are dropped, and nothing is sent at all unless f.e()
     * returns true.
     */
    @Override
    protected void a(int priority, String tag, String message, Throwable t) {
        switch (priority) {
            case Log.WARN:
            case Log.ERROR:
            case Log.ASSERT:
                if (f.e()) {
                    Crashlytics.log(priority, tag, message);
                    // Only WARN and above also report the throwable; INFO sends the log line
                    // alone.
                    Crashlytics.logException(t);
                }
                break;
            case Log.INFO:
                if (f.e()) {
                    Crashlytics.log(priority, tag, message);
                }
                break;
        }
    }
}
