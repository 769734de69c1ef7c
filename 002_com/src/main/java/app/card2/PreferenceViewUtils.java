/*
 * Helpers for laying out preference screens as cards: finding the first and last visible
 * preference of a group by index order, and setting a view's top margin, optionally from a card
 * spacing dimension. setTopMarginForCard resolves the margin through getCardTopMarginPx and then
 * applies it with setTopMargin.
 */
package app.card2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.huawei.draleria.deviceai.R;

import java.util.Optional;

/**
 * Preference及其视图相关的工具方法
 *
 */
public class PreferenceViewUtils {

    /**
     * 按显示位置，获取第一个显示的preference
     *
     * @param group preference群组
     * @return 第一个可见的preference
     */
    public static Optional<Preference> getFirstVisiblePreference(PreferenceGroup group) {
        // A null group, an empty group and a group with no visible child all give an empty
        // Optional.
        if (group == null) {
            return Optional.empty();
        }
        int count = group.getPreferenceCount();
        // Index order is taken as display order, and the first visible child found ends the scan.
        for (int index = 0; index < count; index++) {
            Preference preference = group.getPreference(index);
            if (preference.isVisible()) {
                return Optional.ofNullable(preference);
            }
        }
        return Optional.empty();
    }

    /**
     * 按显示位置，获取倒数第一个显示的preference
     *
     * @param group preference群组
     * @return 最后一个可见的preference
     */
    public static Optional<Preference> getLastVisiblePreference(PreferenceGroup group) {
        if (group == null) {
            return Optional.empty();
        }
        // With a count of 0 the reverse loop starts at -1 and never runs, so the result is an
        // empty Optional.
        int count = group.getPreferenceCount();
        // 从后往前查询
        for (int index = count - 1; index >= 0; index--) {
            Preference preference = group.getPreference(index);
            if (preference.isVisible()) {
                return Optional.ofNullable(preference);
            }
        }
        return Optional.empty();
    }

    /**
     * 设置view的上边距
     *
     * @param view   指定要设置上边距的view
     * @param height 上边距
     */
    public static void setTopMargin(final View view, final int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();

        ViewGroup.MarginLayoutParams recvDailyLayoutParams;
        // Layout params that already carry margins are changed in place; other params are copied
        // into new MarginLayoutParams that keep only the width and height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            recvDailyLayoutParams = (ViewGroup.MarginLayoutParams) params;
        } else {
            recvDailyLayoutParams = new ViewGroup.MarginLayoutParams(params);
        }
        recvDailyLayoutParams.topMargin = height;

        // Setting the params again is what makes the view lay out with the new margin.
        view.setLayoutParams(recvDailyLayoutParams);
    }

    /**
     * 设置卡片的间隔。
     *
     * @param view       指定要设置上边距的view
     * @param isCard     是否卡片样式，否则上边距为0
     * @param isMidOrTop 选择使用的间距资源
     */
    public static void setTopMarginForCard(final View view, final boolean isCard,
                                           final boolean isMidOrTop) {
        if (view == null) {
            return;
        }

        // Non-card views get a top margin of 0, which also clears any margin set earlier.
        int marginTop = 0;
        if (isCard) {
            marginTop = getCardTopMarginPx(view.getContext(), isMidOrTop);
        }

        setTopMargin(view, marginTop);
    }

    /**
     * 获取margin参数的数值
     *
     * @param context    上下文
     * @param isMidOrTop true时使用默认分隔间距，false时使用卡片中间间距
     * @return 距离上部间隔参数
     */
    public static int getCardTopMarginPx(final Context context, final boolean isMidOrTop) {
        if (context == null) {
            return 0;
        }
        int pxId;
        // true selects the default divider card margin and false the card-middle spacing; the
        // dimension is converted to whole pixels for the current display.
        if (isMidOrTop) {
            pxId = R.dimen.default_divider_list_card_margin_top;
        } else {
            pxId = R.dimen.emui_dimens_card_middle;
        }
        return context.getResources().getDimensionPixelSize(pxId);
    }

}
