package ru.fenvalin.yoradio.events;

import com.google.firebase.auth.FirebaseUser;

public class UserHolder {
    /**
     * Keeps the FirebaseUser reference given at construction and never reassigns it.
     */
    private final FirebaseUser user;
    public UserHolder(FirebaseUser user) { this.user = user; }

    public FirebaseUser getUser() {
        return user;
    }
}
