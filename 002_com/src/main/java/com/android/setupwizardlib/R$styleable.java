/*
 * Pairs attribute arrays with position constants in the Android styleable form. Each final int[]
 * lists attribute handles in a fixed order, and each Name_attr constant is the position of one
 * attribute in that array. Reading attributes through such an array returns values in array order,
 * so the constant picks the value. For example, SuwButtonItem_android_text is 3 and selects
 * android.R.attr.text, the fourth entry. Entries written as 0 sit at positions whose constant
 * names a suw attribute. The arrays are final, but their contents and the index constants are not.
 */
package com.android.setupwizardlib;

public final class R$styleable {
    public static final int[] SuwAbstractItem = {
        android.R.attr.id
    };
    /**
     * Has no initializer, so it reads zero, which is the only position in its one-element array.
     */
    public static int SuwAbstractItem_android_id;
    public static final int[] SuwButtonItem = {
        android.R.attr.theme, android.R.attr.enabled, android.R.attr.buttonStyle, android.R.attr.text
    };
    /**
     * Constants are listed by name, not by position. buttonStyle is 2 and enabled is 1, matching
     * the array order theme, enabled, buttonStyle, text.
     */
    public static int SuwButtonItem_android_buttonStyle = 2;
    public static int SuwButtonItem_android_enabled = 1;
    public static int SuwButtonItem_android_text = 3;
    public static int SuwButtonItem_android_theme = 0;
    public static final int[] SuwColoredHeaderMixin = {
        0
    };
    public static int SuwColoredHeaderMixin_suwHeaderColor = 0;
    public static final int[] SuwDividerItemDecoration = {
        android.R.attr.dividerHeight, android.R.attr.listDivider, 0
    };
    public static int SuwDividerItemDecoration_android_dividerHeight = 0;
    public static int SuwDividerItemDecoration_android_listDivider = 1;
    /**
     * The suw attribute comes last at 2, after the framework dividerHeight at 0 and listDivider at
     * 1.
     */
    public static int SuwDividerItemDecoration_suwDividerCondition = 2;
    public static final int[] SuwFillContentLayout = {
        android.R.attr.maxWidth, android.R.attr.maxHeight
    };
    public static int SuwFillContentLayout_android_maxWidth = 0;
    public static int SuwFillContentLayout_android_maxHeight = 1;
    /**
     * Six zero entries, one per suw constant, from suwBackgroundBaseColor at 0 to suwStickyHeader
     * at 5.
     */
    public static final int[] SuwGlifLayout = {
        0, 0, 0, 0, 0, 0
    };
    public static int SuwGlifLayout_suwBackgroundBaseColor = 0;
    public static int SuwGlifLayout_suwBackgroundPatterned = 1;
    public static int SuwGlifLayout_suwColorPrimary = 2;
    public static int SuwGlifLayout_suwFooter = 3;
    public static int SuwGlifLayout_suwLayoutFullscreen = 4;
    public static int SuwGlifLayout_suwStickyHeader = 5;
    public static final int[] SuwHeaderMixin = {
        0
    };
    public static int SuwHeaderMixin_suwHeaderText = 0;
    public static final int[] SuwHeaderRecyclerView = {
        0
    };
    /**
     * Same attribute and position as SuwStickyHeaderListView_suwHeader, but the two arrays are
     * separate objects.
     */
    public static int SuwHeaderRecyclerView_suwHeader = 0;
    public static final int[] SuwIconMixin = {
        android.R.attr.icon
    };
    public static int SuwIconMixin_android_icon = 0;
    public static final int[] SuwIllustration = {
        0
    };
    public static int SuwIllustration_suwAspectRatio = 0;
    public static final int[] SuwIllustrationVideoView = {
        0
    };
    public static int SuwIllustrationVideoView_suwVideo = 0;
    public static final int[] SuwIntrinsicSizeFrameLayout = {
        android.R.attr.height, android.R.attr.width
    };
    /**
     * Height comes first at 0 and width second at 1; swapping these constants would read the other
     * dimension.
     */
    public static int SuwIntrinsicSizeFrameLayout_android_height = 0;
    public static int SuwIntrinsicSizeFrameLayout_android_width = 1;
    /**
     * Six framework attributes. SuwItem_android_summary is 5 and picks summary, the last entry,
     * while title at 4 sits just before it.
     */
    public static final int[] SuwItem = {
        android.R.attr.icon, android.R.attr.enabled, android.R.attr.layout, android.R.attr.visible, 
        android.R.attr.title, android.R.attr.summary
    };
    public static int SuwItem_android_enabled = 1;
    public static int SuwItem_android_icon = 0;
    public static int SuwItem_android_layout = 2;
    public static int SuwItem_android_summary = 5;
    public static int SuwItem_android_title = 4;
    public static int SuwItem_android_visible = 3;
    public static final int[] SuwListMixin = {
        android.R.attr.entries, 0, 0, 0
    };
    /**
     * The framework entries attribute is at 0, and the three suw divider insets fill positions 1
     * to 3.
     */
    public static int SuwListMixin_android_entries = 0;
    public static int SuwListMixin_suwDividerInset = 1;
    public static int SuwListMixin_suwDividerInsetEnd = 2;
    public static int SuwListMixin_suwDividerInsetStart = 3;
    /**
     * Seven zero entries matching seven suw constants, from suwBackground at 0 through
     * suwIllustrationImage at 6.
     */
    public static final int[] SuwSetupWizardLayout = {
        0, 0, 0, 0, 0, 0, 0
    };
    public static int SuwSetupWizardLayout_suwBackground = 0;
    public static int SuwSetupWizardLayout_suwBackgroundTile = 1;
    public static int SuwSetupWizardLayout_suwDecorPaddingTop = 2;
    public static int SuwSetupWizardLayout_suwIllustration = 3;
    public static int SuwSetupWizardLayout_suwIllustrationAspectRatio = 4;
    public static int SuwSetupWizardLayout_suwIllustrationHorizontalTile = 5;
    public static int SuwSetupWizardLayout_suwIllustrationImage = 6;
    public static final int[] SuwStatusBarBackgroundLayout = {
        0
    };
    public static int SuwStatusBarBackgroundLayout_suwStatusBarBackground = 0;
    public static final int[] SuwStickyHeaderListView = {
        0
    };
    public static int SuwStickyHeaderListView_suwHeader = 0;
    /**
     * Mixes one framework attribute at 0 with the suw container attribute at 1.
     */
    public static final int[] SuwTemplateLayout = {
        android.R.attr.layout, 0
    };
    public static int SuwTemplateLayout_android_layout = 0;
    public static int SuwTemplateLayout_suwContainer = 1;
}
