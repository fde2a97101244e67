/*
 * Runs a browser sign-in in which the token comes back directly on the redirect. signInUri and
 * registerUri add redirect_uri and a fresh random state, which is held in pendingState.
 * handleRedirectUrl recognises the callback, checks its state and error parameters, and clears
 * pendingState. It then passes the token to a PugpigAuthorisation built from the configured base
 * URL. renew only re-verifies through that authorisation, while cancel and logout drop the pending
 * state.
 */
package com.altero.pugpig.net.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpigbolt.domain.BoltConfig;

import java.net.URL;
import java.util.UUID;

/**
 * Implicit flow: the sign-in page redirects to
 * {@code callback_scheme://callback_host/callback_path} carrying the access token in the parameter
 * named {@code callback_param_name}, in the query or the fragment. The token is then verified
 * against the provider's base URL, and renewed there (the verify answer may hand back a new
 * token).
 */
public class ImplicitFlowWithRenewableAccessTokenWebLoginProvider implements LoginProvider {
    /**
     * Protected so subclasses can read the sign-in, register and callback settings.
     */
    protected final BoltConfig.WebAuthConfig config;
    protected final PugpigAuthorisation authorisation;
    /** Set while a sign-in is in progress; the redirect must carry it back as "state". */
    protected String pendingState;

    public ImplicitFlowWithRenewableAccessTokenWebLoginProvider(BoltConfig.WebAuthConfig config) {
        this.config = config;
        String[] endpoints = PugpigAuthorisation.endpointsForBaseUrl(config.url.toString());
        PugpigAuthorisation auth = new PugpigAuthorisation();
        auth.initWithEndpoints(endpoints[0], endpoints[1], endpoints[2], null, false);
        // The object kept is the one withKey returns, tagged with the provider's key.
        this.authorisation = auth.withKey(config.key);
    }

    @Override
    public String key() {
        return config.key;
    }

    @Override
    public PugpigAuthorisation authorisation() {
        return authorisation;
    }

    protected String redirectUri() {
        Uri.Builder builder = new Uri.Builder().scheme(config.callbackScheme);
        builder.authority(config.callbackHost != null ? config.callbackHost : "");
        if (!TextUtils.isEmpty(config.callbackPath)) builder.path(config.callbackPath);
        return builder.build().toString();
    }

    @Override
    public Uri signInUri(PugpigAuthorisation.AuthSessionType sessionType) {
        // requiredAuth sessions use requiredAuthURL when it is set; every other case, and
        // requiredAuth without that URL, falls back to signInURL.
        URL base = sessionType == PugpigAuthorisation.AuthSessionType.requiredAuth && config.requiredAuthURL != null ? config.requiredAuthURL : config.signInURL;
        // A new state replaces any earlier one, so only the redirect from the most recently opened
        // page can pass checkState.
        pendingState = UUID.randomUUID().toString();
        return Uri.parse(base.toString()).buildUpon()
                .appendQueryParameter("redirect_uri", redirectUri())
                .appendQueryParameter("state", pendingState)
                .build();
    }

    @Override
    public Uri registerUri() {
        if (config.registerURL == null) return null;
        pendingState = UUID.randomUUID().toString();
        return Uri.parse(config.registerURL.toString()).buildUpon()
                .appendQueryParameter("redirect_uri", redirectUri())
                .appendQueryParameter("state", pendingState)
                .build();
    }

    @Override
    public boolean isRedirectUrl(Uri uri) {
        // The scheme is compared ignoring case, and the host only when one is configured.
        if (uri == null || !config.callbackScheme.equalsIgnoreCase(uri.getScheme())) return false;
        if (!TextUtils.isEmpty(config.callbackHost) && !config.callbackHost.equalsIgnoreCase(uri.getHost())) return false;
        if (!TextUtils.isEmpty(config.callbackPath)) {
            // A leading slash is added before an exact comparison, so "callback" matches the path
            // "/callback" but not "/callback/".
            String want = config.callbackPath.startsWith("/") ? config.callbackPath : "/" + config.callbackPath;
            return want.equals(uri.getPath());
        }
        return true;
    }

    /** A parameter from the query, or else from a fragment written as a query. */
    protected static String parameter(Uri uri, String name) {
        // A query value wins over a fragment value of the same name.
        String value = uri.getQueryParameter(name);
        if (value == null && uri.getEncodedFragment() != null) {
            // The fragment is wrapped as the query of a dummy URI so the normal parser can read
            // it: "#access_token=abc&state=s" is read as "x:/?access_token=abc&state=s".
            value = Uri.parse("x:/?" + uri.getEncodedFragment()).getQueryParameter(name);
        }
        return value;
    }

    /** Rejects a redirect whose state does not match the sign-in this provider started. */
    protected AuthError checkState(Uri uri) {
        String state = parameter(uri, "state");
        // State is checked before the error parameter, so an error redirect carrying a wrong state
        // reports "State mismatch".
        if (state == null || pendingState == null || !state.equals(pendingState)) {
            return new AuthError(AuthError.SIGN_IN, "State mismatch");
        }
        if (parameter(uri, "error") != null) {
            String description = parameter(uri, "error_description");
            // access_denied becomes CANCELLED, which AuthHelper never displays; any other error
            // becomes SIGN_IN, with the server's description as the message, or the default text
            // when it gave none.
            return new AuthError("access_denied".equals(parameter(uri, "error")) ? AuthError.CANCELLED : AuthError.SIGN_IN, description);
        }
        return null;
    }

    @Override
    public boolean handleRedirectUrl(Uri uri, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        if (!isRedirectUrl(uri)) return false;
        AuthError error = checkState(uri);
        // Cleared whatever the outcome, so replaying the same redirect fails the state check.
        pendingState = null;
        if (error != null) {
            if (completion != null) completion.run(error);
            return true;
        }
        String token = parameter(uri, config.callbackParamName);
        if (TextUtils.isEmpty(token)) {
            if (completion != null) completion.run(new AuthError(AuthError.SIGN_IN));
            return true;
        }
        // Verification and the call to completion are left to loginWithToken.
        authorisation.loginWithToken(token, completion);
        return true;
    }

    @Override
    public void cancel() {
        pendingState = null;
    }

    @Override
    public boolean isLoginPending() {
        return pendingState != null;
    }

    @Override
    public void renew(PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion) {
        // Only re-verifies; this class holds nothing else to renew the token with.
        authorisation.verify(completion);
    }

    @Override
    public void logout() {
        pendingState = null;
        authorisation.logout();
    }
}
