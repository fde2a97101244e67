package com.altero.pugpig.net;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: URL, method, headers, body, whether caches may answer it, and a timeout in
 * seconds.
 */
public class URLRequest {
    public static final float DEFAULT_TIMEOUT = 60.0f;

    private final URL url;
    private final boolean useCaches;
    private final float timeout;
    private String httpMethod = "GET";
    private byte[] httpBody;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public URLRequest(URL url) {
        this(url, true, DEFAULT_TIMEOUT);
    }

    public URLRequest(URL url, boolean useCaches, float timeout) {
        this.url = url;
        this.useCaches = useCaches;
        this.timeout = timeout;
    }

    public URL url() { return url; }
    public boolean useCaches() { return useCaches; }
    public float timeout() { return timeout; }
    public String httpMethod() { return httpMethod; }
    public byte[] httpBody() { return httpBody; }
    public Map<String, String> allHTTPHeaderFields() { return headers; }

    public void setHTTPMethod(String method) {
        httpMethod = method == null ? "GET" : method.toUpperCase(java.util.Locale.ROOT);
    }

    /**
     * A body for a POST without a content type is sent as a form.
     */
    public void setHTTPBody(byte[] body) {
        httpBody = body;
    }

    public void setValueForHTTPHeaderField(String value, String field) {
        if (value == null) headers.remove(field);
        else headers.put(field, value);
    }
}
