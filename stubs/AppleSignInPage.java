// Stand-in for Apple's sign-in page: answers the URL a web view loaded by redirecting it, as the page would.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Base64;
import java.util.UUID;

public final class AppleSignInPage {
    private AppleSignInPage() {
    }

    public static void signIn(WebView webView, String user) {
        String clientId = request(webView).getQueryParameter("client_id");
        redirect(webView, "code=" + UUID.randomUUID() + "&id_token=" + idToken("https://appleid.apple.com", clientId, user));
    }

    public static void refuse(WebView webView) {
        redirect(webView, "error=user_cancelled_authorize");
    }

    /** A JWT-shaped token with a random signature; Google's stand-in uses it too. */
    static String idToken(String issuer, String audience, String subject) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"iss\":\"" + issuer + "\",\"aud\":\"" + audience + "\",\"sub\":\"" + subject + "\"}";
        // Apple's real id tokens are signed and carry exp and iat claims; this one declares no
        // algorithm, has only iss, aud and sub, and ends in random signature bytes.
        return base64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "." + base64.encodeToString(payload.getBytes())
                + "." + base64.encodeToString(UUID.randomUUID().toString().getBytes());
    }

    private static Uri request(WebView webView) {
        return Uri.parse(shadowOf(webView).getLastLoadedUrl());
    }

    private static void redirect(WebView webView, String fragment) {
        String url = request(webView).getQueryParameter("redirect_uri") + "#" + fragment;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
