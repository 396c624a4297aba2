// Stand-in for Firebase Auth's AuthResult (not served by any registry here): the result of a
// successful sign-in. The app only reads whether the sign-in succeeded.
package com.google.firebase.auth;

/**
 * Has no getUser, unlike the real AuthResult.
 */
public interface AuthResult {
}
