/*
 * Bundles a success flag, a File and a lastModified value; only lastModified can still be
 * reassigned after construction.
 */
package ru.fenvalin.yoradio.events;

import java.io.File;

public class DataDownloadCompletedEvent {

    final public boolean successful;
    final public File file;
    public long lastModified;

    public DataDownloadCompletedEvent(boolean successful, File file, long lastModified) {
        this.file = file;
        this.lastModified = lastModified;
        this.successful = successful;
    }
}
