/*
 * Extends the implicit provider so that the redirect carries a one-time code instead of a token.
 * Each sign-in or register URL gets a new random code verifier, and its SHA-256 challenge goes
 * into the URL. handleRedirectUrl clears the verifier and state, then posts the code and verifier
 * to the token exchange endpoint on a background thread. A successful answer stores any refresh
 * token and hands the access token to the shared authorisation on the main thread. renew first
 * verifies the held token, and only on EXPIRED with a stored refresh token does it run the same
 * exchange with the refresh grant.
 */
package com.altero.pugpig.net.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.domain.BoltConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OAuth 2 authorisation-code flow with PKCE (RFC 7636). The sign-in page redirects back with
 * "code", which is exchanged at token_exchange_url (with the code verifier and the configured
 * extra post parameters) for an access token and, optionally, a refresh token. The access token is
 * verified against the provider's base URL; when it has expired the refresh token renews it.
 */
public class KGOAuth2PKCELoginProvider extends ImplicitFlowWithRenewableAccessTokenWebLoginProvider {
    /**
     * Static, so all instances share one thread and token exchanges run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "com.altero.pugpig.auth.pkce"));
    private final BoltConfig.PKCEAuthConfig pkceConfig;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Verifier of the sign-in in progress; set together with pendingState and cleared wherever
     * this class clears it.
     */
    private String codeVerifier;

    public KGOAuth2PKCELoginProvider(BoltConfig.PKCEAuthConfig config) {
        super(config);
        this.pkceConfig = config;
    }

    private static String newCodeVerifier() {
        // 32 random bytes encode to 43 base64url characters once padding is dropped.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String codeChallenge(String verifier) {
        try {
            // US-ASCII is enough because the verifier holds only base64url characters; the 32-byte
            // digest also encodes to 43 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private Uri authoriseUri(URL base) {
        // The verifier and state are renewed together, replacing those of any earlier attempt.
        codeVerifier = newCodeVerifier();
        pendingState = UUID.randomUUID().toString();
        return Uri.parse(base.toString()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", redirectUri())
                .appendQueryParameter("state", pendingState)
                .appendQueryParameter("code_challenge", codeChallenge(codeVerifier))
                .appendQueryParameter("code_challenge_method", "S256")
                .build();
    }

    @Override
    public Uri signInUri(PugpigAuthorisation.AuthSessionType sessionType) {
        URL base = sessionType == PugpigAuthorisation.AuthSessionType.requiredAuth && config.requiredAuthURL != null ? config.requiredAuthURL : config.signInURL;
        return authoriseUri(base);
    }

    @Override
    public Uri registerUri() {
        return config.registerURL != null ? authoriseUri(config.registerURL) : null;
    }

    @Override
    public boolean handleRedirectUrl(Uri uri, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        if (!isRedirectUrl(uri)) return false;
        AuthError error = checkState(uri);
        // The verifier is captured before both fields are cleared, so each attempt is single-use:
        // a second redirect finds state and verifier null and fails.
        String verifier = codeVerifier;
        pendingState = null;
        codeVerifier = null;
        String code = parameter(uri, "code");
        // An error from checkState takes precedence; otherwise a missing code or verifier becomes
        // a plain SIGN_IN error.
        if (error == null && (TextUtils.isEmpty(code) || verifier == null)) {
            error = new AuthError(AuthError.SIGN_IN);
        }
        if (error != null) {
            if (completion != null) completion.run(error);
            return true;
        }
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", redirectUri())
                .add("code_verifier", verifier);
        exchange(form, completion);
        return true;
    }

    private void exchange(FormBody.Builder form, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        if (pkceConfig.tokenExchangePostParams != null) {
            for (Map.Entry<String, String> e : pkceConfig.tokenExchangePostParams.entrySet()) {
                // Added after the grant fields; FormBody.Builder appends, so a configured name
                // that repeats a grant field is sent twice.
                form.add(e.getKey(), e.getValue());
            }
        }
        Request request = new Request.Builder().url(pkceConfig.tokenExchangeEndpoint.toString()).post(form.build()).build();
        executor.execute(() -> {
            AuthError error = null;
            String accessToken = null;
            // try-with-resources closes the response; the body is read before the status check, so
            // it is consumed on both paths.
            try (Response response = client.newCall(request).execute()) {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    // 400 and 401 map to EXPIRED, so a refresh token rejected with 401 reports
                    // EXPIRED; a 500 becomes NETWORK with the message "HTTP 500".
                    error = new AuthError(response.code() == 400 || response.code() == 401 ? AuthError.EXPIRED : AuthError.NETWORK, "HTTP " + response.code());
                } else {
                    JSONObject json = new JSONObject(body);
                    // optString gives an empty string for a missing field, so the isEmpty check
                    // below turns a missing token into BAD_RESPONSE; a refresh token in the same
                    // answer is still stored.
                    accessToken = json.optString("access_token");
                    String refreshToken = json.optString("refresh_token");
                    if (!TextUtils.isEmpty(refreshToken)) storeRefreshToken(refreshToken);
                    if (TextUtils.isEmpty(accessToken)) error = new AuthError(AuthError.BAD_RESPONSE);
                }
            } catch (IOException e) {
                // An unresolvable host is reported as NO_INTERNET; any other I/O failure as
                // NETWORK.
                error = new AuthError(e instanceof java.net.UnknownHostException ? AuthError.NO_INTERNET : AuthError.NETWORK, e.getLocalizedMessage());
            } catch (org.json.JSONException e) {
                error = new AuthError(AuthError.BAD_RESPONSE, e.getLocalizedMessage());
            }
            if (error != null) {
                AuthError failed = error;
                // The completion runs on the main thread; with no completion, the error is
                // dropped.
                if (completion != null) new Handler(Looper.getMainLooper()).post(() -> completion.run(failed));
            } else {
                String token = accessToken;
                // On success, loginWithToken runs on the main thread, and the completion is left
                // to it.
                new Handler(Looper.getMainLooper()).post(() -> authorisation.loginWithToken(token, completion));
            }
        });
    }

    @Override
    public void renew(PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        // The refresh token is read inside the callback, once verify has answered.
        authorisation.verify(error -> {
            String refreshToken = refreshToken();
            // Any other error, or success, goes straight to completion; after a refresh, the new
            // access token is verified again through loginWithToken.
            if (error != null && error.code() == AuthError.EXPIRED && !TextUtils.isEmpty(refreshToken)) {
                exchange(new FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refreshToken), completion);
            } else if (completion != null) {
                completion.run(error);
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        // super.cancel clears pendingState; the verifier is cleared here so a late redirect also
        // lacks it.
        codeVerifier = null;
    }

    @Override
    public void logout() {
        super.logout();
        codeVerifier = null;
        // Removing the refresh token keeps renew from restoring the session after logout.
        if (UserDefaults.settings != null) UserDefaults.settings.edit().remove(refreshTokenKey()).apply();
    }

    private String refreshTokenKey() {
        // Suffixed with the provider's key, so providers with different keys keep separate refresh
        // tokens.
        return "com.altero.pugpig.net.auth.KGOAuth2PKCELoginProvider.refreshToken." + key();
    }

    private String refreshToken() {
        // Without settings there is no stored token, and storeRefreshToken below does nothing.
        return UserDefaults.settings != null ? UserDefaults.settings.getString(refreshTokenKey(), null) : null;
    }

    private void storeRefreshToken(String token) {
        if (UserDefaults.settings != null) UserDefaults.settings.edit().putString(refreshTokenKey(), token).apply();
    }
}
