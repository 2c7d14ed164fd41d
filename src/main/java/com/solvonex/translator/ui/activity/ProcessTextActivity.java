/*
 * Receives text the user chose from the system text-selection menu, copies it to the clipboard and
 * makes sure the floating ball is showing, then closes itself. The same handling runs for the
 * launch intent and for any later intent delivered to a running instance. The activity finishes as
 * soon as non-empty text is handled or the screen is touched.
 */
package com.solvonex.translator.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.extracttranslate.floatball.FloatWindowManager;
import com.solvonex.translator.view.FloatingButton;

/**
 * 用于处理长按后系统的菜单
 */

public class ProcessTextActivity extends AppCompatActivity
{
    private FloatingButton floatBallManager;
    private ClipboardManager clipboardManager;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        floatBallManager = FloatingButton.getInstance(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        handleProcessText(getIntent());
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleProcessText(intent);
    }

    private void handleProcessText(Intent intent)
    {
        // An empty or missing EXTRA_PROCESS_TEXT does nothing here and leaves the activity open
        // until a touch finishes it.
        CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (!TextUtils.isEmpty(charSequence))
        {
            FirebaseEventTracker.getInstance(this).logEvent("复制文字后系统弹出菜单，点击Language Translator", "点击成功");
            // The ball is checked both before and after the clipboard write. Each time
            // FloatingButton reports it hidden, FloatWindowManager is asked to show it.
            if (!floatBallManager.isShowing())
            {
                FloatWindowManager.getInstance(getApplication()).showBall();
            }
            ClipData clipData = ClipData.newPlainText("", charSequence);
            clipboardManager.setPrimaryClip(clipData);
            if (!floatBallManager.isShowing())
            {
                FloatWindowManager.getInstance(getApplication()).showBall();
            }
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
