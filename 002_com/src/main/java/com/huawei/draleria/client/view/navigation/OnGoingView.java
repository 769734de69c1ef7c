/*
 * Renders ongoing navigation template bundles into a card: main and sub text with a turn icon, a
 * lane banner, arrival info rows and an exit button. updateView runs these steps in a fixed order
 * because they share two flags. The banner step sets bannerHidden and may clear mapInfoEmpty,
 * arrival info is drawn only while no banner is shown, and the exit button is offered only while
 * mapInfoEmpty stays true. setCardInfo must come before updates so image lookups, callbacks and
 * launches use the right package and card id. Exit taps run launchAction on a TaskExecutor thread,
 * which either sends a callback to the app or starts one of its activities.
 */
package com.huawei.draleria.client.view.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display6.CarDisplayUtils;
import app.map.image.MapImageGetter;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import java.util.List;
import java.util.Optional;

/**
 * Shows the content of an ongoing navigation card.
 */
public class OnGoingView extends LinearLayout {
    private static final String TAG = "OnGoingView";

    private static final int LAYOUT_GONE = View.GONE;

    private ImageView infoImageView;

    private TextView mainTextView;

    private TextView subTextView;

    private LinearLayout bannerLayout;

    private ImageView bannerImage;

    private LinearLayout lineInfoContainer;

    private LinearLayout mapArrivalInfoLayout;

    private TextView firstLineText1;

    private TextView secondLineText1;

    private TextView firstLineText2;

    private TextView secondLineText2;

    private TextView firstLineText3;

    private TextView secondLineText3;

    private LinearLayout exitButtonLayout;

    private RelativeLayout hiddenLayout;

    private Button exitButton;

    private ViewGroup parentLayout;

    /**
     * True while neither a lane banner nor arrival rows are shown. It carries over between
     * updateView calls, and each step changes it only on the branches it handles.
     */
    private boolean mapInfoEmpty = true;

    /**
     * True when the last update had no lane image; arrival info is shown only while this is true.
     */
    private boolean bannerHidden = true;

    /**
     * Stays -1 until setCardInfo; it is copied into callback action bundles under the key cardId.
     */
    private int cardId = -1;

    private String pkgName = null;

    /**
     * Created with this view's context; setCardInfo tells it which package's images to read.
     */
    private MapImageGetter imageProvider;

    public OnGoingView(Context context) {
        this(context, null);
    }

