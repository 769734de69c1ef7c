/*
 * Walks an Android view hierarchy depth-first and turns text-bearing, editable, image and custom
 * views into ViewInfo records that a caller can later click by id. parseView or parseView2Json
 * must run first. They clear the shared lists and recurse from mRoot through getViewGroupInfo,
 * getChildrenInfo and parseChild. textList collects views with text or a description, and
 * iconInfoList collects small, near-square clickable views, whose screenshots saveIcon writes to
 * shared memory. Text entries outside the app's visible bounds are then dropped. performClickTv
 * looks up an id in those lists and, via the view's post queue, moves focus to the match and
 * clicks it.
 */
package com.huawei.voice.cs.viewclick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.voice.cs.ImageInfo;
import com.huawei.voice.cs.util.AppUtil;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.cs.util.ShareMemoryUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 视图解析
 */
public class ViewParser
{
    // Log标识
    private static final String TAG = "ViewParser";

    /**
     * 边界尺寸限制
     */
    private static final int VISIBLE_LIMIT = 5;

    /**
     * 切点的x
     */
    private static final int VIEW_POSITION_INDEX_X = 0;

    /**
     * 切点的y
     */
    private static final int VIEW_POSITION_INDEX_Y = 1;

    /**
     * 切点的索引长度
     */
    private static final int VIEW_POSITION_LENGTH = 2;

    /**
     * 图标宽比例
     */
    private static final int RATIO_WIDTH = 11;

    /**
     * 图标高比例
     */
    private static final int RATIO_HEIGHT = 10;

    // 默认图标大小
    private static final int DEFAULT_ICON_SIZE = 152;

    // 手机图片的大小，单位为dp
    private static final int UI_TYPE_PHONE_IMG = 102;

    // TV图片的大小，单位为dp
    private static final int UI_TYPE_TELEVISION_IMG = 98;

    // 手机图标的大小，单位为dp
    private static final int UI_TYPE_PHONE_ICON = 80;

    // TV图标的大小，单位为dp
    private static final int UI_TYPE_TELEVISION_ICON = 90;

    /**
     * Pixel bound for both sides when a clickable ViewGroup holding only images is tested as an
     * icon in getViewGroupInfo. It is also the fallback for mSizeLimit when no root view is given.
     */
    private static final int DEFAULT_IMG_SIZE = 352;

    private static final int DEFAULT_HEIGHT = 50;

    /**
     * Used with matches(), so the whole description must be digits: "12" passes, "12a" does not.
     */
    private static final String QQ_TV_REGEX = "^\\d+";

    // 存储有文本的ViewInfo，用于文本点击，返回收起x和y坐标，以及高度和宽度，并避开重叠区域
    private ArrayList<ViewInfo> textList = new ArrayList<>(64);

    // 用于存储设置焦点的View
    private ArrayList<View> focus = new ArrayList<>(64);

    // 存储iconInfo对应的viewinfo,用于图标点击或者图标匹配
    private ArrayList<ViewInfo> iconInfoList = new ArrayList<>(64);

    // 存储icon图
    private List<ImageInfo> iconInfo = new ArrayList<>(64);

    // 边界对象
    private Rect appRect;

    /**
     * Root of the hierarchy every parse starts from. It is also used to read the window's visible
     * frame and is the fallback target for key-event clicks.
     */
    private View mRoot;

    /**
     * Selects device-specific behaviour. Type 1 disables icon detection in checkIcon. Type 2
     * enables the container check in checkDraleRiaView and fixes iconSizeLimit at 152 pixels.
     */
    private int deviceType;

    private int mSizeLimit;

    /**
     * Maximum width and height, in pixels, for a leaf view to be taken as an icon. It is also the
     * bound removeInvalidViewInfo applies to image and icon entries.
     */
    private int iconSizeLimit;

    // 用于记录布局数量信息
    private int viewNum = 0;

    // 用于记录TextView数量
    private int textViewNum = 0;

    // 用于记录imageView数量
    private int imageViewNum = 0;

    // 用于记录webView数量，默认为0
    private int webViewNum = 0;

    // 用于记录thirdView数量
    private int thirdViewNum = 0;

    /**
     * 构造函数
     *
     * @param root View
     * @param deviceType device type
     */
    public ViewParser(View root, int deviceType)
    {
        // These are fallbacks for a null root; otherwise both are replaced below by values
        // converted from dp for the root's context.
        iconSizeLimit = DEFAULT_ICON_SIZE;
        mSizeLimit = DEFAULT_IMG_SIZE;

        mRoot = root;
        this.deviceType = deviceType;
        if (root != null)
        {
            Context context = root.getContext();
            // 根据不同设备设置不同的默认值, 单位dp
            iconSizeLimit = AppUtil.dp2px(context, AppUtil.isTV(context) ? UI_TYPE_TELEVISION_ICON : UI_TYPE_PHONE_ICON);
            mSizeLimit = AppUtil.dp2px(context, AppUtil.isTV(context) ? UI_TYPE_TELEVISION_IMG : UI_TYPE_PHONE_IMG);
        }

        // 单独处理车机信息，目前hicar上解析不出来结果
        if (deviceType == 2)
        {
            // Applied after the dp conversion, so device type 2 always ends with 152 pixels
            // whatever the screen density.
            iconSizeLimit = 152;
        }
        // Counters are set to zero only here. parseViewGroupInfo and clearData leave them alone,
        // so repeated parses on one instance add to the same totals.
        viewNum = 0;
        textViewNum = 0;
        imageViewNum = 0;
        thirdViewNum = 0;
        webViewNum = 0;
    }

