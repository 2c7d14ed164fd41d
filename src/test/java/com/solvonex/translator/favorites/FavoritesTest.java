/*
 * End-to-end tests against the replacement server, each in a fresh process given by the rule. The
 * first test translates two phrases and marks the last one as a favorite. It then checks that both
 * appear on the history page, opens the favorite's detail screen, and removes the favorite with a
 * long press. The second test checks that the count dialog starts only with the third translation.
 */
package com.solvonex.translator.favorites;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.ui.activity.FavoriteDetailActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;
import com.solvonex.translator.ui.activity.TranslateTimesDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Each translation waits up to 20 s for its result.
     */
    private static void translate(TextTranslateActivity screen, String text) {
        Screens.translate(screen, text, 20000);
    }

    /**
     * Both the history page and the favorites page sit under the fragment tag "favorites". That
     * fragment's view is the ListView itself, because FavoritesFragment returns it from
     * onCreateView.
     */
    private static View page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("favorites").getView();
    }

    @Test
    public void favoritesAndHistoryListTheTranslationsAndAFavoriteCanBeOpenedAndRemoved() {
        // Page 0's pair is stored before the launch, so the text screen translates from "en" to
        // "es".
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        translate(text, "good morning");
        translate(text, "thank you");
        // The collect button saves the latest result, "thank you", which is why exactly one
        // favorite is expected.
        text.findViewById(R.id.ib_item_translate_result_collect).performClick();

        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.ll_history).performClick();
        Screens.pass(100);
        assertNotNull(Screens.find(page(home), "good morning"));
        assertNotNull(Screens.find(page(home), "thank you"));
        // Back leaves the history page before the favorites page is opened.
        home.onBackPressed();
        Screens.pass(100);

        home.findViewById(R.id.ll_favorite).performClick();
        Screens.pass(100);
        ListView favorites = (ListView) page(home);
        assertEquals(1, favorites.getAdapter().getCount());
        assertNotNull(Screens.find(favorites, "thank you"));
        // performItemClick runs the fragment's tap listener. The activity it started is then
        // launched by hand from the recorded intent.
        favorites.performItemClick(favorites.getChildAt(0), 0, 0);
        FavoriteDetailActivity detail = (FavoriteDetailActivity) Screens.launch(shadowOf(home).getNextStartedActivity());
        assertEquals("thank you", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("gracias", ((TextView) detail.findViewById(R.id.tv_translate)).getText().toString());

        // The long-press listener is called directly. The removal posts an update event, and the
        // reload that event causes leaves an adapter with no rows.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, favorites.getChildAt(0), 0, 0);
        Screens.pass(100);
        assertEquals(0, favorites.getAdapter().getCount());
    }

    @Test
    public void theCountDialogAppearsAfterTheConfiguredNumberOfTranslations() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        translate(text, "house");
        translate(text, "good morning");
        // No activity is started after two translations. The third one starts
        // TranslateTimesDialogActivity, whose text gives the count 3.
        assertNull(shadowOf(text).getNextStartedActivity());
        translate(text, "thank you");
        Intent next = shadowOf(text).getNextStartedActivity();
        assertEquals(TranslateTimesDialogActivity.class.getName(), next.getComponent().getClassName());
        TranslateTimesDialogActivity dialog = (TranslateTimesDialogActivity) Screens.launch(next);
        assertEquals("You have translated 3 times", ((TextView) dialog.findViewById(R.id.tv_for_3_times)).getText().toString());
    }
}
