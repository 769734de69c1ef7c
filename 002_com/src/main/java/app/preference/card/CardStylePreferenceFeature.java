/*
 * Styles androidx preferences as cards when their view holders are bound. bindCard classifies a
 * preference by where it sits among the visible members of its PreferenceCategory. It then uses
 * that position code to set dividers, card background and top margin, and adjusts text style, side
 * padding and content padding for large font scales. The setters and the selected flag from
 * bindCard are kept in fields that the private helpers read during binding, so setters affect only
 * later binds. init must run first, because its context is used for colours, dimensions and
 * drawables.
 */
package app.preference.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.card2.CardDrawer;
import app.card2.PreferenceViewUtils;

/**
 * 适用于preference的卡片式改造
 *
 */
public class CardStylePreferenceFeature extends BasePreferenceFeature {
    private Context context;

    private boolean cardEnabled = true;

    /**
     * Overwritten on every bindCard call and read by applyDividers and applyPreferencePadding
     * within that same call.
     */
    private boolean selectedState = false;

    private boolean summaryEnabled = true;

    /**
     * Pixel amount taken off the right padding; it stays 0 until setEndInset converts a dimension
     * resource.
     */
    private int endInset = 0;

    /**
     * Preferences that are not placed directly in a PreferenceCategory are treated as standalone
     * cards (7).
     */
    private int getPositionType(Preference preference) {
        PreferenceGroup parent = preference.getParent();
        if (!(parent instanceof PreferenceCategory)) {
            return 7;
        }
        return computePosition((PreferenceCategory) parent, preference);
    }

    private int computePosition(PreferenceCategory category, Preference preference) {
        Optional<Preference> topPref = PreferenceViewUtils.getFirstVisiblePreference(category);
        Optional<Preference> bottomPref = PreferenceViewUtils.getLastVisiblePreference(category);
        Preference topOne = topPref.isPresent() ? topPref.get() : null;
        Preference bottomOne = bottomPref.isPresent() ? bottomPref.get() : null;
        // 位置类型：1 中间，3 首个，5 末个，7 单独成卡
        int type = 1;
        // Starting from 1, OR-ing in 3 for the first visible preference and 5 for the last gives
        // 1|3 = 3 and 1|5 = 5, and for a lone visible preference 1|3|5 = 7.
        if (preference == topOne) {
            type |= 3;
        }
        if (preference == bottomOne) {
            type |= 5;
        }
        return type;
    }

    /**
     * Only a clickable preference that is not a switch gets a selectable card background.
     */
    private boolean isCardSelectable(Preference preference) {
        // 不可点击的不能入选
        if (!preference.isSelectable()) {
            return false;
        }
        // switch类型的不入选
        if (preference instanceof SwitchPreference) {
            return false;
        }
        return true;
    }

