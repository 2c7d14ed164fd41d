/*
 * A themed dialog showing dialog_ad_prompt. Because setCancelable(false) ignores both back and
 * outside taps, whoever shows the dialog must also dismiss it.
 */
package com.solvonex.translator.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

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
        setContentView(R.layout.dialog_ad_prompt);
        setCancelable(false);
    }
}
