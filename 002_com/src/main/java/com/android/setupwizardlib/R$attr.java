/*
 * Holds one int handle per custom attribute name. Each is a mutable static with no initializer, so
 * it reads zero until something assigns it. Many of these names reappear as suffixes of the index
 * constants in R$styleable, and those constants give the attribute's position inside a styleable
 * array. For example, suwStickyHeader sits at position 5 of SuwGlifLayout.
 */
package com.android.setupwizardlib;

public final class R$attr {
    public static int suwAspectRatio;
    public static int suwBackground;
    public static int suwBackgroundBaseColor;
    public static int suwBackgroundPatterned;
    public static int suwBackgroundTile;
    public static int suwButtonAllCaps;
    public static int suwButtonCornerRadius;
    public static int suwButtonFontFamily;
    public static int suwButtonHighlightAlpha;
    public static int suwCardBackground;
    public static int suwColorPrimary;
    public static int suwContainer;
    public static int suwDecorPaddingTop;
    /**
     * Indexed in SuwDividerItemDecoration at position 2, after the two framework divider
     * attributes.
     */
    public static int suwDividerCondition;
    public static int suwDividerInset;
    public static int suwDividerInsetEnd;
    public static int suwDividerInsetStart;
    /**
     * Unlike suwDividerInset, suwDividerInsetStart and suwDividerInsetEnd, this name has no index
     * constant in SuwListMixin.
     */
    public static int suwDividerInsetStartNoIcon;
    public static int suwEditTextBackgroundColor;
    public static int suwFillContentLayoutStyle;
    public static int suwFooter;
    public static int suwGlifHeaderGravity;
    public static int suwGlifIconStyle;
    /**
     * Both SuwHeaderRecyclerView and SuwStickyHeaderListView index this name at position 0.
     */
    public static int suwHeader;
    public static int suwHeaderColor;
    public static int suwHeaderText;
    public static int suwIllustration;
    public static int suwIllustrationAspectRatio;
    public static int suwIllustrationHorizontalTile;
    public static int suwIllustrationImage;
    public static int suwItemDescriptionStyle;
    public static int suwItemDescriptionTitleStyle;
    public static int suwLayoutFullscreen;
    public static int suwLayoutTheme;
    public static int suwListItemIconColor;
    public static int suwMarginSides;
    public static int suwNavBarBackgroundColor;
    public static int suwNavBarButtonBackground;
    public static int suwNavBarTextColor;
    public static int suwNavBarTheme;
    public static int suwScrollIndicators;
    public static int suwStatusBarBackground;
    public static int suwStickyHeader;
    public static int suwVideo;
}
