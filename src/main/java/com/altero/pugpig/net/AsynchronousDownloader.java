/*
 * Runs one URLRequest on a shared pool of background threads and passes response, body and error
 * to the completion handler through Dispatch.performOnMainThread. The work is queued inside
 * initWithRequest, so the two-argument constructor starts it at once and the no-argument
 * constructor starts nothing. The task opens the connection and applies the request's timeout,
 * cache flag and headers. For HTTP it also writes any body and reads the body from the error
 * stream when the status is 400 or more. Any exception becomes the error argument. cancel sets a
 * volatile flag that both threads read.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dispatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a URLRequest on a background thread and hands the result to its completion handler on the
 * main thread. An HTTP status of 400 or more is an error; its body is still passed on.
 */
public class AsynchronousDownloader {
    /**
     * Shared by every downloader, so at most four requests run at once and later ones wait in the
     * queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Thrown for an HTTP status of 400 or more. */
    public static class HTTPError extends IOException {
        public final int statusCode;

        public HTTPError(int statusCode) {
            super("HTTP " + statusCode);
            this.statusCode = statusCode;
        }
    }

    private volatile boolean cancelled;

    public AsynchronousDownloader() {
    }

    /**
     * Starts the request at once.
     */
    public AsynchronousDownloader(URLRequest request, AsynchronousDownloadCompletionHandler completion) {
        initWithRequest(request, completion);
    }

    public AsynchronousDownloader initWithRequest(final URLRequest request, final AsynchronousDownloadCompletionHandler completion) {
        executor.execute(() -> {
            URLResponse response = null;
            byte[] data = null;
            Exception error = null;
            try {
                URLConnection connection = request.url().openConnection();
                // Multiplying by 1000 gives milliseconds, so request.timeout() is in seconds; 30.5
                // becomes 30500 ms. The same value limits both connecting and reading.
                int timeout = Math.round(request.timeout() * 1000);
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(request.useCaches());
                for (Map.Entry<String, String> header : request.allHTTPHeaderFields().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // A connection that is not HTTP, such as a file URL, has no status code and is
                // reported as 200.
                int status = 200;
                InputStream in;
                if (connection instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) connection;
                    http.setRequestMethod(request.httpMethod());
                    if (request.httpBody() != null) {
                        http.setDoOutput(true);
                        // The form Content-Type is added only when the request's own headers did
                        // not set one.
                        if (connection.getRequestProperty("Content-Type") == null) {
                            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        }
                        try (OutputStream out = http.getOutputStream()) {
                            out.write(request.httpBody());
                        }
                    }
                    // For a status of 400 or more the body comes from getErrorStream, which can be
                    // null, and then data stays null.
                    status = http.getResponseCode();
                    in = status >= 400 ? http.getErrorStream() : http.getInputStream();
                } else {
                    in = connection.getInputStream();
                }
                response = new URLResponse(connection.getURL(), status, connection.getContentType(), connection.getHeaderFields());
                if (in != null) {
                    try {
                        data = DataUtils.readFully(in);
                    } finally {
                        in.close();
                    }
                }
                // The error is set after the body is read, so the handler receives both the
                // HTTPError and the server's error body.
                if (status >= 400) {
                    error = new HTTPError(status);
                }
            } catch (Exception e) {
                // After an exception, response and data keep whatever was set before it, so the
                // handler may get a response with null data.
                error = e;
            }
            final URLResponse finalResponse = response;
            final byte[] finalData = data;
            final Exception finalError = error;
            // The flag is checked before posting and again on the main thread, so a cancel that
            // lands between posting and running still suppresses the call.
            if (!cancelled && completion != null) {
                Dispatch.performOnMainThread(() -> {
                    if (!cancelled) completion.run(finalResponse, finalData, finalError);
                });
            }
        });
        return this;
    }

    /**
     * The completion handler will not be called.
     */
    public void cancel() {
        // Only the completion call is suppressed; a request already running continues to its end
        // on its thread.
        cancelled = true;
    }
}
