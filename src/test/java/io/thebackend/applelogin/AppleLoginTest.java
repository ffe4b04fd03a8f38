/*
 * Drives BackendAppleLoginActivity under Robolectric: open() makes a game activity, calls
 * OpenWebView with a recording callback, builds the login activity from the intent the game
 * started and returns its root frame. The tests then answer through the stub page or the close
 * button. They check the bounds, the loaded URL, the recorded "ok|error|token" strings and that
 * the activity is finishing.
 */
package io.thebackend.applelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.AppleSignInPage;

@RunWith(RobolectricTestRunner.class)
public class AppleLoginTest {
    /**
     * Shared by every open() in a test, so two logins are recorded in call order.
     */
    private final List<String> results = new ArrayList<>();

    private ViewGroup open() {
        Activity game = Robolectric.setupActivity(Activity.class);
        AppleLoginWebView.mainActivity = game;
        AppleLoginWebView.getInstance().OpenWebView("com.example.game", (ok, error, token) -> results.add(ok + "|" + error + "|" + token),
                10, 20, 210, 320);
        Activity activity = Robolectric.buildActivity(BackendAppleLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void signsInThroughTheWebView() {
        ViewGroup frame = open();
        ViewGroup.MarginLayoutParams bounds = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        // 210-10 = 200 wide and 320-20 = 300 high.
        assertEquals("10 20 200 300", bounds.leftMargin + " " + bounds.topMargin + " " + bounds.width + " " + bounds.height);
        WebView webView = (WebView) frame.getChildAt(0);
        // client_id is the first parameter appended, so it follows the '?' directly.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://appleid.apple.com/auth/authorize?client_id=com.example.game&"));

        AppleSignInPage.signIn(webView, "user-1");

        String[] result = results.get(0).split("\\|");
        assertEquals("true|", result[0] + "|" + result[1]);
        // The token's middle segment is base64url JSON; its aud must be the client id given to
        // OpenWebView.
        assertTrue(new String(Base64.getUrlDecoder().decode(result[2].split("\\.")[1])).contains("\"aud\":\"com.example.game\""));
        assertTrue(((Activity) frame.getContext()).isFinishing());
    }

    @Test
    public void closeButtonAndErrorAnswerReportFailures() {
        ViewGroup closed = open();
        // Child 1 is the close button, added after the WebView.
        closed.getChildAt(1).performClick();
        ViewGroup refused = open();
        AppleSignInPage.refuse((WebView) refused.getChildAt(0));

        assertEquals(List.of("false|AppleLogin. Closed by user!!|", "false|user_cancelled_authorize|"), results);
        assertTrue(((Activity) closed.getContext()).isFinishing() && ((Activity) refused.getContext()).isFinishing());
    }
}
