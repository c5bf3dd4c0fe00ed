// Stand-in for Yandex Metrica (metrics, not served): activation is logged; nothing is collected or sent.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i("YandexMetrica", "activated, statistics sending " + (config.statisticsSending ? "on" : "off"));
    }
}
