/*
 * Deletes a document file, or every file in a document tree, in the background and tells the media
 * scanner about the removed paths. The constructor flattens the tree into an array of plain files.
 * doInBackground deletes each one and returns a Boolean, and onPostExecute sends that result to
 * onSuccess, or to onError with the stored exception.
 */
package ru.fenvalin.yoradio.async;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

import ru.fenvalin.yoradio.util.UriPathUtils;

import timber.log.Timber;

public class DeleteFilesAsync extends AsyncTask {

    private final DocumentFile[] files;
    private final DeleteFilesCallback listener;
    private final Context context;
    private Exception lastError;

    public DeleteFilesAsync(Context context, DocumentFile file, DeleteFilesCallback callback) {
        // The tree walk runs here, synchronously on whatever thread builds the task, before
        // execute is called. Directories themselves are never deleted, only the files found under
        // them.
        ArrayList<DocumentFile> withChild = collectFiles(file);
        DocumentFile []  files = withChild.toArray(new DocumentFile[withChild.size()]);
        this.context = context;
        this.files = files;
        this.listener = callback;
    }

    /**
     * Flattens the tree. An entry with isFile() true is kept, and any other entry is walked through listFiles()
     * recursively. The starting entry is included only if it satisfies isFile().
     */
    private static ArrayList<DocumentFile> collectFiles(DocumentFile parentFile){
        ArrayList<DocumentFile> result = new ArrayList<>();
        if (parentFile.isFile()) {
            result.add(parentFile);
        } else {
            for (DocumentFile child : parentFile.listFiles()) {
                if (child.isFile()) {
                    result.add(child);
                } else {
                    result.addAll(collectFiles(child));
                }
            }
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        try {
            ArrayList<String> pathStrings = new ArrayList<>();
            // A file whose delete returns false is skipped with no error, so the task can report
            // success while fewer paths are scanned than files were listed.
            for (DocumentFile toDelete : files) {
                // Only entries where both exists() and delete() return true are passed to the media scanner,
                // so its index follows the change.
                if (toDelete.exists() && toDelete.delete()) {
                    String path = UriPathUtils.getPath(context, toDelete);
                    pathStrings.add(path);
                }
            }
            String[] paths = pathStrings.toArray(new String[0]);
            // The scan runs even when the path list is empty. The two null arguments mean no MIME
            // types and no completion callback.
            MediaScannerConnection.scanFile(context, paths, null, null);
            return true;
        } catch (Exception e) {
            Timber.e(e, "DeleteFilesAsync");
            // lastError is written on the background thread and read in onPostExecute, which
            // AsyncTask runs after doInBackground has returned.
            lastError = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean okay = (Boolean) o;
        super.onPostExecute(okay);
        if (listener != null) {
            if (okay != null && okay){
                listener.onSuccess();
            } else {
                listener.onError(lastError);
            }
        }
    }

    public interface DeleteFilesCallback {
        void onSuccess();
        void onError(Exception e);
    }
}
