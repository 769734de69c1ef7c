/*
 * Frames the recommendation card. It fixes the type as RECOMMEND_SERVICE, binds the content view,
 * and sets the title's text, color, icon and a click handler that deletes the card. initViews
 * starts controller creation first and sets up the title only if recommendController is already
 * set, so the title depends on IBaseController.create having called back before the check. The
 * delete handler asks RecommendCardMgr to remove the card and reports the user-delete action with
 * the last rule id and the time since first creation.
 */
package com.huawei.draleria.client.view.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.control.recommend.RecommendConstant;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.mobile.SettingsHelper;

import app.recommendcard.RecommendIntentController;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 推荐卡片视图
 */
public class RecommendCardView extends BaseCardView {
    private static final String TAG = "--module_RecommendService CardView ";

    /**
     * Set only from the create callback. While it is null, initViews does nothing past hiding the
     * title picture.
     */
    private RecommendIntentController recommendController;

    public RecommendCardView(@NonNull Context context) {
        this(context, null);
    }

    public RecommendCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        return Optional.of(ConstantUtils.CardType.RECOMMEND_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initController();
        DraleRiaLog.info(TAG, "initViews.");
        mCardContentView = findViewById(R.id.recommend_service_card_content);
        // The picture is hidden before the controller check, so it stays hidden even when setup
        // stops early.
        mCardTitleView.setTitleViewPicVisibility(View.GONE);
        if (recommendController == null) {
            DraleRiaLog.warn(TAG, "initViews: mLocationServiceClientImpl is null");
            return;
        }
        mCardTitleView.setTitleViewText(getResources().getString(R.string.recommend_title_name_remove));
        mCardTitleView.setCardTitleText(getResources().getString(R.string.recommend_title_name));
        mCardTitleView.setCardTitleViewTextColor(com.huawei.draleria.deviceai.R.color.emui_functional_blue);
        ImageView contactsLabel = mCardTitleView.findViewById(R.id.iv_card_title_content_edit);
        contactsLabel.setImageDrawable(getContext().getDrawable(R.drawable.ic_location_service));
        // Clicking the title text, set from recommend_title_name_remove, deletes the card.
        mCardTitleView.setTitleViewClickEvent((event) -> onDeleteClick(event));
    }

    private void onDeleteClick(View event) {
        RecommendCardMgr.getInstance().deleteCard();
        // Uses the same rule id and first-create time as the content view's click report, but with
        // the USERDELETE action value. With no stored time, the elapsed value is the whole current
        // epoch time.
        String rule = SettingsHelper.getString("preference_last_rule_id", "");
        long firstShowTime = SettingsHelper.getLong("preference_first_create_time", 0L);
        BdReporter.reportE(getContext(), 129,
                "{\"rule\":\"%s\",\"action\":%d,\"time\":%d}",
                rule, RecommendConstant.BdReporterAction.USERDELETE.getValue(),
                System.currentTimeMillis() - firstShowTime);
    }

    private void initController() {
        // Guards against repeat calls, so a second initViews keeps the controller it already has.
        if (recommendController != null) {
            DraleRiaLog.warn(TAG, "mRecommendControllerImpl is already init.");
            return;
        }
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof RecommendIntentController)) {
                    DraleRiaLog.warn(TAG, "not Recommend service Controller");
                    return;
                }
                recommendController = (RecommendIntentController) controller;
            }

            @Override
            public void onControllerError(int errCode, String error) {
                DraleRiaLog.warn(TAG, "Recommend service init error");
            }
        }, ConstantUtils.CardType.RECOMMEND_SERVICE);
    }
}
