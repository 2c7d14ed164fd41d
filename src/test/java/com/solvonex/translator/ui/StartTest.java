/*
 * Checks app start and the home screen: `startApp` launches the splash activity, lets 4 seconds
 * pass and follows the next started activity, which must be the home screen. The tests cover the
 * language pair chosen from the device locale and kept in `HistoryDao` row 0 across starts,
 * leaving the splash early, the drawer's navigation entries, and back handling that depends on the
 * install time in `AppSettings`. Several tests call `startApp` more than once, so each later start
 * reads what the earlier one stored.
 */
package com.solvonex.translator.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.ui.activity.CopyGuideActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.OfflineSettingActivity;
import com.solvonex.translator.ui.activity.WelcomeActivity;
import com.solvonex.translator.ui.fragment.FavoritesFragment;
import com.solvonex.translator.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private HomeActivity startApp() {
        Screens.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // The splash hands over to home only after time passes, so the scheduler is advanced
        // before the next started activity is read.
        Screens.pass(4000);
        Activity home = Screens.followNext();
        assertTrue(home instanceof HomeActivity);
        return (HomeActivity) home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void splashOpensHomeWithTheLocalePairWhichASwapChangesForTheNextStart() {
        HomeActivity home = startApp();
        // With the default locale the first start shows English to Spanish.
        assertEquals("English", text(home, R.id.tv_from_language));
        assertEquals("Spanish", text(home, R.id.tv_to_language));
        assertTrue(Screens.texts(home).contains("Voice translate"));

        home.findViewById(R.id.iv_exchange_from_to).performClick();
        assertEquals("Spanish", text(home, R.id.tv_from_language));
        // The swap is stored at once: row 0's origin is now Spanish.
        assertEquals("es", HistoryDao.getInstance(home).getChooseLanguage(0).getAsString("origin"));

        // A second start reads the stored row instead of the locale, so the swapped pair survives.
        HomeActivity again = startApp();
        assertEquals("Spanish", text(again, R.id.tv_from_language));
        assertEquals("English", text(again, R.id.tv_to_language));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "es-rES")
    public void onASpanishDeviceTheFirstStartTranslatesFromSpanishIntoEnglish() {
        HomeActivity home = startApp();
        assertEquals("English", text(home, R.id.tv_to_language));
        assertEquals("es", HistoryDao.getInstance(home).getChooseLanguage(0).getAsString("origin"));
        assertEquals("en", HistoryDao.getInstance(home).getChooseLanguage(0).getAsString("target"));
    }

    @Test
    public void backDuringTheSplashLeavesWithoutOpeningHome() {
        org.robolectric.android.controller.ActivityController<WelcomeActivity> splash =
                org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The 4 seconds cover the delay that would otherwise open home; no next activity may have
        // been started.
        Screens.pass(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void drawerEntriesReachTheirScreens() {
        HomeActivity home = startApp();
        home.findViewById(R.id.iv_navigation_icon).performClick();
        Screens.pass(500);
        // Drawing frames lets the drawer's open animation settle before `isDrawerOpen` is checked.
        Screens.drawFrames(home, 3);
        assertTrue(((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        home.findViewById(R.id.ll_favorite).performClick();
        Screens.pass(100);
        // The favorites entry swaps in a fragment under the tag "favorites" rather than starting
        // an activity.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("favorites") instanceof FavoritesFragment);

        home.findViewById(R.id.ll_off_line).performClick();
        assertEquals(OfflineSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_copy_translate_guide).performClick();
        Intent copyGuide = shadowOf(home).getNextStartedActivity();
        assertEquals(CopyGuideActivity.class.getName(), copyGuide.getComponent().getClassName());
        android.widget.ImageView gif = Screens.launch(copyGuide).findViewById(R.id.iv_gif);
        // The guide's animation loads asynchronously, so the image view is polled for a drawable
        // for up to 5 seconds.
        assertTrue(Screens.waitFor(() -> gif.getDrawable() != null, 5000));
        String storeUrl = "https://play.google.com/store/apps/details?id=com.solvonex.translator";
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity that resolves the view intent for the store link, so the package
        // manager finds a handler when "like us" is clicked.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(storeUrl)), browser);
        home.findViewById(R.id.ll_like_us).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storeUrl, store.getDataString());
    }

    @Test
    public void backAsksForASecondBackThenLeavesButOnInstallDayAsksInADialog() {
        HomeActivity home = startApp();
        // On the first start, back opens a dialog and leaves the activity running.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // With the install time set 3 days back, the first back shows a "press again" toast and
        // only the second back finishes the activity.
        AppSettings.setInstallTime(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        HomeActivity later = startApp();
        later.onBackPressed();
        assertEquals(home.getString(R.string.exit_click_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(later.isFinishing());
        later.onBackPressed();
        assertTrue(later.isFinishing());

        java.util.Calendar yearAgo = java.util.Calendar.getInstance();
        yearAgo.add(java.util.Calendar.YEAR, -1);
        // With install a year back, a single back must show exactly one more toast, counted
        // against the total before.
        AppSettings.setInstallTime(yearAgo.getTimeInMillis());
        int toasts = ShadowToast.shownToastCount();
        startApp().onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
