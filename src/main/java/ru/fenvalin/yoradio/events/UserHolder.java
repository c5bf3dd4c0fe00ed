package ru.fenvalin.yoradio.events;

import com.google.firebase.auth.p_2;

public class UserHolder {
    /**
     * Keeps the p_2 reference given at construction and never reassigns it.
     */
    private final p_2 user;
    public UserHolder(p_2 user) { this.user = user; }

    public p_2 getUser() {
        return user;
    }
}
