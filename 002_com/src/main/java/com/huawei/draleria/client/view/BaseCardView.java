/*
 * Abstract card that joins a title view and a content view: after inflation it finds its
 * background and title views, fixes its card type from the subclass and registers itself as
 * provider for both children. Events from the title view, such as list fetch, icon and list-item
 * clicks and folding, arrive through the provider methods and are forwarded to the content view.
 * Meanwhile the background image's alpha follows the fold state, hidden when folded and opaque
 * when unfolded. Nothing in this class assigns mCardContentView, so until a subclass does, every
 * forward to it is skipped.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.huawei.draleria.R;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public abstract class BaseCardView extends CardView implements CardTitleView.ICardTitleViewProvider, BaseCardContentView.ICardContentViewProvider {
    private static final String TAG = "BaseCardView ";
    protected ImageView mCardBackgroundView;
    protected BaseCardContentView mCardContentView;
    protected CardTitleView mCardTitleView;
    /**
     * Set once in onFinishInflate from initCardType; it is null when the subclass returns empty,
     * and then the content view skips click reporting.
     */
    private ConstantUtils.CardType mCardType;

    /**
     * Called once from onFinishInflate, after initViews has run.
     */
    protected abstract Optional<ConstantUtils.CardType> initCardType();

    public BaseCardView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The background starts at alpha 0, matching the folded look, and the title view gets this
     * card as provider; a missing id leaves its field null, which every later use checks.
     */
    protected void initViews() {
        this.mCardBackgroundView = (ImageView) findViewById(R.id.card_background_layout);
        ImageView imageView = this.mCardBackgroundView;
        if (imageView != null) {
            imageView.setAlpha(0.0f);
        }
        this.mCardTitleView = (CardTitleView) findViewById(R.id.card_title_layout);
        CardTitleView cardTitleView = this.mCardTitleView;
        if (cardTitleView != null) {
            cardTitleView.setCardTitleViewProvider(this);
        }
    }

    public ConstantUtils.CardType getCardType() {
        return this.mCardType;
    }

    @Override // com.huawei.draleria.client.view.CardTitleView.ICardTitleViewProvider
    public List<SpinnerAdapterData> getListContent() {
        if (this.mCardContentView == null) {
            DraleRiaLog.info(TAG, "empty content list");
            return Collections.emptyList();
        }
        // Returns a copy, so callers can change the list without touching the content view's own
        // list.
        return new ArrayList<>(this.mCardContentView.getTitleListContent());
    }

    @Override // com.huawei.draleria.client.view.CardTitleView.ICardTitleViewProvider
    public void onClickTitleIcon(SpinnerAdapterData item) {
        // With no usable key, the click goes to the no-arg content handler, but only if the
        // content view is VISIBLE.
        if (item == null || TextUtils.isEmpty(item.getKey())) {
            DraleRiaLog.warn(TAG, "onClickTitleIcon fail");
            BaseCardContentView baseCardContentView = this.mCardContentView;
            if (baseCardContentView != null && baseCardContentView.getVisibility() == VISIBLE) {
                this.mCardContentView.onClickTitleIcon();
                return;
            }
            return;
        }
        // A keyed item goes to the item handler whatever the content view's visibility is.
        BaseCardContentView baseCardContentView = this.mCardContentView;
        if (baseCardContentView != null) {
            baseCardContentView.onClickTitleIcon(item);
        }
    }

    @Override // com.huawei.draleria.client.view.CardTitleView.ICardTitleViewProvider
    public void onClickListItem(SpinnerAdapterData item, boolean isFold) {
        DraleRiaLog.info(TAG, "onClickListItem " + isFold);
        if (item == null || TextUtils.isEmpty(item.getKey())) {
            DraleRiaLog.warn(TAG, "onClickListItem fail");
            return;
        }
        // The package switches only when the list was opened from the unfolded state.
        if (!isFold) {
            updateTitleAndContentView(item.getKey());
        }
        ImageView imageView = this.mCardBackgroundView;
        if (imageView != null) {
            imageView.setAlpha(0.0f);
        }
        BaseCardContentView baseCardContentView = this.mCardContentView;
        if (baseCardContentView != null) {
            baseCardContentView.onClickFoldIcon(true);
        }
    }

    @Override // com.huawei.draleria.client.view.CardTitleView.ICardTitleViewProvider
    public void onClickFoldIcon(boolean isFold) {
        ImageView imageView = this.mCardBackgroundView;
        if (imageView != null) {
            // Example: isFold true sets alpha 0 and hides the background, while false sets alpha 1
            // and shows it.
            imageView.setAlpha(isFold ? 0.0f : 1.0f);
        }
        BaseCardContentView baseCardContentView = this.mCardContentView;
        if (baseCardContentView != null) {
            baseCardContentView.onClickFoldIcon(isFold);
        }
    }

    /**
     * Updates the title first and then the content, both with the same key; whichever view is
     * absent is skipped.
     */
    protected void updateTitleAndContentView(String currentKey) {
        CardTitleView cardTitleView = this.mCardTitleView;
        if (cardTitleView != null) {
            cardTitleView.selectPackage(currentKey);
        }
        BaseCardContentView baseCardContentView = this.mCardContentView;
        if (baseCardContentView != null) {
            baseCardContentView.updateContentView(currentKey);
        }
    }

    /**
     * Order matters: initViews must find the title view before it can be linked, and the card type
     * is fixed before the children are linked, so that their clicks can read it through
     * getCardType.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        this.mCardType = initCardType().orElse(null);
        BaseCardContentView baseCardContentView = this.mCardContentView;
        if (baseCardContentView != null) {
            baseCardContentView.setCardContentViewProvider(this);
            this.mCardContentView.setCardView(this);
        }
        CardTitleView cardTitleView = this.mCardTitleView;
        if (cardTitleView != null) {
            cardTitleView.setCardView(this);
        }
    }

    /**
     * Empty default; nothing happens here when apps finish loading.
     */
    @Override // com.huawei.draleria.client.view.BaseCardContentView.ICardContentViewProvider
    public void onAppsLoaded() {
    }

    /**
     * Empty default; app changes are ignored here.
     */
    @Override // com.huawei.draleria.client.view.BaseCardContentView.ICardContentViewProvider
    public void onAppsChanged(IAppsChangedController.ChangeEventType type, String packageName) {
    }
}