    public OnGoingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnGoingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OnGoingView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        imageProvider = new MapImageGetter(context);
    }

    /**
     * Returns an empty Intent instead of null when the key is absent; a present value is cast to
     * Intent.
     */
    private Intent getIntentFromBundle(Bundle bundle, String key) {
        Optional<Parcelable> operation = BundleUtils2.getParcelable(bundle, key);
        if (!operation.isPresent()) {
            return new Intent();
        }
        return (Intent) operation.get();
    }

    /**
     * Finds the exit button bundle among the template's buttons, preferring the one with the NAVI_END action.
     *
     * @param item template bundle
     * @return exit button bundle, or empty if none is found
     */
    private Optional<Bundle> findExitButtonBundle(Bundle item) {
        Parcelable[] bundles = BundleUtils2.getParcelableArray(item, "buttons");
        if (bundles == null || bundles.length == 0) {
            DraleRiaLog.warn(TAG, "do not find exit button bundle");
            return Optional.empty();
        }
        // A single entry is used as the exit button whatever its action is.
        if (bundles.length == 1) {
            if (bundles[0] instanceof Bundle) {
                return Optional.of((Bundle) bundles[0]);
            }
            return Optional.empty();
        }
        // Returns the first entry whose action is NAVI_END, ignoring case. Otherwise the result is
        // whatever the last pass left in bundle: the last entry if it is a Bundle whose action
        // lookup was not null, else empty. For example, [A with action OPEN, B with action X]
        // returns B.
        Bundle bundle = null;
        for (int index = 0; index < bundles.length; index++) {
            if (bundles[index] instanceof Bundle) {
                bundle = (Bundle) bundles[index];
            } else {
                bundle = null;
            }
            Bundle actionBundle = BundleUtils2.getBundleOrEmpty(bundle, "action");
            if (actionBundle == null) {
                bundle = null;
                continue;
            }
            if ("NAVI_END".equalsIgnoreCase(
                    actionBundle.getString("action"))) {
                return Optional.ofNullable(bundle);
            }
        }
        return Optional.ofNullable(bundle);
    }

    private void initViews() {
        infoImageView = findViewById(R.id.info_guide_icon_iv);
        mainTextView = findViewById(R.id.route_info_main_tv);
        subTextView = findViewById(R.id.route_info_sub_tv);
        bannerLayout = findViewById(R.id.map_lane_info_iv_layout);
        bannerImage = findViewById(R.id.map_lane_info_iv);
        lineInfoContainer = findViewById(R.id.map_arrival_info_layout);
        mapArrivalInfoLayout = findViewById(R.id.map_arrival_layout);
        firstLineText1 = findViewById(R.id.map_arrival_info_tv_1);
        secondLineText1 = findViewById(R.id.map_arrive_time_tv_1);
        firstLineText2 = findViewById(R.id.time_between_arrival_tv);
        secondLineText2 = findViewById(R.id.arrive_time_tv_2);
        firstLineText3 = findViewById(R.id.distance_between_arrival_tv);
        secondLineText3 = findViewById(R.id.map_arrive_distance_tv);
        exitButtonLayout = findViewById(R.id.navi_end_btn_layout);
        exitButton = findViewById(R.id.navi_end_btn);
        hiddenLayout = findViewById(R.id.hidden_layout);
        // The hidden layout starts gone, and nothing in this class makes it visible again.
        hiddenLayout.setVisibility(LAYOUT_GONE);
    }

    private void launchAction(boolean isCallBack, Bundle bundle, Intent activityIntent) {
        // The click is reported through the parent only when the parent is a NavigationCardView.
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        if (isCallBack) {
            // The callback path sends the action bundle, already carrying cardId, to pkgName's
            // app.
            ThirdAppControllerUtil.callBack(pkgName, bundle, "DraleRiaCallBack");
        } else {
            if (!isCardAppIntent(activityIntent)) {
                DraleRiaLog.warn(TAG, "activity intent does not target the card app");
                return;
            }
            // Clearing the selector means the intent's own component or package decides the
            // target, and an intent with no component is pinned to pkgName. The URI grant flags
            // are stripped so the launch hands out no URI access.
            activityIntent.setSelector(null);
            if (activityIntent.getComponent() == null) {
                activityIntent.setPackage(pkgName);
            }
            activityIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // startActivity needs open a new task
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(getContext(), activityIntent);
        }
    }

    /**
     * An explicit component must belong to pkgName. Otherwise a set package must equal pkgName,
     * and an unset package passes because launchAction then pins it. For example, with pkgName p,
     * a component in q fails, while an intent with no component and no package passes.
     */
    private boolean isCardAppIntent(Intent intent) {
        if (intent == null || pkgName == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null) {
            return pkgName.equals(component.getPackageName());
        }
        String targetPackage = intent.getPackage();
        return targetPackage == null || pkgName.equals(targetPackage);
    }

    private void updateMapArrivalInfo(Bundle template) {
        // When a lane banner is showing, it takes the space and arrival info is hidden.
        if (!bannerHidden) {
            mapArrivalInfoLayout.setVisibility(LAYOUT_GONE);
            return;
        }
        // Both lines must be present; if either is missing, the rows are hidden and mapInfoEmpty
        // is set so the exit button can show.
        if (!template.containsKey("mapArrivalInfoFirstLine")
                || !template.containsKey("mapArrivalInfoSecondLine")) {
            mapArrivalInfoLayout.setVisibility(LAYOUT_GONE);
            mapInfoEmpty = true;
            return;
        }
        updateLineInfo(
                BundleUtils2.getStringArrayList(template, "mapArrivalInfoFirstLine"),
                BundleUtils2.getStringArrayList(template, "mapArrivalInfoSecondLine")
        );
    }

    /**
     * Bottom padding is added only when the text size differs from draleria_font_spec41. At exactly
     * that size the bottom padding is 0.
     */
    private void adjustLinePadding(TextView lineTv) {
        int largerTextSize = CarApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.draleria_font_spec41);

        // The float text size is cut to whole pixels before the comparison, so a size of 40.6 px
        // matches a 40 px spec and gets no bottom padding.
        int textHeight = (int) lineTv.getPaint().getTextSize();

        int containerMarginBottom = CarApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.draleria_card_height_spec13);
        int containerPadding = CarApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.draleria_card_margin_spec02);

        if (textHeight != largerTextSize) {
            lineInfoContainer.setPadding(containerPadding, 0,
                    containerPadding, containerMarginBottom);
        } else {
            lineInfoContainer.setPadding(containerPadding, 0,
                    containerPadding, 0);
        }
    }

    private void updateExitButton(Bundle template) {
        // Any visible banner or arrival row hides the exit button.
        if (!mapInfoEmpty) {
            exitButtonLayout.setVisibility(LAYOUT_GONE);
            return;
        }
        Optional<Bundle> exitButtonBundleOpt = findExitButtonBundle(template);
        if (!exitButtonBundleOpt.isPresent()) {
            // With no button bundle, the exit layout keeps whatever visibility it had before.
            return;
        }
        Bundle exitButtonBundle = exitButtonBundleOpt.get();

        exitButtonLayout.setVisibility(VISIBLE);
        String[] exitButtonText = CarApplication.getInstance().getResources().getStringArray(R.array.end_button_text_list);
        // The label is always the first entry of the resource array, whatever text the template
        // carries.
        exitButton.setText(exitButtonText[0]);
        Intent activityIntent = getIntentFromBundle(exitButtonBundle, "activityIntent");
        Bundle action = BundleUtils2.getBundleOrEmpty(exitButtonBundle, "action");
        // A non-empty action bundle selects the callback path, and an empty one selects launching
        // activityIntent; cardId is added only to callback bundles.
        boolean isCallBack = !action.isEmpty();
        if (isCallBack) {
            action.putInt("cardId", cardId);
        }
        // Each update replaces the listener, so a tap uses the values captured in the latest
        // update.
        exitButton.setOnClickListener(view -> onExitClick(isCallBack, action, activityIntent, view));
    }

    private void updateBanner(Bundle template) {
        // A null lane image hides the banner and lets arrival info show; a present one also clears
        // mapInfoEmpty, which hides the exit button.
        Bitmap laneBitmap = imageProvider.getLaneImage(template);
        if (laneBitmap == null) {
            bannerLayout.setVisibility(LAYOUT_GONE);
            bannerHidden = true;
        } else {
            bannerLayout.setVisibility(VISIBLE);
            bannerImage.setImageBitmap(laneBitmap);
            bannerHidden = false;
            mapInfoEmpty = false;
        }
    }

    /**
     * List index 0 fills row 1, index 2 fills the second row and index 1 fills the third. The
     * later rows are set only when both lists are long enough. For example, sizes 2 and 3 set rows
     * 1 and 3, and row 2 keeps its earlier text.
     */
    private void updateLineInfo(List<String> arrivalMessFirstLine, List<String> arrivalMessSecondLine) {
        if (arrivalMessFirstLine == null || arrivalMessSecondLine == null
                || arrivalMessFirstLine.isEmpty() || arrivalMessSecondLine.isEmpty()) {
            DraleRiaLog.warn(TAG, "updateLineInfo map arrivalInfo is empty");
            mapArrivalInfoLayout.setVisibility(LAYOUT_GONE);
            mapInfoEmpty = true;
            return;
        }
        mapArrivalInfoLayout.setVisibility(VISIBLE);
        firstLineText1.setText(arrivalMessFirstLine.get(0));
        secondLineText1.setText(arrivalMessSecondLine.get(0));

        if (arrivalMessFirstLine.size() > 2 && arrivalMessSecondLine.size() > 2) {
            firstLineText2.setText(arrivalMessFirstLine.get(2));
            secondLineText2.setText(arrivalMessSecondLine.get(2));
        }

        if (arrivalMessFirstLine.size() > 1 && arrivalMessSecondLine.size() > 1) {
            adjustLinePadding(firstLineText3);
            firstLineText3.setText(arrivalMessFirstLine.get(1));
            secondLineText3.setText(arrivalMessSecondLine.get(1));
        }
        mapInfoEmpty = false;
    }

    private void updateInfoImage(Bundle template) {
        Bitmap infoImage = imageProvider.getTurnImage(template);
        // A null or recycled bitmap is skipped, so the previous turn icon stays on screen.
        if (infoImage != null && !infoImage.isRecycled()) {
            infoImageView.setImageBitmap(infoImage);
        } else {
            DraleRiaLog.warn(TAG, "infoImage is null or infoImage isRecycled");
        }
    }

    private void updateTexts(Bundle template) {
        // Missing keys leave the previous text in place instead of clearing it.
        String mainText = BundleUtils2.getString(template, "mainText", null);
        if (mainText != null) {
            mainTextView.setText(mainText);
        }
        updateInfoImage(template);
        String subText = BundleUtils2.getString(template, "subText", null);
        if (subText != null) {
            subTextView.setText(subText);
        }
    }

    /**
     * Sets the card id and package name of the ongoing navigation.
     *
     * @param card card id
     * @param pkg  pkg name
     */
    public void setCardInfo(int card, String pkg) {
        cardId = card;
        pkgName = pkg;
        // The image provider is given the package here, so later image lookups read that package's
        // images.
        imageProvider.setPackageName(pkg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void updateView(Bundle templateBundle) {
        if (templateBundle == null) {
            return;
        }

        // This order is required: the banner must set its flags before arrival info reads them,
        // and arrival info must settle mapInfoEmpty before the exit button checks it.
        updateTexts(templateBundle);
        updateBanner(templateBundle);
        updateMapArrivalInfo(templateBundle);
        updateExitButton(templateBundle);
    }

    private void onExitClick(boolean isCallBack, Bundle bundle, Intent intent, View view) {
        // The launch or callback runs on the TaskExecutor instead of the click's thread.
        TaskExecutor.getInstance().submit(() -> launchAction(isCallBack, bundle, intent));
    }

    public int getOnGoingCardId() {
        return cardId;
    }

    public String getOnGoingPkgName() {
        return pkgName;
    }

    /**
     * The parent is used only in launchAction, to report clicks when it is a NavigationCardView.
     */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }
}
