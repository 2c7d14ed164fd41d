package com.solvonex.translator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.solvonex.translator.R;
import com.solvonex.translator.FirebaseEventTracker;

/**
 * A static guide screen. Each creation logs one view event, and the back image only closes it.
 */
public class CopyGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_guidy);
        FirebaseEventTracker.getInstance(this).logEvent("复制翻译引导页面","出现");
        ImageView backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
