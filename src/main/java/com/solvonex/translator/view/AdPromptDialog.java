package com.solvonex.translator.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.solvonex.translator.R;

/**
 * The short notice shown just before a full-screen ad.
 */
public class AdPromptDialog extends Dialog {

    public AdPromptDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setText("Loading ad...");
        text.setTextColor(getContext().getResources().getColor(R.color.textColor_drak));
        text.setBackgroundColor(getContext().getResources().getColor(R.color.app_bg));
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
        setCancelable(false);
    }
}
