/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a status-bar
 * notification, a local broadcast or a full-screen window activity, after a chain of filters.
 * onMessageReceived copies the data map into a PushMessageBean and applies a foreground gate and a
 * new-user delay. Type "notification" then goes straight to a word notification. Other types run
 * message-id, app version, country, full-screen, hour, OS level and chosen-language filters in
 * that order, returning at the first failure. Passing messages are stored as Gson JSON in
 * AppSettings and handed on, and window popups are scheduled on a worker thread.
 */
package com.solvonex.translator.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.bestgo.adsplugin.ads.a_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.util.AdsHelper;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.receiver.NotificationClickReceiver;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Runs as the app's messaging service. The notification manager, the image RemoteViews and the
 * built image notification are kept in fields so the image Handler can later redraw the image
 * notification with id 6.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TYPE_NOTIFY_IMAGE = "notification_image";
    /**
     * Filled lazily at the start of onMessageReceived; showRandomWordNotification,
     * showBigImageNotification and imageHandler use it without a null check, so they depend on
     * that call having run first.
     */
    private NotificationManager notificationManager;
    /**
     * Shared between showBigImageNotification, which builds the notification around it, and
     * imageHandler, which later puts the downloaded bitmap into it.
     */
    private RemoteViews imageRemoteViews;
    private RemoteViews wordRemoteViews;
    /**
     * Last image notification built; imageHandler re-posts it only when it is non-null.
     */
    private Notification imageNotification;
    private HistoryDao languageStore;
    /**
     * Fallback popup delay in seconds, used by scheduleWindowPopup when the message carries no
     * window_ctrl value.
     */
    private int windowDelaySeconds;
    private PowerManager powerManager;
    /**
     * The four match flags live on the instance rather than in locals. Each filter sets its flag
     * to true on a match and back to false after passing, so the next message starts from false.
     */
    private boolean versionMatched = false;//应用版本号过滤结果
    private boolean osMatched = false;//手机操作系统过滤结果
    private boolean languageMatched = false;//本地选择语言过滤结果
    private boolean countryMatched = false;//用户所在国家过滤结果
    /**
     * Value read through a_2 under "is_open_facebook_full_ad_window". "0" selects ad slot (0, 0)
     * and any other value selects (0, 2), both when refreshing and when checking readiness.
     */
    private String fullAdSwitch;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for scheduleWindowPopup, which checks isScreenOn to decide between waiting and
        // deferring a popup.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Created here instead of in onCreate, so the notification helpers only see a non-null
        // manager after the first message arrives.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Runs before any filtering, so an ad refresh is requested for every incoming message,
        // including ones later dropped or lacking a "type" key.
        fullAdSwitch = a_2.a(getApplication()).a("is_open_facebook_full_ad_window", "0");
        if ("0".equals(fullAdSwitch)) {
            AdsHelper.refreshAd(App.getInstance(), 0, 0);
        } else {
            AdsHelper.refreshAd(App.getInstance(), 0, 2);
        }

        Map<String, String> datas = remoteMessage.getData();
        // Messages with an empty data map or no "type" key are ignored entirely, without logging.
        if (datas.size() > 0 && datas.containsKey("type")) {
            FirebaseEventTracker.getInstance(this).logEvent("云端消息", "云端消息已发送到本地");
            String type = datas.get("type");

            // Every optional field is copied as-is, so keys absent from the payload leave null in
            // the bean; later checks use TextUtils.isEmpty or "literal".equals(...) so those nulls
            // do not throw.
            final PushMessageBean pushMessageBean = new PushMessageBean();
            pushMessageBean.setType(datas.get("type"));
            pushMessageBean.setCountry(datas.get("country"));
            pushMessageBean.setLanguage(datas.get("language"));
            pushMessageBean.setNews_title(datas.get("news_title"));
            pushMessageBean.setNews_image(datas.get("news_image"));
            pushMessageBean.setWords_ori(datas.get("words_ori"));
            pushMessageBean.setWords_trans(datas.get("words_trans"));
            pushMessageBean.setAction(datas.get("action"));
            pushMessageBean.setUrl(datas.get("url"));
            pushMessageBean.setFull_ctrl(datas.get("full_ctrl"));
            pushMessageBean.setSentence_mode(datas.get("sentence_mode"));
            pushMessageBean.setAllSentences(datas.get("all_sentence"));
            pushMessageBean.setWindow_ctrl(datas.get("window_ctrl"));
            pushMessageBean.setMessage_id(datas.get("message_id"));
            pushMessageBean.setFullAdReadyCtrl(datas.get("full_ready_ctrl"));//全屏预加载控制
            pushMessageBean.setMessageTitle(datas.get("message_title"));//消息通知标题
            pushMessageBean.setShowAdDelayTime(datas.get("show_ad_delay_time"));
            pushMessageBean.setInstallDelayHour(datas.get("install_delay_hour"));//新用户延时展示时间(小时)
            pushMessageBean.setNotifyImageUrl(datas.get("image_notify_url"));//通知栏大图链接
            pushMessageBean.setIvNotifyTitle(datas.get("image_notify_title"));//通知栏大图消息标题
            pushMessageBean.setIvNofityContent(datas.get("image_notify_content"));//通知栏大图消息内容
            pushMessageBean.setForegroundIsAccept(datas.get("foreground_is_accept_ctrl"));//应用在前台控制
            Log.e("type", "type = " + pushMessageBean.getType());

            //应用在前台时不接收的控制
            if ("0".equals(pushMessageBean.getForegroundIsAccept())) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息应用在前台控制/true", "云消息");
                if (ForegroundAdCallbacks.isAppInForeground()){
                    FirebaseEventTracker.getInstance(this).logEvent("云消息此时应用在前台/false", "云消息");
                    return;
                }else{
                    FirebaseEventTracker.getInstance(this).logEvent("云消息此时应用不在前台/true", "云消息");
                }
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("云消息应用在前台控制/false", "云消息");
            }

            //获取新用户延时展示时间
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            // Install time and current time are both epoch milliseconds, so their difference is
            // the app's age.
            long newUserInstallTime = AppSettings.getInstallTime();
            long delayTime = 0;
            // install_delay_hour must be a plain integer string; anything else makes
            // Integer.parseInt throw out of this method.
            if (!TextUtils.isEmpty(pushMessageBean.getInstallDelayHour())) {
                delayTime = Integer.parseInt(pushMessageBean.getInstallDelayHour());
                FirebaseEventTracker.getInstance(this).logEvent("云消息新用户延时展示弹窗控制/true", "云消息");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("云消息新用户延时展示弹窗控制/false", "云消息");
            }
            // delayTime is a long, so the hour-to-millisecond product does not overflow. Example:
            // "24" gives 24 * 3,600,000 = 86,400,000 ms, so a message arriving within a day of
            // install is only logged and nothing is shown.
            if ((currentTimeMillis - newUserInstallTime) < delayTime * 60 * 60 * 1000) {
                FirebaseEventTracker.getInstance(this).logEvent("云消息新用户延时展示时间没到/ture", "云消息");
            } else {
                FirebaseEventTracker.getInstance(this).logEvent("云消息新用户延时展示时间没到/false", "云消息");
                // For type "notification" none of the later filters run. Language "all" or the
                // device language gives a normal word notification (0); any other language gives a
                // random-word notification (1).
                if ("notification".equals(type)) {
                    String language = datas.get("language");
                    if ("all".equals(language)) {
                        showStatusBarNotification(pushMessageBean, 0);
                    } else {
                        // Locale.getLanguage returns a lowercase ISO code such as "en", so the
                        // payload's language must use the same form to match.
                        String local = Locale.getDefault().getLanguage();
                        if (local.equals(language)) {
                            showStatusBarNotification(pushMessageBean, 0);
                        } else {
                            showStatusBarNotification(pushMessageBean, 1);
                        }
                    }
                } else {
                    //显示带有大图的通知栏
                    if (TYPE_NOTIFY_IMAGE.equals(type)) {
                        Log.e("type", "type = -----------" + pushMessageBean.getType());
                    showBigImageNotification(pushMessageBean);}
                    //获取已推送的消息的ID
                    int lastPushId = AppSettings.getLastPushMessageId();
                    final String message_id = datas.get("message_id");
                    // With no message_id, only the event is logged and none of the filters or
                    // display paths below run.
                    if (message_id == null) {
                        FirebaseEventTracker.getInstance(this).logEvent("云消息message_id为null/false", "云消息");
                    } else {
                        FirebaseEventTracker.getInstance(this).logEvent("云消息message_id为null/true", "云消息");
                        int messageId = 0;
                        try {
                            // A non-numeric message_id ends processing quietly for this message.
                            messageId = Integer.parseInt(message_id);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Example: last recorded id 12; a message with id 12 or 11 is dropped, one
                        // with id 13 continues.
                        if (messageId <= lastPushId) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息message_id过滤/false", "云消息");
                            return;
                        }else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息message_id过滤/true", "云消息");
                        }
                        //版本号的过滤
                        int versionCode = getVersionCode();
                        String versionCtrl = datas.get("version_ctrl");//版本号控制
                        // version_ctrl is a comma list of version codes, for example "120,121". A
                        // null or empty list lets every version through. Each entry goes to
                        // Integer.parseInt, so spaces or non-digits throw.
                        if (!"".equals(versionCtrl) && versionCtrl != null) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息应用版本控制/true", "云消息");
                            String[] versionCodeArr = versionCtrl.split(",");
                            for (int i = 0; i < versionCodeArr.length; i++) {
                                int controlVersion = Integer.parseInt(versionCodeArr[i]);
                                // getVersionCode returns -1 when the package lookup fails, so a
                                // non-empty list with no -1 entry then rejects the message.
                                if (controlVersion == versionCode) {
                                    versionMatched = true;
                                    break;
                                }
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息应用版本控制/false", "云消息");
                            versionMatched = true;
                        }
                        if (!versionMatched) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息应用版本过滤/false", "云消息");
                            return;
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息应用版本过滤/true", "云消息");
                            // Reset right after passing so the instance field cannot carry a match
                            // over to the next message.
                            versionMatched = false;
                        }
                        //用户国家的过滤
                        String userCountry = AppSettings.getUserCountry();
                        String userCountryCtrl = datas.get("user_country");
                        // user_country entries are compared exactly, with case and spacing as
                        // sent, against the stored user country, for example "US,GB".
                        if (!"".equals(userCountryCtrl) && userCountryCtrl != null) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息用户国家控制/true", "云消息");
                            //如果用户国家为空，当做匹配处理
                            if (!"".equals(userCountry) && userCountry != null) {
                                String[] countryCodeArr = userCountryCtrl.split(",");
                                for (int i = 0; i < countryCodeArr.length; i++) {
                                    if (userCountry.equals(countryCodeArr[i])) {
                                        countryMatched = true;
                                        break;
                                    }
                                }
                            } else {
                                countryMatched = true;
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息用户国家控制/false", "云消息");
                            countryMatched = true;
                        }
                        if (!countryMatched) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息用户国家过滤/false", "云消息");
                            return;
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息用户国家过滤/true", "云消息");
                            countryMatched = false;
                        }
                        //最近是否看过全屏控制
                        String fullCtrl = datas.get("full_ctrl");
                        // Only "1" enables this gate; the message then continues only when
                        // a_2.a(this).w() returns true.
                        if ("1".equals(fullCtrl)) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息最近是否看过全屏控制/true", "云消息");
                            if (!a_2.a(this).w()) {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息最近是否看过全屏过滤/false", "云消息");
                                return;
                            } else {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息最近是否看过全屏过滤/true", "云消息");
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息最近是否看过全屏控制/false", "云消息");
                        }
                        //时间过滤
                        String timeCtrl = datas.get("time_ctrl");
                        if (!"".equals(timeCtrl) && timeCtrl != null) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息时间范围控制/true", "云消息");
                            // time_ctrl is "start,end" in 24-hour values, and both bounds are
                            // exclusive. Example: "8,22" passes at hours 9 through 21 and drops
                            // messages at 8 or 22. A value without a comma throws
                            // ArrayIndexOutOfBoundsException.
                            String[] split = timeCtrl.split(",");
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            if (hour > Integer.parseInt(split[0]) && hour < Integer.parseInt(split[1])) {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息时间范围过滤/true", "云消息");
                            } else {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息时间范围过滤/false", "云消息");
                                return;
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息时间范围控制/false", "云消息");
                        }
                        //操作系统的过滤
                        String osCtrl = datas.get("os_ctrl");
                        // Build.VERSION.SDK is the API level as a string, for example "23", so
                        // os_ctrl must list levels like "23,24".
                        String osVersion = Build.VERSION.SDK;
                        if (!"".equals(osCtrl) && osCtrl != null) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息操作系统控制/true", "云消息");
                            String[] osVersionArr = osCtrl.split(",");
                            for (int i = 0; i < osVersionArr.length; i++) {
                                if (osVersion.equals(osVersionArr[i])) {
                                    osMatched = true;
                                    break;
                                }
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息操作系统控制/false", "云消息");
                            osMatched = true;
                        }
                        if (osMatched) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息操作系统过滤/true", "云消息");
                            osMatched = false;
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息操作系统过滤/false", "云消息");
                            return;
                        }
                        //本地选择的语言的过滤
                        String languageCtrl = datas.get("language_ctrl");
                        languageStore = HistoryDao.getInstance(this);
                        // Reads the language pair saved under index 0; origin and target are
                        // compared exactly against the comma list in language_ctrl.
                        ContentValues value = languageStore.getChooseLanguage(0);
                        String originLanguage = value.getAsString("origin");
                        String targetLanguage = value.getAsString("target");
                        if (!"".equals(languageCtrl) && languageCtrl != null) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息语言控制/true", "云消息");
                            String[] languageArr = languageCtrl.split(",");
                            // The message passes when either the origin or the target language
                            // equals any entry in the list.
                            for (int i = 0; i < languageArr.length; i++) {
                                if (originLanguage.equals(languageArr[i])) {
                                    languageMatched = true;
                                    break;
                                }
                            }
                            for (int i = 0; i < languageArr.length; i++) {
                                if (targetLanguage.equals(languageArr[i])) {
                                    languageMatched = true;
                                    break;
                                } else if (originLanguage.equals(languageArr[i])) {
                                    languageMatched = true;
                                    break;
                                }
                            }
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息语言控制/false", "云消息");
                            languageMatched = true;
                        }
                        if (languageMatched) {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息语言过滤/true", "云消息");
                            languageMatched = false;
                        } else {
                            FirebaseEventTracker.getInstance(this).logEvent("云消息语言过滤/false", "云消息");
                            return;
                        }
                        String fullReadyCtrl = datas.get("full_ready_ctrl");
                        // The send time from the FCM message is formatted as local hour and
                        // minute, for example "14:05", and carried in the bean for display.
                        Date date = new Date(remoteMessage.getSentTime());
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String dateString = format.format(date);
                        pushMessageBean.setTime(dateString);
                        // A screen message is re-typed as "image" when it has a news image and
                        // "sentence" otherwise, before serialization, so receivers see the display
                        // form rather than the payload type.
                        if ("screenmessage".equalsIgnoreCase(datas.get("type"))) {
                            pushMessageBean.setType(TextUtils.isEmpty(pushMessageBean.getNews_image()) ? "sentence" : "image");
                            Gson gson = new Gson();
                            String messageJson = gson.toJson(pushMessageBean);
                            Log.e("======", "messgae = " + messageJson);
                            // The JSON is saved before broadcasting, so it is also available from
                            // AppSettings after the in-process broadcast has been delivered.
                            AppSettings.setMessage(messageJson);
                            Intent intent = new Intent();
                            intent.setAction("message");
                            Bundle bundle = new Bundle();
                            bundle.putString("message", messageJson);
                            intent.putExtras(bundle);
                            // LocalBroadcastManager delivers only inside this process, to
                            // receivers registered for action "message".
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            //发送广播后就记录已推送消息的Id
                            AppSettings.setLastPushMessageId(pushMessageBean.getMessage_id());
                        } else if ("2".equals(type) || "3".equals(type) || "1".equals(type)) {
                            Gson gson = new Gson();
                            String messageJson = gson.toJson(pushMessageBean);
                            Log.e("======", "messgae = " + messageJson);
                            AppSettings.setMessage(messageJson);
                            // The value is "a,b", default "1,1". "1,1" always brings the full
                            // window, "1,2" uses the conditional variant and a first part of "0"
                            // uses none. Any other pair, such as "1,3", stores the message and
                            // schedules nothing.
                            String window_ctrl = a_2.a(this).a("cloud_window_ad_ctrl", "1,1");
                            final String[] ctrlArr = window_ctrl.split(",");
                            if ("1".equals(ctrlArr[0]) && "1".equals(ctrlArr[1])) {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息每次带起全屏", "云消息");
                                //每次都带起全屏弹窗
                                scheduleWindowPopup("all_full", pushMessageBean);
                            } else if ("1".equals(ctrlArr[0]) && "2".equals(ctrlArr[1])) {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息符合条件的人带起全屏", "云消息");
                                //只有符合条件的人才给推
                                scheduleWindowPopup("condition_full", pushMessageBean);
                            } else if ("0".equals(ctrlArr[0])) {
                                FirebaseEventTracker.getInstance(this).logEvent("云消息没有全屏", "云消息");
                                //不带起全屏
                                scheduleWindowPopup("no_full", pushMessageBean);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this app's versionCode, or -1 when the package manager cannot find its own package.
     */
    private int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 从云端接收到的消息，根据开关控制，决定最终的显示形式
     *
     * @param messageBean
     * @param showType    show_type为all_full,condition_full,no_full
     */
    private void scheduleWindowPopup(final String showType, final PushMessageBean messageBean) {
        // A new plain thread is used because this path may block for seconds in SystemClock.sleep
        // and again in showFullScreenWindow's retry loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //后端带来了就用后端的，否则就用当前保存的值
                int windowDelaySeconds = MyFirebaseMessagingService.this.windowDelaySeconds;
                String windowCtrl = messageBean.getWindow_ctrl();
                if (!TextUtils.isEmpty(windowCtrl)) {
                    // window_ctrl is a whole number of seconds; a non-numeric value throws on this
                    // worker thread.
                    windowDelaySeconds = Integer.parseInt(windowCtrl);
                }
                Log.e("window_ctrl", "window_ctrl = " + windowDelaySeconds);
                // A delay of 0 shows the window at once, whatever the screen state.
                if (windowDelaySeconds == 0) {
                    FirebaseEventTracker.getInstance(MyFirebaseMessagingService.this).logEvent("云消息弹窗延时控制/false", "云消息");
                    showFullScreenWindow(messageBean, showType);
                } else {
                    FirebaseEventTracker.getInstance(MyFirebaseMessagingService.this).logEvent("云消息弹窗延时控制/true", "云消息");
                    if (powerManager.isScreenOn()) {
                        FirebaseEventTracker.getInstance(MyFirebaseMessagingService.this).logEvent("云消息此时屏幕亮着", "云消息");
                        // Example: window_ctrl "5" blocks this thread for 5 * 1000 = 5000 ms
                        // before showing the window.
                        SystemClock.sleep(windowDelaySeconds * 1000);
                        showFullScreenWindow(messageBean, showType);
                    } else {
                        FirebaseEventTracker.getInstance(MyFirebaseMessagingService.this).logEvent("云消息此时屏幕暗着", "云消息");
                        // With the screen off nothing is shown now; the show type and delay are
                        // only saved to AppSettings.
                        AppSettings.setPushMessageShowType(showType);
                        AppSettings.setPushMessageShowDelay(windowDelaySeconds);
                        Log.e("window_ctrl", "register = " + windowDelaySeconds);
                    }
                }
            }
        }).start();
    }

    /**
     * 显示全屏弹窗
     *
     * @param pushMessageBean
     * @param fullAdCondition 全屏显示的条件
     */
    private void showFullScreenWindow(PushMessageBean pushMessageBean, String fullAdCondition) {
        // Re-read here because this runs on a worker thread, possibly after a delay, and picks
        // which ad slot to check and refresh.
        fullAdSwitch = a_2.a(getApplication()).a("is_open_facebook_full_ad_window", "0");
        //根据全屏预加载控制判断
        if ("0".equals(pushMessageBean.getFullAdReadyCtrl())) {
            FirebaseEventTracker.getInstance(this).logEvent("云消息全屏是否准备好控制/false", "云消息");
        } else if ("1".equals(pushMessageBean.getFullAdReadyCtrl())) {
            FirebaseEventTracker.getInstance(this).logEvent("云消息全屏是否准备好控制/true", "云消息");
            String loadAdInterval = a_2.a(this).a("window_load_ad_interval", "20, 20, 20");
            String[] split = loadAdInterval.split(",");
            //如果没准备好，请求多次广告
            for (int i = 0; i < 3; i++) {
                boolean present = AdsHelper.isAdReady(getApplication(), 0, 2);
                if ("0".equals(fullAdSwitch)) {
                    present = AdsHelper.isAdReady(getApplication(), 0, 0);
                }
                if (present) {
                    FirebaseEventTracker.getInstance(this).logEvent("云消息全屏是否准备好/true", "云消息");
                    FirebaseEventTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "加载成功");
                    break;
                }

                if ("0".equals(fullAdSwitch)) {
                    AdsHelper.refreshAd(getApplication(), 0, 0);
                } else {
                    AdsHelper.refreshAd(getApplication(), 0, 2);
                }
                Log.e("window_ctrl", "load full ad = " + i);
                FirebaseEventTracker.getInstance(this).logEvent("云消息全屏第" + i + "次请求", "云消息");
                try {
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Checked once more after the loop, so an ad that became ready during the last sleep
            // still counts.
            boolean adReady = AdsHelper.isAdReady(App.getInstance(), 0, 2);
            if ("0".equals(fullAdSwitch)) {
                adReady = AdsHelper.isAdReady(App.getInstance(), 0, 0);
            }
            if (!adReady) {
                //多次请求都拿不到广告就不弹窗，只上报统计
                FirebaseEventTracker.getInstance(this).logEvent("云消息全屏是否准备好/false", "云消息");
                FirebaseEventTracker.getInstance(getApplication()).logEventWithParam("云消息", "全屏广告", "加载失败");
                return;
            }
        }

        Gson gson = new Gson();
        String messageJson = gson.toJson(pushMessageBean);
        // The bean travels as JSON in the "message" extra, with the show type in
        // "full_ad_condition" for the window activity.
        Intent intent = new Intent(this, WindowWordActivity.class);
        intent.setAction("message");
        Bundle bundle = new Bundle();
        bundle.putString("message", messageJson);
        intent.putExtra("full_ad_condition", fullAdCondition);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context; CLEAR_TOP
        // removes activities above an existing WindowWordActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        FirebaseEventTracker.getInstance(this).logEvent("云消息全屏准备好启动弹窗", "云消息");
        //标记本次消息已经推送到全屏上了
        AppSettings.setLastPushMessageId(pushMessageBean.getMessage_id());
    }

    /**
     * 在通知栏显示通知
     *
     * @param pushMessageBean
     * @param endType         1：随机词通知，0：普通通知
     */
    private void showStatusBarNotification(PushMessageBean pushMessageBean, int endType) {
        // endType 1 shows only the original word and retypes the bean as "need_translate"; endType
        // 0 joins original and translation with "·". Other values leave result null and show
        // nothing.
        String result = null;
        if (endType == 1) {
            result = pushMessageBean.getWords_ori();
            pushMessageBean.setType("need_translate");
        } else if (endType == 0) {
            result = pushMessageBean.getWords_ori() + "·" + pushMessageBean.getWords_trans();
        }

        if (endType == 0) {
            SpannableString spannableString = new SpannableString(result);
            // Colours only the original-word part. Example: "hello·hola" colours characters 0 to
            // 5, leaving "·hola" in the default colour.
            int startSpan = pushMessageBean.getWords_ori().length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, startSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationClickReceiver.class);
            intent.setAction("notification_click");
            Bundle mBundle = new Bundle();
            // The bean is attached as a Parcelable and handed to NotificationClickReceiver when
            // the notification is tapped.
            mBundle.putParcelable("message", pushMessageBean);
            intent.putExtras(mBundle);

            // Request code 8 together with FLAG_UPDATE_CURRENT means each new word notification
            // replaces the extras of the previous pending intent instead of adding another.
            PendingIntent notificationClickIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setSmallIcon(R.drawable.iv_logo).setContentTitle(getResources().getString(R.string.word_of_the_day)).setContentText(spannableString).setAutoCancel(true).setContentIntent(notificationClickIntent);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // Id 8 is fixed, so a newer word notification replaces the one still shown.
            mNotificationManager.notify(8, builder.build());
        } else if (endType == 1) {
            showRandomWordNotification(result);
        }
        // Logged after both branches, including when endType is neither 0 nor 1 and nothing was
        // posted.
        FirebaseEventTracker.getInstance(this).logEvent("云端消息", "云端消息成功显示到通知栏");
    }

    /**
     * 显示随机词通知
     *
     * @param word
     */
    private void showRandomWordNotification(String word) {
        String title = getResources().getString(R.string.random_word);
        String message = title + " ☆ " + word;
        SpannableString spannableString = new SpannableString(message);
        // The span starts at the end of the title, so " ☆ " and the word are coloured while the
        // title keeps the default colour.
        int startSpan = title.length();
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), startSpan, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Stored in a field, though only this method uses it; the custom layout replaces the
        // standard notification body.
        wordRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_radom_word);
        wordRemoteViews.setTextViewText(R.id.tv_radom_word, spannableString);

        Intent mainIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", word);
        mainIntent.putExtras(bundle);
        // HomeActivity receives the bare word in "message" and "local_notification" in "action".
        mainIntent.putExtra("action", "local_notification");
        PendingIntent notificationWordIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 9, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setCustomContentView(wordRemoteViews);
        builder.setContentIntent(notificationWordIntent);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Uses the field manager, which onMessageReceived has set before any path reaches here; id
        // 9 and request code 9 make each random-word notification replace the last.
        notificationManager.notify(9, builder.build());
    }

    /**
     * 显示带有大图的通知栏
     *
     * @param bean
     */
    private void showBigImageNotification(final PushMessageBean bean) {
        FirebaseEventTracker.getInstance(this).logEvent("大图通知栏", "通知栏出现");
        Log.e("============","notification");
        // Created before the image request is queued, so imageHandler always finds a non-null
        // RemoteViews to fill.
        imageRemoteViews = new RemoteViews(getPackageName(), R.layout.push_info_iv_notification);
        // The image URL is queued on imageHandler at once and the notification is first shown
        // without the picture; the bitmap is filled in later.
        Message msg = Message.obtain();
        msg.what = 1;//消息的标识,是一个整形的值
        msg.obj = bean.getNotifyImageUrl();
        imageHandler.sendMessage(msg);
        imageRemoteViews.setTextViewText(R.id.tv_notification_title, bean.getIvNotifyTitle());
        imageRemoteViews.setTextViewText(R.id.tv_notification_content, bean.getIvNofityContent());

        Intent mainIntent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
        Bundle  bundle = new Bundle();
        // Tapping opens HomeActivity with the payload url under "web_url" and action
        // "notification_image".
        bundle.putString("web_url",bean.getUrl());
        bundle.putString("action", "notification_image");
        mainIntent.putExtras(bundle);
        PendingIntent imagePendingIntent = PendingIntent.getActivity(this, 6, mainIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(imagePendingIntent);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCustomContentView(imageRemoteViews);
        builder.setCustomBigContentView(imageRemoteViews);
        builder.setAutoCancel(true);
        // Kept in a field so imageHandler can re-post the same notification once the bitmap has
        // loaded.
        imageNotification = builder.build();
        // Id 6 and request code 6 are fixed, so a new image notification replaces the previous
        // one.
        notificationManager.notify(6, imageNotification);
    }

    // 加载通知栏大图，加载完成后刷新通知
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url=(String) msg.obj;
            // Glide loads the URL as a Bitmap into a SimpleTarget; nothing is done on load
            // failure, so the notification then keeps its text-only views.
            Glide.with(App.getInstance()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Log.e("============","resource = "+resource);
                    // Changes the RemoteViews shared with the built notification; re-notifying
                    // with the same id 6 replaces the shown notification with views that now carry
                    // the bitmap.
                    imageRemoteViews.setImageViewBitmap(R.id.iv_notification,resource);
                    // If the bitmap arrives before imageNotification is assigned, only the views
                    // are updated and nothing is re-posted here.
                    if (imageNotification!=null){
                        notificationManager.notify(6, imageNotification);}
                }
            });
        }
    };

}
