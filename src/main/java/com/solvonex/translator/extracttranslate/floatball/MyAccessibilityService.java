/*
 * Accessibility service that, on window-state and window-content events, walks the active window's
 * node tree. From that tree it collects visible TextView, EditText and Button leaves with
 * non-empty text as TextNodeInfo entries. Each walk fills collectedNodes; publishCollected copies
 * a non-empty result into matchedNodes, which getSelectedNodes exposes, and notifies the optional
 * ServiceUpdateListener. ServiceHolder exposes the running instance through a static field set in
 * onCreate and cleared in onDestroy. Package checks on the window root skip system UI, clear
 * results for one app package, and stop global translation through FloatWindowManager when the
 * foreground package changes.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.solvonex.translator.extracttranslate.floatball.model.TextNodeInfo;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MyAccessibilityService extends AccessibilityService{
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running,
     * and callers of ServiceHolder.getInstance must check for null.
     */
    private static MyAccessibilityService instance;
    private static final String TAG = MyAccessibilityService.class.getName();
    private static long time = 0;
    private String[] packageName = new String[]{"com.android.mms"};
    private ServiceHolder holder = new ServiceHolder();



    /**
     * Notified after each non-empty publish; it is reset to null whenever the foreground package
     * changes, so it must be set again after an app switch.
     */
    private ServiceUpdateListener updateListener;
    public void setUpdateListener(ServiceUpdateListener listener) {
        this.updateListener = listener;
    }
    public ServiceUpdateListener getUpdateListener() {
        return updateListener;
    }

    public interface ServiceUpdateListener {
        void onContentChanged();
    }

    /**
     * Static access point for the running service; only this class can construct the holder or set
     * the service through it.
     */
    public static final class ServiceHolder {
        private ServiceHolder() {
        }

        private void setService(MyAccessibilityService service) {
            MyAccessibilityService.instance = service;
        }

        private static MyAccessibilityService getService() {
            return MyAccessibilityService.instance;
        }

        /**
         * Returns null before onCreate or after onDestroy.
         */
        public static MyAccessibilityService getInstance() {
            return getService();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.holder.setService(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.holder.setService(null);

    }

    @Override
    protected void onServiceConnected() {
        Log.i(TAG, "config success!");
    }



    @SuppressLint("NewApi")
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Every event type is logged, but only TYPE_WINDOW_STATE_CHANGED and
        // TYPE_WINDOW_CONTENT_CHANGED trigger a node scan, and those two cases share the same
        // filtering steps.
        int eventType = event.getEventType();

        String eventText = "";

        Log.i(TAG, "==============Start====================");
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                eventText = "TYPE_VIEW_CLICKED";
                break;

            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                eventText = "TYPE_VIEW_FOCUSED";

                break;

            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                eventText = "TYPE_VIEW_HOVER_ENTER";

                break;

            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                eventText = "TYPE_VIEW_HOVER_EXIT";
                break;

            case AccessibilityEvent.MAX_TEXT_LENGTH:
                eventText = "MAX_TEXT_LENGTH";
                break;

            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                eventText = "TYPE_VIEW_LONG_CLICKED";
                break;

            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                eventText = "TYPE_VIEW_SELECTED";

                break;

            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                eventText = "TYPE_VIEW_TEXT_CHANGED";

                break;

            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                eventText = "TYPE_WINDOW_STATE_CHANGED";

                AccessibilityNodeInfo windowNodeInfo = event.getSource();
                if (windowNodeInfo != null) {
                    AccessibilityNodeInfo rootNode = null;
                    // On Lollipop and later the scan starts at the root of the source node's
                    // window; on older releases it starts at the source's parent, one level above
                    // the source rather than at the window root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AccessibilityWindowInfo windowInfo = windowNodeInfo.getWindow();
                        if (windowInfo != null) {
                            rootNode = windowInfo.getRoot();
                        }
                    } else {
                        rootNode = windowNodeInfo.getParent();
                    }
                    if (rootNode != null) {
                        // System UI windows are ignored and leave earlier results in place.
                        if(rootNode.getPackageName().equals("com.android.systemui")){
                            return;
                        }else if(rootNode.getPackageName().equals("com.offline.photo.app.translation")){
                            this.matchedNodes.clear();
                            FloatWindowManager.getInstance(getApplication()).dismissResult();
                            return;
                        }else if(!rootNode.getPackageName().equals("com.offline.photo.app.translation") && !rootNode.getPackageName().equals(lastPackage) || rootNode.getPackageName().equals("com.sec.android.app.launcher")) {
                            updateListener = null;
                            FloatWindowManager.getInstance(getApplication()).stopGlobalTranslate();
                            FloatWindowManager.getInstance(getApplication()).dismissResult();
                        }
                        // The launcher is never scanned; its popups are cleared and the handler
                        // returns.
                        if(rootNode.getPackageName().equals("com.sec.android.app.launcher")){
                            FloatWindowManager.getInstance(getApplication()).clearPopups();
                            return;
                        }
                        Log.e("getPackageName","getPackageName_status= "+rootNode.getPackageName());
                        // collectedNodes is emptied before each walk so it holds only the current
                        // window's text; publishCollected replaces matchedNodes only if the walk
                        // found something, so an empty scan keeps the previous matches.
                        collectedNodes.clear();
                        collectNodes(rootNode, "");
                        publishCollected(true);
                        // Recorded after the scan, so the change test compares against the last
                        // scanned package; ignored packages never update it.
                        lastPackage = rootNode.getPackageName().toString();
                    }

                }

                break;

            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                eventText = "TYPE_TOUCH_INTERACTION_START";

                break;

            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END:
                eventText = "TYPE_TOUCH_EXPLORATION_GESTURE_END";

                break;

            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                eventText = "TYPE_TOUCH_INTERACTION_END";
                break;


            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                eventText = "TYPE_NOTIFICATION_STATE_CHANGED";
                break;

            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                eventText = "TYPE_VIEW_SCROLLED";
                break;
            // Same sequence as the window-state case; the two package comparisons in the change
            // test are in swapped order, which does not change the result.
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:{
                eventText = "TYPE_WINDOW_CONTENT_CHANGED";

                AccessibilityNodeInfo eventNodeInfo = event.getSource();
                if (eventNodeInfo != null) {
                    AccessibilityNodeInfo rootNode = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AccessibilityWindowInfo windowInfo = eventNodeInfo.getWindow();
                        if (windowInfo != null) {
                            rootNode = windowInfo.getRoot();
                        }
                    } else {
                        rootNode = eventNodeInfo.getParent();
                    }
                    if (rootNode != null) {
                        if(rootNode.getPackageName().equals("com.android.systemui")){
                            return;
                        }else if(rootNode.getPackageName().equals("com.offline.photo.app.translation")){
                            this.matchedNodes.clear();
                            FloatWindowManager.getInstance(getApplication()).dismissResult();
                            return;
                        }else if(!rootNode.getPackageName().equals(lastPackage) && !rootNode.getPackageName().equals("com.offline.photo.app.translation") || rootNode.getPackageName().equals("com.sec.android.app.launcher")) {
                            updateListener = null;
                            FloatWindowManager.getInstance(getApplication()).stopGlobalTranslate();
                            FloatWindowManager.getInstance(getApplication()).dismissResult();
                        }
                        if(rootNode.getPackageName().equals("com.sec.android.app.launcher")){
                            FloatWindowManager.getInstance(getApplication()).clearPopups();
                            return;
                        }
                        Log.e("getPackageName","getPackageName_content = "+rootNode.getPackageName());
                        collectedNodes.clear();
                        collectNodes(rootNode, "");
                        publishCollected(true);
                        lastPackage = rootNode.getPackageName().toString();
                    }

                }
                if (!collectedNodes.isEmpty()) {
                    Log.e("集合", "tempSet = " + collectedNodes.size());
                    eventText = "TYPE_WINDOW_CONTENT_CHANGED";
                }
                break;
            }

            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                eventText = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;

            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                eventText = "TYPE_WINDOWS_CHANGED";
                break;


            case AccessibilityEvent.TYPE_ANNOUNCEMENT:
                eventText = "TYPE_ANNOUNCEMENT";

                break;

            case AccessibilityEvent.TYPE_ASSIST_READING_CONTEXT:
                eventText = "TYPE_ASSIST_READING_CONTEXT";
                break;

            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                eventText = "TYPE_GESTURE_DETECTION_END";
                break;

            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                eventText = "TYPE_GESTURE_DETECTION_START";
                break;

            case AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START:
                eventText = "TYPE_TOUCH_EXPLORATION_GESTURE_START";
                break;

            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                eventText = "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
                break;

            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                eventText = "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
                break;

            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                eventText = "TYPE_VIEW_CONTEXT_CLICKED";
                break;

            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                eventText = "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
                break;

            default:
                break;
        }


        // Unlisted types log as an empty name, a colon, and the numeric type.
        eventText = eventText + ":" + eventType;
        Log.e(TAG, "\u4e8b\u4ef6\u7c7b\u578b \uff1a " + eventText + ", eventType="+eventType + ", text=" );
        Log.i(TAG, "=============END=====================");
    }



    /**
     * Returns the live matchedNodes set, so its contents change on the next publish or clear.
     */
    public HashSet<TextNodeInfo> getSelectedNodes() {
        return this.matchedNodes;
    }


    @Override
    public void onInterrupt() {

    }

    /**
     * collectedNodes is scratch space for the current walk and matchedNodes is the last published
     * result. As LinkedHashSets, both iterate in breadth-first insertion order and keep a
     * TextNodeInfo once per its equals.
     */
    private HashSet<TextNodeInfo> collectedNodes = new LinkedHashSet<>();
    private HashSet<TextNodeInfo> matchedNodes = new LinkedHashSet<>();
    private String lastPackage = "";
    private boolean isActive = true;
    /**
     * Work queue for collectNodes, reused across calls and cleared at the start of each.
     */
    private Queue<AccessibilityNodeInfo> pendingNodes = new ConcurrentLinkedQueue<AccessibilityNodeInfo>();

    // 广度优先遍历节点树，收集可见的文本类控件
    synchronized private void collectNodes(final AccessibilityNodeInfo root, String from) {
        if (pendingNodes == null) {
            pendingNodes = new ConcurrentLinkedQueue<AccessibilityNodeInfo>();
        }
        pendingNodes.clear();
        if(root != null) {
            pendingNodes.add(root);
        }
        while (!pendingNodes.isEmpty()) {
            AccessibilityNodeInfo info = pendingNodes.poll();

            // Nodes with children only enqueue them and are not tested themselves, so a TextView
            // that has child nodes is never collected.
            if (info != null && info.getChildCount() > 0) {
                for (int i = 0, count = info.getChildCount(); i < count; i++) {
                    AccessibilityNodeInfo child = info.getChild(i);
                    if (child != null && pendingNodes != null) {
                        pendingNodes.add(child);
                    }
                }
            }else if(!TextUtils.isEmpty(info.getPackageName()) && !TextUtils.isEmpty(info.getClassName()) && !info.getPackageName().equals("com.solvonex.translator") && (info.getClassName().equals("android.widget.TextView") || info.getClassName().equals("android.widget.EditText") || info.getClassName().equals("android.widget.Button") )&& !info.getClassName().equals("com.android.systemui") && info.isVisibleToUser()){
                Log.e(TAG, "infoBean \uff1a " + from);
                String text = (TextUtils.isEmpty(info.getText()) ? "" : info.getText().toString());

                // Leaves whose text is empty are dropped even when they pass the class and
                // visibility checks.
                if (! text.isEmpty()) {
                    Rect rect = new Rect();
                    info.getBoundsInScreen(rect);
                    String className = "facebookText";
                    if(info.getClassName() != null){
                        className = info.getClassName().toString();
                    }
                    TextNodeInfo textNodeInfo = new TextNodeInfo(className);
                    CharSequence packageName = info.getPackageName();
                    if (TextUtils.isEmpty(packageName)) {
                        textNodeInfo.setPackage("com.talpa.translate");
                    } else {
                        textNodeInfo.setPackage(String.valueOf(packageName));
                    }
                    textNodeInfo.setBounds(rect);
                    int windowId = info.getWindowId();
                    // The window id is stored only when it is not -1.
                    if (windowId != -1) {
                        textNodeInfo.setWindowId(windowId);
                    }
                    textNodeInfo.setText(text);
                    // The entry holds the node itself so it can be used after the walk.
                    textNodeInfo.setNode(info);
                    collectedNodes.add(textNodeInfo);
                }

            }

        }
    }

    /**
     * Does nothing when the walk found no text. Otherwise it dismisses the old result popup,
     * replaces matchedNodes with the collected entries and notifies the listener when one is set.
     */
    private void publishCollected(boolean isCurrent) {
        if (collectedNodes.size() > 0) {
            FloatWindowManager.getInstance(getApplication()).dismissResult();
            this.matchedNodes.clear();
            this.matchedNodes.addAll(this.collectedNodes);
            if (updateListener != null) {
                updateListener.onContentChanged();
            }
            Log.e("mGlobalListener", "updatedSet ==== " + this.matchedNodes.size());
        }
    }



}
