/*
 * Walks a new user through granting accessibility service access and overlay (floating window)
 * permission, then offers a feature introduction or the home screen. onResume re-checks both
 * permissions each time the user comes back from a settings screen and shows the panel for the
 * first missing step, in the order accessibility, overlay, done. On MIUI and Meizu devices overlay
 * permission is read as an app-op through reflection and requested through a vendor permission
 * editor. Other devices use Settings.canDrawOverlays from Android M on. The close button, both
 * final buttons and Back each open HomeActivity or the introduction before finishing.
 */
package com.solvonex.translator.ui.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.translator.R;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.extracttranslate.floatball.util.AccessibilityChecker;
import com.solvonex.translator.compat.MiuiDetector;

import java.lang.reflect.Method;

public class PermissionGuideActivity extends AppCompatActivity implements View.OnClickListener
{
    private LinearLayout accessibilityLayout;
    private LinearLayout floatLayout;
    private LinearLayout userLayout;
    /**
     * Holds this activity. It is used for the permission checks and to start the settings screens.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the status bar while the guide is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission_guide);
        context = this;
        FirebaseEventTracker.getInstance(this).logEvent("新用户权限引导页面","出现");
        initViews();

    }

    private void initViews()
    {
        ImageView iv_close = (ImageView)findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        accessibilityLayout = (LinearLayout)findViewById(R.id.ll_accessibility);
        floatLayout = (LinearLayout)findViewById(R.id.ll_float);
        userLayout = (LinearLayout)findViewById(R.id.ll_user);
        TextView btn_accessibility = (TextView)findViewById(R.id.btn_accessibility);
        TextView btn_float = (TextView)findViewById(R.id.btn_float);
        TextView btn_function_introduction = (TextView)findViewById(R.id.btn_function_introduction);
        TextView btn_new_user_done = (TextView)findViewById(R.id.btn_new_user_done);
        btn_accessibility.setOnClickListener(this);
        btn_float.setOnClickListener(this);
        btn_function_introduction.setOnClickListener(this);
        btn_new_user_done.setOnClickListener(this);
    }

    protected void onResume()
    {
        super.onResume();
        // The branches are ordered so the overlay panel appears only once accessibility is on, and
        // the final panel only when both checks pass. Each branch hides the earlier panels as it
        // shows a later one.
        if(!AccessibilityChecker.isAccessibilityEnabled(context))
        {
            accessibilityLayout.setVisibility(View.VISIBLE);
        }else if(!hasFloatPermission())
        {
            FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","悬浮窗权限页面","出现");
            accessibilityLayout.setVisibility(View.GONE);
            floatLayout.setVisibility(View.VISIBLE);
        }else
        {
            FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","辅助权限和悬浮窗权限","给了权限");
            accessibilityLayout.setVisibility(View.GONE);
            floatLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
        }
        // Checked again on its own so that the accessibility grant is logged on every resume where
        // it holds, including while the overlay step is still pending.
        if(AccessibilityChecker.isAccessibilityEnabled(context))
        {
            FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","辅助权限","给了权限");
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_close:
                startActivity(new Intent(this,HomeActivity.class));
                FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","x号","点击");
                finish();
                break;
            case R.id.btn_accessibility:
                FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","辅助权限","去给权限");
                AccessibilityChecker.openAccessibilitySettings(this);
                // The guide dialog starts 100 ms after the accessibility settings screen so that
                // it opens on top of it. It is launched from the application context.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        Intent intent = new Intent(getApplicationContext(), AccessibilityDuideDialogActivity.class);
                        startActivity(intent);

                    }
                },100);
                break;
            case R.id.btn_float:
                FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","悬浮窗权限","去给权限");
                // MIUI and Meizu both go to openPermissionSettings. On other devices the system
                // overlay screen for this package opens only from Android M on and only when
                // permission is missing. Below M the button does nothing, which matches
                // hasFloatPermission treating pre-M devices as granted.
                if(MiuiDetector.isMiui())
                {
                    openPermissionSettings();
                }else if("Meizu".equals(Build.MANUFACTURER))
                {
                    openPermissionSettings();
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean canDrawOverlays = Settings.canDrawOverlays(this);
                    if(!canDrawOverlays)
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_function_introduction:
                FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","功能介绍","点击");
                startActivity(new Intent(this,AboutExtractTranslateActivity.class));
                finish();
                break;
            case R.id.btn_new_user_done:
                FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","功能介绍","跳过");
                startActivity(new Intent(this,HomeActivity.class));
                finish();
                break;
        }
    }

    public boolean hasFloatPermission()
    {
        // Example: a Meizu phone on Android 8 returns the app-op result, not
        // Settings.canDrawOverlays. A non-MIUI, non-Meizu device on Android 5 returns true without
        // any check.
        if(MiuiDetector.isMiui())
        {
            return isOverlayAllowed(this);
        }else if("Meizu".equals(Build.MANUFACTURER))
        {
            return isOverlayAllowed(this);
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    public void openPermissionSettings()
    {
        try
        {
            // The explicit component and the extra_pkgname extra address the MIUI security
            // center's per-app permission editor. Where that activity does not exist,
            // startActivity throws ActivityNotFoundException and the generic app details screen
            // opens instead.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", this.context.getPackageName());
            this.context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.context.getPackageName(), null));
            this.context.startActivity(intent);
        }
    }

    public static boolean isOverlayAllowed(Context context)
    {
        // From KitKat on, the app-op with code 24 is checked. Before KitKat a single-bit mask is
        // tested against ApplicationInfo.flags, and the result is true only when that bit is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return checkAppOp(context, 24);
        }
        else
        {
            int flags = context.getApplicationInfo().flags;
            return (flags & 134217728) == 134217728;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOp(Context context, int op)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);

            try
            {
                // checkOp is looked up and invoked by reflection with the op code, the calling uid
                // and this package. Outside a binder transaction, Binder.getCallingUid returns
                // this process's own uid.
                Class<?> managerClass = Class.forName(manager.getClass().getName());
                Method method = managerClass.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());

                // Only MODE_ALLOWED counts as granted. Any other mode, a reflection failure or an
                // API level below KitKat yields false.
                return mode == AppOpsManager.MODE_ALLOWED;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        FirebaseEventTracker.getInstance(this).logEventWithParam("新用户权限引导页面","返回退出引导","进入主页面");
        // Back goes to HomeActivity instead of the previous screen, so leaving the guide this way
        // still ends on the home page.
        startActivity(new Intent(this,HomeActivity.class));
        finish();
    }
}
