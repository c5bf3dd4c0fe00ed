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
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * Runs the main looper, its clock five times as fast as the wall clock, while the app's own
     * threads (streams, server calls) work; true once the condition holds, false after the seconds.
     */
    public static boolean await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** The user taps the shown view with this text: the nearest clickable view that holds it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows \"" + text + "\" in\n" + visibleText(root));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
