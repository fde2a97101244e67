package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * Receives the credentials a store or account grants for a product (user ID, password, token and
 * extra HTTP headers, any of them possibly null), or the error that prevented it.
 */
public interface AuthCompletionHandler {
    void run(String userId, String password, String token, Dictionary headers, AuthError error);
}
