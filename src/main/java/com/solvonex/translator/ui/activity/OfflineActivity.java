/*
 * Shows a one-button screen; tapping the button turns the offline setting on, hands a result back
 * to the launching screen and closes.
 */
package com.solvonex.translator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solvonex.translator.R;
import com.solvonex.translator.util.AppSettings;

/***
 * 弹框提示开启离线翻译开关
 */
public class OfflineActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        // The activity is its own listener, so onClick below handles this button.
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //点击弹框提示开启离线翻译开关
        AppSettings.setOffLineEnable(true);
        Intent retIntent = new Intent();
        retIntent.putExtra("stone", 12);
        // The caller's onActivityResult gets result code 119 with the "stone" extra set to 12.
        setResult(119, retIntent);
        finish();
    }
}
