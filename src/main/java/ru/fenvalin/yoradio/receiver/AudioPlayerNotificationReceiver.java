/*
 * Turns two broadcast actions into EventBus events: the stop action posts a StopEvent, and the
 * play action posts a PlayCommand for the last played radio id kept by the RadioApp singleton.
 * Null intents, null actions and any other action are ignored.
 */
package ru.fenvalin.yoradio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.StopEvent;

public class AudioPlayerNotificationReceiver extends BroadcastReceiver {
    /**
     * Actions are prefixed with this class's package, giving
     * "ru.fenvalin.yoradio.receiver.action.stop_playback" and ".play_playback".
     */
    public static final String ACTION_STOP_PLAYBACK =
            AudioPlayerNotificationReceiver.class.getPackage().getName() +
                    ".action.stop_playback";
    public static final String ACTION_PLAY_PLAYBACK =
            AudioPlayerNotificationReceiver.class.getPackage().getName() +
                    ".action.play_playback";

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive can be handed a null intent or an intent without an action, so both are
        // checked before comparing.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (ACTION_STOP_PLAYBACK.equals(action)) {
                    EventBus.getDefault().post(new StopEvent());
                } else if (ACTION_PLAY_PLAYBACK.equals(action)) {
                    // The radio id is read when the broadcast arrives, so it is whatever RadioApp
                    // holds at that moment.
                    EventBus.getDefault().post(new PlayCommand(RadioApp.getInstance().getLastPlayedRadioId()));
                }
            }
        }
    }
}
