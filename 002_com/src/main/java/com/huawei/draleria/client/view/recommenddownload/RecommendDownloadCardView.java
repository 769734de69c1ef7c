/*
 * Card that recommends downloading a fixed map-app package, with one button that opens that app's
 * detail page and one that removes the card. initViews picks one of two stub layouts by fold
 * state, inflates it, and then wires the buttons found inside it. Removal is announced through the
 * default EventBus, not carried out here.
 */
package com.huawei.draleria.client.view.recommenddownload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import app.display4.FoldScreenUtils;

import java.util.Optional;

import app.navigation.NavigationUtils;

import org.greenrobot.eventbus.EventBus;

import recommend.download.RecommendDownloadUtils;

import report.PhoneEventReporter;

public class RecommendDownloadCardView extends BaseCardView {
    public RecommendDownloadCardView(@NonNull Context context) {
        this(context, null);
    }

    public RecommendDownloadCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendDownloadCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only one stub is inflated, so the buttons and text looked up below must exist in
        // whichever layout this check selects. Inflation has to come first because stub content is
        // not in the view hierarchy until then.
        if (FoldScreenUtils.isHalfFoldedMode()) {
            ((ViewStub) findViewById(R.id.recommend_download_view_stub)).inflate();
        } else {
            ((ViewStub) findViewById(R.id.recommend_download_view_stub_row)).inflate();
        }
        TextView mLaunchButton = (HwButton) findViewById(R.id.launch_btn);
        TextView mDeleteButton = (HwButton) findViewById(R.id.delete_btn);
        ((TextView) findViewById(R.id.recommend_download_content)).setText(getResources().getString(R.string.recommend_download_card_content, getResources().getString(R.string.application_name)));
        // Sent every time initViews runs, with the same package name that launchMapApp opens.
        PhoneEventReporter.reportRecommendCard("com.autonavi.minimap");
        mLaunchButton.setOnClickListener(view -> launchMapApp(view));
        mDeleteButton.setOnClickListener(view -> onDeleteButtonClick(view));
    }

    private static void launchMapApp(View v) {
        NavigationUtils.openAppDetail("com.autonavi.minimap");
    }

    private void onDeleteButtonClick(View view) {
        deleteSelfCard();
    }

    private void deleteSelfCard() {
        // The card is not removed here: the string event goes to subscribers of the default bus,
        // and the first-create flag is set to false afterwards.
        EventBus.getDefault().post("recommend.download.card.delete.self");
        RecommendDownloadUtils.setFirstCreate(false);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        return Optional.of(ConstantUtils.CardType.RECOMMEND_DOWNLOAD_CARD);
    }
}
