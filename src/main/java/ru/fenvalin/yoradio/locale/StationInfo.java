/*
 * Mutable holder of an id, a title and a map from Long keys to label strings, each with a plain
 * getter and setter.
 */
package ru.fenvalin.yoradio.locale;

import java.util.HashMap;

public class StationInfo {
    private long id;
    private String title;
    private HashMap<Long, String> labels;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public HashMap<Long, String> getLabels() {
        // Returns the stored HashMap itself, so edits by the caller change this object's labels.
        return labels;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabels(HashMap<Long, String> labels) {
        this.labels = labels;
    }
}
