// Stand-in for Google's credential service: signs in the account installed, answering on the main looper.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.*;
import androidx.credentials.exceptions.*;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.concurrent.Executor;

public final class GoogleCredentialService implements CredentialProvider {
    private static String account;

    public GoogleCredentialService(Context context) {
    }

    /** Call before the activity is built; an empty account has no credential. */
    public static void install(Context context, String account) {
        GoogleCredentialService.account = account;
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleCredentialService.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", service.name);
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        if (account.isEmpty()) {
            later(executor, () -> callback.onError(new NoCredentialException("No Google account on this device")));
            return;
        }
        // Only the first option is read, and it is assumed to be a GetGoogleIdOption; its filters
        // and nonce are ignored, and the returned token is unsigned, unlike Google's.
        GetGoogleIdOption option = (GetGoogleIdOption) request.getCredentialOptions().get(0);
        Bundle data = new GoogleIdTokenCredential.Builder().setId(account)
                .setIdToken(AppleSignInPage.idToken("https://accounts.google.com", option.getServerClientId(), account)).build().getData();
        GetCredentialResponse response = new GetCredentialResponse(
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data));
        later(executor, () -> callback.onResult(response));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        later(executor, () -> callback.onResult(null));
    }

    /**
     * Empty body: the callback is never called, unlike Google's provider, which answers every
     * request with a result or an error.
     */
    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
    }

    private static void later(Executor executor, Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(answer));
    }
}
