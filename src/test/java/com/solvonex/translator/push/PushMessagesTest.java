/*
 * Follows push and pulled messages from arrival to the screens they open. deliver feeds key-value
 * pairs to MyFirebaseMessagingService as a RemoteMessage. Each case then reads either the posted
 * notification's saved intent or the WindowWordActivity popup the message starts, and follows the
 * intents on to HomeActivity and TextTranslateActivity. The TestServer rule is built with a JSON
 * list of three messages, which the pulled-messages case has BackService fetch, post and report
 * clicks on. Before each case the install time is moved back, a user id is set and the en to es
 * pair is stored.
 */
package com.solvonex.translator.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.service.BackService;
import com.solvonex.translator.service.MyFirebaseInstanceIDService;
import com.solvonex.translator.service.MyFirebaseMessagingService;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;
import com.solvonex.translator.util.AppSettings;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Three queued messages: a type 4 word with id 41 in channel daily, a type 9 sentence with id
     * 3 in channel lock, and a type 7 item with id 4 carrying versionCtrl 999999, which the last
     * case expects not to be stored.
     */
    @Rule
    public TestServer server = new TestServer("[{\"type\":4,\"wordsOri\":\"water\",\"language\":\"fr\",\"messageId\":41,\"channelName\":\"daily\"},"
            + "{\"type\":9,\"wordsOri\":\"See you soon\",\"messageId\":3,\"channelName\":\"lock\"},"
            + "{\"type\":7,\"wordsOri\":\"Old news\",\"messageId\":4,\"channelName\":\"news\",\"versionCtrl\":\"999999\"}]");

    @Before
    public void installedLongAgo() {
        // Moves the install time ten days back, 10 * 24 * 3600 * 1000 = 864,000,000 ms, computed
        // in long arithmetic because of the 10L.
        AppSettings.setInstallTime(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        AppSettings.setUserSingleId("test-user");
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
    }

    private static void deliver(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A new service instance is set up for every message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));
    }

    private static Notification posted(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under this id, or null if none was posted.
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aWordNotificationOpensTheTextScreenTranslatingIt() {
        deliver("type", "notification", "words_ori", "apple", "language", "fr");
        // The word notification is posted under id 9, and its click intent carries the word in the
        // message extra.
        Notification word = posted(9);
        assertNotNull(word);
        Intent click = shadowOf(word.contentIntent).getSavedIntent();
        assertEquals("apple", click.getStringExtra("message"));
        // HomeActivity is built with that click intent, and after a zero-length pass it starts
        // TextTranslateActivity, which translates apple to manzana.
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, click).setup();
        Screens.pass(0);
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(shadowOf(home.get()).getNextStartedActivity());
        TextView result = text.findViewById(R.id.tv_translate_result);
        assertTrue(Screens.waitFor(() -> result.getText().length() > 0, 20000));
        assertEquals("manzana", result.getText().toString().toLowerCase());

        // A rotation recreates the home screen; the notification's word is not handed on again.
        home.recreate();
        Screens.pass(100);
        // Every activity started after the recreate is drained, and none of them may be the text
        // screen.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(TextTranslateActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aWordOfTheDayWhoseActionIsBrowserOpensItsPage() {
        // With action browser, the notification is posted under id 8 and its content intent is a
        // broadcast. Sending it starts a screen with the url as web_url, which HomeActivity passes
        // on as extra.url.
        deliver("type", "notification", "words_ori", "apple", "words_trans", "manzana", "language", "all",
                "action", "browser", "url", "https://example.com/apple");
        Notification word = posted(8);
        assertNotNull(word);
        Intent broadcast = shadowOf(word.contentIntent).getSavedIntent();
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        Screens.pass(100);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/apple", open.getStringExtra("web_url"));
        HomeActivity home = (HomeActivity) Screens.launch(open);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("https://example.com/apple", page.getStringExtra("extra.url"));
    }

    @Test
    public void aWindowMessageOpensTheWordCardOnceWhoseFavoriteButtonStoresTheWord() {
        // Type 1 with both control fields at 0 starts the word card popup within 5 seconds, and
        // message id 5 is stored as the last pushed id.
        deliver("type", "1", "words_ori", "apple", "words_trans", "manzana", "message_id", "5", "full_ready_ctrl", "0", "window_ctrl", "0");
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent window = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WindowWordActivity.class.getName(), window.getComponent().getClassName());
        WindowWordActivity card = (WindowWordActivity) Screens.launch(window);
        assertEquals("apple", ((TextView) card.findViewById(R.id.tv_phase)).getText().toString());
        assertEquals(5, AppSettings.getLastPushMessageId());

        // A second message with the same id 5 but a different word opens no popup.
        deliver("type", "1", "words_ori", "pear", "message_id", "5", "full_ready_ctrl", "0", "window_ctrl", "0");
        // A condition that is never true makes waitFor simply wait the full second.
        Screens.waitFor(() -> false, 1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The favorite button goes through HomeActivity to TextTranslateActivity, where apple must
        // become the first favorite within 20 seconds.
        card.findViewById(R.id.ib_favorite).performClick();
        HomeActivity home = (HomeActivity) Screens.launch(shadowOf(card).getNextStartedActivity());
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> !HistoryDao.getInstance(text).getFavorites().isEmpty(), 20000));
        assertEquals("apple", HistoryDao.getInstance(text).getFavorites().get(0).getInput());
    }

    /**
     * Delivers the message, waits up to 5 seconds for a started screen, and launches it; the cast
     * fails if the message started any other screen.
     */
    private static WindowWordActivity popup(String... keyValues) {
        deliver(keyValues);
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        return (WindowWordActivity) Screens.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The ids of the card containers the popup shows. */
    private static List<Integer> cardsShown(WindowWordActivity popup) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[]{R.id.native_window_study, R.id.native_window_study_news, R.id.native_window_study_sentences, R.id.ll_translate_summary}) {
            // isShown also requires every parent to be visible, so a card inside a hidden parent
            // does not count.
            if (popup.findViewById(id).isShown()) shown.add(id);
        }
        return shown;
    }

    @Test
    public void eachPushedPopupShowsOnlyItsOwnCard() {
        // Type 1 must show only the word card, type 3 only the sentence card, and type 2 only the
        // news card, whose tap opens its url as web_url.
        WindowWordActivity word = popup("type", "1", "words_ori", "apple", "words_trans", "manzana", "message_id", "5", "full_ready_ctrl", "0", "window_ctrl", "0");
        assertEquals(Arrays.asList(R.id.native_window_study), cardsShown(word));
        assertTrue(word.findViewById(R.id.ib_favorite).isShown());

        WindowWordActivity sentence = popup("type", "3", "words_ori", "See you soon", "words_trans", "Hasta pronto", "message_id", "6", "full_ready_ctrl", "0", "window_ctrl", "0");
        assertEquals(Arrays.asList(R.id.native_window_study_sentences), cardsShown(sentence));
        assertTrue(sentence.findViewById(R.id.tv_window_sentece_result).isShown());

        WindowWordActivity news = popup("type", "2", "news_title", "Spain wins", "url", "https://example.com/news", "message_id", "7", "full_ready_ctrl", "0", "window_ctrl", "0");
        assertEquals(Arrays.asList(R.id.native_window_study_news), cardsShown(news));
        assertEquals("Spain wins", ((TextView) news.findViewById(R.id.tv_news_title)).getText().toString());
        news.findViewById(R.id.native_window_study_news).performClick();
        assertEquals("https://example.com/news", shadowOf(news).getNextStartedActivity().getStringExtra("web_url"));
    }

    @Test
    public void theTranslationSummaryListsTheLastTranslationsAndARowTapFavoritesIt() {
        // Two translations are made first, so the summary has two history rows.
        TextTranslateActivity text = (TextTranslateActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), TextTranslateActivity.class));
        Screens.translate(text, "good morning", 20000);
        Screens.translate(text, "thank you", 20000);
        // The summary is opened directly with open_type translate_summary and full_ad_condition
        // no_full.
        WindowWordActivity summary = (WindowWordActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WindowWordActivity.class)
                .putExtra("open_type", "translate_summary").putExtra("full_ad_condition", "no_full"));
        assertEquals(Arrays.asList(R.id.ll_translate_summary), cardsShown(summary));
        android.support.v7.widget.RecyclerView rows = summary.findViewById(R.id.rv_translate_dialog_history);
        assertEquals(2, rows.getChildCount());
        // The second row must be shown with a real height rather than collapsed to zero.
        assertTrue(rows.getChildAt(1).isShown() && rows.getChildAt(1).getHeight() > 0);

        TextView first = rows.getChildAt(0).findViewById(R.id.tv_item_history_input);
        String word = first.getText().toString();
        // Tapping the first row goes through HomeActivity to TextTranslateActivity, and that row's
        // input must become the first favorite.
        rows.getChildAt(0).findViewById(R.id.rl_item_history).performClick();
        HomeActivity home = (HomeActivity) Screens.launch(shadowOf(summary).getNextStartedActivity());
        TextTranslateActivity again = (TextTranslateActivity) Screens.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> !HistoryDao.getInstance(again).getFavorites().isEmpty(), 20000));
        assertEquals(word, HistoryDao.getInstance(again).getFavorites().get(0).getInput());
    }

    @Test
    public void pulledMessagesArePostedAndTheirClickIsReported() {
        // Starting BackService pulls the server's list, and the daily word must then appear as
        // notification 9 within 20 seconds.
        Robolectric.buildService(BackService.class).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> posted(9) != null, 20000));
        Intent click = shadowOf(posted(9).contentIntent).getSavedIntent();
        assertEquals("water", click.getStringExtra("message"));
        // Opening the click intent must upload a message_click event carrying the message id 41
        // and channel daily from the list.
        Screens.launch(click);
        assertTrue(Screens.waitFor(() -> server.server().uploads().toString().contains("message_click"), 20000));
        assertTrue(server.server().uploads().contains("[{\"type\":\"message_click\",\"message_id\":41,\"channel_name\":\"daily\"}]"));
        // The lock card's sentence is stored; the message for another app version is not.
        assertTrue(Screens.waitFor(() -> server.server().uploads().toString().contains("\"message_id\":4,"), 20000));
        assertTrue(AppSettings.getMessage().contains("See you soon"));
        assertFalse(AppSettings.getMessage().contains("Old news"));
    }

    @Test
    public void theInstanceIdServiceSubscribesTheAppTopic() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class);
        // Setting up the instance id service must leave TranslateV10 among the topics returned by
        // a_2.a().
        assertTrue(com.google.firebase.messaging.a_2.a().topics().contains("TranslateV10"));
    }
}
