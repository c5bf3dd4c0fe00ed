package ru.fenvalin.yoradio.async;

import android.content.Context;
import android.os.AsyncTask;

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
        // This runs on the background thread. The log and callback in onPostExecute run on the
        // main thread afterwards.
        com.bumptech.glide.d.b(context).a();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // This is logged whenever doInBackground returns normally. No result is checked.
        q.a.a.c("[Glide]: Кэши очищены успешно.");
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        q.a.a.c("[Glide]: Начало очистки кэшей ...");
    }



    public interface ClearGlideCacheCallback {
        void onFinished();
    }
}
