// Stand-in for Apptentive's apptentive.com.android.util.LogLevel (apptentive-kit-android, not served):
// the levels a configuration can log at, least to most severe.
package apptentive.com.android.util;

public enum LogLevel {
    Verbose(2),
    Debug(3),
    Info(4),
    Warning(5),
    Error(6);

    /** The matching android.util.Log priority. */
    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
