/*
 * Turns one pulled server message into a notification, a local broadcast or a full-screen word
 * window, after a chain of gates. dispatch first drops the message when the app is in the
 * foreground and the message refuses that, when the install delay has not passed, or when a type
 * 1, 4 or 6 message arrives within two hours of the last one. It then routes by type; broadcast
 * and window types also pass filterMessage. After a message is shown, its id is stored in
 * AppSettings under its channel name, which later filterMessage calls compare against. Image
 * notifications are posted at once and then reposted by imageHandler once Glide delivers the
 * bitmap.
 */
package com.solvonex.translator.util;

import android.app.Notification;
import android.app.NotificationChannel;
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
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.messages.MessageReporter;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.model.PullMessageInfo;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.receiver.NotificationClickReceiver;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MessageHandler {

    /**
     * The message being handled; set once in the constructor and read by every step, so one
     * instance serves one message.
     */
    private PullMessageInfo messageInfo;
    private Context context;
    /**
     * The four pass flags are shared with filterMessage only; each is set back to false after its
     * check passes, and a failed check leaves it false, so they are false again whenever
     * filterMessage returns.
     */
    private boolean versionPassed = false;
    private boolean osPassed = false;
    private boolean languagePassed = false;
    private boolean countryPassed = false;
    private NotificationManager notificationManager;
    private Notification smallNotification;
    private RemoteViews smallNotificationViews;
    private Notification bigNotification;
    private PowerManager powerManager;
    /**
     * Window delay in seconds, parsed from the message's window_ctrl; when that is empty, the
     * previous value on this instance is kept, starting at 0.
     */
    private int windowDelay;
    private HistoryDao languageDb;
    private String fullAdWindowOpen;
    private RemoteViews bigNotificationViews;
    /**
     * Two comma-separated parts read by showFullAd: the first selects whether a full-screen window
     * is brought up, the second which mode; the message's own value replaces this default when it
     * is non-empty.
     */
    private String windowAdCtrl = "1,2";


    /**
     * Bound to the main looper so the Glide load always starts on the main thread. what 1 fills
     * the big-image layout and reposts notification 6; what 2 fills the small layout and reposts
     * notification 7. The repost uses whatever Notification is in the field at callback time, and
     * the bitmap is set on the same RemoteViews that notification holds.
     */
    private Handler imageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final String url = (String) msg.obj;
            final int what = msg.what;
            com.bumptech.glide.Glide.with(App.getInstance()).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // The constructor already fetched the manager; this lookup covers a null
                    // result there.
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    if (what == 1) {
                        bigNotificationViews.setImageViewBitmap(R.id.iv_notification, resource);
                        // The Glide callback can arrive before the notification is built, so a
                        // null notification means only the views are updated.
                        if (bigNotification != null) {
                            notificationManager.notify(6, bigNotification);
                        }
                    } else if (what == 2) {
                        smallNotificationViews.setImageViewBitmap(R.id.iv_notification, resource);
                        if (smallNotification != null) {
                            notificationManager.notify(7, smallNotification);
                        }
                    }
                }
            });
        }
    };


    /**
     * Keeps the context and message and fetches the notification and power services once; nothing
     * is shown until dispatch is called.
     */
    public MessageHandler(Context context, PullMessageInfo messageInfo) {
        this.context = context;
        this.messageInfo = messageInfo;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);


    }


    /**
     * 分发消息
     */
    public void dispatch() {
        // Every early return below skips the report at the end; a message that reaches the switch
        // is reported even when its type matches no case or filterMessage rejects it.
        Log.e("MessageHandler", "type = " + messageInfo.getType());
        if ("0".equals(messageInfo.getForegroundIsAccept()) && ForegroundAdCallbacks.isAppInForeground()) {
            return;
        }

        // Everything that follows in this method uses this one wall-clock reading.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long installTime = AppSettings.getInstallTime();

        // Hours after install before any message may show. For "24" the wait is 24 * 60 * 60 *
        // 1000 = 86,400,000 ms; delayTime is a long, so the product cannot overflow int. A
        // non-numeric value throws NumberFormatException.
        long delayTime = !TextUtils.isEmpty(messageInfo.getInstallDelayHour()) ? Integer.parseInt(messageInfo.getInstallDelayHour()) : 0;
        if (currentTimeMillis - installTime < delayTime * 60 * 60 * 1000) {
            return;
        }

        int type = messageInfo.getType();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.getDefault());
        Date currentDate = new Date();

        String currentTime = simpleDateFormat.format(currentDate);
        // Stamps the message with the local "HH:mm" time; toBean copies this time into every bean
        // built later.
        messageInfo.setTime(currentTime);

        //类型1、4、6的消息至少间隔2个小时
        if (type == 4 || type == 1 || type == 6) {
            // Two hours is 7,200,000 ms. The timestamp is saved as soon as the gate passes, before
            // the notification is built, so a passing message restarts the two-hour window.
            long newMessageReceiveTime = AppSettings.getLastNetNotificationTime();
            long intervalTime = currentTimeMillis - newMessageReceiveTime;
            if (intervalTime < (2 * 60 * 60 * 1000)) {
                return;
            } else {
                AppSettings.setLastNetNotificationTime(Calendar.getInstance().getTimeInMillis());
            }
        }

        switch (type) {
            case 1:
                showSmallImageNotification(messageInfo);
                break;
            case 2:
                if (filterMessage()) {
                    showFullAd();
                }
                break;
            case 3:
                if (filterMessage()) {
                    showFullAd();
                }
                break;
            case 4:
                // Type 4 compares the device language code, e.g. "en", with the message language:
                // "all" or a match shows the word with its translation (entry type 0); any other
                // language shows it as a random word to translate (entry type 1).
                String currentLanguage = Locale.getDefault().getLanguage();
                String sentenceLanguage = messageInfo.getLanguage();
                if ("all".equals(sentenceLanguage)) {
                    showNotificationByType(messageInfo, 0);
                } else if (currentLanguage.equals(sentenceLanguage)) {
                    showNotificationByType(messageInfo, 0);
                } else {
                    showNotificationByType(messageInfo, 1);
                }
                break;
            case 6:
                showBigImageNotification(messageInfo);
                break;
            case 7:
                if (filterMessage()) {
                    sendBroadcastMessage(7);
                }
                break;
            case 8:
                if (filterMessage()) {
                    showFullAd();
                }
                break;
            case 9:
                if (filterMessage()) {
                    sendBroadcastMessage(9);
                }
                break;
        }

        MessageReporter.reportMessage(messageInfo.getMessageId(), messageInfo.getChannelName(), false);
    }


    /**
     * Runs the checks in a fixed order: message id, app version, user country, recent full-screen
     * ad, hour range, OS level, then language. Each step logs a control event and a filter event.
     * Returns false at the first check that fails, and true when the message passes them all.
     */
    private boolean filterMessage() {

        // An id never stored for the channel reads as whatever AppSettings returns by default, so
        // a new message id must be larger than that.
        int saveId = AppSettings.getIntByKey(messageInfo.getChannelName());
        int nowId = messageInfo.getMessageId();

        // Returns when this message's id is not greater than the id stored for its channel, so a
        // message already seen is not shown again. The stored id is written only after a message
        // is shown.
        if (nowId <= saveId) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息message_id过滤/false", "接口消息");
            return false;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息message_id过滤/true", "接口消息");
        }


        // An empty or null version list lets every version through. Otherwise the current
        // versionCode must equal one entry: with "12,13" and code 13 it passes. If the package
        // lookup fails, the code is -1, which matches only a listed "-1".
        int currentVersionCode = getVersionCode();
        String versionCtrl = messageInfo.getVersionCtrl();
        if ("".equals(versionCtrl) || versionCtrl == null) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息应用版本控制/false", "接口消息");
            versionPassed = true;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息应用版本控制/true", "接口消息");
            String[] versionCtrlArr = versionCtrl.split(",");
            for (int i = 0; i < versionCtrlArr.length; i++) {
                int versionCode = Integer.parseInt(versionCtrlArr[i]);
                if (versionCode == currentVersionCode) {
                    versionPassed = true;
                }
            }
        }
        if (!versionPassed) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息应用版本过滤/false", "接口消息");
            return false;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息应用版本过滤/true", "接口消息");
        }
        //第二步，判断用户国家是否符合
        versionPassed = false;

        // With a country list present, a user whose stored country is empty still passes;
        // otherwise the country must equal one listed entry exactly, with no trimming.
        String currentCountry = AppSettings.getUserCountry();
        String countryCtrl = messageInfo.getUserCountry();


        if ("".equals(countryCtrl) || countryCtrl == null) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息用户国家控制/false", "接口消息");
            countryPassed = true;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息用户国家控制/true", "接口消息");
            if (!TextUtils.isEmpty(currentCountry)) {
                String[] countryCtrlArr = countryCtrl.split(",");

                for (int i = 0; i < countryCtrlArr.length; i++) {
                    if (currentCountry.equals(countryCtrlArr[i])) {
                        countryPassed = true;
                    }
                }
            } else {
                countryPassed = true;
            }
        }

        if (!countryPassed) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息用户国家过滤/false", "接口消息");
            return false;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息用户国家过滤/true", "接口消息");
        }

        //第三步，判断用户是否看过全屏广告进行过滤
        countryPassed = false;
        // This gate applies only when full_ctrl is "1"; the message is then dropped whenever the
        // plugin's w() call returns false.
        String fullCtrl = messageInfo.getFullCtrl();
        if ("1".equals(fullCtrl)) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息最近是否看过全屏控制/true", "接口消息");
            if (!com.bestgo.adsplugin.ads.a_2.a(context).w()) {
                FirebaseEventTracker.getInstance(context).logEvent("接口消息最近是否看过全屏过滤/true", "接口消息");
                return false;
            } else {
                FirebaseEventTracker.getInstance(context).logEvent("接口消息最近是否看过全屏过滤/false", "接口消息");
            }
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息最近是否看过全屏控制/false", "接口消息");
        }

        //第四步，判断时间进行过滤
        String timeCtrl = messageInfo.getTimeCtrl();
        // An empty or null range lets every hour through. The bounds are exclusive: with "8,22",
        // hours 9 to 21 pass, while 8 and 22 fail. The list needs two numeric parts.
        if ("".equals(timeCtrl) || timeCtrl == null) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息时间范围控制/false", "接口消息");
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息时间范围控制/true", "接口消息");
            String[] timeCtrlAtr = timeCtrl.split(",");
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int beginTime = Integer.parseInt(timeCtrlAtr[0]);
            if (hour <= beginTime || hour >= Integer.parseInt(timeCtrlAtr[1])) {
                FirebaseEventTracker.getInstance(context).logEvent("接口消息时间范围过滤/false", "接口消息");
                return false;
            } else {
                FirebaseEventTracker.getInstance(context).logEvent("接口消息时间范围过滤/true", "接口消息");
            }
        }

        //第五步，根据操作系统过滤
        String osCtrl = messageInfo.getOsCtrl();
        // The SDK level as a decimal string, e.g. "26", so entries in os_ctrl must be written the
        // same way.
        String currentOs = Build.VERSION.SDK;

        if ("".equals(osCtrl) || osCtrl == null) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息操作系统控制/false", "接口消息");
            osPassed = true;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息操作系统控制/true", "接口消息");
            String[] osCtrlArr = osCtrl.split(",");
            for (int i = 0; i < osCtrlArr.length; i++) {
                if (currentOs.equals(osCtrlArr[i])) {
                    osPassed = true;
                    break;
                }
            }
        }

        if (!osPassed) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息操作系统过滤/false", "接口消息");
            return false;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息操作系统过滤/true", "接口消息");
        }
        osPassed = false;
        //第六步，根据语言过滤
        String languageCtrl = messageInfo.getLanguageCtrl();

        // The first saved language pair is read before knowing whether a language list is set. The
        // message passes when either its source or its target code is listed: with "en,fr", a pair
        // of zh to en passes through the target.
        languageDb = HistoryDao.getInstance(context);

        ContentValues values = languageDb.getChooseLanguage(0);
        String originLanguage = values.getAsString("origin");
        String targetLanguage = values.getAsString("target");
        if ("".equals(languageCtrl) || languageCtrl == null) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息语言控制/false", "接口消息");
            languagePassed = true;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息语言控制/true", "接口消息");
            String[] languageCtrlArr = languageCtrl.split(",");
            for (int i = 0; i < languageCtrlArr.length; i++) {
                if (originLanguage.equals(languageCtrlArr[i])) {
                    languagePassed = true;
                    break;
                }
            }

            for (int i = 0; i < languageCtrlArr.length; i++) {
                if (targetLanguage.equals(languageCtrlArr[i])) {
                    languagePassed = true;
                    break;
                } else if (originLanguage.equals(languageCtrlArr[i])) {
                    languagePassed = true;
                    break;
                }
            }
        }

        if (!languagePassed) {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息语言控制/false", "接口消息");
            return false;
        } else {
            FirebaseEventTracker.getInstance(context).logEvent("接口消息语言过滤/true", "接口消息");
        }
        languagePassed = false;
        return true;
    }

    /**
     * Types 7 and 9 are sent inside the app as JSON under action "message" and also saved through
     * AppSettings.setMessage. The bean's numeric type is replaced by "image" or "sentence", and
     * the channel's stored id advances only after the broadcast is sent.
     */
    private void sendBroadcastMessage(int type) {
        Gson gson = new Gson();
        PushMessageBean pushMessageBean = toBean(messageInfo);

        if (type == 7) {
            pushMessageBean.setType("image");
        } else if (type == 9) {
            pushMessageBean.setType("sentence");
        }

        String message = gson.toJson(pushMessageBean);
        Log.e("MessageHandler", "messgae = " + message);
        AppSettings.setMessage(message);
        Intent intent = new Intent();
        intent.setAction("message");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
        AppSettings.setIntByKey(messageInfo.getChannelName(), messageInfo.getMessageId());
    }

    /**
     * The bean gets full_ad_ready_ctrl "1", so showFullAdWindow always takes its ad-retry path
     * from here. What goes to AppSettings is the raw message JSON, not the bean.
     */
    private void showFullAd() {
        PushMessageBean pushMessageBean = toBean(messageInfo);
        pushMessageBean.setFullAdReadyCtrl("1");
        Gson gson = new Gson();
        String messageJson = gson.toJson(messageInfo);
        Log.e("MessageHandler", "messgae ============= " + messageJson);
        AppSettings.setMessage(messageJson);

        if (!TextUtils.isEmpty(messageInfo.getWindowAdCtrl())) {
            windowAdCtrl = messageInfo.getWindowAdCtrl();
        }

        // The split needs two parts whenever the first part is "1". "1,1" maps to all_full, "1,2"
        // (the default) to condition_full, and a first part of "0" to no_full. Any other pair
        // opens no window and leaves the stored id unchanged.
        String[] windowCtrl = windowAdCtrl.split(",");

        if ("1".equals(windowCtrl[0]) && "1".equals(windowCtrl[1])) {
            showWindowWithDelay("all_full", pushMessageBean);
            FirebaseEventTracker.getInstance(context).logEvent("接口消息每次带起全屏", "接口消息");
        } else if ("1".equals(windowCtrl[0]) && "2".equals(windowCtrl[1])) {
            showWindowWithDelay("condition_full", pushMessageBean);
            FirebaseEventTracker.getInstance(context).logEvent("接口消息符合条件的人带起全屏", "接口消息");
        } else if ("0".equals(windowCtrl[0])) {
            showWindowWithDelay("no_full", pushMessageBean);
            FirebaseEventTracker.getInstance(context).logEvent("接口消息没有全屏", "接口消息");
        }


    }

    /**
     * Copies every field into the bean that goes into intents and JSON; the int type and message
     * id become strings, and callers may overwrite the type afterwards.
     */
    private PushMessageBean toBean(PullMessageInfo pullMessageInfo) {
        PushMessageBean pushMessageBean = new PushMessageBean();
        pushMessageBean.setType(pullMessageInfo.getType() + "");
        pushMessageBean.setAction(pullMessageInfo.getAction());
        pushMessageBean.setCountry(pullMessageInfo.getCountry());
        pushMessageBean.setNews_title(pullMessageInfo.getNewsTitle());
        pushMessageBean.setNews_image(pullMessageInfo.getNewsImage());
        pushMessageBean.setWords_ori(pullMessageInfo.getWordsOri());
        pushMessageBean.setWords_trans(pullMessageInfo.getWordsTrans());
        pushMessageBean.setTime(pullMessageInfo.getTime());
        pushMessageBean.setUrl(pullMessageInfo.getUrl());
        pushMessageBean.setLanguage(pullMessageInfo.getLanguage());
        pushMessageBean.setMessage_id(pullMessageInfo.getMessageId() + "");
        pushMessageBean.setChannelName(pullMessageInfo.getChannelName());
        pushMessageBean.setVerson_ctrl(pullMessageInfo.getVersionCtrl());
        pushMessageBean.setLanguage_ctrl(pullMessageInfo.getLanguageCtrl());
        pushMessageBean.setFull_ctrl(pullMessageInfo.getFullCtrl());
        pushMessageBean.setTime_ctrl(pullMessageInfo.getTimeCtrl());
        pushMessageBean.setSentence_mode(pullMessageInfo.getSentenceMode());
        pushMessageBean.setWindow_ctrl(pullMessageInfo.getWindowCtrl());
        pushMessageBean.setAllSentences(pullMessageInfo.getAllSentences());
        pushMessageBean.setFullAdReadyCtrl(pullMessageInfo.getFullAdReadyCtrl());
        pushMessageBean.setMessageTitle(pullMessageInfo.getMessageTitle());
        pushMessageBean.setShowAdDelayTime(pullMessageInfo.getShowAdDelayTime());
        pushMessageBean.setInstallDelayHour(pullMessageInfo.getInstallDelayHour());
        pushMessageBean.setNotifyImageUrl(pullMessageInfo.getNotifyImageUrl());
        pushMessageBean.setIvNotifyTitle(pullMessageInfo.getIvNotifyTitle());
        pushMessageBean.setIvNofityContent(pullMessageInfo.getIvNofityContent());
        pushMessageBean.setForegroundIsAccept(pullMessageInfo.getForegroundIsAccept());

        pushMessageBean.setUser_country(pullMessageInfo.getUserCountry());
        pushMessageBean.setOs_ctrl(pullMessageInfo.getOsCtrl());
        return pushMessageBean;
    }


    /**
     * Returns -1 when the package lookup fails, which filterMessage then treats as an ordinary
     * version code.
     */
    private int getVersionCode() {
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Each call creates its own single-thread pool of daemon threads. shutdown only refuses new
     * tasks, so the one submitted task still runs, and the sleeps below happen off the main
     * thread.
     */
    private void showWindowWithDelay(final String adType, final PushMessageBean bean) {
        ScheduledExecutorService receivedMsgSinglePool;
        receivedMsgSinglePool = new ScheduledThreadPoolExecutor(1,
                new org.apache.commons.lang3.concurrent.BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build());
        receivedMsgSinglePool.execute(new Runnable() {
            @Override
            public void run() {
                String windowCtrl = bean.getWindow_ctrl();
                if (!TextUtils.isEmpty(windowCtrl)) {
                    windowDelay = Integer.parseInt(windowCtrl);
                }
                Log.e("window_ctrl", "window_ctrl = " + windowDelay + "ad_type = " + adType + "type = " + bean.getType());
                // A delay of 0 opens the window right away. With the screen on, the thread sleeps
                // delay * 1000 ms, e.g. 5 s for "5", and then opens it. With the screen off, the
                // ad type and delay are saved to AppSettings and the method returns without
                // opening anything.
                if (windowDelay == 0) {
                    FirebaseEventTracker.getInstance(context).logEvent("接口消息弹窗延时控制/false", "接口消息");
                    showFullAdWindow(bean, adType);
                } else {
                    FirebaseEventTracker.getInstance(context).logEvent("接口消息弹窗延时控制/true", "接口消息");
                    if (powerManager.isScreenOn()) {
                        FirebaseEventTracker.getInstance(context).logEvent("接口消息此时屏幕亮着", "接口消息");
                        SystemClock.sleep(windowDelay * 1000);
                        showFullAdWindow(bean, adType);
                    } else {
                        FirebaseEventTracker.getInstance(context).logEvent("接口消息此时屏幕暗着", "接口消息");
                        AppSettings.setPushMessageShowType(adType);
                        AppSettings.setPushMessageShowDelay(windowDelay);
                        Log.e("window_ctrl", "register = " + windowDelay);
                    }
                }
            }
        });
        receivedMsgSinglePool.shutdown();
    }


    //带起全屏
    private void showFullAdWindow(PushMessageBean pushMessageBean, String full_ad_condition) {
        // The value read here selects the ad slot for the whole call: "0" checks and refreshes
        // slot (0, 0); any other value uses (0, 2).
        fullAdWindowOpen = com.bestgo.adsplugin.ads.a_2.a(context).a("is_open_facebook_full_ad_window", "0");
        if ("0".equals(pushMessageBean.getFullAdReadyCtrl())) {
            FirebaseEventTracker.getInstance(context).logEvent("接口全屏是否准备好控制/false", "接口消息");
        } else if ("1".equals(pushMessageBean.getFullAdReadyCtrl())) {
            FirebaseEventTracker.getInstance(context).logEvent("接口全屏是否准备好控制/true", "接口消息");

            // Three delays in seconds, which the loop indexes 0 to 2, so the list needs at least
            // three parts. The default has spaces after the commas, which is why each part is
            // trimmed before parsing.
            String window_load_ad_interval = com.bestgo.adsplugin.ads.a_2.a(context).a("window_load_ad_interval", "20, 20, 20");

            String[] intervals = window_load_ad_interval.split(",");
            boolean isLoad = false;
            // Up to three attempts. Each one checks readiness, stops early if the ad is ready, and
            // otherwise requests a refresh and sleeps its interval. With the defaults, the longest
            // wait is 60 s before the final check.
            for (int i = 0; i < 3; i++) {
                isLoad = AdsHelper.isAdReady(context, 0, 2);
                if ("0".equals(fullAdWindowOpen)) {
                    isLoad = AdsHelper.isAdReady(context, 0, 0);
                }

                Log.e("MessageHandler", "isLoad = " + isLoad);
                if (isLoad) {
                    FirebaseEventTracker.getInstance(context).logEvent("接口全屏是否准备好/true", "接口消息");
                    FirebaseEventTracker.getInstance(context).logEventWithParam("接口消息", "全屏广告", "加载成功");
                    Log.e("MessageHandler", "isLoad = 加载成功");
                    break;
                }

                if ("0".equals(fullAdWindowOpen)) {
                    AdsHelper.refreshAd(context, 0, 0);
                } else {
                    AdsHelper.refreshAd(context, 0, 2);
                }

                Log.e("window_ctrl", "load full ad = " + i);
                FirebaseEventTracker.getInstance(context).logEvent("接口消息全屏第" + i + "次请求", "接口消息");

                try {
                    Thread.sleep(Integer.parseInt(intervals[i].trim()) * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // One final check after the last sleep: if the ad is still not ready, no window opens
            // and the stored id stays unchanged, so the same message can pass the id check again.
            isLoad = AdsHelper.isAdReady(context, 0, 2);
            if ("0".equals(fullAdWindowOpen)) {
                isLoad = AdsHelper.isAdReady(context, 0, 0);
            }

            if (!isLoad) {
                FirebaseEventTracker.getInstance(context).logEvent("接口全屏是否准备好/false", "接口消息");
                FirebaseEventTracker.getInstance(context).logEventWithParam("接口消息", "全屏广告", "加载失败");
                Log.e("MessageHandler", "isLoad = 加载失败");
                return;
            }

        }


        //启动弹窗
        Gson gson = new Gson();
        // This point is also reached when full_ad_ready_ctrl is "0" or any other value, skipping
        // the ad wait. FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an
        // Activity.
        String message = gson.toJson(pushMessageBean);
        Intent intent = new Intent(context, WindowWordActivity.class);

        intent.setAction("message");
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        intent.putExtra("full_ad_condition", full_ad_condition);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FirebaseEventTracker.getInstance(context).logEvent("接口消息全屏准备好启动弹窗", "接口消息");

        // The id is recorded only after the window has been started, which marks this message as
        // shown for its channel.
        AppSettings.setIntByKey(messageInfo.getChannelName(), messageInfo.getMessageId());
    }


    //显示通知栏消息
    private void showNotificationByType(PullMessageInfo pullMessageInfo, int entryType) {
        // Entry type 1 passes only the original word on to the random-word notification. Entry
        // type 0 builds "original·translation" with the original part colored, for example
        // "hello·hola" with the first five characters colored.
        PushMessageBean pushMessageBean = toBean(pullMessageInfo);
        String text = null;

        if (entryType == 1) {
            text = pullMessageInfo.getWordsOri();
            pushMessageBean.setType("need_translate");
        } else if (entryType == 0) {
            text = pullMessageInfo.getWordsOri() + "·" + pullMessageInfo.getWordsTrans();
        }
        if (entryType == 0) {

            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, pullMessageInfo.getWordsOri().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent newMsgIntent = new Intent(context, NotificationClickReceiver.class);
            newMsgIntent.setAction("notification_click");
            Bundle bundle = new Bundle();
            bundle.putParcelable("message", pushMessageBean);
            bundle.putInt("message_id", pullMessageInfo.getMessageId());
            bundle.putString("channel_name", pullMessageInfo.getChannelName());
            newMsgIntent.putExtras(bundle);
            // The click goes to NotificationClickReceiver with the whole bean plus the message id
            // and channel. Request code 8 and FLAG_UPDATE_CURRENT mean each new word replaces the
            // extras of the previous pending intent.
            PendingIntent contextIntent = PendingIntent.getBroadcast(context, 8, newMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //构建builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.iv_logo)
                    .setContentTitle(context.getResources().getString(R.string.word_of_the_day))
                    .setContentText(spannableString)
                    .setAutoCancel(true)
                    .setContentIntent(contextIntent);

            // From Android O a channel is required; creating one with an existing id again is
            // allowed, so this runs on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelDescription = "need_translate_word_id";
                String channelName = "need_translate_word_name";
                NotificationChannel channel = new NotificationChannel(channelDescription, channelName, NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                builder.setChannelId(channelDescription);
            }
            builder.setPriority(Notification.PRIORITY_MAX);


            //发送通知
            notificationManager.notify(8, builder.build());


        } else if (entryType == 1) {
            showRandomWordNotification(text, pullMessageInfo);
        }

        FirebaseEventTracker.getInstance(context).logEvent("接口消息", "接口消息成功显示到通知栏");
    }


    //显示随机单词
    private void showRandomWordNotification(String text, PullMessageInfo pullMessageInfo) {
        //RemoteViews
        String random = context.getResources().getString(R.string.random_word) + " ☆ " + text;
        // The span starts at the end of the random_word label, so " ☆ " and the word are colored
        // and the label keeps its default color.
        SpannableString spannableString = new SpannableString(random);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), context.getResources().getString(R.string.random_word).length(), random.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_radom_word);
        remoteViews.setTextViewText(R.id.tv_radom_word, spannableString);


        //Intent与PendingIntent
        Intent intent = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        bundle.putInt("message_id", pullMessageInfo.getMessageId());
        bundle.putString("channel_name", pullMessageInfo.getChannelName());
        bundle.putString("action", "local_notification");
        intent.putExtras(bundle);
        // Opens HomeActivity with the bare word text and action "local_notification"; request code
        // 9 matches notification id 9, so a newer random word replaces the older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        //构建builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = "interface_random_word_id";
            String channelName = "interface_random_word_name";
            NotificationChannel channel = new NotificationChannel(channelDescription, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelDescription);
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setCustomContentView(remoteViews);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        //发送通知
        notificationManager.notify(9, builder.build());
    }


    //显示大图通知类型
    private void showBigImageNotification(PullMessageInfo pullMessageInfo) {


        // The image URL is posted to imageHandler before the notification is built; the bitmap
        // lands in bigNotificationViews whenever Glide finishes, and notification 6 is posted
        // again then.
        FirebaseEventTracker.getInstance(context).logEvent("接口大图通知栏", "通知栏出现");

        Log.e("============", "notification");

        //RemoteViews
        bigNotificationViews = new RemoteViews(context.getPackageName(), R.layout.push_info_iv_notification);

        // what 1 selects the big-image branch in imageHandler.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = pullMessageInfo.getNotifyImageUrl();
        imageHandler.sendMessage(message);

        bigNotificationViews.setTextViewText(R.id.tv_notification_title, pullMessageInfo.getIvNotifyTitle());
        bigNotificationViews.setTextViewText(R.id.tv_notification_content, pullMessageInfo.getIvNofityContent());

        //Intent与PendingIntent
        Intent intent = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", pullMessageInfo.getUrl());
        bundle.putString("action", "notification_image");
        bundle.putInt("message_id", pullMessageInfo.getMessageId());
        bundle.putString("channel_name", pullMessageInfo.getChannelName());
        intent.putExtras(bundle);
        // A tap opens HomeActivity with the message's web URL and action "notification_image";
        // request code 6 pairs with notification id 6.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        //构建builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = "big_image_id";
            String channelName = "big_image_name";
            NotificationChannel channel = new NotificationChannel(channelDescription, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelDescription);
        }

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setCustomContentView(bigNotificationViews);
        // The same RemoteViews serves as both the collapsed and the expanded layout, so the bitmap
        // set later shows in both.
        builder.setCustomBigContentView(bigNotificationViews);
        builder.setAutoCancel(true);
        bigNotification = builder.build();

        //发送通知
        notificationManager.notify(6, bigNotification);

    }

    //显示小图片通知
    private void showSmallImageNotification(PullMessageInfo pullMessageInfo) {

        // The small-image path reuses the field manager that imageHandler also uses to repost
        // notification 7.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // It reuses the random-word layout, filling its word field with the message title and its
        // content field with the message text.
        smallNotificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_radom_word);
        smallNotificationViews.setTextViewText(R.id.tv_radom_word, pullMessageInfo.getTitle());
        smallNotificationViews.setTextViewText(R.id.tv_notificaton_content, pullMessageInfo.getText());

        //Intent与PendingIntent
        Intent intent = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("entry_type", 1);
        bundle.putString("message_type", "message_click");
        bundle.putInt("message_id", pullMessageInfo.getMessageId());
        bundle.putString("channel_name", pullMessageInfo.getChannelName());
        bundle.putString("action", "notification");
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        //构建builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = "message_notification_word_id";
            String channelName = "message_notification_word_name";
            NotificationChannel channel = new NotificationChannel(channelDescription, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelDescription);
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.small_logo);
        builder.setCustomContentView(smallNotificationViews);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        smallNotification = builder.build();


        // Here the notification is built before the image request, so the Glide callback always
        // finds smallNotification set. Notification 7 is first shown without the image and then
        // replaced once the bitmap arrives.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = pullMessageInfo.getSmallImage();
        imageHandler.sendMessage(message);
        //发送通知
        notificationManager.notify(7, smallNotification);
        // The id is recorded for the channel, although type 1 does not pass filterMessage, so the
        // stored value only affects later filtered types on the same channel.
        AppSettings.setIntByKey(pullMessageInfo.getChannelName(), pullMessageInfo.getMessageId());
        FirebaseEventTracker.getInstance(context).logEvent("接口小图通知栏", "通知栏出现");

    }

}
