// Stand-in for Firebase Realtime Database (not served): a location in the in-process tree; writes
// take effect at once and their tasks complete successfully.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, false, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(ValueMapper.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Writes straight into the in-process tree and returns a task that has already succeeded,
     * while Firebase completes it once the server confirms.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, ValueMapper.toTree(value));
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                child(entry.getKey()).setValue(entry.getValue());
            }
        }
        return done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
