package ru.fenvalin.yoradio.widget.seekbarpreference;

/**
 * Implementers store the progress value handed to onPersist.
 */
public interface Persistable {
    // Indicates, that value must be persisted
    void onPersist(int progress);
}
