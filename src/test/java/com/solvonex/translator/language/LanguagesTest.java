/*
 * Drives the two language pickers end to end under Robolectric: the home screen's
 * SelectLanguageActivity, which is filtered by typing in its search field, and the text screen's
 * LanguageChooseActivity, which is a list of language rows. Each case starts the calling screen
 * and catches the intent it fires. It launches the picker from that intent with Screens.launch and
 * acts on the picker. It then checks both the caller's label and the pair stored through
 * HistoryDao. The home picker is started for a result, so its answer must be handed back to the
 * home screen by hand before the label can change.
 */
package com.solvonex.translator.language;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.LanguageChooseActivity;
import com.solvonex.translator.ui.activity.SelectLanguageActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    /**
     * Builds a new HomeActivity on every call; the first case relies on this to show that the
     * choice survives into a new screen and is not only held in the old screen's views.
     */
    private static HomeActivity home() {
        return (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /**
     * Reads a TextView's current text as a plain String; the cast throws if the id names a view of
     * another type.
     */
    private static String label(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homePickerFindsALanguageByItsFirstLettersAndTheHomeKeepsIt() {
        HomeActivity home = home();
        home.findViewById(R.id.ll_to_language).performClick();
        // The click on the target-language row starts the picker for a result, so the request
        // carries the intent that is used both to launch the picker and later to route its answer
        // back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SelectLanguageActivity picker = (SelectLanguageActivity) Screens.launch(request.intent);
        ((EditText) picker.findViewById(R.id.edittext)).setText("fr");
        ListView list = picker.findViewById(R.id.lv_home_choose_language);
        // The list is filtered as the text changes, and "fr" narrows it to one row, which must be
        // French.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("French", ((SimpleLanguageBean) list.getAdapter().getItem(0)).getFullName());
        // Tapping row 0 picks French; the picker sets its result and finishes, which isFinishing
        // confirms.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results by itself, so the picker's code and intent
        // are passed to the home screen here; without this call the home label never updates.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("French", label(home, R.id.tv_to_language));

        // A second home screen, reading from storage, also shows French, and slot 0 holds the code
        // "fr" under target.
        HomeActivity again = home();
        assertEquals("French", label(again, R.id.tv_to_language));
        assertEquals("fr", HistoryDao.getInstance(again).getChooseLanguage(0).getAsString("target"));
    }

    @Test
    public void aPrefixThatMatchesNothingLeavesAnEmptyList() {
        // The picker is launched directly with a type extra of 3 and no caller, because only its
        // filtering is checked here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLanguageActivity.class).putExtra("type", 3);
        SelectLanguageActivity picker = (SelectLanguageActivity) Screens.launch(intent);
        ListView list = picker.findViewById(R.id.lv_home_choose_language);
        ((EditText) picker.findViewById(R.id.edittext)).setText("sp");
        assertEquals("Spanish", ((SimpleLanguageBean) list.getAdapter().getItem(0)).getFullName());
        ((EditText) picker.findViewById(R.id.edittext)).setText("xyz");
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.edittext)).setText("");
        assertEquals(48, list.getAdapter().getCount());
    }

    @Test
    public void textScreenPickerChangesThePairAndOffersItAgainUnderRecentlyUsed() {
        // Stores en to es in slot 0 before the text screen starts, so its labels begin from a
        // known pair.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        text.findViewById(R.id.ll_to_language).performClick();
        // This picker is started with a plain startActivity, not for a result, so nothing is
        // handed back by hand; the label on the still-open text screen has to change after the tap
        // on its own.
        Intent next = shadowOf(text).getNextStartedActivity();
        LanguageChooseActivity picker = (LanguageChooseActivity) Screens.launch(next);
        TextView chinese = Screens.findRow(picker.findViewById(R.id.rv_choose_language), "Chinese Simplified");
        assertNotNull(chinese);
        chinese.performClick();
        // Lets 500 ms pass through Screens.pass before the label and the stored target code zh-CHS
        // are read.
        Screens.pass(500);
        assertEquals("Chinese Simplified", label(text, R.id.tv_to_language));
        assertEquals("zh-CHS", HistoryDao.getInstance(text).getChooseLanguage(0).getAsString("target"));

        // Relaunching from the same intent gives a new picker, which now has a Recently used
        // header row; history slot 0 lists Chinese Simplified first.
        LanguageChooseActivity again = (LanguageChooseActivity) Screens.launch(next);
        assertNotNull(Screens.findRow(again.findViewById(R.id.rv_choose_language), again.getString(R.string.recently_used)));
        assertEquals("Chinese Simplified", HistoryDao.getInstance(text).getLanguageHistory(0).get(0).getFullName());
    }
}
