package ru.fenvalin.yoradio.async;

import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import timber.log.Timber;

/**
 * Считаем размер директории
 */

public class DirectorySizeTask extends AsyncTask<Void, Void, Long> {

    private final DocumentFile dir;

    private final SizeCallback callback;

    private Exception error;

    public DirectorySizeTask(DocumentFile dir, SizeCallback callback) {
        this.dir = dir;
        this.callback = callback;
        this.error = null;
    }

    /**
     * Recursive sum: entries for which isFile() is true add length() to the total, and all other entries are
     * descended into.
     */
    private long computeSize(DocumentFile directory) {
        long result = 0;
        final DocumentFile[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                result += files[i].length();
            } else {
                result += computeSize(files[i]);
            }
        }
        return result;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // The result stays null only when an exception is caught. onPostExecute treats null as the
        // error signal.
        Long result = null;
        try {
            // When dir.exists() is false, the task reports size 0 through onResult rather than as an
            // error.
            if (dir.exists()) {
                result = computeSize(dir);
            } else {
                Timber.e("[SizeDirAsync] Не существует директории: %s", dir.getUri());
                result = 0L;
            }
        } catch (Exception e) {
            Timber.e(e, "SizeDirAsync");
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Runs on the main thread. Without a callback, the result is dropped.
        if (callback != null) {
            if (result == null) {
                callback.onError(error);
            } else {
                callback.onResult(result);
            }
        }
    }

    public interface SizeCallback {
        void onResult(Long size);

        void onError(Exception e);
    }

}
