/*
 * Locates views in the live window hierarchy and performs focus-and-click on them. getViewRoots
 * reads every window root by reflection, and viewMatch returns a view by its ViewInfo id.
 * handleTvClick moves focus from the currently focused view to a target and clicks it. It
 * classifies each view by its nearest grid, list, RecyclerView or navigator ancestor through
 * getSpecialGroupView, then hands off to a handler for that group kind. Each handler climbs
 * parents for a clickable view and a focusable view, and falls back to a horizontally aligned
 * clickable sibling. Resource-name lookups share a static cache of ids that failed to resolve.
 */
package com.huawei.voice.cs.viewclick;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewHelper {

    /**
     * Maximum length kept by getDescription; longer content descriptions are cut to their first 35
     * characters.
     */
    static final int TEXT_LENGTH_LIMIT = 35;

    private static final String TAG = "ViewHelper";

    /**
     * Bounds the ancestor walks, counted differently per walk. getClickableView examines the view
     * plus up to 5 ancestors (6 views). The getBaseGridView-style walks decrement before checking,
     * so they examine only 5 views.
     */
    private static final int MAX_LOOP_TIMES = 6;

    /**
     * Once the failed-id cache grows past this many entries, it is emptied entirely rather than
     * trimmed.
     */
    private static final int ERROR_SET_COMPARE_SIZE = 100;

    /**
     * Side length in pixels of the square thumbnail produced by getViewBitmap.
     */
    private static final int RESIZE = 32;

    /**
     * Resource entry names that isQqMusicTvPlayer treats as one player view, compared against
     * getResourceId's result.
     */
    private static final String[] QQ_MUSIC_PLAYER =
        {"mvView", "album_playctr_view", "songview"};

    /**
     * Ids whose entry name could not be resolved, shared by all calls so that repeated misses skip
     * the Resources lookup and its exception.
     */
    private static Set<Integer> sErrorIdSet = new HashSet<>(64);

    /**
     * Returns a snapshot of all window root views held by the framework's global window manager.
     * The view list is reached by reflection on the private mViews field. It is read only when the
     * field's generic type is exactly ArrayList<View>. Any other type, a missing class, method or
     * field, or a null manager yields an empty list. The elements are copied into a new list, so
     * later window changes do not alter the result.
     */
    @SuppressLint("PrivateApi")
    public static List<View> getViewRoots() {
        ArrayList<View> contextViews = new ArrayList<>();
        try {
            Class<?> windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Object windowManager = windowManagerGlobal.getMethod("getInstance").invoke(null);
            if (windowManager == null) {
                VoiceLogUtil.error(TAG, "getViewRoots windowManager == null");
                return contextViews;
            }
            // getDeclaredField is used because mViews is not public; setAccessible below is needed
            // before reading it.
            Field field = windowManager.getClass().getDeclaredField("mViews");
            Type type = field.getGenericType();
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type[] genericType = pt.getActualTypeArguments();
                Type rawType = pt.getRawType();
                // Checking the generic signature guards the unchecked cast below; if the field
                // were declared differently, nothing is copied and the empty list is returned.
                if (ArrayList.class.equals(rawType)
                    && View.class.equals(genericType[0])) {
                    field.setAccessible(true);
                    ArrayList<View> views = (ArrayList<View>) field.get(windowManager);
                    if (views == null) {
                        return contextViews;
                    }
                    contextViews.addAll(views);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | IllegalAccessException
            | InvocationTargetException exception) {
            VoiceLogUtil.error(TAG, "getViewRoots Exception: " + exception.getMessage());
        }
        VoiceLogUtil.info(TAG, "getViewRoots ParameterizedType ArrayList<View> size = " + contextViews.size());
        return contextViews;
    }

    /**
     * Returns the view itself if clickable, otherwise the nearest clickable ancestor, searching at
     * most 6 views (loopNum 1 through 6).
     */
    public static Optional<View> getClickableView(View view) {
        return getClickableView(view, 1, MAX_LOOP_TIMES);
    }

    /**
     * Walks up from mView until it reaches the view whose direct parent is an AbsListView, which
     * is the list row. No depth limit applies, and the walk stops empty when it reaches a non-View
     * parent. For example, for a TextView inside a LinearLayout row of a ListView, it returns the
     * LinearLayout.
     */
    public static Optional<View> getListItemView(View mView) {
        if (mView == null) {
            return Optional.empty();
        }
        ViewParent parent = mView.getParent();
        if (parent instanceof AbsListView) {
            return Optional.of(mView);
        } else {
            if (parent instanceof View) {
                View parentView = (View) parent;
                return getListItemView(parentView);
            }
            return Optional.empty();
        }
    }

    // 单独判断QQ音乐播放界面的不规则点击区域
    static boolean isQqMusicTvPlayer(ViewGroup vg) {
        // Matches by exact class name first. Otherwise it matches by resource entry name against
        // QQ_MUSIC_PLAYER. getResourceId returns null for negative or cached-failed ids, and that
        // never equals an entry, so those views give false.
        if (vg == null) {
            return false;
        }
        if ("com.tencent.qqmusictv.music.MinibarView".equals(vg.getClass().getName())) {
            return true;
        }
        String resourceId = getResourceId(vg);
        VoiceLogUtil.debug(TAG, "isQqMusicTvPlayer resourceId = " + resourceId);
        for (String str : QQ_MUSIC_PLAYER) {
            if (str.equals(resourceId)) {
                return true;
            }
        }
        return false;
    }

    // 根据兄弟组件view获取可点击对象
    public static Optional<View> getBrotherClickableView(View view) {
        // Only views whose class name contains "TextView" are considered. The search runs at two
        // levels: first the text view's siblings and their descendants, then the parent's siblings
        // and their descendants. In both passes a candidate must be horizontally aligned with the
        // text view's absolute rectangle (see isAbove).
        if (view == null) {
            VoiceLogUtil.warn(TAG, "getBrotherClickableView: view == null!");
            return Optional.empty();
        }
        if (!view.getClass().getName().contains("TextView")) {
            return Optional.empty();
        }
        ViewParent par = view.getParent();
        VoiceLogUtil.warn(TAG, "getBrotherClickableView viewParent:"
            + (par == null ? "null" : par.getClass().getName()));
        if (!(par instanceof ViewGroup)) {
            return Optional.empty();
        }
        // The rectangle is taken from the original text view and reused for both passes, so the
        // alignment test always compares against the text itself, not its parent.
        Rect rect = NodeUtil.computeAbsRect(view);
        VoiceLogUtil.warn(TAG, "getBrotherClickableView rect:" + rect.toString());
        ViewGroup parent = (ViewGroup) par;

        // TextView父类布局寻找(子类checkbox或者button之类)
        Optional<View> brotherView = getGroupClickableChild(view, rect, parent);
        if (brotherView.isPresent()) {
            return brotherView;
        }

        // TextView的父类parent布局找兄弟节点布局，寻找孙节点中的checkbox或者button之类
        ViewParent grandPar = parent.getParent();
        if (grandPar instanceof ViewGroup) {
            // Here the parent is passed as the child to skip, so the second pass does not descend
            // back into the subtree already searched.
            return getGroupClickableChild(parent, rect, (ViewGroup) grandPar);
        }
        return Optional.empty();
    }

    /**
     * Returns the nearest ancestor-or-self whose class name contains one of the three grid names.
     * num is decremented before the check, so a call with 6 examines v and at most 4 ancestors.
     * The fifth ancestor is reached with num at 1 and is rejected before its name is read.
     */
    private static Optional<View> getBaseGridView(View v, int num) {
        if (v == null) {
            VoiceLogUtil.warn(TAG, "getBaseGridView: view is null!");
            return Optional.empty();
        }
        VoiceLogUtil.debug(TAG, "getBaseGridView: loopNum: " + num + "--" + v.getClass().getName());
        --num;
        if (num == 0) {
            VoiceLogUtil.debug(TAG, "getBaseGridView: meet max loop times");
            return Optional.empty();
        }
        String vClassName = v.getClass().getName();
        if (vClassName.contains("BaseGridView")
            || vClassName.contains("HorizontalGridView")
            || vClassName.contains("VerticalGridView")) {
            VoiceLogUtil.debug(TAG, "getBaseGridView: view is " + vClassName);
            return Optional.of(v);
        }
        ViewParent parent = v.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            return getBaseGridView(parentView, num);
        }
        return Optional.empty();
    }

    /**
     * Same bounded walk as getBaseGridView, but it matches AbsListView instances or any class
     * whose name contains "AbsListView".
     */
    private static Optional<View> getAbsListView(View v, int num) {
        if (v == null) {
            VoiceLogUtil.warn(TAG, "getAbsListView: view is null!");
            return Optional.empty();
        }
        --num;
        if (num == 0) {
            VoiceLogUtil.debug(TAG, "getAbsListView: meet max loop times");
            return Optional.empty();
        }
        if (v instanceof AbsListView || v.getClass().getName().contains("AbsListView")) {
            VoiceLogUtil.debug(TAG, "getAbsListView: view is ListView");
            return Optional.of(v);
        }
        ViewParent parent = v.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            return getAbsListView(parentView, num);
        }
        return Optional.empty();
    }

    /**
     * Same bounded walk, matching the androidx RecyclerView or any class whose name contains
     * "RecyclerView", so other RecyclerView implementations are found too.
     */
    private static Optional<View> getRecycleView(View v, int num) {
        if (v == null) {
            VoiceLogUtil.warn(TAG, "getRecycleView: view is null!");
            return Optional.empty();
        }
        --num;
        if (num == 0) {
            VoiceLogUtil.debug(TAG, "getRecycleView: meet max loop times");
            return Optional.empty();
        }
        if (v instanceof RecyclerView || v.getClass().getName().contains("RecyclerView")) {
            VoiceLogUtil.debug(TAG, "getRecycleView: view is RecyclerView");
            return Optional.of(v);
        }
        ViewParent parent = v.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            return getRecycleView(parentView, num);
        }
        return Optional.empty();
    }

    /**
     * Same bounded walk, matching any view whose class name contains "CommonNavigator".
     */
    private static Optional<View> getIndicatorView(View v, int num) {
        if (v == null) {
            VoiceLogUtil.warn(TAG, "getIndicatorView: view is null!");
            return Optional.empty();
        }
        --num;
        if (num == 0) {
            VoiceLogUtil.debug(TAG, "getIndicatorView: meet max loop times");
            return Optional.empty();
        }
        if (v.getClass().getName().contains("CommonNavigator")) {
            VoiceLogUtil.debug(TAG, "getIndicatorView: view is CommonNavigator");
            return Optional.of(v);
        }
        ViewParent parent = v.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            return getIndicatorView(parentView, num);
        }
        return Optional.empty();
    }

    /**
     * loopNum counts the views examined so far. The check loopNum > maxloopNum, rather than >=,
     * lets the view at depth maxloopNum itself be tested.
     */
    private static Optional<View> getClickableView(View view, int loopNum, int maxloopNum) {
        if (view == null || loopNum > maxloopNum) {
            return Optional.empty();
        }
        if (view.isClickable()) {
            return Optional.of(view);
        }
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            return getClickableView(parentView, loopNum + 1, maxloopNum);
        }
        return Optional.empty();
    }

    // 在布局中查找与rect位置重叠的可点击子视图
    private static Optional<View> getGroupClickableChild(View child, Rect rect, ViewGroup parent) {
        if (parent == null) {
            return Optional.empty();
        }
        for (int index = 0; index < parent.getChildCount(); ++index) {
            View childTempView = parent.getChildAt(index);
            // 不合法的视图直接跳过
            if (null == childTempView || View.VISIBLE != childTempView.getVisibility() || childTempView == child) {
                continue;
            }
            // 判断是否为兄弟视图中可点击的视图，否则在其子节点中查找
            if (childTempView.isClickable() && childTempView.hasOnClickListeners()) {
                Rect tempRect = NodeUtil.computeAbsRect(childTempView);
                boolean isAbove = isAbove(rect, tempRect);
                if (!isAbove) {
                    continue;
                }
                return Optional.of(childTempView);
            } else if (childTempView instanceof ViewGroup) {
                Optional<View> temp = getGroupClickableChild(child, rect, (ViewGroup) childTempView);
                if (temp.isPresent()) {
                    return temp;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Focus must be taken off the current view before the target is focused. When the current view
     * sits inside a group, that group also loses focus and is told its window has focus again. The
     * target's group kind then decides the handler. Recycler handling is tried first, then
     * AbsListView, then grid. A target with no group goes to handleSingleView. A group found only
     * by the CommonNavigator check is handled only if its class name also matches one of the three
     * handlers; otherwise the result is false.
     */
    public static boolean handleTvClick(View curFocusView, View targetView) {
        if (curFocusView == null || targetView == null) {
            VoiceLogUtil.warn(TAG, "handleTvClick: curFocusView or targetView is null");
            return false;
        }

        // get() on this and on the target's result cannot fail, because getSpecialGroupView falls
        // back to Optional.of of its argument.
        Optional<View> curGroupView = getSpecialGroupView(curFocusView);
        VoiceLogUtil.debug(TAG, "handleTvClick: clear current focus");
        if (curFocusView.isFocused()) {
            VoiceLogUtil.debug(TAG, "curFocusView clear focus");
            curFocusView.clearFocus();
        }
        if (curGroupView.get() != curFocusView) {
            VoiceLogUtil.debug(TAG, "handleTvClick: curFocusView is group view.");
            curGroupView.get().clearFocus();
            curGroupView.get().dispatchWindowFocusChanged(true);
        }

        // Identity comparison: the returned view equals targetView only when no group ancestor was
        // found within the walk limits.
        View targetGroupView = getSpecialGroupView(targetView).get();
        if (targetGroupView == targetView) {
            VoiceLogUtil.info(TAG, "handleTvClick: targetView is just normal single view.");
            return handleSingleView(curFocusView, targetView);
        } else {
            VoiceLogUtil.info(TAG, "handleTvClick: this is group view.");
        }

        // 处理recycleView这种类型的view
        if (handleRecycleView(targetView, targetGroupView)) {
            return true;
        }
        // 处理ListView 或者GridView
        if (handleListView(targetView, targetGroupView)) {
            return true;
        }
        // 处理BaseGridView类
        if (handleBaseGridView(targetView, targetGroupView)) {
            return true;
        }

        VoiceLogUtil.warn(TAG, "handleTvClick: unknown group view");
        return false;
    }

    // 点击RecycleView或者其他GroupView的子view
    private static boolean handleRecycleView(View targetView, View groupView) {
        // The clickable view is searched within 6 levels, but the focusable view has no depth
        // limit. When no clickable ancestor exists, a clickable sibling found by
        // getBrotherClickableView serves as both the click and focus target. A found clickable
        // view with no focusable ancestor returns false before anything is focused or clicked.
        Optional<View> clickableViewOpt = getClickableView(targetView);
        Optional<View> focusViewOpt = findFocusableView(targetView);
        if (!clickableViewOpt.isPresent()) {
            Optional<View> brotherOptional = getBrotherClickableView(targetView);
            if (!brotherOptional.isPresent()) {
                VoiceLogUtil.warn(TAG, "handleRecycleView: cant not find clickable view");
                return false;
            } else {
                VoiceLogUtil.warn(TAG, "handleRecycleView:  find clickable brotherOptional");
                clickableViewOpt = brotherOptional;
                focusViewOpt = brotherOptional;
            }
        }
        if (!focusViewOpt.isPresent()) {
            VoiceLogUtil.warn(TAG, "handleRecycleView: not find focus and focus view");
            return false;
        }

        View targetClickView = clickableViewOpt.get();
        View targetFocusView = focusViewOpt.get();

        if (groupView instanceof RecyclerView) {
            VoiceLogUtil.debug(TAG, "handleRecycleView: handle RecyclerView");
            // 清除和请求获取焦点
            targetFocusView.requestFocus();
            RecyclerView recyclerView = (RecyclerView) groupView;
            // findRecyclerView returns the direct child of the RecyclerView that contains
            // targetView. Its adapter position drives the scroll, so the item is brought on screen
            // before it is clicked.
            Optional<View> targetRecycler = findRecyclerView(targetView);
            if (targetRecycler.isPresent()) {
                int position = recyclerView.getChildAdapterPosition(targetRecycler.get());
                VoiceLogUtil.debug(TAG, "handleRecycleView: scrollToPosition position = " + position);
                recyclerView.scrollToPosition(position);
            }

            VoiceLogUtil.debug(TAG, "handleRecycleView: perform click");
            targetClickView.performClick();
            return true;
        } else if (groupView.getClass().getName().contains("RecyclerView")) {
            VoiceLogUtil.debug(TAG, "handleRecycleView: target groupview is third RecyclerView: "
                + groupView.getClass().getName());
            // 清除和请求获取焦点
            targetFocusView.requestFocus();
            // For other RecyclerView implementations, the public getChildAdapterPosition(View) and
            // scrollToPosition(int) methods are looked up by name. If reflection fails, only a log
            // line is written and the click below still happens.
            try {
                Class vgClass = groupView.getClass();
                Method getChildAdapterPosition = vgClass.getMethod("getChildAdapterPosition", View.class);
                Method scrollToPosition = vgClass.getMethod("scrollToPosition", int.class);

                Optional<View> targetRecycler = findRecyclerView(targetView);
                if (targetRecycler.isPresent()) {
                    int postion = (Integer) getChildAdapterPosition.invoke(groupView, targetRecycler.get());
                    VoiceLogUtil.debug(TAG, "handleRecycleView: postion " + postion);
                    scrollToPosition.invoke(groupView, postion);
                }
            } catch (NoSuchMethodException noSuchMethodException) {
                VoiceLogUtil.debug(TAG, "invoke NoSuchMethodException: " + noSuchMethodException.getMessage());
            } catch (Exception exception) {
                VoiceLogUtil.debug(TAG, "invoke Exception: " + exception.getMessage());
            }

            targetClickView.performClick();
            return true;
        }
        // Reached when the group is neither an androidx RecyclerView nor a class named like one,
        // so handleTvClick goes on to the list and grid handlers.
        return false;
    }

    // 处理ListView或GridView 视图点击事件
    private static boolean handleListView(View targetView, View targetGroupView) {
        // The work is posted to the list's message queue, so this method returns true at once,
        // whatever the deferred click does. The posted task finds the row containing targetView
        // and computes its adapter position. An already-focused row gets its item click posted
        // once more. Otherwise the list first selects the row and takes focus, then performs the
        // item click.
        if (targetGroupView instanceof AbsListView) {
            AbsListView listView = (AbsListView) targetGroupView;
            listView.post(() -> {
                Optional<View> clickableView = getListItemView(targetView);
                if (!clickableView.isPresent()) {
                    VoiceLogUtil.error(TAG, "handleListView: not found list item view!");
                    return;
                }
                View itemView = clickableView.get();
                // The position is computed once and reused for both the selection and the item
                // click; see getItemPosition for the arithmetic.
                int itemPosition = getItemPosition(listView, itemView);
                if (itemView.isFocused()) {
                    VoiceLogUtil.info(TAG, "handleListView: clickableView isFocused!");
                    itemView.post(() -> {
                        boolean isperfom = listView.performItemClick(itemView, itemPosition,
                            listView.getAdapter().getItemId(itemPosition));
                        VoiceLogUtil.info(TAG, "handleListView: isFocused performItemClick()! " + isperfom);
                    });
                    return;
                }
                // setSelection precedes requestFocus so that, when the list gains focus, the
                // selected row is the target rather than a previously selected one.
                listView.setSelection(itemPosition);
                boolean requestFocus = listView.requestFocus();
                if (requestFocus) {
                    VoiceLogUtil.debug(TAG, "handleListView: itemView requestFocus success");
                } else {
                    VoiceLogUtil.debug(TAG, "handleListView: itemView requestFocus failed");
                }
                boolean isClick = listView.performItemClick(itemView, itemPosition,
                    listView.getAdapter().getItemId(itemPosition));
                VoiceLogUtil.debug(TAG, "handleListView: itemView.performItemClick() 1! " + isClick + ", position = "
                    + itemPosition);
            });

            return true;
        } else {
            return false;
        }
    }

    // 点击BaseGridView类的view
    private static boolean handleBaseGridView(View targetView, View targetGroupView) {
        // Matches the same three class-name fragments as getBaseGridView, so only groups found by
        // that walk are handled here. The grid itself is focused first. The focusable ancestor of
        // the target is then focused, and the nearest clickable ancestor (within 6 levels) is
        // clicked. If either lookup is empty, the result is false, although the grid has already
        // requested focus.
        String className = targetGroupView.getClass().getName();
        if (className.contains("BaseGridView")
            || className.contains("HorizontalGridView")
            || className.contains("VerticalGridView")) {
            VoiceLogUtil.debug(TAG, "handleBaseGridView: enter");
            // 清除和请求获取焦点
            targetGroupView.requestFocus();

            Optional<View> clickableViewopt = getClickableView(targetView);
            if (!clickableViewopt.isPresent()) {
                VoiceLogUtil.warn(TAG, "handleBaseGridView: cant not find clickable view");
                return false;
            }

            View clickableView = clickableViewopt.get();
            Optional<View> focusViewopt = findFocusableView(targetView);
            if (!focusViewopt.isPresent()) {
                VoiceLogUtil.warn(TAG, "handleBaseGridView: not find clickable and focus view");
                return false;
            }

            focusViewopt.get().requestFocus();
            clickableView.performClick();
            VoiceLogUtil.debug(TAG, "handleBaseGridView: handleBaseGridView");
            return true;
        }
        return false;
    }

    // 对单个可点击view 点击事件
    private static boolean handleSingleView(View curFocusView, View targetView) {
        // Two paths lead to a click. If the target has both a clickable and a focusable ancestor,
        // the focusable one is focused and then the clickable one is clicked. Otherwise an aligned
        // clickable sibling is used for both. In either path a refused focus request returns false
        // without clicking.
        Optional<View> clickableViewOpt = getClickableView(targetView);
        Optional<View> focusViewOpt = findFocusableView(targetView);
        View targetClickableView;
        if (clickableViewOpt.isPresent() && focusViewOpt.isPresent()) {
            VoiceLogUtil.info(TAG, "handleSingleView: target request focus and clicked");
            View focusView = focusViewOpt.get();
            targetClickableView = clickableViewOpt.get();

            boolean targetRequestFocus = focusView.requestFocus();
            if (targetRequestFocus) {
                targetClickableView.performClick();
                VoiceLogUtil.debug(TAG, "handleSingleView: target request focus ok.");
            } else {
                VoiceLogUtil.info(TAG, "handleSingleView: target request focus failed.");
                return false;
            }
        } else {
            Optional<View> brotherClickableView = getBrotherClickableView(targetView);
            if (!brotherClickableView.isPresent()) {
                VoiceLogUtil.warn(TAG, "handleSingleView: cant not find clickable view or focus view");
                return false;
            }
            targetClickableView = brotherClickableView.get();
            // Clicked without a focus request, because this is the view whose focus handleTvClick
            // has just cleared.
            if (targetClickableView == curFocusView) {
                VoiceLogUtil.debug(TAG, "handleSingleView: target is current view.");
                targetClickableView.performClick();
                return true;
            }
            boolean targetRequestFocus = targetClickableView.requestFocus();
            if (targetRequestFocus) {
                VoiceLogUtil.debug(TAG, "handleSingleView: target request focus ok.");
                targetClickableView.performClick();
            } else {
                VoiceLogUtil.info(TAG, "handleSingleView: target request focus failed.");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the resource entry name for the view's id. It returns null when the id is negative
     * (for example a view with no id), when the id is cached as failed, or when the lookup throws.
     * A failed id is cached; when that makes the set exceed 100 entries, the set is cleared, so
     * the 101st miss empties it.
     */
    private static String getResourceId(View view) {
        Resources res = view.getContext().getResources();
        int resId = view.getId();

        if (sErrorIdSet.contains(resId)) {
            return null;
        }

        String rs = null;
        if (resId >= 0) {
            try {
                rs = res.getResourceEntryName(resId);
            } catch (Resources.NotFoundException notFoundException) {
                sErrorIdSet.add(resId);
                if (sErrorIdSet.size() > ERROR_SET_COMPARE_SIZE) {
                    sErrorIdSet.clear();
                }
            }
        }
        return rs;
    }

    /**
     * Compares horizontal extents only; top and bottom are ignored. The result is true when either
     * span contains the other, or when the left edges differ by less than half the narrower width.
     * Example: rect1 spans 0..100 and rect2 spans 40..200. Neither contains the other, and half of
     * min(100, 160) is 50. The left-edge distance |0 - 40| = 40 is below 50, so the result is
     * true.
     */
    private static boolean isAbove(Rect rect1, Rect rect2) {
        if (rect1 == null || rect2 == null) {
            return false;
        }

        if ((rect2.left <= rect1.left && rect2.right >= rect1.right)
            || (rect2.left >= rect1.left && rect2.right <= rect1.right)) {
            return true;
        }
        // 重合宽度的一半
        int similarHalfWidth = Math.min(rect1.width(), rect2.width()) / 2;
        if (Math.abs(rect1.left - rect2.left) < similarHalfWidth) {
            return true;
        }

        return false;
    }

    /**
     * Tries the group kinds in a fixed order: grid, AbsListView, RecyclerView, CommonNavigator. An
     * earlier kind wins even when a later kind is nearer. For example, a view inside a
     * RecyclerView that is itself inside a VerticalGridView, both within the walk limit, yields
     * the grid. If no kind matches, the view itself is returned, which callers use to mean no
     * group.
     */
    private static Optional<View> getSpecialGroupView(View curFocusView) {
        Optional<View> result = getBaseGridView(curFocusView, MAX_LOOP_TIMES);
        if (result.isPresent()) {
            return result;
        }
        result = getAbsListView(curFocusView, MAX_LOOP_TIMES);
        if (result.isPresent()) {
            return result;
        }
        result = getRecycleView(curFocusView, MAX_LOOP_TIMES);
        if (result.isPresent()) {
            return result;
        }
        result = getIndicatorView(curFocusView, MAX_LOOP_TIMES);
        if (result.isPresent()) {
            return result;
        }
        return Optional.of(curFocusView);
    }

    /**
     * Private constructor; the class only offers static helpers.
     */
    private ViewHelper() {
    }

    /**
     * Returns the view of the first ViewInfo whose id equals text. TextUtils.equals treats two
     * nulls as equal, so a null text matches a null id. A matching entry with a null view gives an
     * empty result, not a later match. The list type allows iteration while other threads modify
     * it.
     */
    public static Optional<View> viewMatch(String text, CopyOnWriteArrayList<ViewInfo> viewInfos) {
        if (viewInfos == null) {
            VoiceLogUtil.debug(TAG, " viewMatch: list is empty");
            return Optional.empty();
        }
        for (ViewInfo viewInfo : viewInfos) {
            VoiceLogUtil.debug(TAG, " viewMatch: list: " + viewInfo.getId());
            if (TextUtils.equals(viewInfo.getId(), text)) {
                return Optional.ofNullable(viewInfo.getView());
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the content description truncated to TEXT_LENGTH_LIMIT characters. The result is
     * null for a null view or an empty or missing description. For example, a 50-character
     * description becomes its first 35 characters.
     */
    static String getDescription(View view) {
        String description = null;
        if (view != null) {
            CharSequence contentDescription = view.getContentDescription();
            if (!TextUtils.isEmpty(contentDescription)) {
                description = contentDescription.toString();
                VoiceLogUtil.debug(TAG, "getText() description = " + description);
            }
            if (null != description && description.length() > TEXT_LENGTH_LIMIT) {
                description = description.substring(0, TEXT_LENGTH_LIMIT);
            }
        }
        return description;
    }

    public static boolean isListView(View view) {
        if (view == null) {
            return false;
        }
        return view instanceof AbsListView;
    }

    // 获取focusable视图
    public static Optional<View> findFocusableView(View curFocusView) {
        if (curFocusView == null) {
            VoiceLogUtil.warn(TAG, "getFocusView view == null!");
            return Optional.empty();
        }
        if (curFocusView.isFocusable()) {
            return Optional.of(curFocusView);
        }
        ViewParent parent = curFocusView.getParent();
        return parent instanceof View ? findFocusableView((View) parent) : Optional.empty();
    }

    /**
     * Converts a visible child index to an adapter position by adding the first visible position.
     * For example, the third visible row (index 2) with first visible position 10 gives 12. The
     * result is -1 for null arguments. A view that is not a direct child gets index -1, giving
     * firstVisiblePosition - 1.
     */
    public static int getItemPosition(AbsListView listView, View itemView) {
        if (listView == null || itemView == null) {
            return -1;
        }
        return listView.indexOfChild(itemView) + listView.getFirstVisiblePosition();
    }

    /**
     * Climbs from targetView and returns the first view whose parent is a ViewGroup. For that
     * parent's class, the name reported by NodeUtil.getCustomizeViewAndroidParent must end with
     * "RecyclerView". The result is therefore the item view directly under the list, which
     * getChildAdapterPosition expects.
     */
    private static Optional<View> findRecyclerView(View targetView) {
        if (targetView == null) {
            VoiceLogUtil.warn(TAG, "findRecyclerView view == null!");
            return Optional.empty();
        }
        ViewParent parent = targetView.getParent();
        if (parent instanceof ViewGroup) {
            Class<? extends ViewParent> clazz = parent.getClass();
            String androidParent = NodeUtil.getCustomizeViewAndroidParent(clazz);
            if (androidParent.endsWith("RecyclerView")) {
                return Optional.of(targetView);
            }
            return findRecyclerView((View) parent);
        }
        return Optional.empty();
    }

    static Bitmap getViewBitmap(View view) {
        // A zero width or height returns null before any bitmap is allocated.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // The view is drawn at full size into an ARGB_8888 bitmap, then scaled with filtering to
        // RESIZE by RESIZE. The aspect ratio is not kept, so a 200x100 view becomes 32x32.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        VoiceLogUtil.debug(TAG, "getViewBitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        view.draw(new Canvas(bitmap));
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, RESIZE, RESIZE, true);
        VoiceLogUtil.debug(TAG, "getViewBitmap RESIZE: " + resizeBitmap.getWidth() + "x" + resizeBitmap.getHeight());
        // The full-size bitmap is released right after scaling; only the small copy is returned to
        // the caller.
        bitmap.recycle();
        return resizeBitmap;
    }
}
