/*
 * Steps the user through four guide animations, held as asset GIF paths. Glide loads the current
 * one into a single image view, and the two text buttons move an index forward or back. Opening
 * the screen clears the new-user-guide setting. The guide ends by passing the last page or by
 * pressing Back. It then just closes if the launching intent set fromMain, and otherwise opens
 * AccessibilityRequestDialogActivity first.
 */
package com.solvonex.translator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.util.AppSettings;

public class AboutExtractTranslateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView gifImage;
    /**
     * Index into gifUrls while a page is shown, from 0 to 3, with 3 as the last page.
     */
    private int pageIndex = 0;
    private String[] gifUrls = new String[]{"file:///android_asset/extract.gif",
    "file:///android_asset/edittext_extract.gif","file:///android_asset/copy_translate.gif",
            "file:///android_asset/global_translate.gif"};
    private TextView prevButton;
    private TextView nextButton;
    /**
     * Taken from the launching intent's "fromMain" extra. When true, ending the guide returns to
     * the caller instead of opening the permission request screen.
     */
    private boolean fromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_extract_translate);
        initViews();
        AppSettings.setNewUserGuide(false);
        Intent intent = getIntent();
        if(intent!=null){
            fromMain = intent.getBooleanExtra("fromMain",false);
        }

    }

    private void initViews() {
        gifImage = findViewById(R.id.iv_gif);
        prevButton = findViewById(R.id.tv_pro);
        nextButton = findViewById(R.id.tv_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Shows the first animation. The SOURCE disk cache strategy caches the undecoded GIF data.
        Glide.with(this).load(gifUrls[pageIndex]).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next:
                FirebaseEventTracker.getInstance(this).logEventWithParam("功能引导页面","下一个","点击");
                // A press on the last page ends the guide. When fromMain is false, execution
                // continues after finish() and raises pageIndex to 4, which the bound check below
                // keeps out of gifUrls.
                if(pageIndex==3){
                    if(fromMain){
                        finish();
                        return;
                    }
                    startActivity(new Intent(this, AccessibilityRequestDialogActivity.class));
                    finish();
                }
                pageIndex ++;
                if(pageIndex<4){
                    Glide.with(this).load(gifUrls[pageIndex]).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
                }
                // Reaching the last page, for example going from index 2 to 3, relabels the next
                // button with the finishing text.
                if(pageIndex==3){
                    nextButton.setText(R.string.over);
                }
                break;
            case R.id.tv_pro:
                FirebaseEventTracker.getInstance(this).logEventWithParam("功能引导页面","上一个","点击");
                if(pageIndex>0){
                    pageIndex -- ;
                    Glide.with(this).load(gifUrls[pageIndex]).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
                }
                // Going back from page 3 to 2 restores the "next" label. At index 0 nothing is
                // decremented, so this only reloads the current animation.
                if(pageIndex!=3){
                    nextButton.setText(R.string.next);
                    Glide.with(this).load(gifUrls[pageIndex]).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifImage);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and the logging and the optional launch
        // below still run after it.
        super.onBackPressed();
        FirebaseEventTracker.getInstance(this).logEventWithParam("功能引导页面","返回按钮","点击");
        if(!fromMain){
            startActivity(new Intent(this, AccessibilityRequestDialogActivity.class));
        }

        finish();
    }
}
