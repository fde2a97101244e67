/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud.registration;

import java.util.Map;
import java.util.Set;

public class Registration {
    private final String deviceId;
    private final String contactKey;
    private final Map<String, String> attributes;
    private final Set<String> tags;
    private final String locale;
    private final String systemToken;

    public Registration(String deviceId, String contactKey, Map<String, String> attributes, Set<String> tags, String locale, String systemToken) {
        this.deviceId = deviceId;
        this.contactKey = contactKey;
        this.attributes = attributes;
        this.tags = tags;
        this.locale = locale;
        this.systemToken = systemToken;
    }

    public String deviceId() { return deviceId; }
    public String contactKey() { return contactKey; }
    public Map<String, String> attributes() { return attributes; }
    public Set<String> tags() { return tags; }
    public String locale() { return locale; }
    public String systemToken() { return systemToken; }
}
