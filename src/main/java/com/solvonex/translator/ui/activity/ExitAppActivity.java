/*
 * Shows the exit layout full-screen and finishes itself when a two-second CountDownTimer ends. The
 * timer's tick callback and prepareExit both have empty bodies.
 */
package com.solvonex.translator.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.solvonex.translator.R;

public class ExitAppActivity extends AppCompatActivity {

    private CountDownTimer exitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_exit);
        prepareExit();
        // Length and interval are both 2000 ms, and only onFinish does anything.
        exitTimer = new CountDownTimer(2000,2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ExitAppActivity.this.finish();
            }
        };
        exitTimer.start();
    }

    private void prepareExit(){

    }
}
