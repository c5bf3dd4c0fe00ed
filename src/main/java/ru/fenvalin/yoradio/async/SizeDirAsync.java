/*
 * Computes the total byte size of a document-tree folder on a background thread and hands the
 * result to an optional callback. doInBackground walks the folder through getFolderSize, and
 * onPostExecute turns the outcome into onCompleted or onFailed. The exception field carries a
 * failure from the background step to the post-execute step.
 */
package ru.fenvalin.yoradio.async;

import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import timber.log.Timber;

/**
 * Асинхронный подсчет размера папки.
 */

public class SizeDirAsync extends AsyncTask<Void, Void, Long> {

    private final DocumentFile dir;
    /**
     * Set only when the walk throws, and passed to onFailed.
     */
    private Exception exception;

    @Nullable
    private final Callback callback;

    public SizeDirAsync(@NonNull final DocumentFile dir, @Nullable final Callback callback) {
        this.dir = dir;
        this.callback = callback;
        exception = null;
    }

    @Override
    protected void onPostExecute(@Nullable final Long aLong) {
        super.onPostExecute(aLong);

        if (callback != null) {
            // A null result comes only from the catch branch in doInBackground, so it marks a
            // failure. A missing folder yields 0 and still counts as completed.
            if (aLong == null) {
                callback.onFailed(exception);
            } else {
                callback.onCompleted(aLong);
            }
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        Long size = 0L;
        try {
            if (dir.exists()) {
                size = getFolderSize(dir);
            } else {
                Timber.w("[SizeDirAsync] Не существует директории: %s", dir.getUri());
            }
        } catch (Exception e) {
            Timber.e(e,"SizeDirAsync");
            exception = e;
            // Null is the failure signal that onPostExecute checks for.
            size = null;
        }

        return size;
    }

    /**
     * Adds the length of each file and recurses into every other entry. For example, files of 10
     * and 20 bytes plus a subfolder holding 5 bytes give 35.
     */
    private long getFolderSize(@NonNull final DocumentFile f) {
        DocumentFile[] files = f.listFiles();
        long size = 0;
        for (DocumentFile file : files) {
            if (file.isFile()) {
                size += file.length();
            } else
                size += getFolderSize(file);
        }
        return size;
    }

    public interface Callback {
        void onCompleted(@NonNull final Long size);
        void onFailed(final Exception exception);
    }
}