    private void applyContentPadding(View view, Preference preference) {
        // 按字体缩放档位（1.75、2.0、3.2）调整内容区上下边距
        if (FontScaleUtils.isFontScaleBelow175()) {
            return;
        }
        // The scale is compared exactly, so only 1.75, 2.0 and 3.2 change the padding; any other
        // value at or above 1.75, such as 1.8, returns with the layout unchanged.
        float fontScale = FontScaleUtils.getFontScale();
        View contentLayout = view.findViewById(com.huawei.updatesdk.R.id.content_layout);
        if (contentLayout == null) {
            return;
        }
        // At each scale level, switch preferences in card mode get a different dimension from
        // everything else: higher instead of highest at 1.75, top2 instead of top at 2.0, and top3
        // instead of top2 at 3.2.
        boolean isSwitchPref = preference instanceof SwitchPreference;
        int padding;
        if (Float.compare(fontScale, 1.75f) == 0) {
            padding = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    !cardEnabled || !isSwitchPref ? R.dimen.highest_dimens_card_content_top : R.dimen.higher_dimens_card_content_top);
        } else if (Float.compare(fontScale, 2f) == 0) {
            padding = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    cardEnabled && isSwitchPref ? R.dimen.higher_dimens_card_content_top2 : R.dimen.higher_dimens_card_content_top);
        } else if (Float.compare(fontScale, 3.2f) == 0) {
            padding = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    cardEnabled && isSwitchPref ? R.dimen.higher_dimens_card_content_top3 : R.dimen.higher_dimens_card_content_top2);
        } else {
            return;
        }
        // The same value is applied to top and bottom, and the existing left and right padding is
        // kept.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), padding, contentLayout.getPaddingRight(), padding);
    }

    /**
     * Position 7 clears both, 3 clears the divider above only and 5 the one below only. Middle items (1) leave both as
     * they are.
     */
    private void applyDividers(PreferenceViewHolder holder, int position) {
        // A selected preference or disabled card style clears both dividers whatever the position
        // is; otherwise the position code decides.
        if (selectedState || !cardEnabled) {
            // 如果是选中卡片，不设置分割线
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(false);
            return ;
        }
        if (position == 7) {
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(false);
            return ;
        }
        if (position == 3) {
            holder.setDividerAllowedAbove(false);
            return ;
        }
        if (position == 5) {
            holder.setDividerAllowedBelow(false);
        }
    }

    /**
     * Titles and summaries each get their own colour, pixel size and font family from resources; a
     * layout that lacks either view is simply skipped.
     */
    private void applyTextStyle(View itemView) {
        TextView title = itemView.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_primary));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(com.huawei.draleria.deviceai.R.dimen.emui_text_size_body1));
            Typeface send = Typeface.create("HwChinese-medium", Typeface.NORMAL);
            title.setTypeface(send);
        }
        TextView summary = itemView.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(context.getColor(com.huawei.draleria.deviceai.R.color.emui_color_secondary));
            summary.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(com.huawei.draleria.deviceai.R.dimen.emui_text_size_body2));
            Typeface send = Typeface.create("sans-serif", Typeface.NORMAL);
            summary.setTypeface(send);
        }
    }

    private void applyPreferencePadding(View itemView, Preference pref) {
        // 选中卡片不设置左右padding
        if (selectedState) {
            return ;
        }
        // Switches start at the end inset, other preferences at the start inset minus a 4 pt
        // dimension; both reduce the right padding by endInset and clear the top and bottom
        // padding.
        int paddingLeftSwitchText = CarApplication.getAppContext().getResources().getDimensionPixelOffset(com.huawei.draleria.deviceai.R.dimen.emui_dimens_max_start)
                - CarApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.control_dimen_pt_4);
        int paddingRight = CarApplication.getAppContext().getResources().getDimensionPixelOffset(com.huawei.draleria.deviceai.R.dimen.emui_dimens_max_end);
        if (pref instanceof SwitchPreference) {
            itemView.setPadding(paddingRight, 0, paddingRight - endInset, 0);
        } else {
            itemView.setPadding(paddingLeftSwitchText, 0, paddingRight - endInset, 0);
        }
        TextView summary = itemView.findViewById(android.R.id.summary);
        // The summary top margin is set only when summaryEnabled is on and the layout actually has
        // a summary view.
        if (summaryEnabled && summary != null) {
            PreferenceViewUtils.setTopMargin(summary, context.getResources().getDimensionPixelSize(R.dimen.higher_dimens_card_singe_line));
        }
    }

    /**
     * 初始化
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes defStyleRes
     */
    public void init(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Preference);
        // This context is what every later bindCard uses for colours, dimensions and drawables;
        // binding before init leaves it null.
        this.context = context;
        typedArray.recycle();
    }

    /**
     * 卡片式改造
     *
     * @param pref 当前绑定的preference
     * @param holder PreferenceViewHolder
     * @param selected 是否选中
     */
    public void bindCard(Preference pref, PreferenceViewHolder holder, boolean selected) {
        if (pref == null || holder == null) {
            DraleRiaLog.warn("CardStylePreferenceFeature ", "params null");
            return ;
        }
        View itemView = holder.itemView;
        if (itemView == null) {
            DraleRiaLog.warn("CardStylePreferenceFeature ", "itemView null");
            return ;
        }
        // Category headers get no card styling; with card style off they get a plain top
        // background, and either way binding stops here.
        if (pref instanceof PreferenceCategory) {
            if (!cardEnabled) {
                itemView.setBackground(context.getDrawable(R.drawable.activated_background_item_not_card_top));
            }
            return ;
        }
        // Must be set before applyDividers and applyPreferencePadding, which both read it.
        selectedState = selected;
        int position = getPositionType(pref);
        // 分割线
        applyDividers(holder, position);

        if (cardEnabled) {
            // Every value getPositionType returns (1, 3, 5, 7) shares a bit with 3, so this is
            // true exactly when the parent is not a PreferenceCategory.
            boolean isWrapCard = (position & 3) != 0
                    && !(pref.getParent() instanceof PreferenceCategory);
            // 第一个
            Optional<Preference> firstPref = PreferenceViewUtils.getFirstVisiblePreference(pref.getParent());
            // An identity comparison: true only when this exact preference is the parent's first
            // visible one.
            boolean isFirst = firstPref.isPresent() && (firstPref.get() == pref);
            // 拼卡片的上边距
            PreferenceViewUtils.setTopMarginForCard(itemView, isWrapCard, isFirst);
            // 设置背景
            CardDrawer.setCardBackgroundOnView(itemView, position, isCardSelectable(pref));
            // 设置不同文字样式
            applyTextStyle(itemView);
        } else if (pref instanceof SwitchPreference) {
            // 设置背景
            CardDrawer.setCardBackgroundOnView(itemView, position, false);
        }
        // Side padding runs for every preference that is not a category, whether card style is on
        // or off; content padding follows and changes only the top and bottom of the content
        // layout.
        applyPreferencePadding(itemView, pref);
        applyContentPadding(itemView, pref);
    }

    /**
     * 设置是否调整summary的上边距
     *
     * @param summaryEnabled true or false
     */
    public void setSummaryEnabled(boolean summaryEnabled) {
        this.summaryEnabled = summaryEnabled;
    }

    /**
     * 设置是否启用卡片式
     *
     * @param cardEnabled true or false
     */
    public void setCardEnabled(boolean cardEnabled) {
        // Takes effect on the next bindCard; views that are already bound keep their styling.
        this.cardEnabled = cardEnabled;
    }

    /**
     * 设置内部额外间距值
     *
     * @param resId 额外间距值resId
     */
    public void setEndInset(int resId) {
        // Converted to pixels right away and stored, so later resource or configuration changes do
        // not update it.
        this.endInset = CarApplication.getAppContext().getResources().getDimensionPixelOffset(resId);
    }
}
