/*
 * Snapshot of the player's state, status text, radio id, bit rate and stream track title. Both
 * constructors set muted to false, so no instance reports muted as true.
 */
package ru.fenvalin.yoradio.events;

import ru.fenvalin.yoradio.player.PlayerState;

public class PlayerStateEvent {
    public final PlayerState state;
    public final String stateText;
    public final boolean muted;
    public final long radioId;
    public final float bitRate;
    public final String streamTrackTitle;

    public PlayerStateEvent(PlayerState state, String stateText, long radioId, float bitRate, String streamTrackTitle) {
        this.state = state;
        this.stateText = stateText;
        this.radioId = radioId;
        this.muted = false;
        this.bitRate = bitRate;
        this.streamTrackTitle = streamTrackTitle;
    }

    /**
     * Shorter form for the idle case: state is fixed at PlayerState.IDLE and radioId at 0, while
     * the caller supplies the text, bit rate and title.
     */
    public PlayerStateEvent(String stateText, float bitRate, String streamTrackTitle) {
        this.state = PlayerState.IDLE;
        this.stateText = stateText;
        this.muted = false;
        this.radioId = 0;
        this.bitRate = bitRate;
        this.streamTrackTitle = streamTrackTitle;
    }
}
