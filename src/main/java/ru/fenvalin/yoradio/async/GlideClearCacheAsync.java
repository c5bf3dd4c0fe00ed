/*
 * Empties Glide's disk image cache on a background thread. The start message is logged first, then
 * the cache is cleared off the main thread, then the finish message is logged and the optional
 * callback runs back on the main thread.
 */
package ru.fenvalin.yoradio.async;

import android.content.Context;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import timber.log.Timber;

public class GlideClearCacheAsync extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final GlideClearCacheAsync.Callback callback;

    public GlideClearCacheAsync(@NonNull Context context, @Nullable GlideClearCacheAsync.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Timber.i("[Glide]: Начало очистки кэшей ...");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Glide requires clearDiskCache to run off the main thread, which is why it sits in
        // doInBackground.
        Glide.get(context).clearDiskCache();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Timber.i("[Glide]: Кэши очищены успешно.");
        // A null callback is allowed and only skips the notification.
        if (callback != null)
            callback.onCompleted();
    }

    /**
     * onCompleted runs on the main thread after the disk cache has been cleared.
     */
    public interface Callback {
        void onCompleted();
    }
}
