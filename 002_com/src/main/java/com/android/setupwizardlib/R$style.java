package com.android.setupwizardlib;

/**
 * Int handles for styles and themes, each a non-final static that reads zero until assigned. By
 * the Android convention, an underscore stands for a dot in the style name, so
 * SuwThemeGlifV2_Light names the Light style under SuwThemeGlifV2. The list is sorted by character
 * code, where capitals come before the underscore. That is why SuwBaseCardTitle precedes
 * SuwBase_ProgressBarLarge.
 */
public final class R$style {
    public static int Animation_SuwWindowAnimation;
    public static int SuwAlertDialogTheme;
    public static int SuwAlertDialogTheme_Light;
    public static int SuwBaseCardTitle;
    public static int SuwBaseHeaderTitle;
    public static int SuwBase_ProgressBarLarge;
    public static int SuwButtonItem;
    public static int SuwButtonItem_Colored;
    public static int SuwCardTitle;
    public static int SuwCheckBox;
    public static int SuwCheckBox_Multiline;
    public static int SuwContentFrame;
    public static int SuwContentIllustration;
    public static int SuwDescription;
    public static int SuwDescription_Glif;
    public static int SuwEditText;
    public static int SuwFillContentLayout;
    public static int SuwFourColorIndeterminateProgressBar;
    /**
     * SuwGlifButtonBar and its Stackable child sort ahead of the SuwGlifButton_ entries because B
     * comes before the underscore.
     */
    public static int SuwGlifButtonBar;
    public static int SuwGlifButtonBar_Stackable;
    public static int SuwGlifButton_BaseTertiary;
    public static int SuwGlifButton_Primary;
    public static int SuwGlifButton_Secondary;
    public static int SuwGlifButton_Tertiary;
    public static int SuwGlifCardBackground;
    public static int SuwGlifCardContainer;
    public static int SuwGlifHeaderContainer;
    public static int SuwGlifHeaderTitle;
    public static int SuwGlifIcon;
    public static int SuwHeaderTitle;
    public static int SuwItemContainer;
    public static int SuwItemContainer_Description;
    public static int SuwItemContainer_Description_Glif;
    public static int SuwItemContainer_Verbose;
    public static int SuwItemSummary;
    public static int SuwItemTitle;
    public static int SuwItemTitle_GlifDescription;
    public static int SuwItemTitle_Verbose;
    public static int SuwNavBarButtonStyle;
    public static int SuwNavBarTheme;
    public static int SuwNavBarThemeDark;
    public static int SuwNavBarThemeLight;
    public static int SuwRadioButton;
    /**
     * There are twelve theme handles: Material, Glif, GlifV2 and GlifV3, each in a base, a
     * DayNight and a Light form. The V2 and V3 bases sort before SuwThemeGlif_DayNight because V
     * comes before the underscore.
     */
    public static int SuwThemeGlif;
    public static int SuwThemeGlifV2;
    public static int SuwThemeGlifV2_DayNight;
    public static int SuwThemeGlifV2_Light;
    public static int SuwThemeGlifV3;
    public static int SuwThemeGlifV3_DayNight;
    public static int SuwThemeGlifV3_Light;
    public static int SuwThemeGlif_DayNight;
    public static int SuwThemeGlif_Light;
    public static int SuwThemeMaterial;
    public static int SuwThemeMaterial_DayNight;
    public static int SuwThemeMaterial_Light;
    /**
     * Text appearance handles carry a TextAppearance_ prefix and are grouped by what they style:
     * card title, description, glif body and item text.
     */
    public static int TextAppearance_SuwCardTitle;
    public static int TextAppearance_SuwDescription;
    public static int TextAppearance_SuwDescription_Secondary;
    public static int TextAppearance_SuwGlifBody;
    public static int TextAppearance_SuwGlifItemSummary;
    public static int TextAppearance_SuwGlifItemTitle;
    public static int TextAppearance_SuwItemSummary;
}
