package ru.fenvalin.yoradio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Форматирование интервалов времени
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * The time left as HH:mm:ss; UTC keeps the device zone out of a duration.
     */
    public static String timeOutToTimeFormat(long timeOut) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timeOut));
    }
}
