/*
 * Stores a client id, a Unity callback and four screen bounds on the shared static instance, then
 * launches BackendAppleLoginActivity from the static mainActivity, leaving those values readable
 * through getInstance().
 */
package io.thebackend.applelogin;

import android.app.Activity;
import android.content.Intent;

public class AppleLoginWebView extends Activity  {

    public static AppleLoginWebView getInstance() {
        return ourInstance;
    }
    public static AppleLoginWebView ourInstance = new AppleLoginWebView();

    /**
     * Must be set before OpenWebView runs, because it both builds the intent and starts the
     * activity.
     */
    public static Activity mainActivity;

    public String mClientId = "";
    public BackendOnUnityCallback unityCallback;

    public int mLeft, mTop, mRight, mBottom;

    public void OpenWebView(String clientId, BackendOnUnityCallback callback, int left, int top, int right, int bottom) {
        unityCallback = callback;

        mClientId = clientId;

        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        Intent intent = new Intent(mainActivity, BackendAppleLoginActivity.class);
        mainActivity.startActivity(intent);
    }
}
