/*
 * Exercises offline translation with the bundled English to Spanish dictionary from two entry
 * points, HomeActivity's offline switch and OfflineSettingActivity's toggle, and also checks how
 * dictionary descriptors are stored. The screen cases turn offline mode on, check
 * AppSettings.isOffLineEnable, and then translate words on TextTranslateActivity or check the pair
 * that the settings link stores. The last case writes a SlobDescriptor through one
 * SlobDescriptorList and reads it back through another list built on the same folder, with no
 * screens involved. TestServer and a temporary folder are JUnit rules around each case.
 */
package com.solvonex.translator.offline;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.DescriptorStore;
import com.solvonex.translator.model.SlobDescriptor;
import com.solvonex.translator.model.SlobDescriptorList;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.OfflineActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;
import com.solvonex.translator.util.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every translation here waits up to 20 seconds for Screens.translate to return the result
     * text.
     */
    private static String translate(TextTranslateActivity screen, String text) {
        return Screens.translate(screen, text, 20000);
    }

    @Test
    public void theOfflineSwitchTurnsTheBundledDictionaryOnForEnglishToSpanish() {
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.off_line).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        OfflineActivity offline = (OfflineActivity) Screens.launch(request.intent);
        // Pressing OK sets OfflineActivity's result, which is handed back to the home screen by
        // hand; the 2 second pause lets offline mode settle before the setting and the "on" label
        // are checked.
        offline.findViewById(R.id.ok_button).performClick();
        shadowOf(home).receiveResult(request.intent, shadowOf(offline).getResultCode(), shadowOf(offline).getResultIntent());
        Screens.pass(2000);
        assertTrue(AppSettings.isOffLineEnable());
        assertEquals(home.getString(R.string.off_line_on), ((TextView) home.findViewById(R.id.off_tv)).getText().toString());

        // These two updates make slot 0 read en to es, so the text screen starts on the pair that
        // the dictionary covers.
        HistoryDao.getInstance(home).updateChooseLanguage(0, 0, "en");
        HistoryDao.getInstance(home).updateChooseLanguage(0, 1, "es");
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(new Intent(home, TextTranslateActivity.class));
        String senses = translate(text, "house");
        // Offline, "house" gives a list of senses containing casa, hogar and a sense number 1,
        // while "table" gives just mesa.
        assertTrue(senses, senses.contains("casa") && senses.contains("hogar") && senses.contains("1"));
        assertEquals("mesa", translate(text, "table").toLowerCase());

        // Clicking the switch a second time leaves "house" coming back as the single word casa.
        home.findViewById(R.id.off_line).performClick();
        assertEquals("casa", translate(text, "house").toLowerCase());
    }

    @Test
    public void theOfflineSettingsSwitchRegistersTheDictionaryAndItsLinkOpensEnglishToSpanish() {
        // The stored pair starts as detect to zh-CHS, so the en to es pair read at the end can
        // only have been written by the settings link.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "detect", "zh-CHS");
        com.solvonex.translator.ui.activity.OfflineSettingActivity settings = (com.solvonex.translator.ui.activity.OfflineSettingActivity)
                Screens.launch(new Intent(RuntimeEnvironment.getApplication(), com.solvonex.translator.ui.activity.OfflineSettingActivity.class));
        try {
            // The bundled dictionary is copied out of the assets first; an IOException fails the
            // case as an AssertionError, since the method declares no checked exception.
            com.solvonex.translator.dictionary.DictionaryManager.getInstance(settings).copyDictionaryFromAssets();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ((android.widget.ToggleButton) settings.findViewById(R.id.iv_off_line_download)).setChecked(true);
        Screens.pass(2000);
        assertTrue(AppSettings.isOffLineEnable());
        assertEquals(1, com.solvonex.translator.dictionary.DictionaryManager.getInstance(settings).getActiveSlobs().length);

        // The translate link starts TextTranslateActivity and rewrites slot 0 to en as origin and
        // es as target.
        settings.findViewById(R.id.tv_offline_translate).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(TextTranslateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", HistoryDao.getInstance(settings).getChooseLanguage(0).getAsString("origin"));
        assertEquals("es", HistoryDao.getInstance(settings).getChooseLanguage(0).getAsString("target"));
    }

    @Test
    public void storedDictionariesOutliveARestart() throws Exception {
        File dir = folder.newFolder("dictionaries");
        ObjectMapper mapper = new ObjectMapper();
        // The list gets a null first argument and a DescriptorStore on the temporary folder;
        // nothing else is saved, so add alone must write the descriptor to disk.
        SlobDescriptorList list = new SlobDescriptorList(null, new DescriptorStore<SlobDescriptor>(mapper, dir));
        SlobDescriptor d = new SlobDescriptor();
        d.id = "en-to-es-1";
        d.path = "/somewhere/en-to-es.slob";
        d.active = true;
        list.add(d);

        // A second list on the same folder acts as the app after a restart: after load it holds
        // the one descriptor with the same id, path and active flag.
        SlobDescriptorList again = new SlobDescriptorList(null, new DescriptorStore<SlobDescriptor>(mapper, dir));
        again.load();
        assertEquals(1, again.size());
        SlobDescriptor back = again.iterator().next();
        assertEquals("en-to-es-1", back.id);
        assertEquals("/somewhere/en-to-es.slob", back.path);
        assertTrue(back.active);
    }
}
