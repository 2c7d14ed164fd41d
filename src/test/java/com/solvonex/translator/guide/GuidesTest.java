/*
 * Walks the guide, permission and settings screens by clicking their views and checks which
 * activity or settings action each click starts. Started intents are read in order from the
 * activity's queue, and each read removes the intent it returns. Accessibility and overlay state
 * are set through secure settings and the settings shadow before a screen is launched, so the
 * screen reads them as it starts.
 */
package com.solvonex.translator.guide;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.Screens;
import com.solvonex.translator.customtabs.WebviewActivity;
import com.solvonex.translator.extracttranslate.floatball.MyAccessibilityService;
import com.solvonex.translator.ui.activity.AboutExtractTranslateActivity;
import com.solvonex.translator.ui.activity.AccessibilityDuideDialogActivity;
import com.solvonex.translator.ui.activity.AccessibilityRequestDialogActivity;
import com.solvonex.translator.ui.activity.ExitAppActivity;
import com.solvonex.translator.ui.activity.ExtractTranslateSettingActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.PermissionGuideActivity;
import com.solvonex.translator.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /**
     * Returns the class of the next started activity or, for an implicit intent such as a settings
     * screen, its action. It throws when nothing more was started.
     */
    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void theFeatureGuideEndsAtThePermissionScreen() {
        AboutExtractTranslateActivity guide = (AboutExtractTranslateActivity) Screens.launch(
                new Intent(RuntimeEnvironment.getApplication(), AboutExtractTranslateActivity.class));
        TextView nextButton = guide.findViewById(R.id.tv_next);
        // Three clicks reach the last page, whose button then reads the "over" label; the fourth
        // click closes the guide.
        for (int page = 0; page < 3; page++) nextButton.performClick();
        assertEquals(guide.getString(R.string.over), nextButton.getText().toString());
        nextButton.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(AccessibilityRequestDialogActivity.class.getName(), next(guide));
    }

    @Test
    public void thePermissionScreenOpensTheSettingsOrTurnsMiniTranslationOff() {
        AccessibilityRequestDialogActivity screen = (AccessibilityRequestDialogActivity) Screens.launch(
                new Intent(RuntimeEnvironment.getApplication(), AccessibilityRequestDialogActivity.class));
        screen.findViewById(R.id.rl_accessibility).performClick();
        Screens.pass(200);
        // One click starts two activities, the guide dialog and then the accessibility settings,
        // and they are read back in that order.
        assertEquals(AccessibilityDuideDialogActivity.class.getName(), next(screen));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next(screen));
        screen.findViewById(R.id.rl_float).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next(screen));
        screen.findViewById(R.id.tv_close_mini_translate).performClick();
        assertFalse(AppSettings.isMiniTranslateStatus());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePermissionGuideGoesStepByStepToTheHomeScreen() {
        PermissionGuideActivity guide = (PermissionGuideActivity) Screens.launch(
                new Intent(RuntimeEnvironment.getApplication(), PermissionGuideActivity.class));
        // With no service enabled and no overlay permission, the guide starts at the accessibility
        // step.
        assertTrue(guide.findViewById(R.id.ll_accessibility).isShown());
        guide.findViewById(R.id.btn_function_introduction).performClick();
        assertEquals(AboutExtractTranslateActivity.class.getName(), next(guide));
        Settings.Secure.putString(guide.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(guide, MyAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        // Relaunched after both permissions are given, the guide skips to the finishing step.
        guide = (PermissionGuideActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), PermissionGuideActivity.class));
        assertTrue(guide.findViewById(R.id.ll_user).isShown());
        guide.findViewById(R.id.btn_new_user_done).performClick();
        assertEquals(HomeActivity.class.getName(), next(guide));
    }

    @Test
    public void wordPickSettingsKeepOnePageThroughARotationAndBackClosesThem() {
        org.robolectric.android.controller.ActivityController<ExtractTranslateSettingActivity> controller =
                org.robolectric.Robolectric.buildActivity(ExtractTranslateSettingActivity.class).setup().recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void wordPickSettingsStoreTheFriendsLanguage() {
        ExtractTranslateSettingActivity settings = (ExtractTranslateSettingActivity) Screens.launch(
                new Intent(RuntimeEnvironment.getApplication(), ExtractTranslateSettingActivity.class));
        // Found by visible text, so it breaks if the label's wording or the default English
        // changes.
        TextView friend = Screens.find(settings.getWindow().getDecorView(), "Your friend's language: English");
        assertNotNull(friend);
        friend.performClick();
        Screens.pass(100);
        Screens.findRow(settings.findViewById(R.id.rv_choose_language), "Spanish").performClick();
        Screens.pass(100);
        // Choosing "Spanish" stores its code, es, and the label is updated to show it.
        assertEquals("es", AppSettings.getExtractWordYourFriendLanguage());
        assertNotNull(Screens.find(settings.getWindow().getDecorView(), "Your friend's language: Spanish"));
    }

    @Test
    public void aLinkOpensTheInAppBrowserWithoutACustomTabsBrowser() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("action", "notification_image").putExtra("web_url", "https://example.com/news");
        HomeActivity home = (HomeActivity) Screens.launch(link);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The in-app browser gets the URL under the "extra.url" key.
        assertEquals("https://example.com/news", web.getStringExtra("extra.url"));
    }

    @Test
    public void theExitPageClosesItselfAfterTwoSeconds() {
        ExitAppActivity exit = (ExitAppActivity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ExitAppActivity.class));
        // After 1000 ms the page is still open; another 1500 ms brings the total to 2500 ms, past
        // the two seconds after which it closes itself.
        Screens.pass(1000);
        assertFalse(exit.isFinishing());
        Screens.pass(1500);
        assertTrue(exit.isFinishing());
    }
}
