/*
 * Shows a dialog-style screen telling the user how many translations they have made, with a close
 * button and a banner ad. The window is resized to full width and the height of its content. A
 * "translate_times_type" of 0, which is also the default, is the only value that fills in and
 * reveals the tip panel and hooks up the close button.
 */
package com.solvonex.translator.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.a_2;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.util.AdsHelper;

/**
 * 翻译次数提示弹窗
 */

public class TranslateTimesDialogActivity extends Activity implements View.OnClickListener
{
    private HistoryDao languageDao;
    private Context activityContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_times_dialog);
        // Called after setContentView so the window spans the full width but only the height of
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FirebaseEventTracker.getInstance(this).logEvent("翻译次数次数弹窗", "出现");
        languageDao = HistoryDao.getInstance(this);
        activityContext = this;
        int type = getIntent().getIntExtra("translate_times_type",0);
        if(type == 0)
        {
            showTimesTip();
        }
    }

    /**
     * 显示翻译次数提示
     */
    private void showTimesTip()
    {
        // The count is looked up under the key translate_show_dialog_count, with "3" as the
        // fallback, and formatted into the string resource as text.
        String configString = a_2.a(this).a("translate_show_dialog_count", "3");
        TextView tv_for_3_times = (TextView)findViewById(R.id.tv_for_3_times);
        tv_for_3_times.setText(String.format(getString(R.string.you_have_translate_for_3_times),configString));
        RelativeLayout rl_translate_times = (RelativeLayout)findViewById(R.id.rl_translate_times);
        rl_translate_times.setVisibility(View.VISIBLE);
        ImageView iv_times_close = (ImageView) findViewById(R.id.iv_times_close);
        iv_times_close.setOnClickListener(this);
        // The banner ad is placed in fl_translate_times_ads through AdsHelper once the tip panel
        // is visible.
        AdsHelper.showBannerAd(this, 0, 300, (FrameLayout)findViewById(R.id.fl_translate_times_ads), null, "",false);
    }

    /**
     * 点击后关闭弹窗
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_times_close:
                // The close tap is logged before the activity finishes.
                FirebaseEventTracker.getInstance(this).logEvent("翻译次数次数弹窗", "×点击");
                finish();
                break;
            default:break;
        }
    }
}
