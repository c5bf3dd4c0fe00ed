/*
 * Holds the properties of a recording file, read once from a DocumentFile when the Record is
 * built, and turns them into MediaMetadataCompat for media sessions. The path is transient, so a
 * deserialized Record keeps id, name, size, date and duration, but its path is null.
 */
package ru.fenvalin.yoradio.record;

import androidx.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.Serializable;

public class Record implements Serializable {

    private String id;
    private transient DocumentFile path;
    private String name;
    private long size;
    private long lastUpdateDate;
    private long duration;

    public Record(@NonNull DocumentFile path) {
        this.path = path;
        // The id is the decimal string of the DocumentFile's hash code, for example -12345 gives
        // "-12345".
        id = Integer.toString(this.path.hashCode());
        name = path.getName();
        // Size and date are copied once, so later changes to the file do not show here.
        size = path.length();
        lastUpdateDate = path.lastModified();
        // The duration stays 0 until setDuration is called, and metadata built before then carries
        // 0.
        duration = 0;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public DocumentFile getPath() {
        return path;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MediaMetadataCompat getMetadata() {
        // A new metadata object is built from the current fields on every call.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build();
    }
}
