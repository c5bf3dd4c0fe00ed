/*
 * Couples an optional track id with a required PlaybackStateCompat from the Android support media
 * library. Both are stored as given and read back through plain getters.
 */
package ru.fenvalin.yoradio.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;

public class RecordsUpdatePlaybackStateEvent {
    private final String mTrackId;
    private final PlaybackStateCompat mPlaybackState;

    public RecordsUpdatePlaybackStateEvent(@Nullable String trackId, @NonNull PlaybackStateCompat playbackState) {
        mTrackId = trackId;
        mPlaybackState = playbackState;
    }

    /**
     * Null when the sender passed no track id.
     */
    @Nullable
    public String getTrackId() {
        return mTrackId;
    }

    @NonNull
    public PlaybackStateCompat getPlaybackState() {
        return mPlaybackState;
    }
}
