/*
 * Ties a MediaBrowserCompat connection to PlayerService to the lifecycle of a given owner.
 * observeBrowser builds the observer, keeps the controller callback, creates the browser with a
 * MediaConnectionCallback that holds the observer, and registers the observer with the owner's
 * lifecycle. On ON_START, connect starts a connection unless one is already up or under way. On
 * ON_STOP, disconnect unregisters the callback from the stored controller and then disconnects.
 * The static get and set methods expose the private fields, and mediaController and connecting are
 * set only through them.
 */
package ru.fenvalin.yoradio.player;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.jvm.internal.Intrinsics;

public final class MediaBrowserObserver implements LifecycleObserver {
    /**
     * Set when connect() starts a connection. Within this class only setConnecting resets it,
     * and while it is true later ON_START events do not call connect again.
     */
    private boolean connecting;
    /**
     * Assigned only in observeBrowser; every read throws UninitializedPropertyAccessException
     * while it is still null.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Null until setMediaController stores one; while it is null, disconnect skips unregistering.
     */
    private MediaControllerCompat mediaController;
    /**
     * Taken from observeBrowser unchecked, so it may be null; disconnect unregisters it only when
     * it and mediaController are both set.
     */
    private MediaControllerCompat.Callback controllerCallback;

  /**
   * Static accessors let code outside the class read and write the private fields.
   */
  public static final MediaControllerCompat getMediaController(MediaBrowserObserver observer) {
    return observer.mediaController;
  }

  public static final void setMediaController(MediaBrowserObserver observer, MediaControllerCompat controller) {
    observer.mediaController = controller;
  }

  public static final void setConnecting(MediaBrowserObserver observer, boolean connecting) {
    observer.connecting = connecting;
  }

  /**
   * Runs on every ON_START of the owner, so a stop followed by a start reconnects once the flag
   * has been cleared.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  private final void connect() {
    if (!this.connecting) {
      MediaBrowserCompat browser = this.mediaBrowser;
      if (browser == null) {
        // The Kotlin runtime call throws UninitializedPropertyAccessException naming mediaBrowser;
        // the throw null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("mediaBrowser");
        throw null;
      }

      if (!browser.isConnected()) {
        // The field is read and checked again before each use, not reused from the first read.
        browser = this.mediaBrowser;
        if (browser == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mediaBrowser");
          throw null;
        }

        browser.connect();
        this.connecting = true;
      }
    }

  }

  /**
   * Runs on every ON_STOP: the controller callback is removed first, and only then is the browser
   * connection dropped if it is up.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  private final void disconnect() {
    MediaControllerCompat.Callback it;
    if ((it = this.controllerCallback) != null) {
      MediaControllerCompat controller = this.mediaController;
      if (controller != null) {
        controller.unregisterCallback(it);
      }
    }

    MediaBrowserCompat browser = this.mediaBrowser;
    if (browser == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mediaBrowser");
      throw null;
    }

    if (browser.isConnected()) {
      browser = this.mediaBrowser;
      if (browser == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mediaBrowser");
        throw null;
      }

      browser.disconnect();
    }

  }

  /**
   * Returns the browser or throws UninitializedPropertyAccessException, never null.
   */
  public static final MediaBrowserCompat getMediaBrowser(MediaBrowserObserver observer) {
    MediaBrowserCompat browser = observer.mediaBrowser;
    if (browser == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mediaBrowser");
      throw null;
    }

    return browser;
  }

  public static final MediaControllerCompat.Callback getControllerCallback(MediaBrowserObserver observer) {
    return observer.controllerCallback;
  }

  // Creates an observer whose media browser connects on start and disconnects on stop of the owner.
  public static final void observeBrowser(Context context, LifecycleOwner lifecycleOwner, MediaControllerCompat.Callback callback, ControllerReadyListener onConnected) {
    // Throws for a null context, owner or listener; callback has no check and may be null.
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(lifecycleOwner, "lifecycleOwner");
    Intrinsics.checkParameterIsNotNull(onConnected, "onConnected");
    MediaBrowserObserver observer = new MediaBrowserObserver();
    observer.controllerCallback = callback;
    // The root hints argument is null; the connection callback gets the observer itself, so it can
    // reach the static accessors above.
    observer.mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, PlayerService.class), new MediaConnectionCallback(observer, callback, context, onConnected, lifecycleOwner), null);
    // Registered last, after mediaBrowser is set, because a lifecycle that has already started
    // sends ON_START to a new observer at once, and connect must not find the field null.
    lifecycleOwner.getLifecycle().addObserver(observer);
  }

  /**
   * Private, so observeBrowser is the only way to get an instance.
   */
  private MediaBrowserObserver() {
  }
}
