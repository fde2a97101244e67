package com.altero.pugpig.net.auth;

import android.net.Uri;

/**
 * A sign-in that happens in a browser: the app opens signInUri, and the provider's page redirects
 * back to the app with a callback URL that {@link #isRedirectUrl} recognises. The token taken from
 * that redirect is held and verified by {@link #authorisation()}.
 */
public interface LoginProvider {
    /** The configured provider name. */
    String key();

    /** Holds the token and the verified subscription state. */
    PugpigAuthorisation authorisation();

    /** The URL to open for sign-in; the required-auth URL when one is configured for that session type. */
    Uri signInUri(PugpigAuthorisation.AuthSessionType sessionType);

    /** The URL to open for registration, or null when the provider has none. */
    Uri registerUri();

    boolean isRedirectUrl(Uri uri);

    /** Takes the token (or code) from a redirect and signs in; false when the URL is not ours. */
    boolean handleRedirectUrl(Uri uri, PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion);

    /** Abandons a sign-in that was started and not finished. */
    void cancel();

    boolean isLoginPending();

    /** Re-checks (and renews where the provider can) the held token. */
    void renew(PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion);

    void logout();
}
