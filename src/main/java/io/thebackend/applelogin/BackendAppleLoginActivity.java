/*
 * Shows Apple's authorize page in a WebView placed at the bounds the AppleLoginWebView singleton
 * holds, with a close button pinned top-right over it. When the page redirects to REDIRECT_URI,
 * the client intercepts the address, reads id_token or error from its fragment and reports to the
 * singleton's unityCallback. The close button reports a failure the same way, and both paths then
 * finish the activity. OpenWebView must have filled the singleton's client id, bounds and callback
 * before onCreate runs.
 */
package io.thebackend.applelogin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Shows Apple's sign-in page at the bounds AppleLoginWebView holds; the answer goes to its unityCallback.
 */
public class BackendAppleLoginActivity extends Activity {

    private static final String AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize";
    // The answer comes in this address's fragment; the WebView never loads it.
    public static final String REDIRECT_URI = "https://localhost/signin/callback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppleLoginWebView login = AppleLoginWebView.getInstance();

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other address, including Apple's own pages, loads normally.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                // The fragment is reparsed as a query so getQueryParameter can decode it; e.g.
                // "#error=user_cancelled_authorize" gives error "user_cancelled_authorize" and no
                // id_token.
                Uri answer = new Uri.Builder().encodedQuery(Uri.parse(url).getEncodedFragment()).build();
                String idToken = answer.getQueryParameter("id_token");
                if (idToken != null) {
                    finishWith(true, "", idToken);
                } else {
                    // With neither parameter in the fragment, errorMsg is null.
                    finishWith(false, answer.getQueryParameter("error"), "");
                }
                return true;
            }
        });

        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(R.drawable.x_button);
        closeButton.setOnClickListener(v -> finishWith(false, "AppleLogin. Closed by user!!", ""));

        FrameLayout frame = new FrameLayout(this);
        frame.addView(webView);
        frame.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Bounds 10,20,210,320 give a 200x300 frame at margins 10,20.
        FrameLayout.LayoutParams bounds = new FrameLayout.LayoutParams(login.mRight - login.mLeft, login.mBottom - login.mTop);
        bounds.leftMargin = login.mLeft;
        bounds.topMargin = login.mTop;
        setContentView(frame, bounds);

        webView.loadUrl(Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("client_id", login.mClientId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code id_token")
                .appendQueryParameter("response_mode", "fragment")
                .build().toString());
    }

    private void finishWith(boolean isSuccess, String errorMsg, String token) {
        AppleLoginWebView.getInstance().unityCallback.onResult(isSuccess, errorMsg, token);
        finish();
    }
}
