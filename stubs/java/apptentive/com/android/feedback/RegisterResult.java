// Stand-in for Apptentive's RegisterResult (apptentive-kit-android, not served): the outcome of
// Apptentive.register.
package apptentive.com.android.feedback;

public abstract class RegisterResult {
    private RegisterResult() {}

    public static final class Success extends RegisterResult {
    }

    public static final class Failure extends RegisterResult {
        public final String message;

        public Failure(String message) {
            this.message = message;
        }
    }
}
