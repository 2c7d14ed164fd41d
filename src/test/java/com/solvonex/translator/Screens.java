/*
 * Static helpers that drive the app through Robolectric on the test thread, which serves as its
 * main thread. freshProcess clears static singletons by reflection. launch and followNext build
 * activities and idle the main looper. pass and waitFor move the looper's clock. texts, find and
 * findRow walk the view tree depth-first. translate drives the text screen, and drawFrames and
 * screenshot render the decor view. The state these helpers share is the main looper and the queue
 * of started activities.
 */
package com.solvonex.translator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: starts activities as a device would and reads what they show. */
public final class Screens {
    private Screens() {
    }

    /**
     * Each entry names a class whose static field is set to null: the field is "instance" unless
     * another name follows '#'.
     */
    private static final String[] SINGLETONS = {
            "com.solvonex.translator.db.HistoryDao", "com.solvonex.translator.util.SpeechPlayer",
            "com.solvonex.translator.dictionary.DictionaryManager", "com.solvonex.translator.AppInitializer",
            "com.solvonex.translator.extracttranslate.floatball.FloatWindowManager",
            "com.solvonex.translator.extracttranslate.floatball.FloatTranslator",
            "com.solvonex.translator.view.FloatingButton", "com.solvonex.translator.ui.fragment.AudioUtil",
            "com.solvonex.translator.ui.LockScreenManager#lockView", "org.greenrobot.eventbus.EventBus#defaultInstance"};

    /**
     * A new process for the test, as the host starts one: the app's singletons and the event bus,
     * which a JVM shared by tests would carry over, are dropped.
     */
    public static void freshProcess() {
        for (String entry : SINGLETONS) {
            String name = entry.split("#")[0];
            try {
                // When there is no '#', the field name defaults to "instance".
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField(entry.contains("#") ? entry.split("#")[1] : "instance");
                f.setAccessible(true);
                // Passing null as the target works because the fields are static. Afterwards, a
                // creating accessor such as EventBus.getDefault builds a new object.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing class or field stops the test here instead of leaving the old state in
                // place.
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Idles the main looper, letting the given time pass. */
    public static void pass(long millis) {
        // idleFor advances the looper's clock and runs every task that falls due, without
        // sleeping.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds or
     * the time runs out (background work included).
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        // The deadline is real wall-clock time. Each round idles 20 ms of looper time, then sleeps
        // 20 ms for real, so background threads get real time to post their results. A 20000 ms
        // timeout allows about 500 rounds.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption returns false at once, skipping the final check.
                return false;
            }
        }
        // One last idle and check after the deadline counts a result that was posted during the
        // final sleep.
        shadowOf(getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Launches the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name an explicit component, because the activity class comes from
            // that component's name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start, postCreate, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Idling runs the tasks that those lifecycle callbacks posted.
            shadowOf(getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, launched; null when it started none. */
    public static Activity followNext() {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The output is in pre-order, with children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The first visible text view under root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the exact full text, not a substring, and the first hit in depth-first
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list showing exactly this text, scrolled into view as a user would; null when none does. */
    public static TextView findRow(android.support.v7.widget.RecyclerView list, String text) {
        // A RecyclerView binds only the rows on screen, so each position is scrolled to and given
        // 20 ms of looper time to lay out before the search. The list must already have an
        // adapter.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            pass(20);
            TextView row = find(list, text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Types the text on the text screen, taps Translate and waits for the result it shows. */
    public static String translate(com.solvonex.translator.ui.activity.TextTranslateActivity screen, String text, long timeoutMillis) {
        final TextView result = screen.findViewById(com.solvonex.translator.R.id.tv_translate_result);
        // Clearing the result first makes waitFor wait for the new translation, not the text left
        // by the previous one.
        result.setText("");
        ((android.widget.EditText) screen.findViewById(com.solvonex.translator.R.id.et_from_content)).setText(text);
        screen.findViewById(com.solvonex.translator.R.id.tv_go_translate).performClick();
        // The outcome of waitFor is ignored, so on timeout the method returns an empty string.
        waitFor(() -> result.getText().length() > 0, timeoutMillis);
        return result.getText().toString();
    }

    /** Draws the activity's window this many times, a frame apart, as the display does: animations that move on each frame go on. */
    public static void drawFrames(Activity activity, int frames) {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero size, which
        // an unmeasured decor view would have.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            root.draw(canvas);
            // Each frame is followed by 16 ms of looper time, about 60 frames per second.
            pass(16);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. PNG is lossless, so the
        // quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
