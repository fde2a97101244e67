package com.altero.pugpig.net.auth;

/**
 * An authorisation failure with a numeric code. Codes are negative: -1 unknown, -2 network,
 * -3 cancelled, -4 expired, -5 not purchasable, -6 unknown product, -7 sign-in (bad credentials),
 * -8 server response not understood, -9 no internet. The message, when none is given, is a short
 * English description of the code; user-facing text comes from Auth.getUserFacingMessage
 * (for SIGN_IN, the server's own message when it gave one).
 */
public class AuthError extends Exception {
    public static final int UNKNOWN = -1;
    public static final int NETWORK = -2;
    public static final int CANCELLED = -3;
    public static final int EXPIRED = -4;
    public static final int NOT_PURCHASABLE = -5;
    public static final int UNKNOWN_PRODUCT = -6;
    public static final int SIGN_IN = -7;
    public static final int BAD_RESPONSE = -8;
    public static final int NO_INTERNET = -9;

    private final int code;
    /** The message as given (a server's own text for SIGN_IN), or null. */
    private final String detail;

    public AuthError(int code) {
        this(code, null);
    }

    public AuthError(int code, String message) {
        super(message != null ? message : describe(code));
        this.code = code;
        this.detail = message;
    }

    /** The message as given to the constructor, or null when it is the code's description. */
    public String detail() {
        return detail;
    }

    public int code() {
        return code;
    }

    private static String describe(int code) {
        switch (code) {
            case NETWORK: return "Network error";
            case CANCELLED: return "Cancelled";
            case EXPIRED: return "Authorisation expired";
            case NOT_PURCHASABLE: return "Product cannot be purchased";
            case UNKNOWN_PRODUCT: return "Unknown product";
            case SIGN_IN: return "Sign in failed";
            case BAD_RESPONSE: return "Unexpected server response";
            case NO_INTERNET: return "No internet connection";
            default: return "Unknown error";
        }
    }

    @Override
    public String toString() {
        return "AuthError(" + code + "): " + getMessage();
    }
}
