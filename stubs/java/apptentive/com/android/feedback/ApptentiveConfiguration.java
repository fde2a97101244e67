// Stand-in for Apptentive's ApptentiveConfiguration (apptentive-kit-android, not served): the app's
// key and signature from the Alchemer dashboard, and the SDK's log level.
package apptentive.com.android.feedback;

import apptentive.com.android.util.LogLevel;

public class ApptentiveConfiguration {
    private final String apptentiveKey;
    private final String apptentiveSignature;
    private LogLevel logLevel = LogLevel.Info;

    public ApptentiveConfiguration(String apptentiveKey, String apptentiveSignature) {
        this.apptentiveKey = apptentiveKey;
        this.apptentiveSignature = apptentiveSignature;
    }

    public String getApptentiveKey() {
        return apptentiveKey;
    }

    public String getApptentiveSignature() {
        return apptentiveSignature;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
