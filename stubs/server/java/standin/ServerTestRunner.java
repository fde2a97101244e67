package standin;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner with the stand-in server kept out of the Android sandbox: the server's
 * classes load from the plain class path, so its threads serve requests as on any JVM. The JDK's
 * TLS classes are set up here, before Robolectric puts Conscrypt first among the security
 * providers (the JDK's TLS cannot initialise its EC groups through Conscrypt).
 */
public class ServerTestRunner extends RobolectricTestRunner {
    static {
        try {
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            tls.createSSLEngine();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public ServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .build();
    }
}
