package ru.fenvalin.yoradio.util;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сравнение сохранённого файла хэшей с полученным от сервера
 */
public class MetadataDiff {
    private final Set<String> changedFiles = new HashSet<>();

    /**
     * A file is changed when its hash differs from the stored one or was not stored at all, so
     * with no stored hashes every file is changed.
     */
    public MetadataDiff(@Nullable String storedHashes, String serverHashes) throws JSONException {
        JSONObject stored = storedHashes == null ? new JSONObject() : new JSONObject(storedHashes);
        JSONObject server = new JSONObject(serverHashes);
        for (Iterator<String> names = server.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!server.getString(name).equals(stored.optString(name, null))) {
                changedFiles.add(name);
            }
        }
    }

    public Set<String> getChangedFiles() {
        return changedFiles;
    }
}
