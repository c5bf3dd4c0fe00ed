/*
 * Builds the media notifications for radio playback, the sleep timer and record playback, and
 * receives the broadcasts fired by their buttons, forwarding them to the media session through a
 * MediaControllerCompat. The controller is built from the token that Callback.getSessionToken
 * returns. It is rebuilt whenever that token changes or the session is destroyed.
 * startNotification registers this receiver and the controller callback, and stopNotification
 * undoes both, with mStarted keeping the two calls paired. Each create*Notification method hands
 * the built notification back to Callback: onNotificationNotify while playing, onStopForeground
 * otherwise.
 */
package ru.fenvalin.yoradio.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.R;
import ru.fenvalin.yoradio.events.PlaybackState;
import ru.fenvalin.yoradio.events.SleepTimer;
import ru.fenvalin.yoradio.sleeptimer.SleepActivity;
import ru.fenvalin.yoradio.ui.PlayerActivity;
import ru.fenvalin.yoradio.ui.records.RecordsActivity;

import timber.log.Timber;

/**
 * Управление нотификациями медиа
 */

public class MediaNotificationManager extends BroadcastReceiver {

  /**
   * All broadcast PendingIntents share this request code and differ only by action, so each action
   * gets its own PendingIntent. Because of FLAG_CANCEL_CURRENT, asking again for the same action
   * cancels the one held by an older notification.
   */
  private static final int REQUEST_CODE = 101;

  /**
   * These actions must match both the IntentFilter built in startNotification and the switch in
   * onReceive, or button presses are dropped or logged as unhandled.
   */
  public static final String ACTION_PAUSE = "ru.fenvalin.yoradio.playback.pause";
  public static final String ACTION_PLAY = "ru.fenvalin.yoradio.playback.play";
  public static final String ACTION_PREV = "ru.fenvalin.yoradio.playback.prev";
  public static final String ACTION_NEXT = "ru.fenvalin.yoradio.playback.next";
  public static final String ACTION_CANCEL_SLEEP_TIMER = "ru.fenvalin.yoradio.sleeptimer.cancel";
  public static final String ACTION_CANCEL = "ru.fenvalin.yoradio.cancel";

  /**
   * Used both to register the channel and by every builder; on Android O and later a notification
   * posted to an unregistered channel is not shown.
   */
  private static final String CHANNEL_ID = "yotuner";
  /**
   * The radio, sleep timer and records notifications all share this id, so each one replaces the
   * previous one. The dummy uses its own id so removeDummyNotification can cancel it without
   * touching them.
   */
  private static final int NOTIFICATION_ID = 1;
  private static final int DUMMY_NOTIFICATION_ID = 9999;


  /**
   * Tells the callback which notification is being delivered; NONE is passed only for the dummy
   * notification.
   */
  public enum Type {
    NONE,
    RADIO,
    SLEEP_TIMER,
    RECORD
  }

  /**
   * getSessionToken is read by updateSessionToken. The two notify methods receive an already built
   * notification together with its type and id.
   */
  public interface Callback {
    MediaSessionCompat.Token getSessionToken();
    void onNotificationNotify(@NonNull Type type, int notificationId, @NonNull Notification notification);
    void onStopForeground(@NonNull Type type, int notificationId, @NonNull Notification notification);
  }


  private final Context mContext;
  private Callback mCallback;
  private final int mNotificationColor;
  /**
   * Guards against registering the receiver or controller callback twice and against unregistering
   * them when they were never registered.
   */
  private boolean mStarted = false;
  @Nullable
  private MediaControllerCompat mController;
  @Nullable
  private MediaControllerCompat.TransportControls mTransportControls;
  @Nullable
  private MediaSessionCompat.Token mSessionToken;



