package ru.fenvalin.yoradio.player;

/**
 * Константы плеера
 */
public final class PlayerConstants {

    /**
     * Частоты полос эквалайзера, Гц
     */
    public static final int[] EQ_BANDS = Equalizer.FREQUENCIES;

    private PlayerConstants() {
    }
}
