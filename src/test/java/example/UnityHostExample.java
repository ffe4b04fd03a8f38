/*
 * Runs both login flows as the game would, against the stubs' Apple page and Google credential
 * service, printing every callback instead of asserting. Accounts, client ids, the Apple user and
 * the bounds come from system properties with defaults, so a run can be varied from the command
 * line. The login activity is built by hand from the intent the game started, because Robolectric
 * records started activities without launching them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.thebackend.applelogin.AppleLoginWebView;
import io.thebackend.applelogin.BackendAppleLoginActivity;
import io.thebackend.googlelogin.GoogleSignInHandler;
import io.thebackend.googlelogin.IGoogleSignInCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppleSignInPage;
import stubs.GoogleCredentialService;

/** The Unity game's part, with the stand-ins answering. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample implements IGoogleSignInCallback {
    @Test
    public void run() {
        GoogleCredentialService.install(RuntimeEnvironment.getApplication(), System.getProperty("googleAccount", "player@example.com"));
        Activity game = Robolectric.setupActivity(Activity.class);

        System.out.println("Apple: OpenWebView");
        // OpenWebView starts the login activity from mainActivity, so it must be set first; the
        // intent is then taken from game's shadow.
        AppleLoginWebView.mainActivity = game;
        AppleLoginWebView.getInstance().OpenWebView(System.getProperty("appleClientId", "com.example.game"),
                (ok, error, token) -> System.out.println("Apple onResult: " + ok + " '" + error + "' " + token),
                Integer.getInteger("left", 40), Integer.getInteger("top", 60), Integer.getInteger("right", 280), Integer.getInteger("bottom", 420));
        Activity login = Robolectric.buildActivity(BackendAppleLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The content view's first child is the frame; inside it the WebView is child 0 and the
        // close button child 1.
        ViewGroup frame = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        WebView webView = (WebView) frame.getChildAt(0);
        System.out.println("loaded " + shadowOf(webView).getLastLoadedUrl() + " at " + at.leftMargin + "," + at.topMargin + " " + at.width + "x" + at.height);
        AppleSignInPage.signIn(webView, System.getProperty("appleUser", "apple-user-1"));

        System.out.println("Google: signIn, then signOut");
        GoogleSignInHandler.signIn(game, System.getProperty("googleClientId", "server-client.example.com"), this);
        // The stub answers on the main looper, so idling lets onSignInResult run before signOut;
        // otherwise signOut would find sign-in still running.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleSignInHandler.signOut(game, this);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onSignInResult(boolean isSuccess, String errorMsg, String token) {
        System.out.println("Google onSignInResult: " + isSuccess + " '" + errorMsg + "' " + token);
    }

    @Override
    public void onSignOutResult(boolean isSuccess, String errorMsg) {
        System.out.println("Google onSignOutResult: " + isSuccess + " '" + errorMsg + "'");
    }
}
