/*
 * Checks the word card that the app adds to the window manager when the screen turns off. In the
 * full chain, the first HomeActivity start turns the lock setting on, BackService starts
 * ScreenLockService, and an ACTION_SCREEN_OFF broadcast makes the service add a visible
 * ScreenLockViewFrameLayout, which lockView then finds. The other cases skip that chain with
 * LockScreen.showOn: one feeds a screen message to MyFirebaseMessagingService first, one moves
 * between themes on screen-on broadcasts, and one turns the setting off and expects no card.
 * TestServer runs as a JUnit rule around each case.
 */
package com.solvonex.translator.lock;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.TestServer;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.service.MyFirebaseMessagingService;
import com.solvonex.translator.service.BackService;
import com.solvonex.translator.service.ScreenLockService;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.util.LockSettings;
import com.solvonex.translator.view.screenLock.ScreenLockViewFrameLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Returns the first visible lock view held by the shadow window manager, or null when none was
     * added or all are hidden; the later null checks therefore treat a hidden card and a removed
     * card alike as dismissed.
     */
    private static ScreenLockViewFrameLayout lockView() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof ScreenLockViewFrameLayout && v.getVisibility() == View.VISIBLE) {
                return (ScreenLockViewFrameLayout) v;
            }
        }
        return null;
    }

    private static void backgroundServiceStarts() {
        // Creates BackService and sends it one start command with flags 0 and start id 1.
        Robolectric.buildService(BackService.class).create().startCommand(0, 1);
    }

    @Test
    public void afterAFirstStartTheScreenGoingOffShowsAWordCardWhosePlayButtonSpeaksIt() {
        // Storage write permission is granted up front, because the spoken word is later checked
        // as a file on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = (HomeActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The lock preference reads as false when unset, so it must be true right after this first
        // HomeActivity start.
        assertTrue(AppSettings.getPreferences().getBoolean("lock", false));
        backgroundServiceStarts();
        Intent lockService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services queue up in order, so the queue is drained until the lock service
        // appears; reaching null means it was never started.
        while (lockService != null && !ScreenLockService.class.getName().equals(lockService.getComponent().getClassName())) {
            lockService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(lockService);
        // A recorded start intent does not run the service, so the service is created and started
        // here, giving the screen-off broadcast below a running service to reach.
        Robolectric.setupService(ScreenLockService.class);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.pass(100);
        ScreenLockViewFrameLayout lock = lockView();
        assertNotNull(lock);
        String word = ((TextView) lock.findViewById(R.id.tv_lockscreen_word)).getText().toString();
        // The shown word must come from this fixed set; the assertion message carries the word
        // that was actually shown.
        assertTrue(word, Arrays.asList("apple", "house", "water", "friend", "morning", "book", "travel", "happy").contains(word));

        File wav = new File(Environment.getExternalStorageDirectory(), "voice.wav");
        // Registers voice.wav with the shadow media player as 300 ms long with no preparation
        // delay, so playing it works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Tapping the play button dismisses the card and starts HomeActivity.
        lock.findViewById(R.id.ib_lockscreen_voice).performClick();
        assertNull(lockView());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The screen that the home screen starts next is launched too, and the case waits up to 20
        // seconds for voice.wav to grow past its 44-byte WAV header, which shows that speech audio
        // was written.
        Screens.launch(shadowOf(home).getNextStartedActivity());
        assertTrue(Screens.waitFor(() -> wav.length() > 44, 20000));
    }

    @Test
    public void theMoreMenuOpensTheAppWithItsDrawerOut() {
        // showOn skips the lock setting and BackService and starts the lock service directly.
        LockScreen.showOn();
        ScreenLockViewFrameLayout lock = lockView();
        lock.findViewById(R.id.ib_screen_center_more).performClick();
        // The more button opens a popup; clicking its content view dismisses the card and starts
        // HomeActivity with its drawer open at the start edge.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().performClick();
        assertNull(lockView());
        HomeActivity home = (HomeActivity) Screens.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
    }

    /**
     * Feeds a screenmessage push whose translation is wordsTrans to a new messaging service, then
     * shows the lock screen and returns its card. The en to es pair is stored before the message
     * arrives.
     */
    private static ScreenLockViewFrameLayout afterAScreenMessage(String wordsTrans) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "screenmessage");
        data.put("words_ori", "See you soon");
        data.put("words_trans", wordsTrans);
        data.put("country", "global");
        data.put("message_id", "7");
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).insertChooseLanguage(0, "en", "es");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, System.currentTimeMillis()));
        LockScreen.showOn();
        return lockView();
    }

    @Test
    public void aPushedScreenMessageShowsOnTheCardAtTheNextScreenOff() {
        ScreenLockViewFrameLayout lock = afterAScreenMessage("Hasta pronto");
        assertEquals("See you soon", ((TextView) lock.findViewById(R.id.tv_push_message_no_image_origin)).getText().toString());
        assertEquals("Hasta pronto", ((TextView) lock.findViewById(R.id.tv_push_message_no_image_translate)).getText().toString());
    }

    @Test
    public void aSentencePushedWithoutItsTranslationShowsTheTranslationMadeForIt() {
        // With an empty words_trans, the translation field starts empty and fills later, so the
        // case polls for up to 20 seconds before comparing it with the expected Spanish.
        TextView translation = afterAScreenMessage("").findViewById(R.id.tv_push_message_no_image_translate);
        assertTrue(Screens.waitFor(() -> translation.getText().length() > 0, 20000));
        assertEquals("Te ves pronto", translation.getText().toString());
    }

    /** The lock-screen service running and the screen turned off. */
    static class LockScreen {
        /**
         * Sets up a new service instance on each call, then lets 100 ms pass so the screen-off
         * handling has run before a caller looks for the card.
         */
        static void showOn() {
            Robolectric.setupService(ScreenLockService.class);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Screens.pass(100);
        }
    }

    @Test
    public void withRandomThemesTheScreenGoingOffAndAScreenOnWithoutALockSwitchToTheNextTheme() {
        Context app = RuntimeEnvironment.getApplication();
        // With the next theme set to 2, the lock shown at screen-off makes 2 the selected theme.
        LockSettings.setNextThemeId(app, "2");
        LockScreen.showOn();
        assertEquals("2", LockSettings.getSelectThemeId(app));

        // After theme 1 is forced, the first screen-on broadcast leaves 1 selected and the second
        // brings 2 back, with no lock showing in between.
        LockSettings.setSelectThemeId(app, "1");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Screens.pass(100);
        assertEquals("1", LockSettings.getSelectThemeId(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Screens.pass(100);
        assertEquals("2", LockSettings.getSelectThemeId(app));
    }

    @Test
    public void withTheSettingOffNoLockViewShows() {
        // With the lock setting false, BackService must not start ScreenLockService: every started
        // service is drained and checked, and a screen-off afterwards shows no card.
        AppSettings.setLock(false);
        backgroundServiceStarts();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertFalse(ScreenLockService.class.getName().equals(started.getComponent().getClassName()));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.pass(100);
        assertNull(lockView());
    }
}
