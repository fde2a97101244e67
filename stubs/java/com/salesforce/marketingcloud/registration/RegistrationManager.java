/*
 * STAND-IN (stubs/): Salesforce Marketing Cloud MobilePush SDK (com.salesforce.marketingcloud:
 * marketingcloudsdk), which the registry does not serve. Only the members the code calls, with their
 * real names. Initialisation completes at once and usable; the contact, attributes, tags and push
 * token are kept on the device only; nothing is sent.
 */
package com.salesforce.marketingcloud.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RegistrationManager {
    public interface RegistrationEventListener {
        void onRegistrationReceived(Registration registration);
    }

    /** Changes take effect on commit. */
    public class Editor {
        private String contactKey;
        private final Map<String, String> setAttributes = new LinkedHashMap<>();
        private final List<String> clearedAttributes = new ArrayList<>();
        private final List<String> addedTags = new ArrayList<>();

        public Editor setContactKey(String key) { contactKey = key; return this; }
        public Editor setAttribute(String key, String value) { setAttributes.put(key, value); return this; }
        public Editor clearAttributes(String... keys) { clearedAttributes.addAll(Arrays.asList(keys)); return this; }
        public Editor addTags(String... tags) { addedTags.addAll(Arrays.asList(tags)); return this; }

        public boolean commit() {
            synchronized (RegistrationManager.this) {
                if (contactKey != null) RegistrationManager.this.contactKey = contactKey;
                for (String key : clearedAttributes) attributes.remove(key);
                attributes.putAll(setAttributes);
                tags.addAll(addedTags);
            }
            Registration registration = registration();
            for (RegistrationEventListener listener : new ArrayList<>(listeners)) {
                listener.onRegistrationReceived(registration);
            }
            return true;
        }
    }

    private final String deviceId = UUID.randomUUID().toString();
    private String contactKey;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<RegistrationEventListener> listeners = new ArrayList<>();

    public Editor edit() {
        return new Editor();
    }

    public synchronized String getContactKey() {
        return contactKey;
    }

    public synchronized Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    public void registerForRegistrationEvents(RegistrationEventListener listener) {
        listeners.add(listener);
    }

    synchronized Registration registration() {
        // systemToken is always null here, even after PushMessageManager.setPushToken, unlike the
        // SDK's registration, which carries the device's push token.
        return new Registration(deviceId, contactKey, new LinkedHashMap<>(attributes), new LinkedHashSet<>(tags), Locale.getDefault().toString(), null);
    }
}
