/*
 * Apple login outcome: a success brings the id token and an empty errorMsg, and a failure brings
 * an empty token.
 */
package io.thebackend.applelogin;

/**
 * Implemented by the game and handed to AppleLoginWebView.OpenWebView.
 */
public interface BackendOnUnityCallback {
    void onResult(boolean isSuccess, String errorMsg, String token);
}
