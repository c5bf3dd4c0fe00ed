/*
 * When the boot broadcast arrives, the app's stored alarm is scheduled again through
 * TimerFormatter, using the current Calendar as the reference time.
 */
package ru.fenvalin.yoradio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.alarm.TimerFormatter;

/**
 * Широковещательный приёмник при загрузке телефона
 */

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent action is not checked, so any broadcast routed to this receiver reschedules
        // the alarm.
        TimerFormatter.scheduleAlarm(context, RadioApp.getInstance().getAlarm(), Calendar.getInstance());
    }

}
