/*
 * Asks for two permissions, accessibility and drawing over other apps, and shows an on or off icon
 * for each. Tapping a row opens the matching system settings screen. onResume refreshes the icons
 * each time the user comes back. It also queues a message to permissionHandler that repeats the
 * overlay check 1.8 s later and may relabel the setting button. Opening accessibility settings
 * queues a second message type that launches AccessibilityDuideDialogActivity. The close action
 * turns mini-translate off and announces it on EventBus.
 */
package com.solvonex.translator.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonex.translator.App;
import com.solvonex.translator.R;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.util.PermissionHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.extracttranslate.floatball.util.AccessibilityChecker;
import com.solvonex.translator.compat.MiuiDetector;
import com.solvonex.translator.model.SwitchEvent;

import org.greenrobot.eventbus.EventBus;

public class AccessibilityRequestDialogActivity extends Activity implements View.OnClickListener {

    private RelativeLayout accessibilityLayout;
    private RelativeLayout floatLayout;
    private ImageView accessibilityIcon;
    private ImageView floatIcon;
    private TextView settingButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.need_permission_view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        FirebaseEventTracker.getInstance(this).logEvent("辅助权限页面","出现");
        findViewById(R.id.rl_accessibility).setOnClickListener(this);
        findViewById(R.id.rl_float).setOnClickListener(this);
        accessibilityIcon = findViewById(R.id.iv_accessibility);
        floatIcon = findViewById(R.id.iv_float);
        accessibilityLayout = findViewById(R.id.rl_accessibility);
        floatLayout = findViewById(R.id.rl_float);
        accessibilityLayout.setOnClickListener(this);
        floatLayout.setOnClickListener(this);
        settingButton = findViewById(R.id.tv_setting);
        settingButton.setOnClickListener(this);
        findViewById(R.id.tv_close_mini_translate).setOnClickListener(this);
        // If overlay is already granted, its row is hidden for the life of this instance. Later
        // checks only change the icon.
        if(PermissionHelper.hasOverlayPermission(this)){
            floatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AccessibilityChecker.isAccessibilityEnabled(this)){
            FirebaseEventTracker.getInstance(this).logEventWithParam("辅助权限页面","辅助权限","给了权限");
            accessibilityIcon.setImageResource(R.drawable.icon_permission_on);
        }else{
            accessibilityIcon.setImageResource(R.drawable.icon_permission_off);
        }

        if(PermissionHelper.hasOverlayPermission(this)){
            floatIcon.setImageResource(R.drawable.icon_permission_on);
        }else{
            floatIcon.setImageResource(R.drawable.icon_permission_off);
        }
        // Queues the delayed recheck with what = 2 after 1800 ms. Every resume queues another, and
        // onDestroy drops any still pending.
        permissionHandler.sendEmptyMessageDelayed(2,1800);

        // Once both permissions are granted, the setting button reads as a back action, and its
        // click only finishes the activity.
        if(AccessibilityChecker.isAccessibilityEnabled(this)&&PermissionHelper.hasOverlayPermission(this)){
            settingButton.setText(getString(R.string.back));
        }
    }

    /**
     * Message 1 launches the accessibility guide overlay. Any other value, here 2, rechecks
     * overlay permission and sets the back label only when accessibility is also enabled.
     */
    private Handler permissionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                Intent intent = new Intent(getApplicationContext(), AccessibilityDuideDialogActivity.class);
                startActivity(intent);
            }else{
                if(PermissionHelper.hasOverlayPermission(App.getInstance())){
                    floatIcon.setImageResource(R.drawable.icon_permission_on);
                    if(AccessibilityChecker.isAccessibilityEnabled(App.getInstance())){
                        settingButton.setText(getString(R.string.back));
                    }
                }else{
                    floatIcon.setImageResource(R.drawable.icon_permission_off);
                }
            }
        }
    };

    /**
     * Tries the MIUI security-center permission editor for this package. If no activity handles
     * it, the ActivityNotFoundException branch opens the standard app details settings page
     * instead.
     */
    public void openAppPermissionSettings(){
        try{
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_accessibility:
                FirebaseEventTracker.getInstance(this).logEventWithParam("辅助权限页面","辅助权限点击","点击");
                AccessibilityChecker.openAccessibilitySettings(this);
                // The 100 ms delay means the guide overlay from message 1 is started after the
                // accessibility settings screen.
                permissionHandler.sendEmptyMessageDelayed(1,100);
                break;
            case R.id.rl_float:
                FirebaseEventTracker.getInstance(this).logEventWithParam("辅助权限页面","悬浮窗权限点击","点击");
                // MIUI and Meizu devices go to the per-app permission editor. Others use the
                // overlay settings screen from Android M on, and on older releases nothing is
                // opened.
                if(MiuiDetector.isMiui()){
                    openAppPermissionSettings();
                }else if("Meizu".equals(Build.MANUFACTURER)){
                    openAppPermissionSettings();
                }else{
                    // 悬浮窗
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if(!Settings.canDrawOverlays(this)){
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("package:"+getPackageName()));
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.tv_setting:
                // The setting button handles the first missing permission, overlay before
                // accessibility. When both are granted, neither branch runs, and the activity
                // finishes in every case.
                if(!PermissionHelper.hasOverlayPermission(this)){

                    FirebaseEventTracker.getInstance(this).logEventWithParam("辅助权限页面","悬浮窗权限点击","点击");
                    if(MiuiDetector.isMiui()){
                        // nothing is opened on MIUI here
                    }else if("Meizu".equals(Build.MANUFACTURER)){
                        openAppPermissionSettings();
                    }else{
                        // 悬浮窗
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            if(!Settings.canDrawOverlays(this)){
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:"+getPackageName()));
                                startActivity(intent);
                            }
                        }
                    }
                }else if(!AccessibilityChecker.isAccessibilityEnabled(this)){
                    FirebaseEventTracker.getInstance(this).logEventWithParam("辅助权限页面","辅助权限点击","点击");
                    AccessibilityChecker.openAccessibilitySettings(this);
                    permissionHandler.sendEmptyMessageDelayed(1,100);
                }
                finish();
                break;
            case R.id.tv_close_mini_translate:
                // Stores the feature as off, then posts a SwitchEvent with switched false on the
                // default EventBus so subscribers can react.
                AppSettings.setMiniTranslateStatus(false);
                SwitchEvent switchEvent = new SwitchEvent();
                switchEvent.setSwitched(false);
                EventBus.getDefault().post(switchEvent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so neither the delayed recheck nor the guide launch runs after
        // the activity is gone.
        permissionHandler.removeCallbacksAndMessages(null);
    }
}
