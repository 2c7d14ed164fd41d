/*
 * Shows one saved favorite: the "favorite_content" and "favorite_translate" intent extras fill two
 * text views, and the back image closes the screen.
 */
package com.solvonex.translator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.translator.R;

public class FavoriteDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_detail);
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView contentView = findViewById(R.id.tv_content);
        TextView translateView = findViewById(R.id.tv_translate);
        Intent intent = getIntent();
        // Without an intent, both views keep their layout text. A missing extra gives null, which
        // setText shows as empty text.
        if(intent!=null){
            contentView.setText(intent.getStringExtra("favorite_content"));
            translateView.setText(intent.getStringExtra("favorite_translate"));
        }
    }
}
