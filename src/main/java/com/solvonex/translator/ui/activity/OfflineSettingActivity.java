/*
 * Shows the offline translation switch and keeps the AppSettings offline flag, the status icon and
 * a donut progress view in step with it. onCreate reads the stored flag to set the toggle and
 * icon, then registers the change listener and builds the progress animator. Turning the switch on
 * saves the flag and starts the animator. The animator's start callback swaps the icon for the
 * progress view and registers the dictionary file through DictionaryManager, and its end callback
 * brings the icon back as the "on" image. A text link stores English and Spanish as the chosen
 * languages and opens text translation.
 */
package com.solvonex.translator.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.dictionary.DictionaryManager;
import com.solvonex.translator.model.LanguageBean;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.view.DonutProgress;

public class OfflineSettingActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Obtained from HistoryDao.getInstance. It is used only to record the English and Spanish
     * choices before text translation opens.
     */
    private HistoryDao languageDao;
    private LanguageRepository languageRepository;
    /**
     * Built once by setupProgressAnimator in onCreate and started from the toggle listener. The
     * end callback sets it back to null.
     */
    private ValueAnimator progressAnimator;
    private DonutProgress progressView;
    private ImageView statusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_setting);

        languageDao = HistoryDao.getInstance(this);
        languageRepository = new LanguageRepository(this);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        statusIcon = (ImageView) findViewById(R.id.iv_right_finish);
        ToggleButton iv_off_line_download = (ToggleButton) findViewById(R.id.iv_off_line_download);
        progressView = (DonutProgress) findViewById(R.id.time_loading);
        TextView tv_offline_translate = (TextView) findViewById(R.id.tv_offline_translate);

        iv_back.setOnClickListener(this);
        tv_offline_translate.setOnClickListener(this);
        // The checked state is set before the listener is attached, so restoring the saved state
        // neither rewrites AppSettings nor starts the progress animation.
        if (AppSettings.isOffLineEnable())
        {
            statusIcon.setImageResource(R.drawable.icon_offline_select);
            iv_off_line_download.setChecked(true);
        }
        else
        {
            statusIcon.setImageResource(R.drawable.icon_offline_not_select);
            iv_off_line_download.setChecked(false);
        }

        iv_off_line_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    AppSettings.setOffLineEnable(true);
                    statusIcon.setImageResource(R.drawable.icon_offline_select);
                    // The flag is saved before the animation starts, so the setting is stored even
                    // if dictionary registration in the start callback throws.
                    progressAnimator.start();
                }
                else
                {
                    AppSettings.setOffLineEnable(false);
                    statusIcon.setImageResource(R.drawable.icon_offline_not_select);
                }
            }
        });

        // Runs after the listener is registered. That order is enough because the listener only
        // reads progressAnimator on a user toggle, which cannot happen before onCreate returns.
        setupProgressAnimator();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_offline_translate:
                // Both languages come from LanguageRepository. Their short codes are written with
                // updateChooseLanguage, using first argument 0 and second argument 0 for English
                // and 1 for Spanish, so the pair is stored before TextTranslateActivity starts.
                LanguageBean englishFrom = languageRepository.findEnglish();
                languageDao.updateChooseLanguage(0, 0, englishFrom.getMshort());
                LanguageBean toLanguage = languageRepository.findSpanish();
                languageDao.updateChooseLanguage(0, 1, toLanguage.getMshort());
                FirebaseEventTracker.getInstance(this).logEventWithParam("主页面", "文字翻译", "点击");
                Intent intent = new Intent(OfflineSettingActivity.this, TextTranslateActivity.class);

                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a 1.5 s animation counting up to 100 that drives the donut progress. The switch starts
     * it when offline translation is turned on.
     */
    private void setupProgressAnimator()
    {
        progressAnimator = ValueAnimator.ofInt(100);
        progressAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                try
                {
                    // Max and progress are reset on every start so the ring begins empty with a
                    // top of 100. The icon is hidden while the ring is shown.
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setMax(100);
                    progressView.setProgress(0.0F);
                    statusIcon.setVisibility(View.GONE);

                    // Dictionary registration runs here on the main thread as the animation
                    // starts. Any exception is only printed, and the animation still runs to its
                    // end callback.
                    DictionaryManager.getInstance(getApplication()).registerDictionaryFile();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

                try
                {
                    progressView.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                    // The icon becomes the offline_on image rather than icon_offline_select, which
                    // the toggle set when the animation began.
                    statusIcon.setImageResource(R.drawable.offline_on);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (progressAnimator != null)
                {
                    progressAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                try
                {
                    // getAnimatedValue returns an Object holding an Integer, and the cast unboxes
                    // it before it is passed to the donut view on each frame.
                    int value = (int) animation.getAnimatedValue();
                    progressView.setProgress(value);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        progressAnimator.setDuration(1500);
    }

    /**
     * Empty override; this screen does not react to pointer capture changes.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {
    }
}
