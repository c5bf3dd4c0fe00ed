package ru.fenvalin.yoradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import example.StandInServer;

/**
 * Starts the app the way Android does, under Robolectric: the stand-in server is started, RadioApp
 * is created from the manifest, the launcher activity gets the launcher intent, and each activity
 * and service that then starts is followed. Every screen reached is printed as its visible text
 * and written as a PNG under target/screens. The user's part is tapping through the intro. The app
 * is started twice: the first start shows the intro, the second goes straight to the main screen.
 * Run with the command in the README; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DATA, app.getString(R.string.error_msg));
        System.setProperty("yoradio.server", server.start());
        try {
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("=== Start " + launch);
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                follow(null, intent);
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the activity of the intent, shows it, and follows what it starts in turn. */
    private void follow(Activity caller, Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        settle();
        show(activity);
        if (activity.getClass().getSimpleName().equals("YoIntroActivity")) {
            // The user taps through the intro until it finishes with its result for the caller.
            while (!activity.isFinishing()) {
                click(activity.getWindow().getDecorView(), "Next", "Done");
                settle();
            }
            shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            settle();
            show(caller);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            follow(activity, next);
        }
    }

    /** Runs the services that were started, as Android would, then the work they post. */
    private void settle() throws Exception {
        Intent service;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("--- " + name);
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.print(text);
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + png.getPath() + ")");
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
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
