/*
 * Covers the voice translation screen against the local `TestServer`: `open` seeds language row 1
 * with en-US to es-ES and launches it, and `Speech` is loaded with synthesised speech before the
 * record button is tapped. One tap starts a take and a second tap ends it. Tests check that a long
 * enough take is recognised and translated and can be played back, that a short take sends no
 * speech request, that recording waits for both permissions, and that a target chosen in the
 * language picker swaps correctly.
 */
package com.solvonex.translator.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.Speech;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.ui.activity.LanguageChooseActivity;
import com.solvonex.translator.ui.activity.VoiceTranslateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTranslateTest {
    @Rule
    public TestServer server = new TestServer();

    private VoiceTranslateActivity open() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(1, "en-US", "es-ES");
        return (VoiceTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), VoiceTranslateActivity.class));
    }

    /**
     * Empty text or text starting with a dot does not count as a shown result.
     */
    private static boolean shown(TextView view) {
        String s = view.getText().toString();
        return s.length() > 0 && !s.startsWith(".");
    }

    @Test
    public void spokenWordsAreRecognisedThenTranslated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Speech.feed(Speech.pcm("thank you very much"));
        VoiceTranslateActivity screen = open();
        // The two taps are 1.5 seconds apart, longer than the one-second minimum a take needs to
        // be sent.
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
        Thread.sleep(1500);
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
        TextView heard = screen.findViewById(R.id.tv_speak_text);
        TextView result = screen.findViewById(R.id.tv_translate_result);
        assertTrue(Screens.waitFor(() -> shown(heard) && shown(result), 30000));
        // Recognised and translated text must differ, so the result is not the input echoed back.
        assertTrue(!heard.getText().toString().equals(result.getText().toString()));

        java.io.File wav = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "voice.wav");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(wav.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        screen.findViewById(R.id.iv_result_voice).performClick();
        // More than the 44-byte header means audio was written after it.
        assertTrue(Screens.waitFor(() -> wav.length() > 44, 20000));
    }

    @Test
    public void aTakeUnderOneSecondIsNotSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Speech.feed(Speech.pcm("hello"));
        VoiceTranslateActivity screen = open();
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
        // The second tap comes straight after the first, so the take is under one second.
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
        TextView heard = screen.findViewById(R.id.tv_speak_text);
        String before = heard.getText().toString();
        // The condition is never true, so this simply waits the full 3 seconds for anything that
        // might arrive.
        Screens.waitFor(() -> false, 3000);
        assertEquals(before, heard.getText().toString());
        // The server must have seen no request to the speech host.
        assertFalse(server.server().hosts().contains("speech.platform.bing.com"));
    }

    @Test
    public void withNeitherPermissionOneTapAsksForBothAtOnceAndNothingRecordsUntilTheyAreGranted() throws Exception {
        Speech.feed(Speech.pcm("thank you very much"));
        VoiceTranslateActivity screen = open();
        // With no permissions granted, the tap requests storage and audio together, in that order,
        // in a single request.
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(asked.requestedPermissions));
        Screens.waitFor(() -> false, 500);
        // `Speech.reads` stays 0, so no audio is read while permissions are missing.
        assertEquals(0, Speech.reads());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Reports both as granted through the activity's callback; recording then begins without
        // another tap.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Screens.waitFor(() -> Speech.reads() > 0, 2000));
        // This tap ends the take so recording doesn't run past the test.
        screen.findViewById(R.id.iv_voice_translate_button).performClick();
    }

    @Test
    public void aTargetPickedInThePickerSwapsWithItsName() {
        // Row 1 starts with English on both sides.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(1, "en-US", "en-US");
        VoiceTranslateActivity screen = (VoiceTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), VoiceTranslateActivity.class));
        screen.findViewById(R.id.ll_to_language).performClick();
        LanguageChooseActivity picker = (LanguageChooseActivity) Screens.launch(shadowOf(screen).getNextStartedActivity());
        // Bosnian (Latin) is a text language with no voice, so the voice picker's search does not offer it.
        ((android.widget.EditText) picker.findViewById(R.id.edittext)).setText("Bosnian(");
        // The filter text must match no row in the voice picker.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.rv_choose_language)).getAdapter().getItemCount());
        ((android.widget.EditText) picker.findViewById(R.id.edittext)).setText("");
        Screens.findRow(picker.findViewById(R.id.rv_choose_language), "French").performClick();
        Screens.pass(500);
        // After swapping, French is the source, so the prompt under the speak button changes to
        // French.
        screen.findViewById(R.id.iv_exchange_from_to).performClick();
        assertEquals("French", ((TextView) screen.findViewById(R.id.tv_from_language)).getText().toString());
        assertEquals("English", ((TextView) screen.findViewById(R.id.tv_to_language)).getText().toString());
        assertEquals("S'il te plait parle Français", ((TextView) screen.findViewById(R.id.tv_speak_text)).getText().toString());
    }
}
