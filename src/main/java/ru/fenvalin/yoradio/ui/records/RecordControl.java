/*
 * Playback commands for recordings that a host activity implements, called by the record playback
 * controls fragment.
 */
package ru.fenvalin.yoradio.ui.records;

import androidx.annotation.Nullable;

import ru.fenvalin.yoradio.record.Record;

public interface RecordControl {
    void onRecordPlay();

    void onRecordPause();

    void onRecordStop();

    void onRecordPlay(@Nullable Record record);

    void onRecordSeekTo(long position);
}
