/*
 * Clears Glide's disk cache on the AsyncTask background thread, logs the start and the end on the
 * main thread, and then calls the optional callback once the clear has returned.
 */
package ru.fenvalin.yoradio.async;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import timber.log.Timber;

/**
 * Создан для выполняния очистки Glide в отдельном потоке
 */

public class ClearGlideCacheAsync extends AsyncTask<Void, Void, Void> {
    private final ClearGlideCacheCallback callback;
    private final Context context;

    public ClearGlideCacheAsync(Context context, ClearGlideCacheCallback callback) {
        this.context = context;
        this.callback =callback;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        // Glide's disk cache clear has to run off the main thread, which is why it sits in
        // doInBackground. Only the disk cache is cleared here; the memory cache is left as it is.
        Glide.get(context).clearDiskCache();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Timber.i("[Glide]: Кэши очищены успешно.");
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Timber.i("[Glide]: Начало очистки кэшей ...");
    }



    public interface ClearGlideCacheCallback {
        void onFinished();
    }
}
