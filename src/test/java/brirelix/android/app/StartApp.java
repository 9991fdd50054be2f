/*
 * Runs the app under Robolectric as a single test that only prints and draws: it starts
 * TestBackend, builds the activity named by the launch intent, then keeps taking each activity the
 * app starts next and builds that one as well. Each screen's visible text is printed, and the last
 * screen built is drawn and saved as a PNG. No assertion runs, so the test fails only on an
 * exception, and the backend is stopped in finally either way.
 */
package brirelix.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import brirelix.android.app.testing.TestBackend;

/**
 * The start command (README): starts the stand-in backend, launches the launcher activity of the
 * manifest the way Android would, follows the screens it opens, prints each screen's name and
 * visible text, and writes a PNG of the last screen to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend test = TestBackend.start();
        try {
            // The package manager supplies the launcher intent, so the first screen is whichever
            // activity the manifest marks as launcher.
            Intent intent = test.app.getPackageManager().getLaunchIntentForPackage(test.app.getPackageName());
            Activity screen = open(intent);
            while (true) {
                try {
                    // await throws AssertionError when no started activity appears in time; that
                    // is taken to mean the app has settled, and it ends the loop.
                    TestBackend.await(() -> shadowOf(test.app).peekNextStartedActivity() != null);
                } catch (AssertionError nothingOpened) {
                    break;
                }
                // peek only looks, while getNextStartedActivity removes the intent from the queue,
                // so each intent is handled exactly once.
                Intent next = shadowOf(test.app).getNextStartedActivity();
                // An intent with no component, or aimed at another package, cannot be built here;
                // it is printed and skipped, and the loop waits for the next one.
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(test.app.getPackageName())) {
                    System.out.println("(opens outside the app: " + next + ")");
                    continue;
                }
                screen = open(next);
            }
            draw(screen, "target/start-screen.png");
        } finally {
            test.stop();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestBackend.await(() -> true);
        StringBuilder text = new StringBuilder();
        visibleText(activity.getWindow().getDecorView(), text);
        System.out.println("== " + type.getSimpleName() + "\n" + text);
        return activity;
    }

    /**
     * An invisible or gone view ends the walk for its whole subtree, so text inside a hidden
     * container is never printed.
     */
    private static void visibleText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void draw(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 pixels, so it has a size
        // to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; the relative path
        // resolves against the working directory.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(last screen drawn to " + file + ")");
    }
}
