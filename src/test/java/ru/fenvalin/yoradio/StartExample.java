package ru.fenvalin.yoradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.fenvalin.yoradio.host.Host;

/**
 * Starts the app the way Android does, under Robolectric: the stand-in server is started, RadioApp
 * is created from the manifest, the launcher activity gets the launcher intent, and each activity
 * and service that then starts is followed (Host does the host's part). Every screen reached is
 * printed as its visible text and written as a PNG under target/screens. The user's part is
 * tapping through the intro. The app is started twice: the first start shows the intro, the
 * second goes straight to the main screen. Run with the README's start command; the normal test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {
    private Host host;
    private int screens;

    @Test
    public void start() throws Exception {
        host = new Host();
        try {
            for (int launch = 1; launch <= 2; launch++) {
                System.out.println("=== Start " + launch);
                follow(null, host.launcherIntent());
            }
        } finally {
            host.stop();
        }
    }

    /** Starts the activity of the intent, shows it, and follows what it starts in turn. */
    private void follow(Activity caller, Intent intent) throws Exception {
        Activity activity = host.start(intent);
        show(activity);
        if (activity.getClass().getSimpleName().equals("YoIntroActivity")) {
            host.finishIntro(caller, intent, activity);
            show(caller);
        }
        Intent next;
        while ((next = host.nextStarted()) != null) {
            follow(activity, next);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("--- " + name);
        System.out.print(Host.visibleText(root));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + png.getPath() + ")");
    }
}
