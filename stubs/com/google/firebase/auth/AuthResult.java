// Stand-in for Firebase Auth (a sign-in service, not served): the outcome of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
