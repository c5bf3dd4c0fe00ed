package ru.fenvalin.yoradio.files;

import android.content.AsyncTaskLoader;
import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class DirectoryLoader extends AsyncTaskLoader<DocumentFile[]> {
    private final DocumentFile directory;

    public DirectoryLoader(Context context, DocumentFile directory) {
        super(context);
        this.directory = directory;
    }

    // Collects the plain files of the directory, newest first.
    @Override
    public DocumentFile[] loadInBackground() {
        ArrayList list = new ArrayList();
        // When isDirectory() is false nothing is collected, so the result is an empty array, never null.
        if (this.directory.isDirectory()) {
            DocumentFile[] items = this.directory.listFiles();
            int count = items.length;

            for(int index = 0; index < count; ++index) {
                DocumentFile item = items[index];
                // Entries for which isFile() is false are left out.
                if (item.isFile()) {
                    list.add(item);
                }
            }

            Collections.sort(list, new DateDescComparator(this));
        } else {
            Timber.d("%s не является директорией.", new Object[]{this.directory.getUri().toString()});
        }

        // The typed array argument keeps the element type DocumentFile[]; a plain toArray() would
        // return Object[] and fail this cast.
        return (DocumentFile[])list.toArray(new DocumentFile[0]);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is kept between starts, so every start runs loadInBackground again on a
        // background thread.
        this.forceLoad();
    }
}
