/*
 * Launches WelcomeActivity and lets 4 s of main-looper time pass. It then keeps launching whatever
 * activity was last started, giving each 1 s, until nothing new was started. Finally it prints the
 * last screen's class name and visible texts and draws it to target/home.png.
 */
package com.solvonex.translator;

import android.app.Activity;
import android.content.Intent;

import com.solvonex.translator.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as a device does, with Robolectric as its host:
 * the Application from the manifest, the launcher activity, then each activity it starts in turn
 * until the home screen shows. Prints the screen's visible texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {
    @Test
    public void start() throws Exception {
        Activity screen = Screens.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // This is simulated looper time, so main-thread work delayed by up to 4 s runs here
        // without any real waiting.
        Screens.pass(4000);
        // The loop ends only when a screen starts no further activity.
        for (Activity next; (next = Screens.followNext()) != null; ) {
            screen = next;
            Screens.pass(1000);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        Screens.screenshot(screen, "target/home.png");
        System.out.println("Screenshot: app/target/home.png");
    }
}
