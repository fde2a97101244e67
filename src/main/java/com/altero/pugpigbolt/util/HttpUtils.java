/*
 * Maps an integer HTTP status code to a reason phrase with no state or setup. Registered codes
 * match exact cases, other codes in 100 to 599 fall back to a phrase for their hundreds class, and
 * anything else gets a phrase carrying the number itself.
 */
package com.altero.pugpigbolt.util;

/**
 * HTTP helpers.
 */
public class HttpUtils {

    /**
     * Only static helpers live here, so the private constructor stops any instance being made.
     */
    private HttpUtils() {}

    /**
     * The standard reason phrase for an HTTP status code, for example 404 gives "Not Found". An
     * unknown code gives a phrase built from its class, so the result is never empty.
     */
    public static String httpStatusFromCode(int code) {
        // Each case returns directly, so there is no fall-through, and the order of the cases does
        // not matter.
        switch (code) {
            case 100: return "Continue";
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 203: return "Non-Authoritative Information";
            case 204: return "No Content";
            case 205: return "Reset Content";
            case 206: return "Partial Content";
            case 300: return "Multiple Choices";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 303: return "See Other";
            case 304: return "Not Modified";
            case 305: return "Use Proxy";
            // Code 306 has no case of its own, so it reaches the default branch and gives
            // "Redirection".
            case 307: return "Temporary Redirect";
            case 308: return "Permanent Redirect";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 406: return "Not Acceptable";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 409: return "Conflict";
            case 410: return "Gone";
            case 411: return "Length Required";
            case 412: return "Precondition Failed";
            case 413: return "Payload Too Large";
            case 414: return "URI Too Long";
            case 415: return "Unsupported Media Type";
            case 416: return "Range Not Satisfiable";
            case 417: return "Expectation Failed";
            case 418: return "I'm a teapot";
            case 421: return "Misdirected Request";
            case 422: return "Unprocessable Entity";
            case 425: return "Too Early";
            case 426: return "Upgrade Required";
            case 428: return "Precondition Required";
            case 429: return "Too Many Requests";
            case 431: return "Request Header Fields Too Large";
            case 451: return "Unavailable For Legal Reasons";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            case 505: return "HTTP Version Not Supported";
            case 511: return "Network Authentication Required";
            // The ranges are half-open, so a boundary goes to the class it starts. For example,
            // 299 gives "Success" and 300 would give "Redirection" if it had no exact case.
            default:
                if (code >= 100 && code < 200) return "Informational";
                if (code >= 200 && code < 300) return "Success";
                if (code >= 300 && code < 400) return "Redirection";
                if (code >= 400 && code < 500) return "Client Error";
                if (code >= 500 && code < 600) return "Server Error";
                // This is the only result that includes the number, used for 0, negative codes and
                // 600 or above. For example, 600 gives "Unknown Status 600", so callers always get
                // non-empty text.
                return "Unknown Status " + code;
        }
    }
}
