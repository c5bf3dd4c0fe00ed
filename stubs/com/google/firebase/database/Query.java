// Stand-in for Firebase Realtime Database (not served): a read of a node of the in-process tree,
// optionally ordered by value, filtered by equality and limited; listeners run on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In this stub onCancelled is never called and reads come from the in-process tree, unlike
 * Firebase, where a read the server denies reports through onCancelled.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final boolean orderByValue;
    private final boolean filtered;
    private final Object equalTo;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, boolean orderByValue, boolean filtered,
          Object equalTo, int limit) {
        this.database = database;
        this.path = path;
        this.orderByValue = orderByValue;
        this.filtered = filtered;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByValue() {
        return new Query(database, path, true, filtered, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderByValue, true, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderByValue, filtered, equalTo, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(new DatabaseReference(database, path),
                        select(database.read(path))));
            }
        });
    }

    private Object select(Object value) {
        // In this stub a limit of 0 means no limit, unlike Firebase, whose limitToFirst throws an
        // IllegalArgumentException for a limit that is not positive.
        if (!orderByValue && !filtered && limit == 0) {
            return value;
        }
        if (!(value instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderByValue) {
            entries.sort((a, b) -> {
                int byValue = ValueMapper.compare(a.getValue(), b.getValue());
                return byValue != 0 ? byValue : ValueMapper.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (limit > 0 && result.size() == limit) {
                break;
            }
            if (!filtered || ValueMapper.compare(entry.getValue(), equalTo) == 0) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }
}
