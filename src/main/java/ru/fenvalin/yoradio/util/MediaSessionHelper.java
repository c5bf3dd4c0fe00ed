package ru.fenvalin.yoradio.util;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.greenrobot.eventbus.EventBus;

import ru.fenvalin.yoradio.RadioApp;
import ru.fenvalin.yoradio.events.PlayCommand;
import ru.fenvalin.yoradio.events.PlayRecCommand;
import ru.fenvalin.yoradio.events.StopEvent;

import timber.log.Timber;

/**
 * Хэлпер для управления метаданными и state медиа сессии.
 */

public class MediaSessionHelper {

  private static final String TAG_SESSION = "YoRadioSession";

  public enum Type {
    NONE,
    RADIO,
    RECORDS
  }

  // Признаки текущего типа управления
  private Type mType = Type.NONE;

  // Медиа сессия
  private MediaSessionCompat mediaSession;

  // Данные метаданных
  private MediaMetadataCompat mediaMetadata;

  // Данные состояния проигрывателя
  private PlaybackStateCompat playbackState;


  public MediaSessionHelper (@NonNull Context context) {
    mediaSession = new MediaSessionCompat(context, TAG_SESSION);

    // The session receives transport control calls and hardware media button events.
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

    // mType is read when each command arrives, so setType changes where commands go without
    // registering a new callback.
    mediaSession.setCallback(new MediaSessionCompat.Callback() {

      @Override
      public void onPlay() {
        play(mType);
      }

      @Override
      public void onPause() {
        pause(mType);
      }

      @Override
      public void onStop() {
        pause(mType);
      }

      @Override
      public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        MediaSessionHelper.this.onCommand(command, extras);
      }

      @Override
      public void onSkipToNext() {
        skipToNext(mType);
      }

      @Override
      public void onSkipToPrevious() {
        skipToPrev(mType);
      }
    });
    // The session starts inactive. Only setActive(true) makes it receive media buttons.
    mediaSession.setActive(false);
  }

  /**
   * Освобождение ресурсов
   */
  public void release() {
    if (mediaSession != null) {
      try {
        mediaSession.release();
      } catch (Exception ignored) {
      } finally {
        // The field is cleared even if release throws. Every later call then becomes a no-op, and
        // getSessionToken returns null.
        mediaSession = null;
      }
    }
  }

  /**
   * Возвращает медиа сессию
   *
   * @return Медиа сессия
   */
  public MediaSessionCompat getSession() {
    return mediaSession;
  }

  /**
   * Проверяет на тип управления сессии.
   * @param type - Type
   * @return Содержит ли данный тип управления
   */
  public boolean containsType(@NonNull Type type) {
    return type.equals(mType);
  }

  /**
   * Устанавливает тип управления сессии
   * @param type - Тип управления сессии
   */
  public void setType(@NonNull Type type) {
    if (!type.equals(mType)) {
      Timber.d("Установлен тип: %s", type);
      mType = type;
    }
  }

  /**
   * Выставляет признак активности медиа сессии
   *
   * @param active - для активации
   */
  public void setActive(boolean active) {
    // setActive is called only when the flag actually changes. Failures are logged, not thrown.
    if (mediaSession != null && mediaSession.isActive() != active) {
      try {
        mediaSession.setActive(active);
      } catch (Exception e) {
        Timber.e(e, "active: %b", active);
      }
    }
  }

  /**
   * Возвращает текущий state
   * @return - текущий state
   */
  public PlaybackStateCompat getPlaybackState() {
    return playbackState;
  }

  /**
   * Выставляет переданный PlaybackStateCompat
   * @param state - PlaybackStateCompat
   */
  public void setPlaybackState(@NonNull PlaybackStateCompat state) {
    // The state is cached before it is pushed, so getPlaybackState returns the last value passed
    // even after release or a failed set.
    playbackState = state;
    if (mediaSession != null) {
      try {
        mediaSession.setPlaybackState(state);
      } catch (Exception e) {
        Timber.e(e, "setPlaybackState: %s", state.toString());
      }
    }
  }

  /**
   * Возвращает текущие метаданные
   * @return MediaMetadataCompat
   */
  public MediaMetadataCompat getMetaData() {
    return mediaMetadata;
  }

  /**
   * Выставляет метаданные в сессию
   * @param metadata - MediaMetadataCompat
   */
  public void setMetaData(@NonNull MediaMetadataCompat metadata) {
    // The metadata is cached even when pushing it to the session fails or the session is released.
    mediaMetadata = metadata;
    if (mediaSession != null) {
      try {
        mediaSession.setMetadata(metadata);
      } catch (Exception e) {
        Timber.e(e, "metadata: %s", metadata.getDescription().getTitle());
      }
    }
  }

  /**
   * Передает дополнительное значение в сессию.
   * @param bundle - Bundle
   */
  public void setExtra(@Nullable Bundle bundle) {
    if (mediaSession != null) {
      mediaSession.setExtras(bundle);
    }
  }

  /**
   * Получает токен сессии для создания контроллера сессии
   *
   * @return Токен сессии
   */
  public MediaSessionCompat.Token getSessionToken() {
    return (mediaSession != null)? mediaSession.getSessionToken(): null;
  }

  /**
   * Команда контроллера сессии (MediaControllerCompat.sendCommand); её обрабатывает владелец сессии.
   */
  protected void onCommand(@NonNull String command, @Nullable Bundle extras) {
  }

  /**
   * Старт проигрывания.
   */
  private void play(@NonNull Type type) {
    // With type NONE, play and pause commands are dropped.
    if (Type.RADIO.equals(type)) {
      // Radio play restarts the last played station id, not a station held in the session.
      EventBus.getDefault().post(new PlayCommand(RadioApp.getInstance().getLastPlayedRadioId()));
    } else if (Type.RECORDS.equals(type)) {
      EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.PLAY));
    }
  }

  /**
   * Пауза/остановка проигрывания.
   */
  private void pause(@NonNull Type type) {
    if (Type.RADIO.equals(type)) {
      EventBus.getDefault().post(new StopEvent());
    } else if (Type.RECORDS.equals(type)) {
      EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.PAUSE));
    }
  }

  /**
   * Следующая запись.
   */
  private void skipToNext(@NonNull Type type) {
    // Skipping applies only to records. For radio and NONE the command is ignored.
    if (Type.RECORDS.equals(type)) {
      EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.SKIP_NEXT));
    }
  }

  /**
   * Предыдущая запись
   */
  private void skipToPrev(@NonNull Type type) {
    if (Type.RECORDS.equals(type)) {
      EventBus.getDefault().post(new PlayRecCommand(PlayRecCommand.Command.SKIP_PREV));
    }
  }
}