    /**
     * 判断View是否获取焦点，是则添加到Focus列表中
     *
     * @param view
     */
    private void checkFocus(View view)
    {
        if (view == null)
        {
            return;
        }

        // Records only views that hold focus at parse time. The list is a snapshot that
        // isCurrentFocusView and clearFocus rely on later, and it is refilled on each parse.
        if (view.isFocused())
        {
            focus.add(view);
        }
    }

    /**
     * 检查车机信息
     *
     * @param viewGroup 视图
     */
    private boolean checkDraleRiaView(ViewGroup viewGroup)
    {
        // 2 表示车机
        if (deviceType != 2)
        {
            VoiceLogUtil.warn(TAG, "device is not draleRia.");
            return false;
        }
        // Matches one specific third-party container class by exact name, and only when it has no
        // children. This lets createViewGroupInfo run the icon check on such an empty container.
        if ("com.autonavi.minimap.ajx3.widget.view.Container".equals(viewGroup.getClass().getName())
                && viewGroup.getChildCount() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * 检查是否为icon
     *
     * @param viewInfo   viewInfo
     * @param widthSize  宽度
     * @param heightSize 高度
     * @return boolean
     */
    private boolean checkIcon(ViewInfo viewInfo, int widthSize, int heightSize)
    {
        // 1 表示电视
        if (deviceType == 1)
        {
            // All icon detection goes through this method, so on device type 1 iconInfoList and
            // iconInfo stay empty.
            return false;
        }
        if ((viewInfo != null) && viewInfo.isClickable())
        {
            // 新增对图标边界坐标的检查
            Rect rect = viewInfo.getRect();
            if (rect == null)
            {
                VoiceLogUtil.warn(TAG, "checkIcon view rect is null!");
                return false;
            }
            int width = rect.width();
            int height = rect.height();
            // Either side above the limit rejects the view; e.g. with a limit of 240, a 250x100
            // view fails here.
            if (width > widthSize || height > heightSize)
            {
                return false;
            }

            // 防止视图不存在时，获取到的width和height的默认值为1
            if ((width > 0 && width <= VISIBLE_LIMIT) || (height > 0 && height <= VISIBLE_LIMIT))
            {
                // A side between 1 and 5 rejects the view, but a zero side does not: a 0x0 rect
                // passes both this test and the ratio test below.
                return false;
            }

            // 判断是否为长条形图标，如果认为是，图片识别图标匹配失败概率很大
            int widthByRatio = width * RATIO_HEIGHT;
            // Accepts only near-square shapes, at most 11:10 either way. Example: 100x80 gives
            // 100*10=1000 against 80*11=880, so it is rejected. 100x95 gives 1000 against 1045 and
            // 950 against 1100, so it passes.
            int heightByRatio = height * RATIO_WIDTH;
            if (widthByRatio > heightByRatio || height * RATIO_HEIGHT > width * RATIO_WIDTH)
            {
                return false;
            }
            // Side effect: an accepted view is retyped to 4 and flagged as an icon. parseChild
            // then counts and stores it as an image, and removeInvalidViewInfo size-checks it like
            // type 2.
            viewInfo.setViewType(4);
            viewInfo.setIcon(true);
            return true;
        }
        VoiceLogUtil.warn(TAG, "checkIcon view is not clickable or null!");
        return false;
    }

    /**
     * 清除view的焦点
     *
     * @param view started view
     */
    private void clearFocus(View view)
    {
        // Iterates the focus snapshot from the last parse, not the live hierarchy, so views that
        // gained focus or selection since then are untouched. The excluded view keeps both its
        // focus and its selection.
        for (View v : focus)
        {
            // 当前点击的view不要清除焦点
            if (view == v)
            {
                continue;
            }

            if (v.isFocused())
            {
                v.clearFocus();
            }

            if (v.isSelected())
            {
                v.setSelected(false);
            }
        }
    }

    /**
     * 创建ViewGroupInfo，便于之后添加
     *
     * @param viewGroup 视图
     * @return ViewGroupInfo
     */
    private ViewGroupInfo createViewGroupInfo(ViewGroup viewGroup)
    {
        // Always returns a non-null holder; with a null group no ViewInfo is set on it, and
        // getChildrenInfo treats that as a parameter error.
        ViewGroupInfo viewGroupInfo = new ViewGroupInfo();
        if (viewGroup == null)
        {
            VoiceLogUtil.warn(TAG, "createViewGroupInfo param error");
            return viewGroupInfo;
        }

        // 把自己实例化成ViewInfo放在ViewGroupInfo中一起返回
        ViewInfo viewInfo = createViewInfoBean(viewGroup, 3);
        String className = viewGroup.getClass().getName();
        String description = ViewHelper.getDescription(viewGroup);

        // Any class name not starting with "android" counts as custom, so androidx classes are
        // treated as platform classes here.
        if (!className.startsWith("android"))
        {
            viewGroupInfo.setCustomize(true);
            // The rewritten description is what later lands in text and desc, so the adjusted
            // number is what id matching and text lookups see.
            description = formatTenCentNum(description, className);

            // From here className only feeds the debug log below, showing the nearest platform
            // ancestor next to the real class.
            className = NodeUtil.getCustomizeViewAndroidParent(viewGroup.getClass().getSuperclass());

            // 检查车机的信息点单
            if (checkDraleRiaView(viewGroup) && checkIcon(viewInfo, iconSizeLimit, iconSizeLimit))
            {
                // Reached only for device type 2 and the empty container matched in
                // checkDraleRiaView. The size limit is iconSizeLimit, which the constructor fixes
                // at 152 for that type.
                saveIcon(viewInfo);
            }
        }

        // Both fields get the group's description, which may be empty. getViewGroupInfo adds the
        // group to textList only when it is clickable and this description is non-empty.
        viewInfo.setText(description);
        viewInfo.setDesc(description);

        VoiceLogUtil.debug(TAG, " createViewGroupInfo: " + className + " -> " + viewGroup.getClass().getName()
                + ", clickable = " + viewInfo.isClickable() + ", Visibility = " + viewGroup.getVisibility() + ", count = "
                + viewGroup.getChildCount() + " Description: " + viewInfo.getDesc());

        viewGroupInfo.setViewInfo(viewInfo);
        return viewGroupInfo;
    }

    /**
     * 创建ViewInfo对象
     *
     * @param view     视图
     * @param viewType 类型：0 自定义，1 文本，2 图片，3 ViewGroup，5 编辑框
     * @return ViewInfo
     */
    private ViewInfo createViewInfoBean(View view, int viewType)
    {
        ViewInfo viewInfo = new ViewInfo();
        // 参数检查，保护代码
        if (view == null)
        {
            VoiceLogUtil.warn(TAG, "createViewInfoBean param error");
            return viewInfo;
        }

        // The id is set before realId so it can serve as realId's fallback.
        viewInfo.setId("");
        // realId comes from the view that ViewHelper.getClickableView returns, as its numeric id
        // in string form. It falls back to the id above when that view has NO_ID or none is found.
        Optional<View> clickableView = ViewHelper.getClickableView(view);
        if (clickableView.isPresent())
        {
            View v = clickableView.get();
            viewInfo.setRealId(v.getId() == View.NO_ID ? viewInfo.getId() : String.valueOf(v.getId()));
        } else
        {
            viewInfo.setRealId(viewInfo.getId());
        }

        viewInfo.setView(view);
        viewInfo.setViewType(viewType);
        // Absolute screen bounds; isOutOfBorder, checkIcon and removeInvalidViewInfo all work on
        // this rect.
        viewInfo.setRect(NodeUtil.computeAbsRect(view));
        // Only VISIBLE counts; INVISIBLE and GONE both mark the entry invisible. That stops
        // descent in getChildrenInfo and keeps the entry out of parseChild's counters.
        viewInfo.setVisible(view.getVisibility() == View.VISIBLE);
        viewInfo.setClickable(view.isClickable());

        return viewInfo;
    }

    /**
     * 腾讯视频TV版中自定义ViewGroup的描述信息
     *
     * @param description 描述信息
     * @param className   自定义ViewGroup的类名
     * @return 加一后的集数，否则返回描述信息
     */
    private String formatTenCentNum(String description, String className)
    {
        // 腾讯视频TV版中自定义ViewGroup中的描述信息有问题, 显示的集数在实际点击上需要加一才正确
        if ("com.tencent.qqlivetv.uikit.widget.TVCompatFrameLayout".equals(className) && !TextUtils.isEmpty(description)
                && Pattern.compile(QQ_TV_REGEX).matcher(description).matches())
        {
            try
            {
                // Example: description "12" on the matching layout class becomes "13". A digit
                // string too long for an int, such as "99999999999", throws, and the original text
                // is returned unchanged.
                return String.valueOf(Integer.parseInt(description) + 1);
            } catch (NumberFormatException e)
            {
                VoiceLogUtil.error(TAG, "formatTenCentNum NumberFormatException: " + e.getMessage());
            }
        }

        return description;
    }

    /**
     * 获取整层的可见边界
     *
     * @return Rect
     */
    private Rect getAppRect()
    {
        // Starts from the root view's on-screen position and size; e.g. a root at (0, 0) sized
        // 1080x2340 gives Rect(0, 0, 1080, 2340).
        View root = mRoot.getRootView();
        int[] loc = new int[2];
        root.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        int right = left + root.getWidth();
        int bottom = top + root.getHeight();
        Rect rect = new Rect(left, top, right, bottom);
        try
        {
            Rect screenRect = new Rect();
            mRoot.getWindowVisibleDisplayFrame(screenRect);
            // setIntersect changes rect only when the two overlap, so with no overlap the full
            // root bounds are kept. Example: a visible frame of (0, 80, 1080, 2340) trims the rect
            // above to top 80.
            boolean isIntersect = rect.setIntersect(rect, screenRect);
            VoiceLogUtil.info(TAG, "getAppRect isIntersect = " + isIntersect);
        } catch (Exception e)
        {
            // Any failure while reading the frame leaves the untrimmed root bounds as the result.
            VoiceLogUtil.error(TAG, "getAppRect e.msg = " + e.getMessage());
        }

        return rect;
    }

    /**
     * 获取ViewGroup型View的信息
     *
     * @param viewGroup  视图
     * @param locationId 视图id
     * @return ViewGroupInfo
     */
    private ViewGroupInfo getChildrenInfo(ViewGroup viewGroup, int locationId)
    {
        // createViewGroupInfo runs before the null check and logs its own warning for a null
        // group.
        ViewGroupInfo viewGroupInfo = createViewGroupInfo(viewGroup);
        ViewInfo viewInfo = viewGroupInfo.getViewInfo();

        if (viewGroup == null || viewInfo == null)
        {
            VoiceLogUtil.warn(TAG, "getChildrenInfo: param error");
            return viewGroupInfo;
        }

        // Invisible groups are returned without their children unless the ViewHelper player check
        // accepts the group. Their own ViewInfo still goes back to getViewGroupInfo, which may add
        // it to textList.
        if (!viewInfo.isVisible() && !ViewHelper.isQqMusicTvPlayer(viewGroup))
        {
            return viewGroupInfo;
        }

        // A group outside the app's horizontal range is still returned, but its subtree is
        // skipped.
        if (isOutOfBorder(viewInfo.getRect()))
        {
            VoiceLogUtil.info(TAG, "getChildrenInfo: ViewGroup is out of border!");
            return viewGroupInfo;
        }

        VoiceLogUtil.debug(TAG, locationId + " START!");
        // Recursion point: parseChild calls back into getViewGroupInfo for nested groups, so the
        // walk is depth-first in child order. This group's ViewInfo is passed down as the parent
        // for text de-duplication.
        parseChild(viewGroup, viewGroupInfo, viewInfo);
        VoiceLogUtil.debug(TAG, "getChildrenInfo:" + locationId + " END");

        return viewGroupInfo;
    }

    /**
     * 获取自定义view信息,可能包含自定义 textview和自定义 imageview 两种情况,暂以加信息点单为目的
     *
     * @param view        视图
     * @param description 视图描述
     * @return ViewInfo
     */
    private Optional<ViewInfo> getCustomizeViewInfo(View view, String description)
    {
        if (view == null)
        {
            return Optional.empty();
        }

        VoiceLogUtil.debug(TAG, "getCustomizeViewInfo: start");
        // Type 0 marks a custom leaf view.
        ViewInfo viewInfo = createViewInfoBean(view, 0);
        viewInfo.setDesc(description);
        viewInfo.setText(description);
        // A described custom view is added to textList and returned at once, without any icon
        // check.
        if (!TextUtils.isEmpty(description))
        {
            textList.add(viewInfo);
            VoiceLogUtil.info(TAG, "getCustomizeViewInfo: customize description is not null");
            return Optional.of(viewInfo);
        }

        // a customize TextView is not treated as an icon
        String className = view.getClass().getName();
        // Matches by the suffix of the real class name, so any custom class ending in TextView is
        // never stored as an icon.
        if (className.endsWith("TextView"))
        {
            VoiceLogUtil.info(TAG, "getCustomizeViewInfo: this View is customize textView");
            return Optional.of(viewInfo);
        }

        // check if this viewInfo is a icon
        if (checkIcon(viewInfo, iconSizeLimit, iconSizeLimit))
        {
            saveIcon(viewInfo);
        }
        return Optional.of(viewInfo);
    }

    /**
     * 获取EditText类型View的信息，包括文本位置、文本大小、可点击与否、文本内容等信息
     *
     * @param editText    编辑框
     * @param description 编辑框描述
     * @return ViewInfo
     */
    private Optional<ViewInfo> getEditTextInfo(EditText editText, String description)
    {
        if (editText == null)
        {
            return Optional.empty();
        }

        ViewInfo viewInfo = createViewInfoBean(editText, 5);
        CharSequence hint = editText.getHint();
        // The hint wins for text, while desc keeps the description when there is one. Example:
        // hint "Search" and description "Search box" give text "Search" and desc "Search box".
        // With no description, both become "Search".
        if (!TextUtils.isEmpty(hint))
        {
            viewInfo.setDesc(TextUtils.isEmpty(description) ? hint.toString() : description);
            viewInfo.setText(hint.toString());
        } else
        {
            if (!TextUtils.isEmpty(description))
            {
                viewInfo.setDesc(description);
                viewInfo.setText(description);
            } else
            {
                // With neither a hint nor a description the edit box is dropped and nothing is
                // added to textList; the typed content is never read.
                return Optional.empty();
            }
        }

        // Added directly here, so parseViewType returns this result without a second add.
        textList.add(viewInfo);
        return Optional.of(viewInfo);
    }

    /**
     * 获取ImageView视图信息，包括文本内容、文本位置、是否可点击标志位、是否为图标标志位等等信息
     *
     * @param imageView   视图
     * @param description 描述
     * @return ViewInfo
     */
    private Optional<ViewInfo> getImageViewInfo(ImageView imageView, String description)
    {
        if (imageView == null)
        {
            VoiceLogUtil.error(TAG, "getImageViewInfo: Image view is null or timeout");
            return Optional.empty();
        }

        // Without a clickable view from ViewHelper the image is not recorded at all, neither as
        // text nor as an icon.
        if (!ViewHelper.getClickableView(imageView).isPresent())
        {
            VoiceLogUtil.debug(TAG, "getImageViewInfo: parent view is not clickable. view size: " + imageView.getWidth()
                    + "x" + imageView.getHeight());
            return Optional.empty();
        }

        ViewInfo viewInfo = createViewInfoBean(imageView, 2);
        viewInfo.setDesc(description);
        viewInfo.setText(description);
        // Forced to true, since checkIcon rejects any ViewInfo that is not clickable and the image
        // view itself may not be.
        viewInfo.setClickable(true);
        if (checkIcon(viewInfo, iconSizeLimit, iconSizeLimit))
        {
            saveIcon(viewInfo);
        }
        return Optional.of(viewInfo);
    }

    /**
     * 匹配视图
     *
     * @param viewId 视图id
     * @param caller 模块名
     * @return 最佳匹配
     */
    private Optional<View> getMatchView(String viewId, String caller)
    {
        // 先在textInfoList中寻找
        Optional<View> viewOptional = viewMatch(viewId, textList);

        // 若找不到，再在iconInfoList中寻找
        if (!viewOptional.isPresent())
        {
            VoiceLogUtil.debug(TAG, caller + " find the match view from iconInfoList");
            // textList is searched first, so an id found in both lists resolves to the text entry.
            // iconInfoList is tried only when textList yields nothing.
            viewOptional = viewMatch(viewId, iconInfoList);
        }

        return viewOptional;
    }

    /**
     * 获取textexiew视图信息，包括文本内容、文本位置、是否可点击标志位、是否为图标标志位等等信息，填充到ViewInfo对象中
     *
     * @param textview    视图
     * @param description 视图描述
     * @return 视图信息
     */
    private Optional<ViewInfo> getTextViewInfo(TextView textview, String description)
    {
        if (textview == null)
        {
            return Optional.empty();
        }

        CharSequence text = textview.getText();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(description))
        {
            // Returns empty only when both the text and the description are empty.
            return Optional.empty();
        }

        ViewInfo viewInfo = createViewInfoBean(textview, 1);
        if (TextUtils.isEmpty(text))
        {
            // With empty text, the description fills both fields.
            viewInfo.setText(description);
            viewInfo.setDesc(description);
            VoiceLogUtil.debug(TAG, "getTextViewInfo Description = " + description);
        } else
        {
            String textString = text.toString();
            if (textString.length() > 35)
            {
                // Text longer than 35 characters is cut to its first 35; e.g. a 50-character title
                // keeps characters 0 to 34. A present description still becomes desc untruncated.
                textString = textString.substring(0, 35); // 限制文本长度不能大于35
            }
            viewInfo.setText(textString);
            viewInfo.setDesc(TextUtils.isEmpty(description) ? textString : description);
            VoiceLogUtil.debug(TAG, "getTextViewInfo Text = " + textString + ", Description = " + description);
        }

        // Not added to textList here; parseViewType decides that after comparing with the parent's
        // description.
        return Optional.of(viewInfo);
    }

    /**
     * 获取ViewGroup型View的信息，包括文本内容，文本位置，是否可点击，文本大小等等
     *
     * @param viewGroup  视图
     * @param locationId 视图id
     * @return ViewGroupInfo
     */
    private Optional<ViewGroupInfo> getViewGroupInfo(ViewGroup viewGroup, int locationId)
    {
        if (viewGroup == null)
        {
            VoiceLogUtil.warn(TAG, "getViewGroupInfo: param error");
            return Optional.empty();
        }

        // getChildrenInfo has already parsed the subtree, so the children enter textList and
        // iconInfoList before their parent group does.
        ViewGroupInfo viewGroupInfo = getChildrenInfo(viewGroup, locationId);
        ViewInfo viewInfo = viewGroupInfo.getViewInfo();
        if (viewInfo != null && viewInfo.isClickable())
        {
            // Only clickable groups with a description become text targets. A non-clickable group
            // is still returned so its parent can attach it.
            if (!TextUtils.isEmpty(viewInfo.getDesc()))
            {
                textList.add(viewInfo);
                VoiceLogUtil.info(TAG, "getViewGroupInfo: view desc is not Empty! textList.size = " + textList.size());
            }

            // A clickable group holding only images can itself become an icon, tested against the
            // larger 352-pixel bound instead of iconSizeLimit.
            if (viewGroupInfo.isOnlyImage() && checkIcon(viewInfo, DEFAULT_IMG_SIZE, DEFAULT_IMG_SIZE))
            {
                saveIcon(viewInfo);
            }

            return Optional.of(viewGroupInfo);
        }

        return Optional.of(viewGroupInfo);
    }

    /**
     * 获取视图信息，包括文本内容、文本位置、是否可点击标志位、是否为图标标志位等等信息
     *
     * @param view       视图
     * @param errorInfo  父视图信息
     * @param locationId 视图id
     * @return ViewInfo
     */
    private Optional<ViewInfo> getViewInfo(View view, ViewInfo errorInfo, int locationId)
    {
        if (view == null || errorInfo == null)
        {
            return Optional.empty();
        }

        // 过滤宽高过小的视图，可以减少bitmap获取量
        if ((view.getWidth() < VISIBLE_LIMIT) || (view.getHeight() < VISIBLE_LIMIT))
        {
            // Uses the laid-out size, not the screen rect. A view under 5 pixels wide or high,
            // including an unmeasured 0x0 view, is skipped before any bitmap or list work.
            return Optional.empty();
        }

        String className = view.getClass().getName();
        String description = ViewHelper.getDescription(view);
        if (!className.startsWith("android"))
        {
            // The substituted platform class name is used only in the logs below; parseViewType
            // gets the real class name.
            className = NodeUtil.getCustomizeViewAndroidParent(view.getClass().getSuperclass());
        }

        if (view.getParent() != null)
        {
            VoiceLogUtil.debug(TAG, locationId + " getViewInfo index: " + view.getParent().getClass().getName()
                    + "; ClassName: " + className + " -> " + view.getClass().getName() + ", clickable = "
                    + view.isClickable() + ", Visibility = " + view.getVisibility() + ", Description: " + description);
        } else
        {
            VoiceLogUtil.warn(TAG, locationId + " getViewInfo index: parent is null; ClassName: " + className + " -> "
                    + view.getClass().getName() + ", clickable = " + view.isClickable() + ", Visibility = "
                    + view.getVisibility() + ", Description: " + description);
        }

        return parseViewType(view, view.getClass().getName(), description, errorInfo);
    }

    /**
     * 判断是否超出边界
     *
     * @param rect 边界矩阵
     * @return 是否超出边界
     */
    private boolean isOutOfBorder(Rect rect)
    {
        if (rect == null)
        {
            // A null rect counts as out of bounds, so the group's subtree is skipped.
            return true;
        }

        if (appRect == null)
        {
            // appRect is computed lazily on first use and then kept; parseView and parseView2Json
            // replace it after each parse.
            appRect = getAppRect();
        }

        // Only horizontal overlap is tested. Example: with appRect left 0 and right 1080, a rect
        // from 1080 to 1200 fails because its left is not below 1080, while a rect from -100 to 10
        // overlaps and is kept.
        return !(rect.right > appRect.left && rect.left < appRect.right);
    }

    /**
     * 解析子View
     *
     * @param viewGroup     视图
     * @param viewGroupInfo 视图信息
     * @param errorInfo     父视图信息
     */
    private void parseChild(ViewGroup viewGroup, ViewGroupInfo viewGroupInfo, ViewInfo errorInfo)
    {
        for (int j = 0; j < viewGroup.getChildCount(); j++)
        {
            View childView = viewGroup.getChildAt(j);
            // checkFocus runs for every child, group or leaf, so the focus snapshot covers the
            // whole visited tree.
            checkFocus(childView);
            if (childView instanceof ViewGroup)
            {
                // The child index j becomes the locationId, which is used only in logs.
                Optional<ViewGroupInfo> viewGroupInfoOptional = getViewGroupInfo((ViewGroup) childView, j);
                viewGroupInfoOptional.ifPresent(viewGroupInfo::addViewGroup);
            } else
            {
                Optional<ViewInfo> viewInfoOptional = getViewInfo(childView, errorInfo, j);
                if (viewInfoOptional.isPresent())
                {
                    ViewInfo childViewInfo = viewInfoOptional.get();
                    if (childViewInfo.isVisible())
                    {
                        viewNum++;
                    }

                    // Counters cover leaf views only; groups are never counted. Type 5 edit boxes
                    // reach the default branch, so they add to viewNum but to no per-type counter
                    // and are not attached to the group.
                    switch (childViewInfo.getViewType())
                    {
                        case 1:
                            if (childViewInfo.isVisible())
                            {
                                textViewNum++;
                            }
                            viewGroupInfo.addText(childViewInfo);
                            break;
                        case 2:
                        // Type 4 is an ImageView that checkIcon retyped, so icons still count as
                        // images.
                        case 4:
                            if (childViewInfo.isVisible())
                            {
                                imageViewNum++;
                            }
                            viewGroupInfo.addImage(childViewInfo);
                            break;
                        case 0:
                            if (childViewInfo.isVisible())
                            {
                                thirdViewNum++;
                            }
                            viewGroupInfo.addCustomize(childViewInfo);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 按深度优先顺序解析视图ViewGroup类型数据（包括文本、文本位置、大小、是否可点击或获焦、类名等）
     *
     * @param root 视图
     */
    private void parseViewGroupInfo(View root)
    {
        if (root == null)
        {
            VoiceLogUtil.warn(TAG, "parseViewGroupInfo param error!");
            return;
        }

        long startTime = System.currentTimeMillis();
        VoiceLogUtil.info(TAG, "parseViewGroupInfo start!");

        // 信息点单和信息列表每次根据不同场景实时更新
        iconInfo.clear();
        // All four lists are emptied before the walk, so each parse reflects only the current
        // screen; counters and appRect are not reset here.
        iconInfoList.clear();
        textList.clear();
        focus.clear();

        // A root that is not a ViewGroup yields empty lists, since leaf roots are never passed to
        // getViewInfo.
        if (root instanceof ViewGroup)
        {
            getViewGroupInfo((ViewGroup) root, 0);
        }

        VoiceLogUtil.info(TAG, "parseViewGroupInfo end!");
        FuncRunStatistic.runtime(TAG, "parseViewGroupInfo", System.currentTimeMillis() - startTime);
    }

    /**
     * view类型判断：编辑框/文本框/图片/自定义
     *
     * @param view        视图
     * @param className   类名
     * @param description 描述
     * @param errorInfo   父视图信息
     * @return 视图信息
     */
    private Optional<ViewInfo> parseViewType(View view, String className, String description, ViewInfo errorInfo)
    {
        Optional<ViewInfo> viewInfo = Optional.empty();
        String info = "imageView has desc, ready to text match:";
        // EditText is tested before TextView because it is a subclass that the TextView branch
        // would otherwise take.
        if (view instanceof EditText)
        {
            return getEditTextInfo((EditText) view, description);
        } else if (view instanceof TextView)
        {
            viewInfo = getTextViewInfo((TextView) view, description);

            // 父视图描述已包含该文本时不重复添加
            if (viewInfo.isPresent())
            {
                ViewInfo textViewInfo = viewInfo.get();
                String parentDesc = errorInfo.getDesc();
                String curDesc = textViewInfo.getText();
                // A text already contained in the parent's description is skipped; e.g. parent
                // desc "Play all" and child text "Play" adds nothing. A null on either side always
                // adds the entry.
                if (parentDesc == null || curDesc == null || !parentDesc.contains(curDesc))
                {
                    textList.add(textViewInfo);
                }
            }
        } else if (view instanceof ImageView)
        {
            viewInfo = getImageViewInfo((ImageView) view, description);
            // A described ImageView goes into textList as well, and may also be in iconInfoList if
            // checkIcon accepted it.
            if (viewInfo.isPresent() && !TextUtils.isEmpty(description))
            {
                VoiceLogUtil.debug(TAG, info + description);
                ViewInfo imageViewInfo = viewInfo.get();
                textList.add(imageViewInfo);
            }
        } else if (!className.startsWith("android"))
        {
            // Uses the real class name, so androidx and other names starting with "android" fall
            // to the else branch and are not recorded.
            return getCustomizeViewInfo(view, description);
        } else
        {
            VoiceLogUtil.info(TAG, "getViewInfo other viewType");
        }

        return viewInfo;
    }

    /**
     * 过滤移除无效矩形框信息
     *
     * @param viewInfos 视图信息
     */
    private void removeInvalidViewInfo(List<ViewInfo> viewInfos)
    {
        // Removal goes through the iterator so the list can shrink during the walk.
        Iterator<ViewInfo> viewInfoIterator = viewInfos.iterator();
        while (viewInfoIterator.hasNext())
        {
            ViewInfo viewInfo = viewInfoIterator.next();
            Rect rect = viewInfo.getRect();
            if (rect == null)
            {
                // Entries with no rect are kept.
                continue;
            }

            int viewType = viewInfo.getViewType();
            if (viewType == 2 || viewType == 4)
            {
                // Image and icon entries are only size-checked against iconSizeLimit; their screen
                // position is not checked.
                if ((rect.width() > iconSizeLimit || rect.height() > iconSizeLimit))
                {
                    viewInfoIterator.remove();
                }
            } else
            {
                // Other entries are clipped to appRect, and setIntersect writes the overlap into
                // rect on success. With no overlap a zero rect is checked instead, so
                // NodeUtil.isRectValid decides whether fully off-screen entries survive.
                if (!rect.setIntersect(rect, appRect))
                {
                    rect = new Rect(0, 0, 0, 0);
                }
                if (!NodeUtil.isRectValid(rect))
                {
                    VoiceLogUtil.debug(TAG, "removeInvalidViewInfo InvalidRect " + viewInfo.getText());
                    viewInfoIterator.remove();
                }
            }
        }
    }

    /**
     * 保存图标信息到list
     *
     * @param viewInfo 视图信息
     */
    private void saveIcon(ViewInfo viewInfo)
    {
        // The ViewInfo is listed before the screenshot is attempted, so a failed write still
        // leaves it in iconInfoList, and iconInfo can end up shorter.
        iconInfoList.add(viewInfo);
        // 将视图截图写入共享内存
        Optional<ParcelFileDescriptor> optional = ShareMemoryUtil.writeToMemory(viewInfo.getId(),
                Bitmap.CompressFormat.PNG, ViewHelper.getViewBitmap(viewInfo.getView()));

        if (optional.isPresent())
        {
            ParcelFileDescriptor pfd = optional.get();
            // Pairs the shared-memory descriptor with the view's id and realId for callers of
            // getIconInfo.
            ImageInfo iconInfo = new ImageInfo(viewInfo.getId(), viewInfo.getRealId(), pfd);
            this.iconInfo.add(iconInfo);
        }
    }

    /**
     * Tv端点击事件处理
     *
     * @param viewOptional view控件
     */
    private void tvViewClick(Optional<View> viewOptional)
    {
        if (viewOptional.isPresent())
        {
            viewOptional.get().performClick();
        } else
        {
            // With no clickable view, the click falls back to Action.execClickKeyEvent on mRoot.
            Action.execClickKeyEvent(mRoot);
        }
    }

    /**
     * viewId匹配视图
     *
     * @param viewId   视图id
     * @param viewList ViewInfo列表
     * @return view的可选值
     */
    private Optional<View> viewMatch(String viewId, ArrayList<ViewInfo> viewList)
    {
        if (viewList == null)
        {
            return Optional.empty();
        }

        for (ViewInfo viewInfo : viewList)
        {
            // The first entry whose id equals viewId decides the result. If its view is null the
            // search stops with empty rather than trying later entries.
            if (TextUtils.equals(viewInfo.getId(), viewId))
            {
                return Optional.ofNullable(viewInfo.getView());
            }
        }

        return Optional.empty();
    }

    /**
     * 工具类，清空缓存
     */
    public void clearData()
    {
        // 清空数据
        if (textList != null)
        {
            // Only the four lists are cleared; counters and appRect keep their values.
            textList.clear();
        }
        if (focus != null)
        {
            focus.clear();
        }
        if (iconInfoList != null)
        {
            iconInfoList.clear();
        }
        if (iconInfo != null)
        {
            iconInfo.clear();
        }
    }

    public List<ImageInfo> getIconInfo()
    {
        VoiceLogUtil.info(TAG, "getIconInfo size = " + iconInfo.size());
        // Returns the field itself, so the next parse's clear() also empties the list a caller
        // holds.
        return iconInfo;
    }

    /**
     * 可路由式点击时的VPA的接口
     *
     * @return 列表
     */
    public List<ViewInfo> getIconList()
    {
        VoiceLogUtil.info(TAG, "getIconList iconInfoList.size " + iconInfoList.size());
        // Same live list that getMatchView searches second, and that the next parse clears.
        return iconInfoList;
    }

    /**
     * 获取View信息统计的结果的接口
     *
     * @return 统计结果的json字符串
     */
    public String getStatisticsInfo()
    {
        JsonObject statistics = new JsonObject();

        // Counts are totals since construction, as parses do not reset them. The keys, including
        // "thridview_num", are the JSON names callers read.
        statistics.addProperty("view_num", viewNum);
        statistics.addProperty("textview_num", textViewNum);
        statistics.addProperty("imageview_num", imageViewNum);
        statistics.addProperty("webview_num", webViewNum);
        statistics.addProperty("thridview_num", thirdViewNum);
        return statistics.toString();
    }

    /**
     * 解析界面并过滤无效的文本视图信息
     */
    public void parseView()
    {
        // Order matters: the parse fills textList, then appRect is recomputed for the current
        // layout, and only then are text entries clipped and filtered against it.
        parseViewGroupInfo(mRoot);
        appRect = getAppRect();
        removeInvalidViewInfo(textList);
    }

    /**
     * parse the text view info and convert to json object list
     */
    public String parseView2Json()
    {
        parseViewGroupInfo(mRoot);
        appRect = getAppRect();
        removeInvalidViewInfo(textList);

        // Gson serialises the filtered textList from the fields of its ViewInfo entries.
        Gson gson = new Gson();
        String jsonTextList = gson.toJson(textList);

        return jsonTextList;
    }

    public void performClickTv(String viewId)
    {
        if (viewId == null)
        {
            VoiceLogUtil.error(TAG, "click view id is null");
            return;
        }

        VoiceLogUtil.warn(TAG, "performClickTv viewId = (" + viewId + "), views.size = " + textList.size());
        // Lookup uses the lists from the last parse, so a parse must have run for any id to match.
        Optional<View> viewOptional = getMatchView(viewId, "performClickTv");

        if (!viewOptional.isPresent())
        {
            VoiceLogUtil.warn(TAG, "performClickTv not find the match view");
            return;
        }

        View view = viewOptional.get();
        Optional<View> optional = ViewHelper.findFocusableView(view);
        final Optional<View> clickableView = ViewHelper.getClickableView(view);
        // Nothing is done unless a focusable or a clickable view was found. This also guarantees
        // clickableView is present in the first branch of the posted task.
        if (optional.isPresent() || clickableView.isPresent())
        {
            // The rest runs later through view.post on the view's message queue, so focus changes
            // and clicks happen there rather than on the calling thread.
            view.post(() -> {
                VoiceLogUtil.info(TAG, "performClickTv focus view size = " + focus.size());
                //若无获焦控件则执行点击动作
                if (!optional.isPresent())
                {
                    VoiceLogUtil.info(TAG, "performClickTv not found Focusable View");
                    clickableView.get().performClick();
                    return;
                }

                //当前视图处于已获焦状态
                final View focusView = optional.get();
                // Already focused means the view was in the parse-time focus snapshot. Other
                // recorded views lose focus and selection before the click.
                if (isCurrentFocusView(focusView))
                {
                    VoiceLogUtil.info(TAG, "performClickTv focus view isCurrentFocusView");
                    clearFocus(focusView);
                    tvViewClick(clickableView);
                    return;
                }

                //未获焦状态，尝试获焦
                if (focusView.requestFocus())
                {
                    VoiceLogUtil.info(TAG, "performClickTv focus view requestFocus success");
                    // On success, other recorded views are cleared and the target is selected. It
                    // is then clicked, or a key event is sent when no clickable view was found.
                    clearFocus(focusView);
                    if (!focusView.isSelected())
                    {
                        focusView.setSelected(true);
                    }

                    tvViewClick(clickableView);
                } else
                {
                    VoiceLogUtil.info(TAG, "performClickTv focus view requestFocus failed");
                    // If focus is refused, only a direct click is tried, and nothing happens
                    // without a clickable view.
                    clickableView.ifPresent(View::performClick);
                }
            });
        } else
        {
            VoiceLogUtil.warn(TAG, "performClickTv not find the focusable and clickable view");
        }
    }

    /**
     * 验证当前View是否已获取焦点
     *
     * @param child view
     * @return 是否获取了焦点
     */
    private boolean isCurrentFocusView(View child)
    {
        // Compares by identity against the parse-time snapshot, not against the view's live focus
        // state.
        for (View v : focus)
        {
            if (child == v)
            {
                return true;
            }
        }

        return false;
    }

    public List<View> getFocusList()
    {
        // Returns the live field, as the other list getters do.
        return focus;
    }

    public int getImageViewNum()
    {
        return imageViewNum;
    }

    public List<ViewInfo> getTextList()
    {
        return textList;
    }

    public int getTextViewNum()
    {
        return textViewNum;
    }

    public int getThirdViewNum()
    {
        return thirdViewNum;
    }

    public int getViewNum()
    {
        return viewNum;
    }

    public int getWebViewNum()
    {
        return webViewNum;
    }
}
