/*
 * Static pass-through to Timber: debug logs a plain message, and error logs a format string with
 * its arguments.
 */
package logging.core;

import timber.log.Timber;

/**
 * Журнал виджетов: сообщения уходят в Timber.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void error(String format, Object... args) {
        Timber.e(format, args);
    }
}
