/*
 * Wraps one credentials callback so it fires at most once. The first call to runSuccess or to a
 * failure sets answered, and later answers are ignored. A failure either shows the error to the
 * user through AuthHelper or only marks it with markHandled. It then passes the error to the
 * requester with null credentials.
 */
package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.AuthHelper;
import com.altero.pugpig.util.Dictionary;

/**
 * A request for the credentials of one product, answered once.
 */
public class CredentialsRequest {
    public final String identifier;
    private final AuthCompletionHandler completion;
    private boolean answered;

    public CredentialsRequest(String identifier, AuthCompletionHandler completion) {
        this.identifier = identifier;
        this.completion = completion;
    }

    public void runSuccess(String userId, String password, Dictionary headers) {
        if (answered) return;
        answered = true;
        // The token argument is null on this path, so requesters get only user, password and
        // headers.
        if (completion != null) completion.run(userId, password, null, headers, null);
    }

    /**
     * Tells the user (message, or the text for the code), then the requester.
     */
    public void runFailure(int errorCode) {
        runFailure(errorCode, null);
    }

    public void runFailure(int errorCode, String message) {
        AuthError error = new AuthError(errorCode);
        AuthHelper.displayAuthError(error, message);
        fail(error);
    }

    /**
     * Tells only the requester.
     */
    public void runFailureWithoutDisplay(int errorCode) {
        AuthError error = new AuthError(errorCode);
        // The error is marked with AuthHelper.markHandled instead of being displayed.
        AuthHelper.markHandled(error);
        fail(error);
    }

    private void fail(AuthError error) {
        if (answered) return;
        answered = true;
        if (completion != null) completion.run(null, null, null, null, error);
    }
}
