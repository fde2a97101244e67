/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud;

public class InitializationStatus {
    public enum Status { SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED }

    private final Status status;

    public InitializationStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    public boolean isUsable() {
        return status != Status.FAILED;
    }

    public boolean locationsError() {
        return false;
    }

    public boolean messagingPermissionError() {
        return false;
    }

    public int playServicesStatus() {
        return 0;
    }

    @Override
    public String toString() {
        return "InitializationStatus{status=" + status + "}";
    }
}
