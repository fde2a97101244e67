/*
 * Adds a sign-out endpoint to the base authorisation: logout first sends a best-effort
 * asynchronous request to that endpoint carrying the active token, then runs the inherited logout.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.net.URLEncoder;

public class PPMPugpigAuthorisation extends PugpigAuthorisation {
    public String  userIDParameter;
    public String  passwordParameter;
    public String  providerName;
    
    String  signOutEndpoint;

    /**
     * Runs the base five-argument setup, then stores the extra endpoint, and returns this so the
     * call can be chained after construction.
     */
    public Object initWithEndpoints(String endpoint, String tokenEndpoint, String areaPassEndpoint, String appCredentials, String newSignOutEndpoint, boolean shouldPOSTRequests) {
        super.initWithEndpoints(endpoint, tokenEndpoint, areaPassEndpoint, appCredentials, shouldPOSTRequests);
        setSignOutEndpoint(newSignOutEndpoint);
        return this;
    }

    public String activeToken() {
        return activeToken;
    }

    @Override
    public void logout() {
	    // Runs before super.logout so the request is built from the token held at this point.
	    signOutOfServer();
        super.logout();
    }
    
    // Tells the server to end the session; the response is ignored
    private void signOutOfServer() {
        try {
            // With no endpoint or no token there is nothing to send, so nothing is requested.
            if (this.signOutEndpoint == null ||
                this.signOutEndpoint.equals("") ||
                this.activeToken       == null ||
                this.activeToken.equals(""))
            {
                return;
            }
    
    	    String encodedToken = URLEncoder.encode(activeToken);
    	    // The endpoint is a format string whose %s receives the URL-encoded token; a token a b
    	    // becomes a+b in the URL.
    	    String urlString = String.format(signOutEndpoint, encodedToken);
    	    
    	    URL url = URLUtils.URLWithString(urlString);
    	    URLRequest urlRequest = new URLRequest(url, false, 30.0f);
    	    
    	    AsynchronousDownloader downloader = new AsynchronousDownloader();
    	    downloader.initWithRequest(urlRequest, new AsynchronousDownloadCompletionHandler() {
    	        @Override
    	        public void run(URLResponse response, byte[] data, Exception error) {
    	        }
    	    });
        }
        catch (Exception e) {
            // Do nothing
        }
    }

    private void setSignOutEndpoint(String newSignOutEndpoint) {
        signOutEndpoint = newSignOutEndpoint;
    }
    
    private String signOutEndpoint() {
        return signOutEndpoint;
    }
}
