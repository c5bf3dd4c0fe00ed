/*
 * Lists the plain files directly inside a DocumentFile directory on a background thread and
 * returns them sorted newest first. Subdirectories are skipped and not searched. A path that is
 * not a directory gives an empty array plus a debug log. onStartLoading forces a load each time,
 * so every start rescans the directory.
 */
package ru.fenvalin.yoradio.record;

import android.content.AsyncTaskLoader;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class RecordLoader extends AsyncTaskLoader<DocumentFile[]> {
    private final static String TAG_LOG = "RecordLoader";

    private final DocumentFile path;

    public RecordLoader(@NonNull Context context, @NonNull DocumentFile path) {
        super(context);
        this.path = path;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No earlier result is delivered first; every start triggers a full background load.
        forceLoad();
    }

    @Override
    public DocumentFile[] loadInBackground() {
        List<DocumentFile> listFiles = new ArrayList<>();
        if (path.isDirectory()) {
            for (DocumentFile result : path.listFiles()) {
                if (result.isFile()) {
                    listFiles.add(result);
                }
            }
            // Newest files first
            Collections.sort(listFiles, new Comparator<DocumentFile>() {
                @Override
                public int compare(DocumentFile o1, DocumentFile o2) {
                    // Comparing date2 with date1 reverses the order, so a file modified at 2000
                    // sorts before one modified at 1000; Collections.sort is stable, so equal
                    // times keep their listing order.
                    Date date1 = new Date(o1.lastModified());
                    Date date2 = new Date(o2.lastModified());
                    return date2.compareTo(date1);
                }
            });
        } else {
            Timber.d("%s не является директорией.", path.getUri().toString());
        }
        // An empty folder or a non-directory path yields a zero-length array, not null.
        return listFiles.toArray(new DocumentFile[0]);
    }
}
