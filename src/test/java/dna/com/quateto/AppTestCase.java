package dna.com.quateto;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.lang.reflect.Field;

import com.quateto.data.interfaces.OnDataListener;
import com.quateto.data.network.managers.UserAuthenticationManager;
import com.quateto.data.objects.GKUserObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import dna.com.quateto.app.GKApp;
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
        server().reload();
    }

    /**
     * The app's singletons outlive a test's application under Robolectric: they are cleared so the
     * next test starts as a fresh process would, against a backend with fresh data.
     */
    @After
    public void reset() throws Exception {
        clearSingletons();
        server().reload();
    }

    protected static void clearSingletons() throws Exception {
        Field providerField = Class.forName("com.quateto.data.network.ConnectivityProvider").getDeclaredField("_provider");
        providerField.setAccessible(true);
        Object provider = providerField.get(null);
        if (provider != null) {
            // its polling task would go on, holding AsyncTask's serial executor
            Field task = provider.getClass().getDeclaredField("connectionProvider");
            task.setAccessible(true);
            ((android.os.AsyncTask<?, ?, ?>) task.get(provider)).cancel(false);
        }
        String[][] singletons = {{"com.quateto.data.storage.DBHelper", "helper"},
                {"com.quateto.data.objects.GKUserObject", "instance"}, {"com.quateto.data.objects.StoreManager", "storeManager"},
                {"com.quateto.data.objects.SuggestionManager", "manager"}, {"com.quateto.data.objects.AppointmentsManager", "instance"},
                {"com.quateto.data.objects.AppointmentDateManager", "instance"}, {"com.quateto.data.objects.GKPromoObject", "instance"},
                {"com.quateto.data.objects.GKMixpanel", "instance"}, {"com.quateto.data.network.ConnectivityProvider", "_provider"},
                {"com.quateto.data.network.managers.UserDeviceManager", "userDeviceManager"},
                {"dna.com.quateto.app.utils.CloudinaryHelper", "cloudinaryHelper"}, {"com.sromku.simple.fb.SimpleFacebook", "instance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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

    /**
     * Signs in through the app's own login request, then records the user as logged in as
     * BaseContainer does. Returns the error code, or 0.
     */
    protected static int signIn(String email, String password) throws Exception {
        final int[] result = {Integer.MIN_VALUE};
        GKUserObject user = GKUserObject.getInstance();
        user.setUsername(email);
        user.setPassword(password);
        new UserAuthenticationManager(app(), new OnDataListener() {
            @Override
            public void onSuccessResponse(Class c, long id, int code, int http, Object data, Object raw) {
                ((GKApp) app()).setLoggedInUserId(GKUserObject.getInstance().getUserId());
                result[0] = 0;
            }

            @Override
            public void onErrorResponse(Class c, long id, int code) {
                result[0] = code;
            }
        }).sendRequest();
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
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
