/*
 * Applies card backgrounds to views: a view is first narrowed to its card_area child when one
 * exists, then a drawable is picked from the card's location code and selection state and set as
 * the background. findCardArea and getCardBackgroundRes feed setCardBackground, and
 * setCardBackgroundOnView joins them into one call.
 */
package app.card2;

import android.view.View;

import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

/**
 * 卡片绘制相关：包括背景
 *
 */
public class CardDrawer {
    /**
     * 查找卡片区域，找不到时返回view本身
     *
     * @param view 要查找的view
     * @return 卡片区域
     */
    public static View findCardArea(View view) {
        // A null view is logged and returned unchanged, so the caller gets null back rather than
        // an exception.
        if (view == null) {
            DraleRiaLog.warn("CardDrawer ", "getCardArea view null.");
            return view;
        }

        // findViewById also matches the view itself, so a view whose own id is card_area is
        // returned as is; with no match the whole view is used.
        View cardArea = view.findViewById(R.id.card_area);
        if (cardArea != null) {
            return cardArea;
        }
        return view;
    }

    /**
     * 设置卡片背景
     *
     * @param cardArea       需要设置卡片背景
     * @param location       卡片的位置
     * @param selectedStatus 卡片的选中态
     */
    public static void setCardBackground(View cardArea, int location,
                                         boolean selectedStatus) {
        if (cardArea == null) {
            // 卡片区域为空，不添加背景
            DraleRiaLog.warn("CardDrawer ", "miss cardArea.");
            return;
        }
        // An unknown location yields 0, and a resource id of 0 clears the existing background
        // instead of setting one.
        int resId = getCardBackgroundRes(location, selectedStatus);
        cardArea.setBackgroundResource(resId);
    }

    /**
     * 设置view带卡片背景
     *
     * @param view           需要设置卡片背景
     * @param location       卡片的位置
     * @param selectedStatus 卡片的选中态
     */
    public static void setCardBackgroundOnView(View view, int location,
                                               boolean selectedStatus) {
        if (view == null) {
            DraleRiaLog.warn("CardDrawer ", "setViewCardBackground view null.");
            return;
        }
        setCardBackground(findCardArea(view), location, selectedStatus);
    }

    /**
     * Maps location codes 1, 5, 3 and 7 to a selected or unselected drawable; for example,
     * location 5 with selected false gives bg_card_secondary_bottom_unselected, and any other code
     * returns 0.
     */
    public static int getCardBackgroundRes(int location, boolean selected) {
        int resId = 0;
        switch (location) {
            case 1:
                resId = selected ? R.drawable.bg_card_secondary_single_selected
                        : R.drawable.bg_card_secondary_single_unselected;
                break;
            case 5:
                resId = selected ? R.drawable.bg_card_secondary_bottom_selected
                        : R.drawable.bg_card_secondary_bottom_unselected;
                break;
            case 3:
                resId = selected ? R.drawable.card_drawer_drawable : R.drawable.card_drawer_drawable_2;
                break;
            case 7:
                resId = selected ? R.drawable.bg_card_primary_selected
                        : R.drawable.bg_card_primary_unselected;
                break;
            default:
                break;
        }
        return resId;
    }


}
