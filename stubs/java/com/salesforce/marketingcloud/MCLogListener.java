/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud;

public interface MCLogListener {
    void out(int level, String tag, String message, Throwable throwable);
}
