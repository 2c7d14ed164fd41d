/*
 * Hosts the home screen's embedded pages directly: each test adds one fragment to the home
 * activity's main container and drives its views. Text, voice and emotion pages are checked,
 * including after their views are destroyed and made again by a detach and attach. Translations
 * come from the rule's server and are awaited for up to 20 or 30 seconds. Language pairs are
 * stored through HistoryDao before a page is added, so the page reads them when it starts.
 */
package com.solvonex.translator.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.Speech;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.fragment.EmotionTranslateResultFragment;
import com.solvonex.translator.ui.fragment.TextTranslateFragment;
import com.solvonex.translator.ui.fragment.VoiceTranslateFragment;
import com.solvonex.translator.util.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The embedded pages the tree holds without a host, added to the home screen's container as a host would. */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentsTest {
    /**
     * Answers translation and speech requests and records the hosts asked, which one test
     * inspects.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * commitNow adds the fragment at once, so getView is not null when this returns.
     */
    private static View host(Fragment fragment) {
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, fragment, "hosted").commitNow();
        Screens.pass(100);
        return fragment.getView();
    }

    @Test
    public void theTextPageTranslatesWhileTheUserTypesAlsoAfterItsViewIsMadeAgain() {
        // Stored before the page is added, so the page starts with English to Spanish.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        AppSettings.setRealTimeTranslate(true);
        TextTranslateFragment fragment = new TextTranslateFragment();
        View page = host(fragment);
        ((EditText) page.findViewById(R.id.et_main_input)).setText("house");
        TextView result = page.findViewById(R.id.tv_text_translate_result);
        // Compared ignoring case, so "Casa" also passes.
        assertTrue(Screens.waitFor(() -> result.getText().toString().equalsIgnoreCase("casa"), 20000));

        remakeView(fragment);
        ((EditText) fragment.getView().findViewById(R.id.et_main_input)).setText("thank you");
        TextView again = fragment.getView().findViewById(R.id.tv_text_translate_result);
        assertTrue(Screens.waitFor(() -> "gracias".equals(again.getText().toString()), 20000));
    }

    /** Destroys the page's view and makes it again, as a pager does with a page it keeps. */
    private static void remakeView(Fragment fragment) {
        // Detaching destroys the fragment's view but keeps the fragment; attaching builds a new
        // view through the same instance.
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        Screens.pass(100);
    }

    @Test
    public void theTextPageAsksMicrosoftFirstForATargetGoogleLacks() {
        // sr-Latn is a target for which the page must ask one particular service first.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "sr-Latn");
        AppSettings.setRealTimeTranslate(true);
        View page = host(new TextTranslateFragment());
        ((EditText) page.findViewById(R.id.et_main_input)).setText("house");
        // Waits for the request to the expected host, then checks that the other service's host
        // was never contacted.
        assertTrue(Screens.waitFor(() -> server.server().hosts().contains("api.microsofttranslator.com"), 20000));
        assertFalse(server.server().hosts().contains("translate.googleapis.com"));
    }

    @Test
    public void aPushedWordToTranslateAndKeepIsKeptWithItsTranslation() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        host(new TextTranslateFragment());
        PushMessageBean push = new PushMessageBean();
        push.setWords_ori("good morning");
        push.setType("need_translate_add_favorite");
        // Posted as sticky, so the page gets the word even if it subscribes after the post.
        EventBus.getDefault().postSticky(push);
        // isFavorite returns 1 once the word is kept together with its Spanish translation.
        assertTrue(Screens.waitFor(() -> HistoryDao.getInstance(RuntimeEnvironment.getApplication()).isFavorite("good morning", "buenos días") == 1, 20000));
    }

    @Test
    public void theVoicePageRecognisesAPressAndHoldThenTranslatesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(1, "en-US", "es-ES");
        // Queues recorded speech for the test server to recognise while the button is held.
        Speech.feed(Speech.pcm("thank you very much"));
        View page = host(new VoiceTranslateFragment());
        View button = page.findViewById(R.id.iv_voice_translate_button);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holds the button for 1.5 seconds of real time, long enough to count as a press and hold.
        Thread.sleep(1500);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TextView heard = page.findViewById(R.id.tv_voice_translate_language_from_text);
        TextView result = page.findViewById(R.id.tv_voice_translate_language_to_text);
        // A result starting with "." is not accepted as a translation, so the wait continues until
        // real text appears.
        assertTrue(Screens.waitFor(() -> heard.getText().length() > 0 && result.getText().length() > 0
                && !result.getText().toString().startsWith("."), 30000));
    }

    @Test
    public void theEmotionPageShowsTheScoresOfTheFirstFace() {
        // One face whose highest score is happiness at 0.9.
        String json = "[{\"faceRectangle\":{\"top\":1},\"faceAttributes\":{\"emotion\":{\"anger\":0.01,\"contempt\":0.0,"
                + "\"disgust\":0.0,\"fear\":0.0,\"happiness\":0.9,\"neutral\":0.09,\"sadness\":0.0,\"surprise\":0.0}}}]";
        View page = host(EmotionTranslateResultFragment.newInstance("/nowhere.jpg", json, false));
        TextView happiness = page.findViewById(R.id.tv_emotion_translate_result_happiness);
        assertEquals(page.getContext().getString(R.string.happiness) + ":0.9", happiness.getText().toString());
        // The leading score's label is drawn in the yellow color.
        assertEquals(page.getResources().getColor(R.color.yellow), happiness.getCurrentTextColor());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theEmotionPageTurnsACameraPictureOnceAlsoWhenItsViewIsMadeAgain() throws Exception {
        java.io.File picture = java.io.File.createTempFile("face", ".jpg");
        // A 40×20 white picture with its left 10 columns painted in the default black paint, so
        // any turn changes the encoded bytes.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.WHITE);
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 10, 20, new android.graphics.Paint());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }
        Fragment page = EmotionTranslateResultFragment.newInstance(picture.getPath(), "[]", true);
        host(page);
        // Reads the file after the first view has turned it, then remakes the view and requires
        // the bytes to be unchanged, proving it is turned only once.
        byte[] turned = java.nio.file.Files.readAllBytes(picture.toPath());
        remakeView(page);
        assertTrue(java.util.Arrays.equals(turned, java.nio.file.Files.readAllBytes(picture.toPath())));
    }
}
