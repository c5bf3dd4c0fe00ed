package ru.fenvalin.yoradio.async;

import android.os.AsyncTask;

/**
 * Считаем размер директории
 */

public class DirectorySizeTask extends AsyncTask<Void, Void, Long> {

    private final h.j.a.a dir;

    private final SizeCallback callback;

    private Exception error;

    public DirectorySizeTask(h.j.a.a dir, SizeCallback callback) {
        this.dir = dir;
        this.callback = callback;
        this.error = null;
    }

    /**
     * Recursive sum: entries for which f() is true add h() to the total, and all other entries are
     * descended into.
     */
    private long computeSize(h.j.a.a directory) {
        long result = 0;
        final h.j.a.a[] files = directory.i();
        for (int i = 0; i < files.length; i++) {
            if (files[i].f()) {
                result += files[i].h();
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
            // When dir.b() is false, the task reports size 0 through onResult rather than as an
            // error.
            if (dir.b()) {
                result = computeSize(dir);
            } else {
                q.a.a.e("[SizeDirAsync] Не существует директории: %s", dir.d());
                result = 0L;
            }
        } catch (Exception e) {
            q.a.a.a(e, "SizeDirAsync");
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
