package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host glue, not app code: runs the app under Robolectric against one stand-in server per JVM.
 * The server is started before any application object exists and the app is pointed at it with
 * the setting the README names (system property globaldict.server). Package "standin" is kept
 * out of Robolectric's sandboxes, so tests and the start command all see this one server.
 */
public class AppRunner extends RobolectricTestRunner {

    private static StandInServer server;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The JVM's stand-in server, started on first use. */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer(Integer.getInteger("standin.port", 0));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("globaldict.server", server.getBaseUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
