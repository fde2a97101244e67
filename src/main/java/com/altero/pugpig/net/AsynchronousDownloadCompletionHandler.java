package com.altero.pugpig.net;

/**
 * Receives the outcome of an AsynchronousDownloader: the response and body, or an error.
 */
public interface AsynchronousDownloadCompletionHandler {
    void run(URLResponse response, byte[] data, Exception error);
}
