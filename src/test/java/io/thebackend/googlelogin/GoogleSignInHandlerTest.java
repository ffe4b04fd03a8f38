/*
 * Checks GoogleSignInHandler against the stub credential service, storing each callback as a
 * "|"-joined string. deviceWith installs the provider with an account before building the
 * activity; an empty account makes sign-in fail. Answers come through the main looper, so each
 * test idles it before reading results.
 */
package io.thebackend.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.GoogleCredentialService;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHandlerTest implements IGoogleSignInCallback {
    private final List<String> results = new ArrayList<>();

    @Override
    public void onSignInResult(boolean isSuccess, String errorMsg, String token) {
        results.add(isSuccess + "|" + errorMsg + "|" + token);
    }

    @Override
    public void onSignOutResult(boolean isSuccess, String errorMsg) {
        results.add(isSuccess + "|" + errorMsg);
    }

    private static Activity deviceWith(String account) {
        GoogleCredentialService.install(RuntimeEnvironment.getApplication(), account);
        return Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void signsInThenOut() {
        Activity activity = deviceWith("player@example.com");
        GoogleSignInHandler.signIn(activity, "server-client", this);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleSignInHandler.signOut(activity, this);
        shadowOf(Looper.getMainLooper()).idle();

        // A success such as "true||<token>" splits into true, an empty message and the token.
        String[] signIn = results.get(0).split("\\|");
        assertEquals("true|", signIn[0] + "|" + signIn[1]);
        assertTrue(new String(Base64.getUrlDecoder().decode(signIn[2].split("\\.")[1])).contains("\"aud\":\"server-client\""));
        assertEquals("true|", results.get(1));
    }

    @Test
    public void reportsTheFailuresItChecks() {
        GoogleSignInHandler.signIn(null, "server-client", this);
        Activity activity = deviceWith("");
        GoogleSignInHandler.signIn(activity, "server-client", this);
        // Sign-in is still pending because the looper has not been idled, so sign-out is refused
        // as running.
        GoogleSignInHandler.signOut(activity, this);
        shadowOf(Looper.getMainLooper()).idle();

        // The order shows timing: the null activity and the busy sign-out fail at once, while the
        // missing-account failure waits for the looper, so it comes last.
        assertEquals(List.of("false|signIn. Activity is NULL!!|", "false|signOut. GoogleSignInHandler is running!!",
                "false|signIn. GetCredentialException: No Google account on this device|"), results);
    }
}
