/*
 * A Robolectric shadow of MediaSession that registers every session in a static map keyed by its
 * token when it is constructed, so controllers holding that token can find it. Setting metadata or
 * playback state stores the value and pushes the change to each HostMediaController with the same
 * token; session events are pushed but not stored. Commands from controllers reach the callback
 * and handler given to setCallback through `command`. Releasing a session removes it from the map,
 * after which controllers read from their superclass and drop their commands.
 */
package ru.fenvalin.yoradio.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: the system's media session service, which Robolectric leaves out. A session keeps
 * what it publishes for the controllers that hold its token (HostMediaController) and tells them
 * of each change; their commands reach its callback on its handler.
 */
@Implements(MediaSession.class)
public class HostMediaSession extends ShadowMediaSession {
    /**
     * A later session whose token equals an earlier one's replaces it here; ConcurrentHashMap
     * rejects null keys, so a session needs a token before it is put in.
     */
    static final Map<MediaSession.Token, HostMediaSession> SESSIONS = new ConcurrentHashMap<>();

    @RealObject
    private MediaSession session;
    /**
     * These four fields are volatile because they are written by the session's caller and read
     * from controller calls that may come from another thread.
     */
    volatile MediaMetadata metadata;
    volatile PlaybackState state;
    volatile MediaSession.Callback callback;
    volatile Handler handler;

    @Override
    @Implementation
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        // The superclass constructor runs first, so the token exists when the session is
        // registered.
        SESSIONS.put(session.getSessionToken(), this);
    }

    /** The constructor that MediaSessionCompat uses from Android 10 on. */
    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        // Runs the framework's own three-argument constructor on the real object so that the
        // session builds its state, including the token read on the next line.
        Shadow.invokeConstructor(MediaSession.class, session, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        SESSIONS.put(session.getSessionToken(), this);
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
        // Uses the same handler fallback as HostMediaController.registerCallback: the calling
        // thread's looper, else the main looper.
        this.handler = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        // Stored before notifying, so a callback that reads getMetadata from its controller sees
        // the new value.
        this.metadata = metadata;
        for (HostMediaController controller : HostMediaController.of(session.getSessionToken())) {
            controller.dispatch(callback -> callback.onMetadataChanged(metadata));
        }
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        // Stored before notifying, as with metadata.
        this.state = state;
        for (HostMediaController controller : HostMediaController.of(session.getSessionToken())) {
            controller.dispatch(callback -> callback.onPlaybackStateChanged(state));
        }
    }

    @Implementation
    protected void sendSessionEvent(String event, Bundle extras) {
        // Events are not kept, so a controller registered later never hears an earlier event.
        for (HostMediaController controller : HostMediaController.of(session.getSessionToken())) {
            controller.dispatch(callback -> callback.onSessionEvent(event, extras));
        }
    }

    @Implementation
    protected void release() {
        // Only unregisters the session; controllers keep their token but now find no session for
        // it.
        SESSIONS.remove(session.getSessionToken());
    }

    /** Runs a call of the session's callback where the session asked for it. */
    void command(java.util.function.Consumer<MediaSession.Callback> call) {
        // Reads the volatile field once, so the posted call uses the callback current at posting
        // even if setCallback replaces it before the handler runs; with no callback set, the call
        // is dropped.
        MediaSession.Callback target = callback;
        if (target != null) {
            handler.post(() -> call.accept(target));
        }
    }
}
