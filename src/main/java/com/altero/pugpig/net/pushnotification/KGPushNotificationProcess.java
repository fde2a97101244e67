package com.altero.pugpig.net.pushnotification;

import android.net.Uri;
import android.os.Bundle;

/**
 * A push provider that can turn the extras of a tapped notification into the deep link to open.
 */
public interface KGPushNotificationProcess {
    Uri processNotification(Bundle extras);
}
