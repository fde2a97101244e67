/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud.notifications;

import java.util.HashMap;
import java.util.Map;

public class NotificationMessage {
    private final Map<String, String> payload;

    public NotificationMessage(Map<String, String> payload) {
        this.payload = payload == null ? new HashMap<>() : new HashMap<>(payload);
    }

    public Map<String, String> payload() {
        return payload;
    }
}
