/*
 * String names for the text-size and night-mode change notifications.
 */
package com.altero.pugpig.util;

public class PPMNotifications {

    public static String TextSizeChange = "PPMTextSizeChangeNotification";
    public static String NightModeChange = "PPMNightModeChangeNotification";

}
