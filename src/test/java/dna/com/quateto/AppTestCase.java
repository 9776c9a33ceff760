package dna.com.quateto;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stubs.backend.BackendServer;

/**
 * Base of the tests and of the start runner: the app runs under Robolectric (its host here)
 * against the stand-in backend, which starts before the application, from fresh data for each
 * test class. The host's part, running the services the app starts, is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    protected static BackendServer server() throws Exception {
        return BackendServer.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs each service the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Idles the main looper until the condition holds, at most fifteen seconds. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
