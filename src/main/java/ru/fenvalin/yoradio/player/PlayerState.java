package ru.fenvalin.yoradio.player;

/**
 * Declaration order fixes ordinal() and values(), so reordering changes any stored ordinals.
 */
public enum PlayerState {

    IDLE,
    /**
     * Воспроизведения медіа файла.
     */
    PLAYING,
    /**
     * Идет подготовка плаейра к проигрыванию медиа файла.
     */
    BUFFERING,
    /**
     * Делаю повторные попытки получить доступ к медиа файлу.
     */
    RETRY,
    /**
     * Остановлен из-за ошибки.
     */
    STOPPED_OUT_OF_ERROR
}
