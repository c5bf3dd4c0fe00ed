/*
 * Static helpers for a playlist of Record objects: an index bounds check and a first-match search
 * by record id. Each of them treats a null playlist as no match.
 */
package ru.fenvalin.yoradio.util;

import androidx.annotation.Nullable;

import java.util.List;

import ru.fenvalin.yoradio.record.Record;

/**
 * Поиск записей в плей листе
 */
public final class RecordsPlaybackHelper {

    private RecordsPlaybackHelper() {
    }

    public static boolean isIndexPlayable(int index, @Nullable List<Record> playlist) {
        return playlist != null && index >= 0 && index < playlist.size();
    }

    /**
     * @return индекс записи с данным идентификатором или -1
     */
    public static int getMusicIndexOnPlaylist(@Nullable String trackId, @Nullable List<Record> playlist) {
        if (trackId != null && playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                // Calling equals on trackId skips records whose id is null. With duplicate ids the
                // first index wins.
                if (trackId.equals(playlist.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
