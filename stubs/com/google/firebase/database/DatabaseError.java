// Stand-in for Firebase Realtime Database (not served): a failed read; the in-process tree has no
// access rules, so it gives none.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
