/*
 * Turns Firebase push data messages into system notifications. The fields "name", "message", "url"
 * and "url_type" are read from the data map, and a notification is shown only when a title is
 * present. Tapping it opens one of three targets chosen by url_type: a link kept inside this app's
 * package for "inapp", any app able to view the link for "web", and otherwise the main
 * RadioActivity. Any error while reading, building or posting is caught and logged, so a bad
 * message never escapes onMessageReceived.
 */
package ru.fenvalin.yoradio.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import timber.log.Timber;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.ui.RadioActivity;

public class PushService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("Полученно Push-уведомление");
        try {
            Map<String, String> data = remoteMessage.getData();
            String title = getMapValue(data, "name");
            String desc = getMapValue(data, "message");
            String url = getMapValue(data, "url");
            String type = getMapValue(data, "url_type");
            // Desc, url and type may each be null; only an empty or missing title stops the
            // notification.
            if (!TextUtils.isEmpty(title)) {
                Notification n = buildNotification(this, title, desc, url, type);
                // Получаем экземпляр менеджера уведомлений
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Показываем уведомление
                String nowStr = String.valueOf(new Date().getTime());
                // The id is the last five digits of the current epoch milliseconds, so it is
                // always between 0 and 99999. A time ending in ...12345 gives id 12345, so
                // messages posted at different times usually get separate entries instead of
                // replacing each other.
                nowStr = nowStr.substring(nowStr.length() - 5);
                mNotificationManager.notify(Integer.valueOf(nowStr), n);
            }
        } catch (Throwable ex) {
            Timber.e(ex, "Ошибка");
        }

    }

    public static Notification buildNotification(Context context, String title, String desc, String url, String type) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Исходя из типа ссылки создаем Intent для Pending Intent
        Intent pIntent;
        // Comparing the constant to type is null-safe, so a missing url_type falls through to
        // opening RadioActivity.
        if ("inapp".equals(type)) {
            pIntent = createAppViewIntent(url);
        } else if ("web".equals(type)) {
            pIntent = createViewIntent(url);
        } else {
            pIntent = new Intent(context, RadioActivity.class);
            // CLEAR_TOP makes an existing RadioActivity in the task come to the front, and any
            // activities above it are closed, so no second copy is stacked.
            pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Notification channels exist only from Android O on. Creating a channel that already
        // exists with the same id is allowed, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        nBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
        nBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(desc);
        nBuilder.setStyle(bigText);
        nBuilder.setSmallIcon(R.drawable.ic_notification_small);
        // The sound is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        nBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName() + "/" + R.raw.notification_sound));
        nBuilder.setContentTitle(title);
        nBuilder.setContentText(desc);
        nBuilder.setLights(Color.argb(0, 128, 255, 64), 1000, 3000);
        // Request code 1 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent slot,
        // whose extras are replaced by the latest intent.
        nBuilder.setContentIntent(PendingIntent.getActivity(context, 1, pIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        nBuilder.setAutoCancel(true);
        // decodeResource can return null, so the large icon is set only when decoding worked.
        if (icon != null) {
            nBuilder.setLargeIcon(icon);
        }
        return nBuilder.build();
    }


    public static Intent createViewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Метод для создания Intent, открывающего ссылку внутри приложения
     *
     * @param uri ссылка
     * @return Intent
     */
    public static Intent createAppViewIntent(String uri) {
        // Limiting the intent to this package means only this app's own activities can resolve the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("ru.fenvalin.yoradio");
        return intent;
    }

    private static String getMapValue(Map<String, String> map, String key) {
        // A key that is absent gives null.
        return map.containsKey(key) ? map.get(key) : null;
    }
}
