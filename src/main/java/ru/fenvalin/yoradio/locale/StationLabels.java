/*
 * Mutable holder pairing a long key with a map from Long keys to strings; the map reference is
 * stored and returned without copying.
 */
package ru.fenvalin.yoradio.locale;

import java.util.HashMap;

public class StationLabels {
    private long key;
    private HashMap<Long, String> labels;

    public long getKey() {
        return key;
    }

    public HashMap<Long, String> getLabels() {
        return labels;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setLabels(HashMap<Long, String> labels) {
        this.labels = labels;
    }
}
