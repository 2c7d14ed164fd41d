/*
 * Robolectric tests on a directly built HistoryDao over the test application's database. They
 * check language pairs stored per page number, and history and favorite lookup by the input and
 * output texts.
 */
package com.solvonex.translator.db;

import android.content.ContentValues;

import com.solvonex.translator.model.NotebookMarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

    @Test
    public void eachPageKeepsItsOwnLanguagePair() {
        // Built with the constructor rather than getInstance, so the test does not go through the
        // shared instance.
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.insertChooseLanguage(0, "en", "es");
        dao.insertChooseLanguage(3, "detect", "en");
        // As the assertions show, this changes only page 0's target and leaves its origin "en".
        dao.updateChooseLanguage(0, 1, "zh-CHS");
        ContentValues text = dao.getChooseLanguage(0);
        assertEquals("en", text.getAsString("origin"));
        assertEquals("zh-CHS", text.getAsString("target"));
        assertEquals("detect", dao.getChooseLanguage(3).getAsString("origin"));
        // A page with no stored pair yields empty ContentValues, not null.
        assertEquals(0, dao.getChooseLanguage(1).size());
    }

    @Test
    public void historyAndFavoritesAreFoundByTheirTextPair() {
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        NotebookMarkItem item = new NotebookMarkItem();
        item.setLanguageFrom("en");
        item.setLanguageTo("es");
        item.setInput("house");
        item.setOutput("casa");
        dao.insertTranslateHistory(0, item);
        assertTrue(dao.containsTranslateHistory(0, "house", "casa"));
        // History stored under 0 is not found under 1.
        assertFalse(dao.containsTranslateHistory(1, "house", "casa"));
        // isFavorite returns an int: 0 before the insert, 1 after, and 0 again once deleteFavorite
        // has run with the same item.
        assertEquals(0, dao.isFavorite("house", "casa"));
        dao.insertFavorite(item);
        assertEquals(1, dao.isFavorite("house", "casa"));
        dao.deleteFavorite(item);
        assertEquals(0, dao.isFavorite("house", "casa"));
    }
}
