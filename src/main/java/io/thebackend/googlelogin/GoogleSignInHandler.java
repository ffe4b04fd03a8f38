/*
 * Wraps the Credential Manager for Google ID sign-in and sign-out, and reports outcomes through
 * IGoogleSignInCallback. Both public methods share one static isRunning flag, so only one request
 * runs at a time. The flag is set before the async call and cleared on the UI thread just before
 * the callback fires. Async results arrive on whichever thread delivers them and are re-posted
 * with runOnUiThread. checkSignInResponse turns a credential response into a SignInResult that
 * holds the success flag, the error text and the ID token.
 */
package io.thebackend.googlelogin;

import android.app.Activity;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

public final class GoogleSignInHandler {

    private static final String LOG_TAG = "Backend_GoogleSignIn";
    /**
     * Set true when a request starts and set false only inside the runOnUiThread blocks that
     * deliver its result, so any call made in between is rejected.
     */
    private static boolean isRunning = false;
    public static void signOut(Activity activity, IGoogleSignInCallback callback)
    {
        // With a null callback there is no one to tell, so the call only logs and returns.
        if(callback == null)
        {
            Log.e(LOG_TAG,  "signOut. Callback is NULL!!");
            return;
        }
        // With no activity there is no UI thread to post to, so this failure is reported
        // synchronously on the caller's thread.
        if(activity == null)
        {
            Log.e(LOG_TAG, "signOut. Activity is NULL!!");
            callback.onSignOutResult(false, "signOut. Activity is NULL!!");
            return;
        }

        // A rejected call leaves isRunning untouched, so the request already in flight still owns
        // it.
        if(isRunning) {
            Log.e(LOG_TAG, "signOut. GoogleSignInHandler is running!!");
            activity.runOnUiThread(() -> {
                callback.onSignOutResult(false, "signOut. GoogleSignInHandler is running!!");
            });
            return;
        }
        isRunning = true;

        try{
            CredentialManager credentialManager = CredentialManager.create(activity);

            ClearCredentialStateRequest clearCredentialRequest = new ClearCredentialStateRequest();
            // The null argument is the cancellation signal. Runnable::run runs the callback
            // directly on the delivering thread, which is why each result is re-posted to the UI
            // thread.
            credentialManager.clearCredentialStateAsync(
                    clearCredentialRequest,
                    null,
                    Runnable::run,
                    new CredentialManagerCallback<>() {
                        @Override
                        public void onResult(Void result) {
                            activity.runOnUiThread(() -> {
                                isRunning = false;
                                callback.onSignOutResult(true, "");
                            });

                        }

                        @Override
                        public void onError(ClearCredentialException e) {
                            // clear credential 실패했을 때
                            String errMsg = "signOut. ClearCredentialException: " + e.getMessage();
                            Log.e(LOG_TAG, errMsg);

                            activity.runOnUiThread(() -> {
                                isRunning = false;
                                callback.onSignOutResult(false, errMsg);
                            });
                        }
                    }
            );
        }
        catch (Exception ex) {
            // Covers failures thrown while building or starting the request. The flag must be
            // cleared here too, or every later call would stay blocked.
            String errMsg = "signOut. Exception: " + ex.getMessage();
            Log.e(LOG_TAG, errMsg);
            activity.runOnUiThread(() -> {
                isRunning = false;
                callback.onSignOutResult(false, errMsg);
            });
        }
    }

    public static void signIn(Activity activity, String clientId, IGoogleSignInCallback callback)
    {
        if(callback == null)
        {
            Log.e(LOG_TAG,  "signIn. Callback is NULL!!");
            return;
        }
        if(activity == null)
        {
            Log.e(LOG_TAG, "signIn. Activity is NULL!!");
            callback.onSignInResult(false, "signIn. Activity is NULL!!", "");
            return;
        }
        if(isRunning) {
            Log.e(LOG_TAG, "signIn. GoogleSignInHandler already is running!!");
            activity.runOnUiThread(() -> {
                callback.onSignInResult(false, "signIn. GoogleSignInHandler already is running!!", "");
            });
            return;
        }
        isRunning = true;

        try
        {
            // setFilterByAuthorizedAccounts(false) offers every Google account on the device, not
            // only accounts already used with this app. setAutoSelectEnabled(true) allows sign-in
            // without a prompt when one account qualifies.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setServerClientId(clientId)
                    .setFilterByAuthorizedAccounts(false)
                    .setAutoSelectEnabled(true)
                    .build();

            GetCredentialRequest googleSignInRequest = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            CredentialManager credentialManager = CredentialManager.create(activity);
            credentialManager.getCredentialAsync(
                    activity,
                    googleSignInRequest,
                    null,
                    Runnable::run,
                    new CredentialManagerCallback<>() {
                        @Override
                        public void onResult(GetCredentialResponse response) {
                            // 자격 증명 응답 확인
                            SignInResult signInResult = checkSignInResponse(response);
                            // Parsing runs on the delivering thread before the post. The returned
                            // SignInResult has either a token or an error message filled in, never
                            // both.
                            activity.runOnUiThread(() -> {
                                isRunning = false;
                                callback.onSignInResult(signInResult.isSuccess, signInResult.errorMsg, signInResult.token);
                            });
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            // 로그인 실패
                            String errMsg = "signIn. GetCredentialException: " + e.getMessage();
                            Log.e(LOG_TAG, errMsg);

                            activity.runOnUiThread(() -> {
                                isRunning = false;
                                callback.onSignInResult(false, errMsg, "");
                            });
                        }
                    }
            );
        }
        catch (Exception ex)
        {
            String errMsg = "signIn. Exception: " + ex.getMessage();
            Log.e(LOG_TAG, errMsg);
            activity.runOnUiThread(() -> {
                isRunning = false;
                callback.onSignInResult(false, errMsg, "");
            });
        }
    }

    //region private

    private static SignInResult checkSignInResponse(GetCredentialResponse response)
    {
        // Starts as a failure with empty strings, and each early return below fills in only
        // errorMsg.
        SignInResult signInResult = new SignInResult();

        final Credential credential = response.getCredential();
        // Google ID tokens arrive as a CustomCredential, so any other credential class is
        // rejected.
        if (!(credential instanceof CustomCredential)) {
            String err = "This is NOT CustomCredential";
            Log.e(LOG_TAG, err);
            signInResult.errorMsg = err;
            return signInResult;
        }

        final CustomCredential customCredential = (CustomCredential) credential;
        // The type string must name a Google ID token before its data bundle is parsed.
        if (!customCredential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
            String err = "This is NOT GoogleIdTokenCredential type.";
            Log.e(LOG_TAG, err);
            signInResult.errorMsg = err;
            return signInResult;
        }

        try {

            // createFrom parses the data bundle, and if it throws, the catch below turns the
            // exception into an error message.
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());

            String token = googleIdTokenCredential.getIdToken();

            signInResult.isSuccess = true;
            signInResult.token = token;

            return signInResult;
        } catch (Exception ex) {
            String errMsg = "handleSignIn. Exception: " + ex.getMessage();
            Log.e(LOG_TAG, errMsg);
            signInResult.errorMsg = errMsg;
            return signInResult;
        }
    }

    /**
     * Carries a result from checkSignInResponse to the UI-thread callback. Its defaults describe a
     * failed result with no token.
     */
    private static class SignInResult
    {
        public boolean isSuccess = false;
        public String errorMsg = "";
        public String token = "";
    }

    //endregion
}
