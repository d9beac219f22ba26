/*
 * Helpers shared by the screen tests. Activities are built and set up through Robolectric
 * controllers and recorded in a static list, so closeAll can take each one through pause, stop and
 * destroy. Buttons are looked up by their exact caption in a depth-first walk of the content view.
 * Each click is followed by idling the main looper, so work the click posted is done before the
 * test checks.
 */
package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as a user would: buttons found by their word, screens opened from them. */
final class Screens {
    /**
     * Holds the controller of every activity opened since the last closeAll.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    static MainActivity startMain() {
        return track(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Requires the click to have started an intent for the expected class, then builds the screen
     * from that same intent so its extras reach it.
     */
    static <T extends Activity> T open(Activity from, String word, Class<T> screen) {
        click(from, word);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(screen, intent).setup());
    }

    private static <T extends Activity> T track(ActivityController<T> controller) {
        open.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : open) {
            // The lifecycle steps run in order, so onDestroy runs and screens such as the Wi-Fi
            // screen cancel their timers.
            controller.pause().stop().destroy();
        }
        open.clear();
    }

    static Button button(Activity activity, String word) {
        Button found = find(activity.findViewById(android.R.id.content), word);
        if (found == null) fail("no button " + word);
        return found;
    }

    /**
     * Searches depth-first and returns the first button whose text equals the word exactly, or
     * null when none matches.
     */
    private static Button find(View view, String word) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(word)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String word) {
        button(activity, word).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the app's timers and threads while the main looper keeps up. */
    static void await(BooleanSupplier done, String what) throws InterruptedException {
        // Up to 150 rounds, each 100 ms of looper time then 100 ms of sleep, so about 15 s of real
        // time; the condition is checked after each looper step.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** Draws a view on a Bitmap canvas, as the screen would. */
    static void draw(View view) {
        // The canvas is a fixed 480 by 800 bitmap, whatever screen size the activity recorded.
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        idle();
    }

    static int colour(View view) {
        // Reads pixel (1, 1) of the view's bitmap background; a background that is not a
        // BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(1, 1);
    }

    /**
     * Reads the same pixel of a drawable resource, so a view's background can be matched to it.
     */
    static int colour(Activity activity, int drawable) {
        return ((BitmapDrawable) activity.getResources().getDrawable(drawable)).getBitmap().getPixel(1, 1);
    }
}
