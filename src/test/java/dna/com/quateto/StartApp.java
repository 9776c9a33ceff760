/*
 * Runs the nested Run test through JUnit from a main method, prints each failure's trace and exits
 * with 0 only when the run succeeded. Run relies on helpers it inherits from AppTestCase:
 * runStartedServices, signIn, app and waitFor. Its steps keep an order: services and any sign-in
 * come first, then the launcher activity is built, then there is a three-second settle, and only
 * then is the view tree dumped and drawn at a fixed 1080 by 1920.
 */
package dna.com.quateto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android would, under Robolectric: the stand-in backend, then the
 * application (whose started services are run), then the manifest's launcher activity. Prints the
 * screen's view tree and writes it to target/screen.png. With -Dlogin=email:password it first
 * signs in through the app's own login request.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode lets Robolectric draw real pixels, so draw() below fills the bitmap.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run extends AppTestCase {

        @Test
        public void start() throws Exception {
            runStartedServices();
            String login = System.getProperty("login", "");
            // The value splits at the first colon, so a:b:c signs in as a with password b:c; a
            // value without a colon skips sign-in.
            if (login.contains(":")) {
                int error = signIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
                if (error != 0) {
                    System.out.println("Login failed with code " + error);
                }
            }
            Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible
            // before get() returns it.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The deadline is fixed before waiting, so the wait ends three seconds later whatever
            // the app does in the meantime.
            long settle = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > settle);

            View root = activity.getWindow().getDecorView();
            print(root, "");
            // Measuring and laying out at exactly 1080 by 1920 matches the bitmap, so the drawing
            // fills it whatever size the window had.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or opening the stream throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }

        private static void print(View view, String indent) {
            // A view that is invisible or gone is left out together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // An id with no resource entry, such as one set in code, makes the lookup throw,
                // and the line is then printed without a name.
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    // an id without a name
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
