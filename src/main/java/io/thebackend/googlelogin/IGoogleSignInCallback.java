/*
 * Receives Google sign-in and sign-out outcomes; in the tests a success carries an empty errorMsg.
 */
package io.thebackend.googlelogin;

/**
 * Implemented by the game and handed to GoogleSignInHandler.
 */
public interface IGoogleSignInCallback {
    void onSignInResult(boolean isSuccess, String errorMsg, String token);

    void onSignOutResult(boolean isSuccess, String errorMsg);
}
