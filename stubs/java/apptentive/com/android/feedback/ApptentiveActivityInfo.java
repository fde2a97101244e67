// Stand-in for Apptentive's ApptentiveActivityInfo (apptentive-kit-android, not served): the host
// app tells the SDK which activity interactions may be shown over.
package apptentive.com.android.feedback;

import android.app.Activity;

public interface ApptentiveActivityInfo {
    /** The resumed activity, or null when there is none. */
    Activity getApptentiveActivityInfo();
}
