/*
 * Builds the player's media-style notification from the current state of a media controller. The
 * constructor prepares three actions once: play and stop send media button intents, and cancel
 * broadcasts a sleep-timer cancel intent limited to this app's package. buildNotification creates
 * the low-importance channel on API 26 and above if it is missing. It then reads the metadata and
 * playback state from the controller, picks a stop or play action, optionally adds cancel, and
 * fills in the text, icons and session link. The controller is read on each call, so the
 * notification must be rebuilt after the state or metadata changes.
 */
package ru.fenvalin.yoradio.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import ru.fenvalin.yoradio.R

/**
 * Notifications Factory
 */
class NotificationFactory(private val context: Context, private val mediaController: MediaControllerCompat)
{
    private val notificationManager: NotificationManager
    private val accentColor = ContextCompat.getColor(context, R.color.primaryColor)
    private val playAction: NotificationCompat.Action
    private val stopAction: NotificationCompat.Action
    private val cancelAction: NotificationCompat.Action

    init
    {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        playAction = NotificationCompat.Action(
            R.drawable.ic_play_circle_outline_gray_24dp, context.getString(R.string.play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
        )
        stopAction = NotificationCompat.Action(
            R.drawable.ic_stop_circle_outline_gray_24dp, context.getString(R.string.stop),
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)
        )
        // With request code 101 and FLAG_CANCEL_CURRENT, building this factory cancels any earlier
        // matching pending intent and replaces it.
        cancelAction = NotificationCompat.Action(
            R.drawable.ic_cancel_gray_24dp, context.getString(R.string.cancel),
            PendingIntent.getBroadcast(
                context, 101,
                Intent("ru.fenvalin.yoradio.sleeptimer.cancel").setPackage(context.packageName),
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
    }

    /**
     * When includeCancel is true, the sleep-timer cancel action is added after the play or stop
     * action.
     */
    fun buildNotification(includeCancel: Boolean): Notification
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only once; later calls find it already registered.
            if (notificationManager.getNotificationChannel("yotuner") == null)
            {
                val channel = NotificationChannel(
                    "yotuner",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description = context.getString(R.string.notification_channel_description)
                notificationManager.createNotificationChannel(channel)
            }
        }

        val controller: MediaControllerCompat = mediaController
        // The metadata and playback state are assigned to non-null types, so the session must have
        // set both before this is called.
        val mediaMetadata: MediaMetadataCompat = mediaController.metadata
        val description: MediaDescriptionCompat = mediaMetadata.description
        val playbackState: PlaybackStateCompat = controller.playbackState
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "yotuner")
        val mediaStyle: MediaStyle = MediaStyle()
        mediaStyle.setMediaSession(controller.sessionToken)
        // Buffering, playing and connecting all count as active playback, so they get a stop
        // action.
        if (playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
            playbackState.state == PlaybackStateCompat.STATE_PLAYING ||
            playbackState.state == PlaybackStateCompat.STATE_CONNECTING)
        {
            builder.mActions.add(stopAction)
        } else if ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L || ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L && playbackState.state == PlaybackStateCompat.STATE_PAUSED))
        {
            // Play is offered when ACTION_PLAY is supported, or when the player is paused and
            // supports ACTION_PLAY_PAUSE. For example, a paused state whose actions are only
            // PLAY_PAUSE gets play.
            builder.mActions.add(playAction)
        }
        // The compact view shows action index 0. That is the play or stop action when one was
        // added; otherwise it is cancel, as in a stopped state with no play actions and
        // includeCancel true.
        if (builder.mActions.isNotEmpty() || includeCancel) mediaStyle.setShowActionsInCompactView(0)
        if (includeCancel)
        {
            // Cancel is appended last, so it takes index 0 only when no play or stop action
            // exists.
            builder.mActions.add(cancelAction)
        }
        builder.setContentTitle(description.title)
        builder.setContentText(description.subtitle)
        builder.setLargeIcon(description.iconBitmap)
        builder.setSmallIcon(R.drawable.ic_notification_small)
        // Tapping the notification opens the session's activity.
        builder.setContentIntent(controller.sessionActivity)
        builder.setColor(accentColor)
        builder.setStyle(mediaStyle)
        // Public visibility shows the full content on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setShowWhen(false)
        return builder.build()
    }
}
