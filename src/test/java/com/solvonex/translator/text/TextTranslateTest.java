package com.solvonex.translator.text;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.ui.activity.TextTranslateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextTranslateTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void typedTextIsTranslatedAndKeptInHistory() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        TextTranslateActivity screen = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        ((EditText) screen.findViewById(R.id.et_from_content)).setText("good morning");
        screen.findViewById(R.id.tv_go_translate).performClick();
        final TextView result = screen.findViewById(R.id.tv_translate_result);
        assertTrue(Screens.waitFor(() -> result.getText().length() > 0, 20000));
        assertEquals("buenos días", result.getText().toString());
        assertTrue(HistoryDao.getInstance(screen).containsTranslateHistory(0, "good morning", "buenos días"));
    }
}