  /**
   * The token is fetched before the channel is created. mStarted is still false here, so the
   * controller callback is only registered later by startNotification.
   */
  public MediaNotificationManager(@NonNull Context context, Callback callback) {
    mContext = context;
    mCallback = callback;
    mNotificationColor = ContextCompat.getColor(mContext, R.color.primaryColor);
    updateSessionToken();

    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel();
    }
  }

  /**
   * Создает канал нотификаций.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public void createChannel() {
    // Low importance with sound, lights and vibration disabled, so updating the notification on
    // every state change stays silent.
    CharSequence name = mContext.getText(R.string.notification_channel_name);
    CharSequence description = mContext.getText(R.string.notification_channel_description);
    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
        NotificationManager.IMPORTANCE_LOW);
    channel.setDescription(description.toString());
    channel.setSound(null, null);
    channel.enableLights(false);
    channel.enableVibration(false);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Register the channel with the system
    mNotificationManager.createNotificationChannel(channel);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null action is turned into an empty string because a switch on a null String throws a
    // NullPointerException; the empty string falls to the default branch and is logged.
    String action = (intent.getAction() != null)? intent.getAction(): "";
    Timber.d("Получено событие: %s", action);
    switch (action) {
      case ACTION_PLAY:
        // Null when no controller could be built; the press is then silently ignored.
        if (mTransportControls != null) {
          mTransportControls.play();
        }
        break;
      case ACTION_PAUSE:
        if (mTransportControls != null) {
          mTransportControls.pause();
        }
        break;
      case ACTION_NEXT:
        if (mTransportControls != null) {
          mTransportControls.skipToNext();
        }
        break;
      case ACTION_PREV:
        if (mTransportControls != null) {
          mTransportControls.skipToPrevious();
        }
        break;
      case ACTION_CANCEL_SLEEP_TIMER:
        // Posts the stop event, then removes the sticky SleepTimer event so later subscribers do
        // not receive the old timer.
        EventBus.getDefault().post(SleepTimer.stop());
        EventBus.getDefault().removeStickyEvent(SleepTimer.class);
        break;
      // Sent by the delete intent when the user dismisses a notification. It is accepted with no
      // effect, so it is not logged as unhandled.
      case ACTION_CANCEL:
        break;
      default:
        Timber.w("Не обработанное событие: %s", action);
    }
  }

  /**
   * Start listening for media session events and unexpected changes in the upstream
   * MediaSessionCompat
   */
  public void startNotification() {
    // Idempotent: a second call while started does nothing.
    if (!mStarted) {
      // If no controller exists yet, updateSessionToken registers the callback once a controller
      // is built, because mStarted is then true.
      if (mController != null) {
        mController.registerCallback(mControllerCallback);
      }
      IntentFilter filter = new IntentFilter();
      filter.addAction(ACTION_NEXT);
      filter.addAction(ACTION_PAUSE);
      filter.addAction(ACTION_PLAY);
      filter.addAction(ACTION_PREV);
      filter.addAction(ACTION_CANCEL_SLEEP_TIMER);
      filter.addAction(ACTION_CANCEL);
      mContext.registerReceiver(this, filter);
      mStarted = true;
    }
  }

  /**
   * Stop listening for media session events and unexpected changes in the upstream
   * MediaSessionCompat
   */
  public void stopNotification() {
    // The flag is cleared before unregistering, so a later updateSessionToken will not re-register
    // the callback.
    if (mStarted) {
      mStarted = false;
      if (mController != null) {
        mController.unregisterCallback(mControllerCallback);
      }
      // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
      // that is only logged.
      try {
        mContext.unregisterReceiver(this);
      } catch (IllegalArgumentException e) {
        Timber.e(e, "Ошибка.");
      }
    }
  }

  /**
   * Устанавливает новый токен сессии, или получает возможно изменившийся
   */
  private void updateSessionToken() {
    // Without a callback there is no token source, and the current controller is kept.
    if (mCallback != null) {
      MediaSessionCompat.Token freshToken = mCallback.getSessionToken();
      // The controller is rebuilt only when no token is held yet or the callback now returns a
      // different token; an equal token leaves everything as is.
      if (mSessionToken == null || !mSessionToken.equals(freshToken)) {
        // The old controller's callback is removed first so the replaced session stops reporting
        // to this manager.
        if (mController != null) {
          mController.unregisterCallback(mControllerCallback);
        }
        mSessionToken = freshToken;
        // Any failure while building the controller is only logged.
        try {
          mController = new MediaControllerCompat(mContext, mSessionToken);
          mTransportControls = mController.getTransportControls();
          // Registers only while started; otherwise startNotification does it.
          if (mStarted) {
            mController.registerCallback(mControllerCallback);
          }
        } catch (Exception e) {
          Timber.e(e, "Ошибка.");
        }
      }
    }
  }

  /**
   * Создает дамми нотификацию-заглушку
   */
  public void createDummyNotification() {
    // The placeholder has no session, actions or delete intent, only a title, a message and a tap
    // that opens PlayerActivity.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

    setContentIntent(builder, PlayerActivity.class, null);

    builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
      .setColor(mNotificationColor)
      .setSmallIcon(R.drawable.ic_notification_small)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setContentTitle(mContext.getString(R.string.app_name))
      .setContentText(mContext.getString(R.string.dummy_notification_message))
      .setShowWhen(false)
    ;

    if (mCallback != null) {
      mCallback.onNotificationNotify(Type.NONE, DUMMY_NOTIFICATION_ID, builder.build());
    }
  }

  /**
   * Удаляет дамми нотификацию
   */
  public void removeDummyNotification() {
    // Cancelled directly through NotificationManager rather than through the callback.
    NotificationManager mgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mgr.cancel(DUMMY_NOTIFICATION_ID);
  }

  /**
   * Обновляет информацию в нотификации Radio
   *
   * @param metadata  метаданные
   * @param state     состояние
   */
  public void createRadioNotification(long radioId, @Nullable MediaMetadataCompat metadata,
                                 @Nullable PlaybackStateCompat state) {
    // Both values are needed for the title and the buttons; if either is missing, nothing is built
    // and the callback is not called.
    if (metadata == null || state == null) {
      Timber.w("Не возможно создать нотификацию, MetaData = %s, PlaybackState = %s", metadata, state);
      return;
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
    // Added first so that the play/pause button is action index 0, which
    // setShowActionsInCompactView(0) refers to.
    addPlayPauseAction(builder, state);

    MediaDescriptionCompat description = metadata.getDescription();

    Bundle bundle = new Bundle();
    // Lets PlayerActivity know which station the notification belongs to when it is tapped.
    bundle.putLong("ru.fenvalin.yoradio.extra.radio_id", radioId);
    setContentIntent(builder, PlayerActivity.class, bundle);

    // Binding the style to mSessionToken links the notification to the media session; the token
    // may be null if none was obtained.
    builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(0)      // only show play/pause in compact view
            .setMediaSession(mSessionToken))
      .setColor(mNotificationColor)
      .setSmallIcon(R.drawable.ic_notification_small)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setContentTitle(description.getTitle())
      .setContentText(description.getSubtitle())
      .setShowWhen(false)
      .setDeleteIntent(getCancelIntent(mContext))
      .setLargeIcon(getNotificationLargeIcon(description));

    // Marked ongoing only while playing, so a paused or stopped notification can be swiped away,
    // which fires the delete intent.
    setNotificationPlaybackState(builder, state);

    if (mCallback != null) {
      // Only STATE_PLAYING goes to onNotificationNotify; buffering, paused, stopped and every
      // other state go to onStopForeground with the same notification.
      if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
        mCallback.onNotificationNotify(Type.RADIO, NOTIFICATION_ID, builder.build());
      } else {
        mCallback.onStopForeground(Type.RADIO, NOTIFICATION_ID, builder.build());
      }
    }
  }

  /**
   * Обновляет информацию в нотификации таймера сна
   *
   * @param timeout   время до конца таймера
   * @param metadata  метаданные
   * @param state     состояние
   */
  public void createSleepNotification(long timeout, @Nullable MediaMetadataCompat metadata,
                                 @Nullable PlaybackStateCompat state) {
    if (metadata == null || state == null) {
      Timber.w("Не возможно создать нотификацию, MetaData = %s, PlaybackState = %s", metadata, state);
      return;
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
    addPlayPauseAction(builder, state);

    MediaDescriptionCompat description = metadata.getDescription();

    setContentIntent(builder, SleepActivity.class, null);

    // The remaining timeout is formatted by TimeUtil and shown as content info next to the sleep
    // timer subtitle.
    String timeOut = TimeUtil.timeOutToTimeFormat(timeout);
    // Play/pause is action 0 and the cancel-sleep button added below is action 1, so only
    // play/pause appears in compact view.
    builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(0)      // only show play/pause in compact view
            .setMediaSession(mSessionToken))
      .setColor(mNotificationColor)
      .setSmallIcon(R.drawable.ic_notification_small)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setContentTitle(description.getTitle())
      .setContentText(description.getSubtitle())
      .setShowWhen(false)
      .setLargeIcon(getNotificationLargeIcon(description))
      .setContentInfo(timeOut)
      .setSubText(mContext.getString(R.string.sleep_notification_title))
      .addAction(R.drawable.ic_action_cancel_sleep, mContext.getString(R.string.cancel),
          getCancelSleepTimerIntent(mContext))
      .setDeleteIntent(getCancelIntent(mContext));

    setNotificationPlaybackState(builder, state);

    if (mCallback != null) {
      if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
        mCallback.onNotificationNotify(Type.SLEEP_TIMER, NOTIFICATION_ID, builder.build());
      } else {
        mCallback.onStopForeground(Type.SLEEP_TIMER, NOTIFICATION_ID, builder.build());
      }
    }
  }

  /**
   * Обновляет информацию в нотификации Records.
   *
   * @param metadata  метаданные
   * @param state     состояние
   */
  public void createRecordsNotification(@Nullable MediaMetadataCompat metadata, @Nullable PlaybackStateCompat state) {
    if (metadata == null || state == null) {
      Timber.w("Не возможно создать нотификацию, MetaData = %s, PlaybackState = %s", metadata, state);
      return;
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

    // Ends up as the index of the play/pause action. Example: if skip-previous is allowed, it
    // becomes action 0, play/pause becomes 1 and compactCount is 1; otherwise play/pause is action
    // 0.
    int compactCount = 0;

    // Buttons are offered only for actions the playback state reports as allowed in its action
    // bitmask.
    if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
      builder.addAction(new NotificationCompat.Action(
        R.drawable.ic_skip_previous, mContext.getString(R.string.skip_previous),
        getSkipPrevIntent(mContext)));
      compactCount++;
    }

    addPlayPauseAction(builder, state);
    // Skip-next is added after play/pause, so it does not shift the compact index.
    if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
      builder.addAction(new NotificationCompat.Action(
        R.drawable.ic_skip_next, mContext.getString(R.string.skip_next),
        getSkipNextIntent(mContext)));
    }

    MediaDescriptionCompat description = metadata.getDescription();

    setContentIntent(builder, RecordsActivity.class, null);
    builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
            .setShowActionsInCompactView(compactCount)
            .setMediaSession(mSessionToken))
      .setColor(mNotificationColor)
      .setSmallIcon(R.drawable.ic_notification_small)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setContentTitle(description.getTitle())
      .setContentText(description.getSubtitle())
      .setShowWhen(false)
      .setLargeIcon(getNotificationLargeIcon(description))
      .setDeleteIntent(getCancelIntent(mContext))
    ;

    setNotificationPlaybackState(builder, state);

    if (mCallback != null) {
      if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
        mCallback.onNotificationNotify(Type.RECORD, NOTIFICATION_ID, builder.build());
      } else {
        mCallback.onStopForeground(Type.RECORD, NOTIFICATION_ID, builder.build());
      }
    }
  }

  /**
   * Получает иконку для нотификации
   *
   * @param description описание
   * @return Нормальный битмап
   */
  private Bitmap getNotificationLargeIcon(MediaDescriptionCompat description) {
    // Returns the description's bitmap scaled to the system large icon size, or a stub drawable
    // rendered to that size when there is no bitmap. Returns null if the stub drawable cannot be
    // loaded.
    Bitmap logo = description.getIconBitmap();
    Resources res = mContext.getResources();
    // getDimension returns pixels as a float; it is truncated to int for scaling. For example,
    // 128.0 gives 128.
    float height = res.getDimension(android.R.dimen.notification_large_icon_height);
    float width = res.getDimension(android.R.dimen.notification_large_icon_width);
    if (logo == null) {
      Drawable layerDrawable = ContextCompat.getDrawable(mContext, R.drawable.layers_radio_logo_stub_notif);
      if (layerDrawable != null) {
        logo = BitmapUtil.toBitmap(layerDrawable, res.getDisplayMetrics(), width, height, 96, 96);
      }
    } else {
      logo = Bitmap.createScaledBitmap(logo, (int) width, (int) height, true);
    }
    return logo;
  }

  /**
   * Add a play or pause action to the notification
   *
   * @param builder Builder
   * @param state   PlaybackStateCompat
   */
  private void addPlayPauseAction(@NonNull NotificationCompat.Builder builder, PlaybackStateCompat state) {
    // Callers already return early on a null state, so this branch only protects other uses.
    if (state == null) {
      Timber.w("Невозможно добавить кнопку Play/Stop, PlaybackState = null.");
      return;
    }

    String label;
    int icon;
    PendingIntent intent;
    // Error, paused, stopped and none show Play. Every other state, such as playing, buffering or
    // connecting, shows a Stop button that sends ACTION_PAUSE.
    switch (state.getState()) {
      case PlaybackStateCompat.STATE_ERROR:         // fall through
      case PlaybackStateCompat.STATE_PAUSED:        // fall through
      case PlaybackStateCompat.STATE_STOPPED:       // fall through
      case PlaybackStateCompat.STATE_NONE:
        label = mContext.getString(R.string.play);
        icon = R.drawable.ic_play;
        intent = getPlayIntent(mContext);
        break;
      default:
        label = mContext.getString(R.string.stop);
        icon = R.drawable.ic_stop;
        intent = getPauseIntent(mContext);
    }
    builder.addAction(new NotificationCompat.Action(icon, label, intent));
  }

  /**
   * При закрытии медиа сессии пытается получить новый токен сессии
   */
  private final MediaControllerCompat.Callback mControllerCallback =
    new MediaControllerCompat.Callback() {
      // When the session is destroyed, the token is fetched again from the callback and the
      // controller is rebuilt from it.
      @Override
      public void onSessionDestroyed() {
        super.onSessionDestroyed();
        Timber.w("Медиа сессия закрыта, попытка получить новую.");
        updateSessionToken();
      }

       // The other controller events are ignored; notifications change only when a
       // create*Notification method is called.
       @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
      }

      @Override
      public void onMetadataChanged(MediaMetadataCompat metadata) {
      }
      @Override
      public void onExtrasChanged(Bundle extras) {
      }
    };

  /**
  * Выставляет признак ongoing по состоянию воспроизведения
  * @param notificationBuilder - NotificationCompat.Builder
  * @param state - PlaybackStateCompat
  */
  private void setNotificationPlaybackState(@NonNull NotificationCompat.Builder notificationBuilder,
                                            @NonNull PlaybackStateCompat state) {
    int playbackState = state.getState();
    // Ongoing is true only for STATE_PLAYING.
    notificationBuilder.setOngoing(playbackState == PlaybackStateCompat.STATE_PLAYING);
  }

  /**
   * Opens the given activity with its parent stack. FLAG_UPDATE_CURRENT makes a repeated call for
   * the same activity replace the extras of the existing PendingIntent, for example with a new
   * radio_id. A null activity class leaves the builder without a content intent.
   */
  public void setContentIntent(@NonNull NotificationCompat.Builder builder,
                               @Nullable Class<? extends Activity> activityClass,
                               @Nullable Bundle extras) {
    if (activityClass != null) {
      Intent openUI = new Intent(mContext.getApplicationContext(), activityClass);
      if (extras != null) {
        openUI.putExtras(extras);
      }
      PendingIntent pendingIntent = TaskStackBuilder.create(mContext)
        .addNextIntentWithParentStack(openUI)
        .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

      builder.setContentIntent(pendingIntent);
    }
  }

  /**
   * Each helper builds a broadcast limited to this app's package and delivered to the receiver
   * registered in startNotification.
   */
  public static PendingIntent getPlayIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
        new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static PendingIntent getPauseIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
        new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static PendingIntent getSkipPrevIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
            new Intent(ACTION_PREV).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static PendingIntent getSkipNextIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
            new Intent(ACTION_NEXT).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static PendingIntent getCancelSleepTimerIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
          new Intent(ACTION_CANCEL_SLEEP_TIMER).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }

  public static PendingIntent getCancelIntent(@NonNull Context context) {
    String pkg = context.getPackageName();
    return PendingIntent.getBroadcast(context, REQUEST_CODE,
            new Intent(ACTION_CANCEL).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
  }
}
