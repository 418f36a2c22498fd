/*
 * Walks the app's chain of start-up screens in Robolectric, showing each one. It builds
 * MainActivity, then follows each intent the current screen started to build the next activity,
 * printing the screen's title and visible texts and writing a PNG of it. If the start.user and
 * start.password properties are both set, and a screen with a login button started nothing else,
 * the test fills the login form and clicks the button so the chain goes on. The walk ends when a
 * screen starts no further activity.
 */
package team.uplink.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import team.uplink.app.ui.controller.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric; prints each screen's title and visible texts and draws it to
 * target/start/<Screen>.png. mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dstart.user=ID -Dstart.password=PW] (logs in with them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so by now it may have
        // started another activity or finished itself.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A screen that finished during setup is not drawn; only the intent it started is
        // followed.
        if (!screen.isFinishing()) {
            show(screen);
        }
        while (next != null) {
            // The class comes from the intent's component name, and the intent itself is passed on
            // so its extras reach the new activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            show(screen);
            next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component is taken to be the storage permission request, and the
            // one after it is read instead; only one such intent is skipped.
            if (next != null && next.getComponent() == null) {
                System.out.println("(asked for the storage permission)");
                next = shadowOf(screen).getNextStartedActivity();
            }
            String user = System.getProperty("start.user");
            String password = System.getProperty("start.password");
            // Logging in happens only when the screen started nothing and carries the login
            // button, so the click cannot skip a screen the app moved to by itself.
            if (next == null && user != null && password != null && screen.findViewById(R.id.login_btn) != null) {
                ((EditText) screen.findViewById(R.id.login_user_id_et)).setText(user);
                ((EditText) screen.findViewById(R.id.login_password_et)).setText(password);
                System.out.println("(typed the user id and password, pressed the button)");
                // Whatever the click starts becomes the next screen; if it starts nothing, the
                // loop ends here.
                screen.findViewById(R.id.login_btn).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println();
        System.out.println("== " + name + ": " + activity.getTitle());
        View decor = activity.getWindow().getDecorView();
        // Texts are printed before layout, because isShown depends on visibility flags and not on
        // measured size.
        printTexts(decor);

        // Sizes are in pixels from the configured qualifiers, e.g. 360dp at xxhdpi's factor of 3
        // gives 1080 wide and 640dp gives 1920 high.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY makes the decor fill the whole display whatever its content asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start on the first run; two screens of the same class write the same
        // file, the later one winning.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file.getPath() + ", " + width + "x" + height + ")");
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, since its children cannot be shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            // An empty text falls back to the hint, which is then printed in brackets; the check
            // compares references with the hint just taken.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // Null when the text is empty and there is no hint; such a view prints nothing.
            if (shown != null) {
                System.out.println("   " + kind + ": " + (shown == text.getHint() ? "[" + shown + "]" : shown));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first, in child order, so texts come out in view-tree order.
                printTexts(group.getChildAt(i));
            }
        }
    }
}
