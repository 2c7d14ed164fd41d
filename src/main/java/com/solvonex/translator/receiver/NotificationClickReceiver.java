/*
 * Turns taps on the app's notifications into launches of the home screen. For "notification_click"
 * it reads the parcelled push message and checks its action type: it either posts the message as a
 * sticky event and opens the home screen, or opens the home screen with the message URL attached.
 * For "notification_text_click" it opens the home screen directly. Each path that handles a
 * message records an analytics event.
 */
package com.solvonex.translator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.ui.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 信息通知栏的点击广播
 */

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("notification_click".equals(action)) {
            // The message must be parcelled under the "message" key; if it is absent, this action
            // does nothing and logs nothing.
            PushMessageBean pushMessageBean = intent.getExtras().getParcelable("message");
            if (pushMessageBean != null) {
                String actionType = pushMessageBean.getAction();
                if ("openApp".equals(actionType)) {
                    //把推送消息发给订阅者
                    EventBus.getDefault().postSticky(pushMessageBean);
                    //打开主Activity
                    Intent openAppIntent = new Intent(context, HomeActivity.class);
                    // CLEAR_TOP brings back an existing home screen in the task instead of
                    // stacking another; NEW_TASK is needed because a receiver's context is not an
                    // Activity.
                    openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openAppIntent);

                } else if ("browser".equals(actionType)) {
                    //带网址打开主Activity
                    Intent intentWebview = new Intent(context, HomeActivity.class);
                    // In this branch the URL travels only as the "web_url" extra; no event is
                    // posted.
                    intentWebview.putExtra("web_url", pushMessageBean.getUrl());
                    intentWebview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentWebview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentWebview);
                }
                // Logged for every non-null message, even when the action type matches neither
                // branch and nothing is started.
                FirebaseEventTracker.getInstance(context).logEvent("点击推送消息通知栏打开主程序", "主程序打开");
            }
        } else if ("notification_text_click".equals(action)) {
            //打开主页面
            Intent openAppIntent = new Intent(context, HomeActivity.class);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openAppIntent);
            FirebaseEventTracker.getInstance(context).logEvent("点击通知栏Text按钮进入主程序", "主程序打开");
        }
    }
}
