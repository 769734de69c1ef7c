/*
 * Parses the activity's window view trees into lists of text views, icons and focused views, then
 * sends the text list and view-count statistics to a remote ViewController. The controller answers
 * through the callback stub with click, back, home or swipe commands, which this class carries
 * out. contentSensorCallback is the entry point: it reads the controller binder, device type and
 * display id from the bundle, registers the callback and calls parseRootView. Commands resolve
 * their focus id against the lists from the latest parse. The TV and non-TV success paths differ
 * in how a click is made and which action helpers run.
 */
package com.huawei.voice.cs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.voice.cs.bean.VisibleOperateResultBean;
import com.huawei.voice.cs.model.MatchResultInfoMgr;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.cs.viewclick.Action;
import com.huawei.voice.cs.viewclick.ViewHelper;
import com.huawei.voice.cs.viewclick.ViewInfo;
import com.huawei.voice.cs.viewclick.ViewParser;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentSensorCallback {
    private static final String TAG = ContentSensorCallback.class.getSimpleName();

    /**
     * Holds the text-bearing views from the latest parse. This list is searched first when
     * matching a command's view id and is serialized to the controller after each parse.
     */
    private CopyOnWriteArrayList<ViewInfo> textList = new CopyOnWriteArrayList<>();

    /**
     * parseRootView clears these lists and counters first, so each parse replaces the results of
     * earlier ones.
     */
    private ArrayList<View> focus = new ArrayList<>(64);

    /**
     * Holds the icon views from the latest parse; they are searched only when no text view
     * matches, and getIconInfo returns them to the controller as JSON.
     */
    private CopyOnWriteArrayList<ViewInfo> iconInfoList = new CopyOnWriteArrayList<>();

    /**
     * Holds image details gathered during parsing; getImageList hands this list to the controller
     * as it is.
     */
    private List<ImageInfo> iconInfo = new ArrayList<>(64);

    /**
     * These counters are summed across every parsed root and reported as one JSON object by
     * getStatisticsInfo.
     */
    private int viewNum = 0;

    private int textViewNum = 0;

    private int imageViewNum = 0;

    private int webViewNum = 0;

    private int thirdViewNum = 0;

    /**
     * The controller proxy comes from the bundle and is kept across calls, so a later bundle
     * without the binder key reuses the earlier proxy.
     */
    private ViewController viewController;

    /**
     * A weak reference, so the activity is not kept alive by this object; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> mActivity;

    /**
     * The controller invokes this stub over Binder, so its methods may run off the main thread;
     * that is why clicks go through a main-looper Handler or View.post.
     */
    private ViewCallback callback = new ViewCallback.Stub() {
        @Override
        public void onFinish() throws RemoteException {
            VoiceLogUtil.info(TAG, "ViewCallback onFinish()");
        }

        @Override
        public void onSuccess(String jsonResult) throws RemoteException {
            // A null bean ends the call before FuncRunStatistic.out, so no exit is recorded for
            // it.
            VisibleOperateResultBean bean = MatchResultInfoMgr.parseVisibleOperate(jsonResult);
            if (bean == null) {
                return;
            }
            // A nonzero error code skips the action but still records the statistic exit below.
            if (bean.getErrorCode() == 0) {
                // order types: 1 click, 2 back, 4 left, 5 right, 6 up, 7 down swipe
                switch (MatchResultInfoMgr.getOrderType(bean.getParams().getAction())) {
                    case 1:
                        // Only the matching runs on this thread; the click itself is handed to the
                        // main looper inside performClick.
                        performClick(bean.getFocusId());
                        break;
                    case 2:
                        Action.backPressDraleria();
                        break;
                    case 4:
                        // The swipes here use the screen height and width held in
                        // VoiceControlManager's static fields.
                        Action.swipeLeftDraleria(VoiceControlManager.sDraleriaHeight, VoiceControlManager.sDraleriaWidth);
                        break;
                    case 5:
                        Action.swipeRightDraleria(VoiceControlManager.sDraleriaHeight, VoiceControlManager.sDraleriaWidth);
                        break;
                    case 6:
                        Action.swipeUpDraleria(VoiceControlManager.sDraleriaHeight, VoiceControlManager.sDraleriaWidth);
                        break;
                    case 7:
                        Action.swipeDownDraleria(VoiceControlManager.sDraleriaHeight, VoiceControlManager.sDraleriaWidth);
                        break;
                    default:
                        break;
                }
            }
            FuncRunStatistic.out(TAG, "execClick.viewCallback");
        }

        @Override
        public void onSuccessTV(String jsonResult) throws android.os.RemoteException {
            VisibleOperateResultBean bean = MatchResultInfoMgr.parseVisibleOperate(jsonResult);
            if (bean == null) {
                return;
            }
            if (bean.getErrorCode() == 0) {
                // Uses the same codes as onSuccess, but code 1 clicks through focus handling and
                // code 3, which onSuccess ignores, presses home.
                switch (MatchResultInfoMgr.getOrderType(bean.getParams().getAction())) {
                    case 1:
                        performClickTv(bean.getFocusId());
                        break;
                    case 2:
                        Action.backPress(mActivity.get());
                        break;
                    case 4:
                        Action.swipeLeftTV();
                        break;
                    case 5:
                        Action.swipeRightTV();
                        break;
                    case 6:
                        Action.swipeUpTV();
                        break;
                    case 7:
                        Action.swipeDownTV();
                        break;
                    case 3:
                        Action.homePress();
                        break;
                    default:
                        break;
                }
            }
            FuncRunStatistic.out(TAG, "execClickTv.viewCallback");
        }

        @Override
        public void isTimeout(boolean isTimeout) throws android.os.RemoteException {
        }

        @Override
        public String getIconInfo() throws RemoteException {
            // The JSON is built fresh from the current list on each call, so it reflects the
            // latest parse.
            return new Gson().toJson(iconInfoList);
        }

        @Override
        public List<ImageInfo> getImageList() throws RemoteException {
            // Returns the live list, which the next parse clears and refills.
            return iconInfo;
        }
    };

    /**
     * With several focused views the first is used and a warning is logged; with none, the method
     * returns null.
     */
    private View getCurrentFocusView() {
        if (focus.size() == 1) {
            return focus.get(0);
        } else if (focus.size() > 1) {
            VoiceLogUtil.warn(TAG, "Get more then one focus view.");
            return focus.get(0);
        } else {
            return null;
        }
    }

    /**
     * Text views take priority, so an id present in both lists resolves to the text view. The tag
     * only labels the log line.
     */
    private Optional<View> getMatchView(String viewId, String tag) {
        Optional<View> matchView = ViewHelper.viewMatch(viewId, textList);
        if (!matchView.isPresent()) {
            VoiceLogUtil.info(TAG, tag + " find the match view from iconInfoList");
            matchView = ViewHelper.viewMatch(viewId, iconInfoList);
        }
        return matchView;
    }

    private String getStatisticsInfo() {
        JsonObject object = new JsonObject();
        // The controller reads these keys exactly as written here, so renaming one changes the
        // JSON it receives.
        object.addProperty("view_num", viewNum);
        object.addProperty("textview_num", textViewNum);
        object.addProperty("imageview_num", imageViewNum);
        object.addProperty("webview_num", webViewNum);
        object.addProperty("thridview_num", thirdViewNum);
        return object.toString();
    }

    /**
     * Returns the last root whose class is not the floating-window class, or null if every root is
     * that class. For example, roots [A, float, B] give B, and [A, float] give A.
     */
    private View getTopView(List<View> viewRoots) {
        View topView = null;
        for (int index = 0; index < viewRoots.size(); index++) {
            View view = viewRoots.get(index);
            String className = "com.huawei.vassistanthd.ui.floatmic.FloatWindowView";
            if (!className.equals(view.getClass().getName())) {
                topView = view;
            }
        }
        return topView;
    }

    /**
     * Appends one root's results to the accumulated lists and counters, so parsing several roots
     * merges their results; the reset happens in parseRootView.
     */
    private void parseView(int deviceType, View view) {
        ViewParser parser = new ViewParser(view, deviceType);
        parser.parseView();
        textList.addAll(parser.getTextList());
        focus.addAll(parser.getFocusList());
        iconInfo.addAll(parser.getIconInfo());
        iconInfoList.addAll(parser.getIconList());
        viewNum += parser.getViewNum();
        textViewNum += parser.getTextViewNum();
        imageViewNum += parser.getImageViewNum();
        thirdViewNum += parser.getThirdViewNum();
        webViewNum += parser.getWebViewNum();
    }

    /**
     * Non-TV click: the matched view is clicked through Action.execClick with a handler on the
     * main looper, because this runs on the callback's thread.
     */
    private void performClick(String viewId) {
        VoiceLogUtil.warn(TAG, "performClick viewId = " + "(" + viewId + "), views.size = " + textList.size());
        if (viewId == null) {
            return;
        }
        Optional<View> matchView = getMatchView(viewId, "performClick");
        if (!matchView.isPresent()) {
            VoiceLogUtil.warn(TAG, "performClick can't find the match view");
            return;
        }
        VoiceLogUtil.info(TAG, "performClick find the match view");
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Action.execClick(matchView.get(), mainThreadHandler);
    }

    private void performClickTv(String viewId) {
        VoiceLogUtil.debug(TAG, "performClickTv viewId = " + "(" + viewId + "), views.size = " + textList.size());
        if (viewId == null) {
            return;
        }
        Optional<View> matchView = getMatchView(viewId, "performClickTv");
        if (!matchView.isPresent()) {
            VoiceLogUtil.warn(TAG, "performClickTv no the match view was found!");
            return;
        }
        View view = matchView.get();
        // The focus checks and the click are posted to the matched view's thread, where focus
        // state can be read and changed.
        view.post(() -> {
            VoiceLogUtil.info(TAG, "performClickTv: focus view size = " + focus.size());
            View curFocusView = getCurrentFocusView();
            if (curFocusView == null) {
                VoiceLogUtil.warn(TAG, "performClickTv: lost curFocusView");
                return;
            }
            // The target is clicked directly only when it is itself the focused view and yields a
            // clickable view; otherwise control falls through to the focus handling below.
            if (curFocusView == view) {
                VoiceLogUtil.info(TAG, "performClickTv: focus view isCurrentFocusView");
                Optional<View> clickAbleView = ViewHelper.getClickableView(view);
                if (clickAbleView.isPresent()) {
                    VoiceLogUtil.info(TAG, "performClickTv: click able");
                    tvViewClick(clickAbleView);
                    return;
                } else {
                    VoiceLogUtil.info(TAG, "performClickTv： view is not clickable");
                }
            }
            // Focus is cleared from every other recorded focused view before handleTvClick
            // receives both the old focus view and the target.
            for (View v : focus) {
                if (view == v) {
                    continue;
                }
                if (v.isFocused()) {
                    VoiceLogUtil.debug(TAG, "performClickTv: clear view");
                    v.clearFocus();
                }
            }
            boolean result = ViewHelper.handleTvClick(curFocusView, view);
            VoiceLogUtil.debug(TAG, "performClickTv： result " + result);
        });
    }

    /**
     * Clicks the view if one is present; otherwise, while the activity is still alive, sends a
     * click key event to its decor view.
     */
    private void tvViewClick(Optional<View> clickAbleView) {
        if (clickAbleView.isPresent()) {
            clickAbleView.get().performClick();
        } else if (mActivity.get() != null) {
            Action.execClickKeyEvent(mActivity.get().getWindow().getDecorView());
        }
    }

    /**
     * contentSensorCallback
     *
     * @param activity current Activity
     * @param bundle information
     */
    public void contentSensorCallback(Activity activity, Bundle bundle) {
        FuncRunStatistic.in(TAG, "contentSensorCallback version: 20200721");
        long start = System.currentTimeMillis();
        if (activity == null) {
            VoiceLogUtil.warn(TAG, "Activity == null ");
            return;
        }
        // Returns without parsing for this one activity class in its package, so its UI is never
        // parsed or reported.
        if ("com.huawei.draleria".equals(activity.getPackageName())
                && "com.huawei.draleria.voicemodule.ui.VoiceActivity".equals(activity.getClass().getName())) {
            return;
        }
        mActivity = new WeakReference<>(activity);
        VoiceLogUtil.info(TAG, "PackageName = " + activity.getPackageName());
        // Device type 1 and display 0 stay in effect when the bundle is null or lacks those keys.
        int deviceType = 1;
        int displayId = 0;
        try {
            if (bundle != null) {
                if (bundle.containsKey("Escape_trunk_binder")) {
                    viewController = ViewController.Stub.asInterface(bundle.getBinder("Escape_trunk_binder"));
                }
                if (bundle.containsKey("device_type")) {
                    deviceType = bundle.getInt("device_type", 1);
                }
                if (bundle.containsKey("display_id")) {
                    displayId = bundle.getInt("display_id", 0);
                }
            }
            // The callback is registered on every call before parsing, so the controller can
            // answer the results the parse sends.
            if (viewController != null) {
                viewController.setCallback(callback);
            }
            parseRootView(displayId, deviceType, true);
        } catch (RemoteException e) {
            VoiceLogUtil.error(TAG, "parseRootView RemoteException = ");
        }
        FuncRunStatistic.out(TAG, "contentSensorCallback");
        FuncRunStatistic.runtime(TAG, "contentSensorCallback", System.currentTimeMillis() - start);
    }

    /**
     * contentSensorConnect
     *
     * @param activity current Activity
     * @param bundle information
     */
    public void contentSensorConnect(Activity activity, Bundle bundle) {
        // Only logs the activity class and app name; no state is kept.
        VoiceLogUtil.info(TAG, "ContentSensor Connect： ");
        if (activity != null) {
            VoiceLogUtil.debug(TAG, "ContentSensor Connect activity： " + activity.getClass().getName());
        }
        if (bundle != null && bundle.containsKey("Escape_trunk_appname")) {
            VoiceLogUtil.debug(TAG, "ContentSensor Connect APP_NAME： " + bundle.getString("Escape_trunk_appname"));
        }
    }

    /**
     * parseRootView
     *
     * @param displayId displayId
     * @param deviceType deviceType
     * @param topOnly topOnly
     */
    synchronized void parseRootView(int displayId, int deviceType, boolean topOnly) {
        // Synchronized so two parses cannot interleave their clear-and-fill of the shared lists.
        // Everything is reset first, so the results reflect only this parse.
        FuncRunStatistic.in(TAG, topOnly + ",parseRootView: deviceType: " + deviceType + ",displayId = " + displayId);
        long start = System.currentTimeMillis();
        textList.clear();
        focus.clear();
        iconInfo.clear();
        iconInfoList.clear();
        viewNum = 0;
        textViewNum = 0;
        imageViewNum = 0;
        webViewNum = 0;
        thirdViewNum = 0;
        // The order of the roots from ViewHelper decides which one getTopView returns.
        List<View> viewRoots = ViewHelper.getViewRoots();
        int viewRootsSize = viewRoots.size();
        // With no roots, the lists stay empty and nothing is sent to the controller, so earlier
        // results are gone.
        if (viewRootsSize == 0) {
            VoiceLogUtil.warn(TAG, "can't parse root view because of no root view found!");
            return;
        }
        FuncRunStatistic.runtime(TAG, "parseRootView getViewRoots", System.currentTimeMillis() - start);

        // With topOnly and device type 2, every root on the requested display is parsed. With
        // other device types, only getTopView's root is parsed, whatever its display. Without
        // topOnly, every non-floating root on the display is parsed. For example, device type 1
        // with roots [A, float] parses only A.
        if (topOnly) {
            if (deviceType == 2) {
                for (int index = 0; index < viewRootsSize; index++) {
                    View view = viewRoots.get(index);
                    if (view != null) {
                        Display display = view.getDisplay();
                        if (display != null && display.getDisplayId() == displayId) {
                            parseView(deviceType, view);
                        }
                    }
                }
            } else {
                parseView(deviceType, getTopView(viewRoots));
            }
        } else {
            for (int index = 0; index < viewRootsSize; index++) {
                View view = viewRoots.get(index);
                String className = "com.huawei.vassistanthd.ui.floatmic.FloatWindowView";
                if (view != null && !className.equals(view.getClass().getName())) {
                    Display display = view.getDisplay();
                    if (display != null && display.getDisplayId() == displayId) {
                        parseView(deviceType, view);
                    }
                }
            }
        }

        for (ViewInfo info : textList) {
            VoiceLogUtil.debug(TAG, topOnly + " view info text = " + info.getText());
        }

        // The text list is sent before the counters, so a RemoteException on the first call skips
        // sending the counters.
        if (viewController != null) {
            FuncRunStatistic.in(TAG, "aidl.onViewParsed2Json");
            try {
                viewController.onViewParsed2Json(new Gson().toJson(textList));
                viewController.getStatisticsString(getStatisticsInfo());
            } catch (RemoteException e) {
                VoiceLogUtil.error(TAG, topOnly + " parseRootView RemoteException = ");
            }
        }
        FuncRunStatistic.out(TAG, topOnly + " parseRootView");
        FuncRunStatistic.runtime(TAG, topOnly + " parseRootView", System.currentTimeMillis() - start);
    }

    private boolean isCurrentFocusView(View decorView) {
        for (View view : focus) {
            if (decorView == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * The getters return the live collections, which later parses clear and refill.
     */
    public ArrayList<View> getFocus() {
        return focus;
    }

    public List<ImageInfo> getIconInfo() {
        return iconInfo;
    }

    public CopyOnWriteArrayList<ViewInfo> getIconInfoList() {
        return iconInfoList;
    }

    public CopyOnWriteArrayList<ViewInfo> getTextList() {
        return textList;
    }
}
