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
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.fragment.EmotionTranslateResultFragment;
import com.solvonex.translator.ui.fragment.TextTranslateFragment;
import com.solvonex.translator.ui.fragment.VoiceTranslateFragment;
import com.solvonex.translator.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The embedded pages the tree holds without a host, added to the home screen's container as a host would. */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentsTest {
    @Rule
    public TestServer server = new TestServer();

    private static View host(Fragment fragment) {
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_main, fragment, "hosted").commitNow();
        Screens.pass(100);
        return fragment.getView();
    }

    @Test
    public void theTextPageTranslatesWhileTheUserTypes() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        AppSettings.setRealTimeTranslate(true);
        View page = host(new TextTranslateFragment());
        ((EditText) page.findViewById(R.id.et_main_input)).setText("house");
        TextView result = page.findViewById(R.id.tv_text_translate_result);
        assertTrue(Screens.waitFor(() -> result.getText().toString().equalsIgnoreCase("casa"), 20000));
    }

    @Test
    public void theVoicePageRecognisesAPressAndHoldThenTranslatesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(1, "en-US", "es-ES");
        Speech.feed(Speech.pcm("thank you very much"));
        View page = host(new VoiceTranslateFragment());
        View button = page.findViewById(R.id.iv_voice_translate_button);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1500);
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TextView heard = page.findViewById(R.id.tv_voice_translate_language_from_text);
        TextView result = page.findViewById(R.id.tv_voice_translate_language_to_text);
        assertTrue(Screens.waitFor(() -> heard.getText().length() > 0 && result.getText().length() > 0
                && !result.getText().toString().startsWith("."), 30000));
    }

    @Test
    public void theEmotionPageShowsTheScoresOfTheFirstFace() {
        String json = "[{\"faceRectangle\":{\"top\":1},\"faceAttributes\":{\"emotion\":{\"anger\":0.01,\"contempt\":0.0,"
                + "\"disgust\":0.0,\"fear\":0.0,\"happiness\":0.9,\"neutral\":0.09,\"sadness\":0.0,\"surprise\":0.0}}}]";
        View page = host(EmotionTranslateResultFragment.newInstance("/nowhere.jpg", json, false));
        TextView happiness = page.findViewById(R.id.tv_emotion_translate_result_happiness);
        assertEquals(page.getContext().getString(R.string.happiness) + ":0.9", happiness.getText().toString());
        assertEquals(page.getResources().getColor(R.color.yellow), happiness.getCurrentTextColor());
    }
}
