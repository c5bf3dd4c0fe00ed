package ru.fenvalin.yoradio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import example.StandInServer;
import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.player.PlayerService;

/**
 * The part of Android that Robolectric leaves to the caller: the stand-in server the app talks to,
 * the native library folder, the player service a MediaBrowser binds to, services started by the
 * app, and the activities it starts.
 */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public Host() throws Exception {
        server = new StandInServer(StandInServer.DATA, app.getString(R.string.error_msg));
        System.setProperty("yoradio.server", server.start());
        File natives = new File("target/native");
        natives.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = natives.getAbsolutePath();
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        PlayerService player = Robolectric.buildService(PlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.onBind(bind));
    }

    /** The end of the process: its activities go, and its bus with what it held. */
    public void stop() {
        for (ActivityController<? extends Activity> controller : started) {
            // Finished, so that what they registered in the process's static registries goes too.
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(app)) {
            EventBus.getDefault().unregister(app);
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        System.clearProperty("yoradio.server");
    }

    /** Runs the intent services the app started, as Android would, and the work they post. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        destroyFinished();
    }

    /** Android destroys each activity that finished. */
    private void destroyFinished() {
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Starts the activity an intent names, up to resumed and visible. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The activity the app started last, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user taps through the intro; its result goes back to the activity that asked for it. */
    public void finishIntro(Activity caller, Intent request, Activity intro) {
        while (!intro.isFinishing()) {
            click(intro.getWindow().getDecorView(), "Next", "Done");
            settle();
        }
        shadowOf(caller).receiveResult(request, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        settle();
    }

    /** Starts the activity a request names; once it finished, its result goes back to the caller. */
    public void returnResult(Activity caller, Intent request) {
        Activity called = start(request);
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        settle();
    }

    /** The text of every shown text view, one a line; buttons in brackets. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence value = ((TextView) view).getText();
            text.append(view instanceof Button ? "[" + value + "]" : value).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static boolean click(View view, String... labels) {
        if (view.isShown() && view instanceof Button) {
            for (String label : labels) {
                if (label.contentEquals(((Button) view).getText())) {
                    return view.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), labels)) {
                    return true;
                }
            }
        }
        return false;
    }
}
