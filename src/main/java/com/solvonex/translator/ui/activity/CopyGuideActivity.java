package com.solvonex.translator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvonex.translator.R;
import com.solvonex.translator.FirebaseEventTracker;

/**
 * A static guide screen: the copy-translate GIF and one line of text. Each creation logs one view
 * event, and the back image only closes it.
 */
public class CopyGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_guidy);
        FirebaseEventTracker.getInstance(this).logEvent("复制翻译引导页面","出现");
        Glide.with(this).load("file:///android_asset/copy_translate.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into((ImageView) findViewById(R.id.iv_gif));
        ImageView backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
