/*
 * A Robolectric shadow of MediaController that ties each controller to the HostMediaSession
 * registered under the same session token. Every constructed controller joins a shared static
 * list, which a session scans through `of` when it publishes metadata, playback state or an event,
 * and `dispatch` then posts that change to each registered callback on its own handler. Reads of
 * metadata and playback state come from the matching session in HostMediaSession.SESSIONS, or from
 * the superclass when no session is registered under the token. Commands and transport controls
 * travel the other way, through HostMediaSession.command, to the session's callback.
 */
package ru.fenvalin.yoradio.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: a controller that reads the state of the session its token names, hears the
 * session's changes on the handlers its callbacks were registered with, and sends its commands to
 * the session (see HostMediaSession).
 */
@Implements(MediaController.class)
public class HostMediaController extends ShadowMediaController {
    /**
     * Shared by every controller in the process and copy-on-write, so a session can walk it on one
     * thread while another thread constructs a controller.
     */
    private static final List<HostMediaController> CONTROLLERS = new CopyOnWriteArrayList<>();

    /**
     * The MediaController this shadow belongs to, injected by Robolectric; its token is the key
     * into HostMediaSession.SESSIONS.
     */
    @RealObject
    private MediaController controller;
    /**
     * Maps each callback registered through registerCallback to the handler its notifications are
     * posted on; registering the same callback again replaces its handler.
     */
    private final Map<MediaController.Callback, Handler> handlers = new ConcurrentHashMap<>();

    /**
     * Returns the controllers whose token equals the given one, in the order they were
     * constructed, or an empty list when none match; the token must not be null, since equals is
     * called on it.
     */
    static List<HostMediaController> of(MediaSession.Token token) {
        List<HostMediaController> result = new ArrayList<>();
        for (HostMediaController candidate : CONTROLLERS) {
            if (token.equals(candidate.controller.getSessionToken())) {
                result.add(candidate);
            }
        }
        return result;
    }

    @Override
    @Implementation
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        // Added only after the superclass constructor has run.
        CONTROLLERS.add(this);
    }

    /**
     * Looks the session up on every call, so after the session's release removes it from the map
     * this returns null and callers fall back or drop the call.
     */
    private HostMediaSession session() {
        return HostMediaSession.SESSIONS.get(controller.getSessionToken());
    }

    void dispatch(Consumer<MediaController.Callback> call) {
        // Each callback gets its own post, so it runs only when its handler's looper processes the
        // message, not inside the session's setter.
        handlers.forEach((callback, handler) -> handler.post(() -> call.accept(callback)));
    }

    @Override
    @Implementation
    protected MediaMetadata getMetadata() {
        HostMediaSession session = session();
        return session != null ? session.metadata : super.getMetadata();
    }

    @Override
    @Implementation
    protected PlaybackState getPlaybackState() {
        HostMediaSession session = session();
        return session != null ? session.state : super.getPlaybackState();
    }

    @Override
    @Implementation
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        super.registerCallback(callback, handler);
        // With no handler given, the callback is notified on the calling thread's looper, or on
        // the main looper when that thread has none.
        handlers.put(callback, handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()));
    }

    @Override
    @Implementation
    protected void unregisterCallback(MediaController.Callback callback) {
        super.unregisterCallback(callback);
        handlers.remove(callback);
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver receiver) {
        HostMediaSession session = session();
        // Without a registered session the command is dropped, and the receiver never gets a
        // result.
        if (session != null) {
            session.command(callback -> callback.onCommand(command, args, receiver));
        }
    }

    /** The transport controls of a controller: each call reaches its session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class HostTransportControls {
        @RealObject
        private MediaController.TransportControls controls;

        private void send(Consumer<MediaSession.Callback> call) {
            // Reads the enclosing MediaController of this inner-class instance through Java's
            // outer-instance field, to get the token the controls act for.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            HostMediaSession session = HostMediaSession.SESSIONS.get(controller.getSessionToken());
            // As with sendCommand, a control aimed at an unregistered session is dropped silently.
            if (session != null) {
                session.command(call);
            }
        }

        /**
         * Each of the five controls below maps to the MediaSession.Callback method of the same
         * meaning, run on the session's handler.
         */
        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }
    }
}
