/*
 * Holds one allFilesDeleted flag, set once when the object is built.
 */
package ru.fenvalin.yoradio.events;

public class FilesDeletedEvent {
    public final boolean allFilesDeleted;

    public FilesDeletedEvent(boolean allFilesDeleted) {
        this.allFilesDeleted = allFilesDeleted;
    }
}
