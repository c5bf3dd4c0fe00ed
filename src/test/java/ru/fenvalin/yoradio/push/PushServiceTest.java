/*
 * The delivery helper clears earlier notifications, starts PushService with the message's data
 * pairs as intent extras, and returns the intent held by the content PendingIntent of the one
 * notification, or null when none was posted. The test sends four messages: url_type inapp,
 * url_type web, no url at all, and no name, and checks what each notification opens.
 */
package ru.fenvalin.yoradio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fenvalin.yoradio.ui.RadioActivity;

/** Push messages as the messaging service delivers them: a notification that opens what url_type names. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message with the given data pairs and returns what the notification opens, or null. */
    private Intent deliver(String... data) {
        // Clearing first lets get(0) below be this message's notification, and lets an empty list
        // mean this message posted nothing.
        notifications.cancelAll();
        Intent message = new Intent(app, PushService.class);
        // The arguments alternate key and value; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Creates the service and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
        if (shadowOf(notifications).getAllNotifications().isEmpty()) {
            return null;
        }
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // Each message that posts a notification in this test is named "Evening news", so the
        // helper checks the title for all of them.
        assertEquals("Evening news", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void eachUrlTypeOpensItsTargetAndAMessageWithoutNameShowsNothing() {
        Intent inApp = deliver("name", "Evening news", "message", "Tune in", "url", "yoradio://yoradio.example/radio/201", "url_type", "inapp");
        assertEquals(Intent.ACTION_VIEW, inApp.getAction());
        assertEquals("yoradio://yoradio.example/radio/201", inApp.getDataString());
        // The in-app link is limited to this app's package, so no other app can resolve it.
        assertEquals(app.getPackageName(), inApp.getPackage());
        // The manifest sends the in-app link to the main screen.
        assertEquals(RadioActivity.class.getName(), app.getPackageManager().resolveActivity(inApp, 0).activityInfo.name);

        Intent web = deliver("name", "Evening news", "url", "https://news.example/today", "url_type", "web");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://news.example/today", web.getDataString());
        // A web link carries no package, so any app that views https links may open it.
        assertNull(web.getPackage());

        Intent plain = deliver("name", "Evening news", "message", "Tune in");
        // With no url the notification opens RadioActivity by explicit component.
        assertEquals(RadioActivity.class.getName(), plain.getComponent().getClassName());

        // Without a name no notification is posted at all.
        assertNull(deliver("message", "Tune in", "url_type", "web", "url", "https://news.example/today"));
    }
}
