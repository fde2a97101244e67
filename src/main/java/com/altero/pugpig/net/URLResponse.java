/*
 * Holds what a finished HTTP exchange returned, with the header map kept exactly as it was given.
 */
package com.altero.pugpig.net;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The status, headers and final URL of an HTTP response.
 */
public class URLResponse {
    private final URL url;
    private final int statusCode;
    private final String mimeType;
    private final Map<String, List<String>> headers;

    public URLResponse(URL url, int statusCode, String mimeType, Map<String, List<String>> headers) {
        this.url = url;
        this.statusCode = statusCode;
        this.mimeType = mimeType;
        this.headers = headers;
    }

    public URL url() { return url; }
    public int statusCode() { return statusCode; }
    public String mimeType() { return mimeType; }
    public Map<String, List<String>> allHeaderFields() { return headers; }

    public String valueForHTTPHeaderField(String field) {
        if (headers == null) return null;
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            // Names are matched ignoring case, so "content-type" finds "Content-Type". Null keys
            // and empty value lists are skipped, and the first value of the first match is
            // returned.
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(field) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
