/*
 * Runs the floating ball overlay and its two translation modes through one instance shared across
 * the app. The constructor builds the ball, its menu and a status-bar view; showBall attaches them
 * and installs a MoveCallback, whose onHoldAt finds the accessibility text node under the ball and
 * hands it to showTranslation. That method asks FloatTranslator for a translation and either draws
 * it in one reused overlay placed over the node or, for an EditText, pastes it into the field.
 * toggleGlobalTranslate instead adds a popup per node through addPopupTextView and rebuilds them
 * whenever the accessibility service reports a change. hideBall ends that mode and detaches the
 * views.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.ApiConfig;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.api.TranslationService;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.extracttranslate.floatball.model.TextNodeInfo;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.extracttranslate.floatball.layout.FloatBallState;
import com.solvonex.translator.util.AppSettings;
import com.solvonex.translator.ui.activity.FloatTranslateWindowNewActivity;
import com.solvonex.translator.ui.activity.HomeActivity;
import com.solvonex.translator.view.autofittext.ShadowTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FloatWindowManager {
    private static FloatWindowManager instance;
    private WindowManager windowManager;
    private Activity activity;
    /**
     * Set by showBall and cleared by hideBall, so the ball, menu and status bar are attached once
     * and detached once.
     */
    private boolean ballShown = false;
    private Context appContext;
    public FloatBall ball;
    private FloatBallNewMenu menu;
    private StatusBarView statusBar;


    private final HistoryDao usageStore;

    private final LanguageRepository engineSelector;

    public int screenWidth;
    public int screenHeight;
    public int marginX;
    public int marginY;
    private View resultView;//取词翻译output
    private String sourceLang;//原语言
    private String targetLang;//目标语言
    private TextView resultText;//output
    private ProgressBar loadingBar;//output
    private WindowManager.LayoutParams resultParams;//取词翻译output 参数


    /**
     * Every global-translation popup currently added to the window manager; removePopups takes
     * each one off the screen and then empties the list.
     */
    private List<View> popupViews = new ArrayList<>();

    /**
     * A new object is built for each popup, so each added view keeps params of its own.
     */
    private WindowManager.LayoutParams popupParams;

    /**
     * True once resultView has been added to the window manager; later word picks move it with
     * updateViewLayout instead of adding it again.
     */
    private boolean resultAdded = false;

    /**
     * The node of the latest word-pick request. The shared overlay takes only its answer, so a
     * late answer for a node the ball has left shows nothing.
     */
    private TextNodeInfo requestedNode;

    /**
     * The latest node set read from the accessibility service for global translation.
     */
    private HashSet<TextNodeInfo> textNodes;
    private PermissionChecker permissionChecker;

    /**
     * Turns the ball's hold position into a word pick. onHoldAt runs only while busy is true and
     * sets it false while it works. lastRect keeps the bounds of the last picked node, so holding
     * still inside it does not request the same translation again.
     */
    class MoveCallback implements FloatBall.MoveListener {

        private boolean busy = true;
        int touchCount = 0;
        private Rect lastRect = new Rect(0, 0, 0, 0);

        @Override
        public void onHoldAt(int currX, int currY) {

            Log.e("TextViewInfoBean", "currX = " + currX + "currY = " + currY + " isFinish = " + busy);
            // busy is set back to true on every exit below; an exit that skipped this would keep
            // all later holds from doing anything.
            if (busy) {
                busy = false;
                MyAccessibilityService service = MyAccessibilityService.ServiceHolder.getInstance();
                // Without the accessibility service there are no nodes to search, so the hold is
                // ignored.
                if (service == null) {
                    busy = true;
                    return;
                }
                HashSet<TextNodeInfo> textInfo = service.getSelectedNodes();
                // A hold inside the last picked node changes nothing: with lastRect
                // (100,200)-(400,260), a hold at (150,230) returns here and the shown translation
                // stays.
                if (currX >= lastRect.left && currX <= lastRect.right && currY >= lastRect.top && currY <= lastRect.bottom) {
                    Log.e("return", "return = " + textInfo.size());
                    Log.e("TextViewInfoBean", "lastRect.left = " + lastRect.left + " lastRect.right = " + lastRect.right + " lastRect.top = " +
                            lastRect.top + " lastRect.bottom = " + lastRect.bottom);
                    busy = true;
                    return;
                }
                // Cleared before scanning, so a hold that hits no node leaves no picked bounds
                // behind.
                lastRect = new Rect(0, 0, 0, 0);

                // Any earlier result is hidden first; it shows again only if a node under the
                // point is found.
                dismissResult();
                if (textInfo != null) {
                    Log.e("textInfo", "textInfo = " + textInfo.size());
                    // Every node containing the point starts its own request, so overlapping nodes
                    // start several. requestedNode then keeps only the last one's answer in
                    // iteration order, and lastRect ends as that node's bounds.
                    for (TextNodeInfo textNodeInfo : textInfo) {

                        if (textNodeInfo != null) {
                            Rect rect = textNodeInfo.getBounds();
                            Log.e("TextViewInfoBean", "rect.left = " + rect.left + " rect.right = " + rect.right + " rect.top = " +
                                    rect.top + " rect.bottom = " + rect.bottom);
                            if (currX >= rect.left && currX <= rect.right && currY >= rect.top && currY <= rect.bottom) {
                                com.a.a.a_2.a().a(ApiConfig.logTag);
                                // EditText nodes get the translation pasted back into the field;
                                // every other node gets it shown in the overlay.
                                if (textNodeInfo.getClassName().equals("android.widget.EditText")) {
                                    showTranslation(textInfo, textNodeInfo, rect, true);
                                    FirebaseEventTracker.getInstance(appContext).logEvent("EditText取词翻译", "开始翻译");
                                } else {
                                    showTranslation(textInfo, textNodeInfo, rect, false);
                                    FirebaseEventTracker.getInstance(appContext).logEvent("TextView取词翻译", "开始翻译");

                                }

                                lastRect = rect;
                                Log.e("addTextView", "/////////////////" + textNodeInfo.getText() + "/////////////////////////////////////");
                            }

                        }
                    }
                }
                busy = true;

            }

        }


        @Override
        public void onMoveFinished() {
            // Clearing lastRect after a drag means the next hold translates again, even over the
            // same node.
            lastRect = new Rect(0, 0, 0, 0);
        }

    }


    public interface PermissionChecker {
        boolean hasPermission(Context context);

        boolean isEnabled();
    }

    /**
     * The menu is built before the ball because the ball's constructor takes it. The window
     * manager and screen size are set up before either of them.
     */
    private FloatWindowManager(Context context, FloatBallConfig config) {
        appContext = context.getApplicationContext();
        FloatBallState.enabled = false;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        refreshScreenSize();
        menu = new FloatBallNewMenu(appContext, this, config);
        ball = new FloatBall(appContext, this, config, menu);
        statusBar = new StatusBarView(appContext, this);
        usageStore = HistoryDao.getInstance(appContext);
        engineSelector = new LanguageRepository(appContext);
        new LanguageRepository(appContext);
        new TranslationService(appContext);
    }

    /**
     * The first call fixes the configuration: a 40 dp ball using the float_window_button drawable,
     * anchored right-centre. Later calls ignore their context.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    int size = DensityUtil.dp2px(context, 40f);
                    Drawable src = context.getResources().getDrawable(R.drawable.float_window_button);
                    FloatBallConfig config = new FloatBallConfig(
                            size,
                            src,
                            FloatBallConfig.Anchor.RIGHT_CENTER);
                    instance = new FloatWindowManager(context, config);
                }
            }
        }
        return instance;
    }

    /**
     * initialize result view
     */
    private View createResultView() {
        // Inflates the layout once and returns the same view on every later call.
        if (resultView == null) {
            resultView = LayoutInflater.from(appContext).inflate(R.layout.extract_translate_text_view, null);
            resultView.setBackgroundResource(R.drawable.extract_result_layout_bg);
        }
        return resultView;
    }

    /**
     * 取词翻译
     */

    private void showTranslation(HashSet<TextNodeInfo> textInfo, TextNodeInfo textNodeInfo, Rect rect, boolean editText) {
        // The first pick inflates the view and caches its text and progress views. Later picks
        // clear the old text, hide it and show the progress bar, so a new request never shows a
        // stale result.
        if (resultView == null) {
            resultView = createResultView();
            resultText = (TextView) resultView.findViewById(R.id.tv_translate_result);
            loadingBar = (ProgressBar) resultView.findViewById(R.id.pb_translate_loading);
        } else {
            resultText.setText("");
            resultText.invalidate();
            resultText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Recorded before the request starts; both callbacks compare their node against it, so
        // answers for older picks are ignored.
        requestedNode = textNodeInfo;
        sourceLang = AppSettings.getExtractWordYourLanguage();//原语言
        targetLang = AppSettings.getExtractWordYourFriendLanguage();//目标语言（默认认为英语）

        // An unset "your language" is the device's language; an unset friend's language is "en".
        if (TextUtils.isEmpty(sourceLang)) {
            sourceLang = Locale.getDefault().getLanguage();
        }
        if (TextUtils.isEmpty(targetLang)) {
            targetLang = "en";
        }
        String source_locale;
        String target_locale;
        // Non-EditText text uses the two settings swapped: from the friend's language into yours.
        if (editText) {
            source_locale = sourceLang;
            target_locale = targetLang;
        } else {
            source_locale = targetLang;
            target_locale = sourceLang;
        }
        // Callbacks can arrive after later picks have started; each checks requestedNode before
        // touching the shared views. The node's text is sent unchanged.
        FloatTranslator.getInstance(appContext).translate(source_locale, target_locale, textNodeInfo.getText(), new FloatTranslator.ResultListener() {
            @Override
            public void onResult(String result) {
                if (textNodeInfo != requestedNode) {
                    return;
                }
                FirebaseEventTracker.getInstance(appContext).logEvent("取词翻译", "出现结果");
                // For an EditText the overlay is hidden. Unless the translation equals the
                // original text, the field's whole text is selected and replaced by pasting the
                // translation from the clipboard.
                if (editText) {
                    hideResult();
                    if (!result.equals(textNodeInfo.getText())) {
                        AccessibilityNodeInfo nodeInfo = textNodeInfo.getNodeInfo();
                        Bundle arguments = new Bundle();
                        // The selection runs from 0 to the text's length, for example 0 to 5 for
                        // "hello", so the paste replaces all of it.
                        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0);
                        arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, textNodeInfo.getText().length());
                        // The clipboard keeps the translation afterwards, in place of whatever was
                        // on it before.
                        ClipboardManager clipboard2 = (ClipboardManager)
                                appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip2 = ClipData.newPlainText("label", result);
                        clipboard2.setPrimaryClip(clip2);

                        ClipboardManager clipboard = (ClipboardManager)
                                appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(result);
                        // Focus first, then select, then paste: the paste acts on the selection
                        // set just before it.
                        nodeInfo.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                        nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, arguments);
                        nodeInfo.performAction(AccessibilityNodeInfo.ACTION_PASTE);
                        FloatWindowManager.getInstance(appContext).ball.exitCopyMode();
                    }
                } else {
                    loadingBar.setVisibility(View.GONE);
                    resultText.setText(result);
                    resultText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                if (textNodeInfo != requestedNode) {
                    return;
                }
                // Shows the no-result text in the overlay over the node. This applies to EditText
                // picks too, since only a success hides the overlay.
                resultText.setText(appContext.getString(R.string.no_result));
                resultText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        });
        // The overlay's window type depends on the API level: TYPE_APPLICATION_OVERLAY from
        // Android O, TYPE_PHONE above N and below O, and TYPE_TOAST at N and below.
        resultParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            resultParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resultParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            resultParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        resultParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touchable, so touches and key input still reach the app
        // underneath.
        resultParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        resultParams.gravity = Gravity.START | Gravity.TOP;
        // Placed exactly over the node's bounds: a node at (40,300)-(680,360) gives x 40, y 300,
        // width 640 and height 60.
        resultParams.x = rect.left;
        resultParams.y = rect.top;
        resultParams.width = rect.right - rect.left;
        resultParams.height = rect.bottom - rect.top;
        // Added once and only relaid out afterwards, because the window manager refuses a view
        // that is already added.
        if (!resultAdded) {
            windowManager.addView(resultView, resultParams);
            resultAdded = true;
        } else {
            windowManager.updateViewLayout(resultView, resultParams);
        }
        // Needed because hideResult hides the view by visibility instead of removing it.
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the view; it stays added, which keeps resultAdded true and lets the next pick
     * reuse it.
     */
    public void hideResult() {

        if (resultView != null) {
            if (resultView.getVisibility() == View.VISIBLE) {
                Log.e("removeView", "removeView");
                resultView.setVisibility(View.GONE);
            }
        }
    }


    public void refreshScreenSize() {
        // Display.getSize is used from API 13; older levels fall back to the display's own width
        // and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            android.graphics.Point size = new android.graphics.Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
    }

    public int getStatusBarHeight() {
        return statusBar.getStatusBarHeight();
    }

    public void refreshBall() {
        ball.requestRelayout();
    }

    public void showBall() {
        FirebaseEventTracker.getInstance(appContext).logEvent("小幅点", "出现");
        if (activity == null && appContext == null) {
            if (permissionChecker == null) {
                return;
            }
            if (!permissionChecker.hasPermission(appContext)) {
                permissionChecker.isEnabled();
                return;
            }
        }

        // Attaches the views only on the first call after a hide; repeated calls just log the
        // event. The menu is attached but starts hidden.
        if (!ballShown) {
            ballShown = true;
            ball.setVisibility(View.VISIBLE);
            statusBar.attachTo(windowManager);
            ball.attachToWindow(windowManager);
            menu.attachTo(windowManager);
            menu.setVisibility(View.GONE);
            // A fresh MoveCallback on each show, so busy and lastRect start over.
            ball.setMoveCallBack(new MoveCallback());
        }

    }

    public void resumeBall() {
        ball.scheduleHide();
    }

    public void hideBall() {
        // The ballShown guard keeps the views from being detached twice. Global translation ends
        // with the ball, so no popup is left on screen or added after it.
        if (ballShown) {
            // stopGlobalTranslate reads the service without a check of its own, so it is called
            // only while the service is available.
            if (MyAccessibilityService.ServiceHolder.getInstance() != null) {
                stopGlobalTranslate();
            }
            ballShown = false;
            ball.detachFromWindow(windowManager);
            menu.detachFrom(windowManager);
            statusBar.detachFrom(windowManager);
        }
    }

    /**
     * Rereads the screen size and reschedules the ball after a rotation or any other configuration
     * change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        refreshScreenSize();
        resumeBall();
    }


    public void dismissResult() {
        hideResult();
    }

    /**
     * Null entries are skipped; every other node gets its own popup and its own translation
     * request.
     */
    private void showTextNodes(HashSet<TextNodeInfo> textInfo) {
        for (TextNodeInfo textNodeInfo : textInfo) {
            if (textNodeInfo != null)
                addPopupTextView(textNodeInfo);
        }
    }


    /**
     * Works as an on/off switch. If the ball shows loading or a listener is already set, global
     * translation stops. Otherwise the current nodes get popups and a listener is installed.
     * Without the accessibility service, nothing happens beyond collapsing the menu.
     */
    public void toggleGlobalTranslate() {
        ball.collapseMenu();
        final MyAccessibilityService service = MyAccessibilityService.ServiceHolder.getInstance();
        if (service != null) {
            if (ball.isLoading() || service.getUpdateListener() != null) {
                stopGlobalTranslate();
                FirebaseEventTracker.getInstance(appContext).logEventWithParam("悬浮窗菜单", "全局翻译关闭", "点击");
                return;
            }
            FirebaseEventTracker.getInstance(appContext).logEventWithParam("悬浮窗菜单", "全局翻译打开", "点击");
            ball.showLoadingIcon();
            textNodes = service.getSelectedNodes();
            if (service.getUpdateListener() == null) {
                if (popupViews.size() > 0) {
                    removePopups();
                }
                showTextNodes(textNodes);
            }
            // Each content change removes all popups and requests translations for the fresh node
            // set, so every change costs one request per node.
            service.setUpdateListener(new MyAccessibilityService.ServiceUpdateListener() {
                @Override
                public void onContentChanged() {
                    textNodes = service.getSelectedNodes();
                    if (popupViews.size() > 0) {
                        removePopups();
                    }
                    showTextNodes(textNodes);

                }
            });
        }
    }

    /**
     * Synchronized on the manager; each view is removed from the window manager before the list is
     * emptied.
     */
    private synchronized void removePopups() {
        for (View popupView : popupViews) {
            windowManager.removeView(popupView);
        }
        popupViews.clear();
    }

    public void openHome() {
        ball.collapseMenu();
        Intent intent = new Intent(appContext, HomeActivity.class);
        // NEW_TASK is required to start an activity from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void closeBall() {
        hideBall();
    }


    /**
     * The listener is cleared first, so no content change can add popups; then the icon is reset
     * and the current popups are removed.
     */
    public void stopGlobalTranslate() {
        MyAccessibilityService.ServiceHolder.getInstance().setUpdateListener(null);
        ball.resetIcon();
        clearPopups();
    }

    public void clearPopups() {
        if (popupViews.size() > 0) {
            removePopups();
        }
    }


    public void resetBall() {
        ball.collapseMenu();
        ball.showMoveIcon();
    }

    public void openTranslateWindow() {
        ball.collapseMenu();
        // Opens the translate window with isHalf set to 1, then resets the ball's icon and takes
        // it out of copy mode.
        Intent intent = new Intent(appContext, FloatTranslateWindowNewActivity.class);
        intent.putExtra("isHalf", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        ball.resetIcon();
        ball.exitCopyMode();
    }


    public void hideMenu() {
        ball.collapseMenu();
    }


    /**
     * Unlike a word pick, an unset "your language" becomes "detect" and the two settings are not
     * swapped, so text goes from your language into the friend's. The popup is added at once with
     * the no-result background, and either callback switches it to the result background.
     */
    private void addPopupTextView(TextNodeInfo textNodeInfo) {
        FirebaseEventTracker.getInstance(appContext).logEvent("全局翻译", "开始翻译");
        final ShadowTextView popupTextView;
        popupTextView = new ShadowTextView(appContext);
        popupTextView.setTextColor(appContext.getResources().getColor(R.color.textColor_drak));
        popupTextView.setBackgroundResource(R.drawable.extract_result_layout_no_result_bg);
        sourceLang = AppSettings.getExtractWordYourLanguage();//原语言
        targetLang = AppSettings.getExtractWordYourFriendLanguage();//目标语言（默认认为英语）
        if (TextUtils.isEmpty(sourceLang)) {
            sourceLang = "detect";
        }
        if (TextUtils.isEmpty(targetLang)) {
            targetLang = "en";
        }
        FloatTranslator.getInstance(appContext).translate(sourceLang, targetLang, textNodeInfo.getText(), new FloatTranslator.ResultListener() {
            @Override
            public void onResult(String result) {
                FirebaseEventTracker.getInstance(appContext).logEvent("全局翻译", "出现结果");
                popupTextView.setBackgroundResource(R.drawable.extract_result_layout_bg);
                popupTextView.setText(result);
            }

            @Override
            public void onFailure() {
                Log.e("Global", "onFiald = ");
                popupTextView.setText(appContext.getString(R.string.no_result));
                popupTextView.setBackgroundResource(R.drawable.extract_result_layout_bg);
            }
        });
        // Placed over the node's bounds, the same way as the word-pick overlay.
        Rect rect = textNodeInfo.getBounds();
        popupParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            popupParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            popupParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        popupParams.format = PixelFormat.RGBA_8888;
        popupParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        popupParams.gravity = Gravity.START | Gravity.TOP;
        popupParams.x = rect.left;
        popupParams.y = rect.top;
        popupParams.width = rect.right - rect.left;
        popupParams.height = rect.bottom - rect.top;
        windowManager.addView(popupTextView, popupParams);
        // Recorded so removePopups can take it off the screen later.
        popupViews.add(popupTextView);
        Log.e("MainActivity", " add TextView");

    }
}
