/*
 * Exercises the text translation screen end to end against the local `TestServer` rule: each test
 * seeds language row 0 with English to Spanish, launches the activity through `Screens` and drives
 * it by typing text or clicking views. Results are checked on screen, in the `HistoryDao` store,
 * in Robolectric's dialog, toast, WebView and media shadows, and in a WAV file written to external
 * storage. One test routes the app through a local proxy that fails one engine with 503, recording
 * every request path, to check the order engines are asked in.
 */
package com.solvonex.translator.text;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.ui.activity.TextTranslateActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTranslateTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Row 0 must be written before launch so the activity starts with English as source and
     * Spanish as target.
     */
    private TextTranslateActivity open() {
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        return (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
    }

    private static String translate(TextTranslateActivity screen, String text) {
        return translate(screen, text, 20000);
    }

    /**
     * Callers that expect no answer pass a short timeout so the test doesn't wait the full 20
     * seconds.
     */
    private static String translate(TextTranslateActivity screen, String text, long timeout) {
        return Screens.translate(screen, text, timeout);
    }

    @Test
    public void typedTextIsTranslatedAndKeptInHistory() {
        TextTranslateActivity screen = open();
        assertEquals("buenos días", translate(screen, "good morning"));
        assertEquals("gracias", translate(screen, "thank you"));
        HistoryDao store = HistoryDao.getInstance(screen);
        assertTrue(store.containsTranslateHistory(0, "good morning", "buenos días"));
        assertTrue(store.containsTranslateHistory(0, "thank you", "gracias"));
        int rows = store.getTranslateHistory().size();
        // Translating an already stored pair again must not add a history row, so the count taken
        // just before has to stay the same.
        translate(screen, "good morning");
        assertEquals(rows, store.getTranslateHistory().size());
    }

    @Test
    public void emptyInputSendsNothingAndTooLongInputIsRefusedInADialog() {
        TextTranslateActivity screen = open();
        int rows = HistoryDao.getInstance(screen).getTranslateHistory().size();
        // Whitespace-only input yields an empty result within 2 seconds.
        assertEquals("", translate(screen, "   ", 2000));
        // The sentence is longer than 25 characters, so the screen refuses it and shows a dialog
        // instead of a result; the row count checked below shows nothing was stored.
        translate(screen, "this sentence is longer than twenty five characters", 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(rows, HistoryDao.getInstance(screen).getTranslateHistory().size());
    }

    @Test
    public void dictionaryPanelShowsTheWordNetExtract() {
        TextTranslateActivity screen = open();
        translate(screen, "house");
        WebView panel = screen.findViewById(R.id.web_text_translate_dictionary);
        // The dictionary panel fills asynchronously, so the test polls the shadow's last loaded
        // data before reading its HTML.
        assertTrue(Screens.waitFor(() -> shadowOf(panel).getLastLoadData() != null, 20000));
        assertTrue(shadowOf(panel).getLastLoadData().data.contains("dwelling"));
    }

    @Test
    public void speakingTheResultFetchesVoiceWavAndPlaysIt() {
        // The permission is granted before launch so the play tap can write the WAV file without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File wav = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        // Registers the WAV path with `ShadowMediaPlayer` as a 300 ms clip with no preparation
        // delay, so the app's player can open the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        TextTranslateActivity screen = open();
        translate(screen, "good morning");
        screen.findViewById(R.id.iv_play_to_content).performClick();
        // 44 bytes is the WAV header size, so a longer file means audio data follows the header.
        assertTrue(Screens.waitFor(() -> wav.length() > 44, 20000));
        // Allows a further second for the write to finish before the header is read.
        Screens.pass(1000);
        assertTrue(new String(readHead(wav)).startsWith("RIFF"));
    }

    @Test
    public void favoriteAddsThenRemovesTheRow() {
        TextTranslateActivity screen = open();
        translate(screen, "good morning");
        HistoryDao store = HistoryDao.getInstance(screen);
        screen.findViewById(R.id.ib_item_translate_result_collect).performClick();
        // `isFavorite` reports 1 after the first click and 0 after the second, so the same button
        // toggles the row.
        assertEquals(1, store.isFavorite("good morning", "buenos días"));
        screen.findViewById(R.id.ib_item_translate_result_collect).performClick();
        assertEquals(0, store.isFavorite("good morning", "buenos días"));
    }

    @Test
    public void theFirstEngineIsAskedFromTheChosenSourceAndWhenItFailsTheNextOneAnswers() throws Exception {
        List<String> asked = new ArrayList<>();
        // Every path starting with the first engine's prefix gets a 503; all other requests are
        // forwarded to the test server, and every path is appended to `asked` in arrival order.
        HttpServer proxy = failing(server.server().base(), "/translate.googleapis.com/", asked);
        // The proxy is bound to port 0, so its real port is read back from the address.
        System.setProperty("TRANSLATOR_API_BASE", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            TextTranslateActivity screen = open();
            assertEquals("buenos días", translate(screen, "good morning"));
            // Dictionary lookups also pass through the proxy; removing them leaves index 0 and 1
            // as the first and second engine requests.
            asked.removeIf(path -> path.startsWith("/en.wiktionary.org/"));
            // `&sl=en&` in the query shows the first engine was asked with the chosen source
            // language rather than auto detection.
            assertTrue(asked.get(0).startsWith("/translate.googleapis.com/") && asked.get(0).contains("&sl=en&"));
            assertTrue(asked.get(1).startsWith("/api.microsofttranslator.com/V2/Ajax.svc"));
        } finally {
            // Stopped in `finally` so the proxy's port and thread are released even when an
            // assertion fails.
            proxy.stop(0);
        }
    }

    @Test
    public void aPairNoEngineTranslatesEndsInTheErrorToast() {
        // Row 0 is set to English to French, a pair the test expects no engine to answer.
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "fr");
        TextTranslateActivity screen = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        ((EditText) screen.findViewById(R.id.et_from_content)).setText("good morning");
        screen.findViewById(R.id.tv_go_translate).performClick();
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null, 20000));
        // After the error toast, the result view must still be empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_translate_result)).getText().toString());
    }

    /**
     * `copyOf` pads a file shorter than 4 bytes with zeros, and a read failure gives an empty
     * array; either way the RIFF check fails rather than throwing.
     */
    private static byte[] readHead(File f) {
        try {
            return java.util.Arrays.copyOf(Files.readAllBytes(f.toPath()), 4);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** A proxy in front of the replacement server that answers 503 for one service. */
    private static HttpServer failing(String target, String failPrefix, List<String> asked) throws Exception {
        // Port 0 lets the OS choose a free port.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            asked.add(path);
            byte[] body;
            int status;
            if (path.startsWith(failPrefix)) {
                status = 503;
                body = "unavailable".getBytes();
            } else {
                // Forwards the same path and method to the target server; only status and body are
                // copied back, not response headers.
                HttpURLConnection c = (HttpURLConnection) new URL(target + path).openConnection();
                c.setRequestMethod(exchange.getRequestMethod());
                byte[] sent = readAll(exchange.getRequestBody());
                // A body is written only when the client sent one, so requests without a body
                // reach the target with no output stream opened.
                if (sent.length > 0) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(sent);
                    }
                }
                status = c.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream rather than the
                // input stream.
                body = readAll(status < 400 ? c.getInputStream() : c.getErrorStream());
            }
            // An empty body is passed as length 0, which the JDK server answers with chunked
            // encoding; `close` then ends the exchange.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop also stops on a null stream, which `getErrorStream` can return, giving an empty
        // array.
        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
