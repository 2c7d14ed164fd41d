/*
 * Shows the accessibility guide layout as a full-screen window and logs one page view on creation.
 * It closes when the root layout is tapped, or when a touch lands outside the window.
 */
package com.solvonex.translator.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.solvonex.translator.R;
import com.solvonex.translator.FirebaseEventTracker;

public class AccessibilityDuideDialogActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_dialog_view);
        // Stretches the window over the whole screen, so the root view that closes it covers all
        // of it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);
        findViewById(R.id.ll_root).setOnClickListener(this);
        FirebaseEventTracker.getInstance(this).logEvent("accessibility引导页面","页面浏览");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_root:
                finish();
                break;
        }
    }
}
