package com.huawei.perception.reasoning;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the active window through the perception accessibility service and fuses it with the foreground activity
 * into the screen page: the root, then the visible nodes that show a text or a description, in tree order.
 */
public class FusionLoader {
    private static final String TAG = "FusionLoader";

    /**
     * Depths take two characters in a page's description, so deeper nodes are kept at this depth.
     */
    private static final int MAX_DEPTH = 99;

    private FusionLoader() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static FusionLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the screen and hands the pages to the callback: the screen page, or none when the service is not
     * running or no window is active.
     *
     * @param callback gets the pages
     */
    public void requestIntegrateData(IntegrateCallback callback) {
        AccessibilityService service = PerceptionServiceHolder.getInstance().getService();
        AccessibilityNodeInfo root = service == null ? null : service.getRootInActiveWindow();
        if (root == null) {
            PerceptionLog.warn(TAG, "no active window");
            callback.onIntegrateData(Collections.emptyList());
            return;
        }
        List<NodeInfo> items = new ArrayList<>();
        collect(root, 0, items);
        Context context = ConfigManager.getInstance().getAppContext();
        AccessibilityWindowInfo window = root.getWindow();
        String title = window == null || window.getTitle() == null ? null : window.getTitle().toString();
        String label = root.getPackageName() == null ? null : root.getPackageName().toString();
        WindowMagicAuxiliary foreground = WindowMagicAuxiliary.getInstance();
        List<PageData> pages = new ArrayList<>();
        pages.add(new ScreenNodeData(label, foreground.getPackageName(), title, foreground.getClassName(), items,
                WindowUtil.getScreenHeight(context), WindowUtil.getScreenWidth(context)));
        PerceptionLog.info(TAG, "nodes:" + items.size());
        callback.onIntegrateData(pages);
    }

    private static void collect(AccessibilityNodeInfo node, int depth, List<NodeInfo> items) {
        if (!node.isVisibleToUser()) {
            return;
        }
        CharSequence text = node.getText();
        CharSequence description = node.getContentDescription();
        // The root comes first, whatever it shows: its bounds are the area that ReasoningManager reasons in.
        if (depth == 0 || (text != null && text.length() > 0) || (description != null && description.length() > 0)) {
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            items.add(new NodeInfo(bounds, Math.min(depth, MAX_DEPTH), toString(node.getClassName()),
                    node.getViewIdResourceName(), toString(text), toString(description)));
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                collect(child, depth + 1, items);
            }
        }
    }

    private static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /**
     * Gets the pages read from the screen.
     */
    public interface IntegrateCallback {
        /**
         * The pages.
         *
         * @param pages the pages, empty when none could be read
         */
        void onIntegrateData(List<PageData> pages);
    }

    static class InstanceHolder {
        private static final FusionLoader INSTANCE = new FusionLoader();

        private InstanceHolder() {
        }
    }
}
