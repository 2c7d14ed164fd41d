/*
 * Guides the user to grant the draw-over-other-apps permission and reports the choice through
 * PermissionCallback. requestFloatingWindow checks hasOverlayPermission, shows a toast, then
 * ensureFloatingWindow picks a dialog by device: MIUI, then Meizu, then the API 23 (M) overlay
 * setting. The dialogs share one static AlertDialog field, so opening one dismisses the previous.
 * App-op state is read through reflection, with an application-flags bit as the pre-KitKat
 * fallback.
 */
package com.solvonex.translator.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.solvonex.translator.R;
import com.solvonex.translator.compat.MiuiDetector;

import java.lang.reflect.Method;

public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * Holds the dialog currently shown, if any; each show method dismisses it before replacing it,
     * so at most one of these dialogs is open at a time.
     */
    private static AlertDialog dialog;

    public static void requestFloatingWindow(final Activity activity, final PermissionCallback callback) {
        // When the permission is already held nothing happens and the callback is not called.
        if (!hasOverlayPermission(activity)) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.noPermission));
            ensureFloatingWindow(activity, callback);
        }
    }

    /**
     * make sure floating-permission is granted, or prompt user to open manually.
     *
     * @return true if permission granted, or false.
     */
    private static boolean ensureFloatingWindow(final Activity activity, final PermissionCallback callback) {
        // MIUI and Meizu devices are judged only by the app-op check, so on them
        // Settings.canDrawOverlays is never consulted here; other devices below API 23 return true
        // with no dialog.
        if (MiuiDetector.isMiui()) {
            if (!isFloatingWindowAllowed(activity)) {
                showMiuiDialog(activity, callback);
                // false tells the caller a dialog was shown instead of the permission being
                // confirmed.
                return false;
            }
        } else if ("Meizu".equals(Build.MANUFACTURER)) {
            if (!isFloatingWindowAllowed(activity)) {
                showMeizuDialog(activity, callback);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            showOverlayDialog(activity, callback);
            return false;
        }

        return true;
    }

    private static void showOverlayDialog(final Activity activity, final PermissionCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.openFloatingWindow))
                .setMessage(activity.getResources().getString(R.string.openFloatingWindowTip))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package: data URI makes the settings screen open on this app's own
                        // entry.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);

                        dialog.dismiss();

                        // onGranted is called as soon as the settings screen is launched, before
                        // the user acts there; hasOverlayPermission can be rechecked to learn the
                        // outcome.
                        if (callback != null) callback.onGranted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses and reports onDenied.
                        dialog.dismiss();

                        if (callback != null) callback.onDenied();
                    }
                })
                .show();


    }

    /**
     * show dialog guide user to open floating-permission.
     */
    private static void showMiuiDialog(final Activity activity, final PermissionCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.openFloatingWindow))
                .setMessage(activity.getResources().getString(R.string.openFloatingWindowTip))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button goes to the MIUI permission editor, or the app
                        // details screen if that editor is missing, and then calls onGranted
                        // without waiting for the user's choice.
                        openPermissionEditor(activity);

                        if (callback != null) callback.onGranted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (callback != null) callback.onDenied();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * show dialog guide user to open floating-permission.
     */
    private static void showMeizuDialog(final Activity activity, final PermissionCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.openFloatingWindow))
                .setMessage(activity.getResources().getString(R.string.openFloatingWindowTip))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Meizu takes the same openPermissionEditor route as MIUI, including the
                        // fallback to the app details screen.
                        openPermissionEditor(activity);

                        if (callback != null) callback.onGranted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (callback != null) callback.onDenied();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    public static boolean hasOverlayPermission(Context context) {
        // && binds tighter than ||, so this reads as (neither MIUI nor Meizu, or the app op is
        // allowed) and (below API 23, or canDrawOverlays). Example: a MIUI device on API 23 with
        // the app op allowed but canDrawOverlays false yields false.
        return (!MiuiDetector.isMiui() && !"Meizu".equals(Build.MANUFACTURER) || isFloatingWindowAllowed(context)) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }


    public static boolean isFloatingWindowAllowed(Context context) {
        // CheckOp added in API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkAppOp(context, 24 /* AppOpsManager.OP_SYSTEM_ALERT_WINDOW */);
        } else {
            // Bit 27 of the application flags
            return (context.getApplicationInfo().flags & 0x8000000) == 0x8000000;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            try {
                // checkOp is not part of the public API, so it is looked up by name and called
                // through reflection with the op code, the calling uid and this package.
                Class<?> managercls = Class.forName(manager.getClass().getName());
                Method method = managercls.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns this process's own uid when not serving an incoming
                // binder call.
                Integer result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts; any other mode, or any failure caught below, gives
                // false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static void openPermissionEditor(final Context context) {
        Intent intent;

        try {
            // First tries the MIUI security-center permission editor, naming this app through the
            // extra_pkgname extra.
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());

            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // If that activity does not exist, the standard application details screen for this
            // package opens instead.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            context.startActivity(intent);
        }
    }
}
