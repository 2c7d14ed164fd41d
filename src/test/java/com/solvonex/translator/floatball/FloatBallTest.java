/*
 * Exercises the floating ball and the bubble as overlay windows in Robolectric: screens or
 * services add the views, the tests find them among the window manager's views, and they drive
 * them with synthetic touch events. Accessibility events built here stand in for another app's
 * window and reach the accessibility service by direct calls. Results are read from the views the
 * app adds or launches, with waits of up to 20 seconds for translations served by the test server
 * rule. Dragging and holding the ball reuses one down time across events, so each move continues
 * the same gesture.
 */
package com.solvonex.translator.floatball;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.extracttranslate.floatball.FloatBall;
import com.solvonex.translator.extracttranslate.floatball.FloatBallNewMenu;
import com.solvonex.translator.extracttranslate.floatball.FloatWindowManager;
import com.solvonex.translator.extracttranslate.floatball.MyAccessibilityService;
import com.solvonex.translator.service.ClipboardService;
import com.solvonex.translator.service.FloatingButtonTranslateService;
import com.solvonex.translator.ui.activity.FloatTranslateWindowNewActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.ProcessTextActivity;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.TextTypeUtil;
import com.solvonex.translator.view.autofittext.ShadowTextView;

import android.content.ComponentName;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Serves the translation answers the assertions expect, such as "good morning" becoming
     * "buenos días".
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs before every test, so each one starts with overlays permitted and an English to Spanish
     * pair stored; without overlays the ball could not be added as a window.
     */
    @Before
    public void overlayAllowed() {
        ShadowSettings.setCanDrawOverlays(true);
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(3, "en", "es");
    }

    /**
     * Copies the window manager's current views into a new list, so tests can iterate it while the
     * app adds or removes windows.
     */
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /**
     * Returns the first window view of the given type in window order, or null when none is
     * showing; callers that do not check for null fail on their next call.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T window(Class<T> type) {
        for (View v : windows()) if (type.isInstance(v)) return (T) v;
        return null;
    }

    /**
     * Sends a down and an up at (10, 10) sharing one down time, 50 ms apart, so the view sees a
     * single short press. It then waits 500 ms for click handlers and started activities to
     * settle.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.pass(500);
    }

    /**
     * Expects the ball's tap to have started the half-height copy window (isHalf 1). It launches
     * that intent and returns the translation once the result view is not empty, failing if that
     * takes longer than 20 seconds.
     */
    static String copyWindowResult() {
        // getNextStartedActivity takes the intent off the queue, so a second call would see the
        // next start instead.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatTranslateWindowNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("isHalf", 0));
        Activity window = Screens.launch(open);
        TextView result = window.findViewById(R.id.tv_copy_result);
        Screens.waitFor(() -> result.getText().length() > 0, 20000);
        return result.getText().toString();
    }

    @Test
    public void theHomeScreenShowsTheBallWhoseTapOpensItsMenu() {
        Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        FloatBall ball = window(FloatBall.class);
        assertNotNull(ball);
        FloatBallNewMenu menu = window(FloatBallNewMenu.class);
        // The menu is added as a window but hidden until the ball is tapped.
        assertEquals(View.GONE, menu.getVisibility());
        tap(ball);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The centre-left entry of the menu is expected to open the same copy window that a tapped
        // ball opens.
        menu.findViewById(R.id.ll_center_left).performClick();
        Screens.pass(500);
        assertEquals(FloatTranslateWindowNewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copiedTextTurnsTheBallToCopyModeAndItsTapTranslatesIt() {
        // Starting the clipboard service makes it watch clips, which switches the ball to copy
        // mode.
        Robolectric.setupService(ClipboardService.class);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "good morning"));
        // Gives the clipboard listener time to react before the ball is tapped.
        Screens.pass(100);
        tap(window(FloatBall.class));
        assertEquals("buenos días", copyWindowResult());
    }

    @Test
    public void selectedTextSentFromAnotherAppIsTranslatedFromTheBall() {
        Robolectric.setupService(ClipboardService.class);
        // Delivers "thank you" the way another app sends selected text, through
        // ACTION_PROCESS_TEXT.
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setClass(RuntimeEnvironment.getApplication(), ProcessTextActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "thank you");
        // The activity finishes at once, passing the text on instead of showing a screen.
        assertTrue(Screens.launch(process).isFinishing());
        tap(window(FloatBall.class));
        assertEquals("gracias", copyWindowResult());
    }

    @Test
    public void aUrlOrANumberOnTheClipboardIsNotTranslated() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/page"));
        Activity window = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), FloatTranslateWindowNewActivity.class).putExtra("isHalf", 1));
        // The condition is never true, so this call just waits the full 1.5 seconds for the window
        // to take up the clip.
        Screens.waitFor(() -> false, 1500);
        // A URL on the clipboard leaves the copy field empty, since it does not count as words to
        // translate.
        assertEquals("", ((TextView) window.findViewById(R.id.tv_copy_content)).getText().toString());
    }

    @Test
    public void theFullFloatWindowTranslatesWhileTheUserTypes() {
        // isHalf 0 opens the full window, whose input field translates as its text changes.
        Activity window = Screens.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.solvonex.translator.ui.activity.FloatTranslateWindowActivity.class).putExtra("isHalf", 0));
        ((android.widget.EditText) window.findViewById(R.id.et_float_button_translate_from_text)).setText("good morning");
        TextView result = window.findViewById(R.id.tv_float_translate_to_text_result);
        assertTrue(Screens.waitFor(() -> "buenos días".equals(result.getText().toString()), 20000));
    }

    @Test
    public void onlyTextThatIsNeitherAnAddressNorANumberCountsAsWords() {
        assertTrue(TextTypeUtil.isUrl("https://example.com/page") && TextTypeUtil.isUrl("www.example.org"));
        assertTrue(TextTypeUtil.isEmail("someone@example.com"));
        // Phone-style text with a plus sign, spaces and a dash still counts as a number.
        assertTrue(TextTypeUtil.isNumber("3.14") && TextTypeUtil.isNumber("+1 555-0100"));
        assertFalse(TextTypeUtil.isUrl("good morning") || TextTypeUtil.isEmail("good morning") || TextTypeUtil.isNumber("good morning"));
        // Mixed letters and digits such as "room 101" are not a number, so they stay translatable.
        assertFalse(TextTypeUtil.isNumber("room 101"));
    }

    /** Another app's window, as the accessibility service sees it: two text views. */
    private static AccessibilityEvent otherAppWindow() {
        // Puts "good morning" in a band from y 100 to 160 and "thank you" in a band from y 200 to
        // 260, both 300 px wide.
        return otherAppWindow(new Rect(0, 100, 300, 160), new Rect(0, 200, 300, 260));
    }

    /**
     * Two text views in the given places, "good morning" at the first rectangle and "thank you" at
     * the second.
     */
    private static AccessibilityEvent otherAppWindow(Rect first, Rect second) {
        return otherAppWindow(new Rect[]{first, second}, "android.widget.TextView", "good morning", "thank you");
    }

    /**
     * Builds a root layout from the package com.example.notes with one visible child per text, and
     * wraps it in a window-state-changed event whose source is that root. bounds must have at
     * least as many entries as texts, or the loop throws.
     */
    private static AccessibilityEvent otherAppWindow(Rect[] bounds, String className, String... texts) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.example.notes");
        root.setClassName("android.widget.FrameLayout");
        for (int i = 0; i < texts.length; i++) {
            AccessibilityNodeInfo text = AccessibilityNodeInfo.obtain();
            text.setPackageName("com.example.notes");
            text.setClassName(className);
            text.setText(texts[i]);
            text.setVisibleToUser(true);
            text.setBoundsInScreen(bounds[i]);
            // Each child is added to the root through its shadow, so the service can walk from the
            // root down to the text nodes.
            shadowOf(root).addChild(text);
        }
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        // Links window and root both ways, so code starting from either the node or the window
        // reaches the other.
        shadowOf(window).setRoot(root);
        shadowOf(root).setAccessibilityWindowInfo(window);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.notes");
        shadowOf(event).setSourceNode(root);
        return event;
    }

    /** The accessibility service switched on and running, and the ball shown. */
    private static MyAccessibilityService ballWithAccessibility() {
        // Marks the service as enabled in secure settings before it starts, since the app checks
        // that list and not only whether the service object exists.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(RuntimeEnvironment.getApplication(), MyAccessibilityService.class).flattenToString());
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        // The ball is shown after the service is up, so the ball and the service work together
        // from the first event.
        FloatWindowManager.getInstance(RuntimeEnvironment.getApplication()).showBall();
        return service;
    }

    @Test
    public void wholeScreenTranslationOverlaysEveryTextNode() {
        // Sets the word-pick pair from English to Spanish, which whole-screen translation uses
        // instead of the stored home-screen pair.
        AppSettings.setExtractWordYourLanguage("en");
        AppSettings.setExtractWordYourFriendLanguage("es");
        MyAccessibilityService service = ballWithAccessibility();
        service.onAccessibilityEvent(otherAppWindow());
        // Both text nodes of the window are taken up from one window-state event.
        assertEquals(2, service.getSelectedNodes().size());

        // Turns on whole-screen translation, which adds one text overlay per node holding its
        // translation.
        FloatWindowManager.getInstance(RuntimeEnvironment.getApplication()).toggleGlobalTranslate();
        assertTrue(Screens.waitFor(() -> {
            List<String> shown = new ArrayList<>();
            // Only ShadowTextView windows are counted, so the ball and other overlays are ignored.
            for (View v : windows()) if (v instanceof ShadowTextView) shown.add(((TextView) v).getText().toString());
            return shown.contains("buenos días") && shown.contains("gracias");
        }, 20000));

        // Closing the ball also clears the service's update listener and removes every translation
        // overlay.
        FloatWindowManager.getInstance(RuntimeEnvironment.getApplication()).closeBall();
        assertNull(service.getUpdateListener());
        for (View v : windows()) assertFalse(v instanceof ShadowTextView);
    }

    /**
     * Continues the gesture begun at down with a move to (x, y), then sleeps 200 ms of real time
     * so time-based hold detection can see the pause.
     */
    private static void move(View ball, long down, int x, int y) throws InterruptedException {
        ball.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        Thread.sleep(200);
    }

    /** Drags the ball and holds it still; returns when the drag began. */
    private static long holdBall() throws InterruptedException {
        FloatBall ball = window(FloatBall.class);
        long down = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        move(ball, down, 100, 160);
        move(ball, down, 100, 160);
        move(ball, down, 100, 160);
        return down;
    }

    /** Another app's window holding one node of this class and text, wherever the ball is. */
    private static AccessibilityEvent windowWith(String className, String text) {
        // A rectangle from (-2000, -2000) to (2000, 3000) covers any ball position on a test
        // screen, so the hold always lands on this node.
        return otherAppWindow(new Rect[]{new Rect(-2000, -2000, 2000, 3000)}, className, text);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "es-rES")
    public void withTheWordPickLanguagesUnsetHoldingTheBallTranslatesIntoTheDeviceLanguageAndAFieldBack() throws Exception {
        MyAccessibilityService service = ballWithAccessibility();
        service.onAccessibilityEvent(windowWith("android.widget.TextView", "good morning"));
        long down = holdBall();
        View result = null;
        // The result popup is recognised by its loading bar; if several windows hold one, the last
        // in window order is used.
        for (View v : windows()) if (v.findViewById(R.id.pb_translate_loading) != null) result = v;
        assertNotNull(result);
        TextView text = result.findViewById(R.id.tv_translate_result);
        assertTrue(Screens.waitFor(() -> "buenos días".equals(text.getText().toString()), 20000));

        // Ends the first gesture at its last position before a new one starts.
        window(FloatBall.class).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 160, 0));
        Screens.pass(500);
        // Holding the ball over an editable field holding Spanish text translates it back, and the
        // result is expected on the clipboard.
        AccessibilityEvent field = windowWith("android.widget.EditText", "buenos días");
        service.onAccessibilityEvent(field);
        holdBall();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Waits until the clipboard's first item reads "good morning".
        assertTrue(Screens.waitFor(() -> clipboard.hasPrimaryClip() && "good morning".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()), 20000));
    }

    /** A proxy in front of the replacement server that answers a request naming this text two seconds late. */
    private static com.sun.net.httpserver.HttpServer lateFor(String target, String text) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, which the test reads
        // back from getAddress.
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool lets a delayed request sleep without holding up answers to other
        // requests.
        proxy.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            try {
                // Any request whose path or query contains the text is held for two seconds before
                // being forwarded.
                if (path.contains(text)) Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            // Forwards only the request URI, appended to the target base, and relays the status
            // and body back.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(target + path).openConnection();
            int status = c.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, which can be null; a
            // null stream leaves the body empty.
            java.io.InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            for (int b; in != null && (b = in.read()) >= 0; ) body.write(b);
            exchange.sendResponseHeaders(status, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    @Test
    public void aLateAnswerForTheWordTheBallHasLeftDoesNotReplaceTheWordUnderIt() throws Exception {
        com.sun.net.httpserver.HttpServer proxy = lateFor(server.server().base(), "morning");
        // Points the app's API base at the proxy, so translation requests for "morning" arrive two
        // seconds late.
        System.setProperty("TRANSLATOR_API_BASE", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            // The word-pick pair is Spanish for the user and English for the friend, and the
            // English texts are expected to come back in Spanish.
            AppSettings.setExtractWordYourLanguage("es");
            AppSettings.setExtractWordYourFriendLanguage("en");
            MyAccessibilityService service = ballWithAccessibility();
            long down = holdBall();
            FloatBall ball = window(FloatBall.class);
            // Reads the ball's window y after the hold and places the split 80 px above it. The
            // first node covers everything from the split down and the second everything above it.
            int split = ((WindowManager.LayoutParams) ball.getLayoutParams()).y - 80;
            service.onAccessibilityEvent(otherAppWindow(new Rect(-2000, split, 2000, 3000), new Rect(-2000, -3000, 2000, split - 1)));
            // Holds over the lower node at y 160, whose "good morning" request is delayed, and
            // then drags 220 px up to y -60, over the "thank you" node.
            for (int y : new int[]{160, 160, 160, -60, -60, -60}) move(ball, down, 100, y);
            View result = null;
            for (View v : windows()) if (v.findViewById(R.id.pb_translate_loading) != null) result = v;
            TextView text = result.findViewById(R.id.tv_translate_result);
            assertTrue(Screens.waitFor(() -> "gracias".equals(text.getText().toString()), 20000));
            // Waits three seconds, longer than the proxy's two-second delay, so the late "buenos
            // días" answer has arrived before the text is checked again.
            Screens.waitFor(() -> false, 3000);
            assertEquals("gracias", text.getText().toString());
        } finally {
            // Stops the proxy even when an assertion fails, so its port and threads are released.
            proxy.stop(0);
        }
    }

    @Test
    public void theQuickTranslateBubbleOpensTheCopyWindow() {
        // Creating the service and delivering a start command shows the quick-translate bubble.
        Robolectric.buildService(FloatingButtonTranslateService.class).create().startCommand(0, 1);
        List<View> views = windows();
        // The bubble is the last window added, so it is taken from the end of the list.
        View bubble = views.get(views.size() - 1);
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.pass(500);
        assertEquals(FloatTranslateWindowNewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whileTheAppIsOpenTheBubbleDraggedToTheTopLeftCornerStays() {
        Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Robolectric.buildService(FloatingButtonTranslateService.class).create().startCommand(0, 1);
        List<View> views = windows();
        View bubble = views.get(views.size() - 1);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // Moves to (300 − at.x, 300 − at.y) from a press at (300, 300), which shifts the bubble by
        // (−at.x, −at.y). For example, from x 800 and y 500 the move goes to (−500, −200),
        // carrying the bubble to (0, 0).
        int x = 300 - at.x, y = 300 - at.y;
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        Screens.pass(500);
        assertTrue(com.solvonex.translator.view.FloatingButton.getInstance(RuntimeEnvironment.getApplication()).isShowing());
        // Dropping the bubble in the corner while the app is open must neither hide it nor stop a
        // service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
