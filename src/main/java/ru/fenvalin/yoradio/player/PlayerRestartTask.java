/*
 * A Runnable that restarts playback when it runs, by logging and then sending play through the
 * service's media-controller transport controls.
 */
package ru.fenvalin.yoradio.player;

/**
 * Таск на восстановление воспроизведения
 */
final class PlayerRestartTask implements Runnable {
    final PlayerService playerService;

    PlayerRestartTask(PlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public final void run() {
        timber.log.Timber.i("Перезапуск медиаплеера");
        // Restarting goes through the media controller's play command rather than straight to a
        // player object, so it takes the same route as any other play request.
        PlayerService.getMediaController(playerService).getTransportControls().play();
    }
}
