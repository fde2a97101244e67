/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

public class MarketingCloudConfig {
    private final Builder values;

    private MarketingCloudConfig(Builder values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String applicationId() { return values.applicationId; }
    public String accessToken() { return values.accessToken; }
    public String marketingCloudServerUrl() { return values.serverUrl; }
    public String senderId() { return values.senderId; }
    public boolean analyticsEnabled() { return values.analyticsEnabled; }
    public boolean piAnalyticsEnabled() { return values.piAnalyticsEnabled; }
    public NotificationCustomizationOptions notificationCustomizationOptions() { return values.notificationOptions; }

    public static class Builder {
        private String applicationId;
        private String accessToken;
        private String serverUrl;
        private String senderId;
        private boolean analyticsEnabled;
        private boolean piAnalyticsEnabled;
        private NotificationCustomizationOptions notificationOptions;

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }
        public Builder setAccessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder setMarketingCloudServerUrl(String url) { this.serverUrl = url; return this; }
        public Builder setSenderId(String senderId) { this.senderId = senderId; return this; }
        public Builder setAnalyticsEnabled(boolean enabled) { this.analyticsEnabled = enabled; return this; }
        public Builder setPiAnalyticsEnabled(boolean enabled) { this.piAnalyticsEnabled = enabled; return this; }
        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) { this.notificationOptions = options; return this; }

        /** Like the SDK, an application ID and an access token are required. */
        public MarketingCloudConfig build(Context context) {
            if (applicationId == null || accessToken == null) {
                throw new IllegalStateException("MarketingCloudConfig needs an application ID and an access token");
            }
            return new MarketingCloudConfig(this);
        }
    }
}
