/*
 * Base layout for a card's content area, giving subclasses no-op hooks for title list content,
 * clicks, folding and enable or disable, and acting as the init listener for card controllers. The
 * owning BaseCardView links itself in through setCardView and setCardContentViewProvider after it
 * inflates. The only real logic here is click reporting: it reads the reporter value of the owning
 * card's type and reports a CLICK on the CONTENT area for the card, the package, or both.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class BaseCardContentView extends LinearLayout implements IBaseControllerInitListener {
    private static final String TAG = "BaseCardView ";
    /**
     * Set by the owning card to itself in its onFinishInflate, so it stays null if this view is
     * used outside a BaseCardView.
     */
    protected ICardContentViewProvider mCardContentViewProvider;
    /**
     * Owning card, read only for its card type when reporting clicks; while it is null no click is
     * reported.
     */
    protected BaseCardView mCardView;

    public interface ICardContentViewProvider {
        default void onCardChange(String packageName) {
        }

        default void onDisableCard() {
        }

        default void onEnableCard() {
        }

        void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName);

        void onAppsLoaded();
    }

    public void updateContentView(String packageName) {
    }

    public BaseCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs inside this constructor, before the field initializers of any subclass have run,
     * so an override must not rely on subclass fields being set yet.
     */
    public BaseCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
    }

    public void setCardView(BaseCardView cardView) {
        this.mCardView = cardView;
    }

    public List<SpinnerAdapterData> getTitleListContent() {
        return Collections.emptyList();
    }

    public String getTitlePackageName() {
        return "";
    }

    public String getDefaultPackageName() {
        return "";
    }

    public Optional<ConstantUtils.CardType> getCardType() {
        return Optional.empty();
    }

    public void onClickTitleIcon(SpinnerAdapterData item) {
    }

    public void onClickTitleIcon() {
    }

    /**
     * true shrinks the app icons and false unfolds them; both hooks do nothing unless a subclass
     * overrides them.
     */
    public void onClickFoldIcon(boolean isFold) {
        if (isFold) {
            doShrinkAppIcon();
        } else {
            doUnfoldAppIcon();
        }
    }

    protected void doUnfoldAppIcon() {
    }

    protected void doShrinkAppIcon() {
    }

    public void showDownloadView() {
    }

    public void enableCard() {
    }

    public void disableCard() {
    }

    /**
     * Reports only the click on that package, never a card-level click; an empty package name
     * reports nothing.
     */
    protected void setCardClickOperationBdReporter(String packageName) {
        setCardClickOperationBdReporter(packageName, false);
    }

    /**
     * Reports a card-level click only, because the empty package skips the per-package report.
     */
    public void setCardClickOperationBdReporter() {
        setCardClickOperationBdReporter("", true);
    }

    @Override // com.huawei.draleria.client.model.IBaseControllerInitListener
    public void onControllerError(int errorCode, String errorText) {
        DraleRiaLog.warn(TAG, "errorCode:" + errorCode + ",errorCodeText" + errorText);
    }

    @Override // com.huawei.draleria.client.model.IBaseControllerInitListener
    public void onControllerInit(IBaseController baseController) {
    }

    public void setCardContentViewProvider(ICardContentViewProvider provider) {
        this.mCardContentViewProvider = provider;
    }

    /**
     * Example: with a reporter value of 2, the call ("x", true) sends two reports, one with an
     * empty package and one for "x", while ("", true) sends only the first and ("x", false) only
     * the second.
     */
    private void setCardClickOperationBdReporter(String currentPackage, boolean isClickOnCard) {
        // -1 marks an unknown type; it stays there when there is no owning card or card type, and
        // any negative reporter value also stops reporting.
        int cardType = -1;
        BaseCardView baseCardView = this.mCardView;
        if (!(baseCardView == null || baseCardView.getCardType() == null)) {
            cardType = this.mCardView.getCardType().getBdReporterValue();
        }
        if (cardType < 0) {
            DraleRiaLog.info(TAG, "error card reporter type");
            return;
        }
        if (isClickOnCard) {
            CardOperationReporterHelper.reportCardOperation(cardType, "", CardOperationReporterHelper.CardOperationType.CLICK.getValue(), CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        }
        if (TextUtils.isEmpty(currentPackage)) {
            DraleRiaLog.info(TAG, "empty current package name");
        } else {
            CardOperationReporterHelper.reportCardOperation(cardType, currentPackage, CardOperationReporterHelper.CardOperationType.CLICK.getValue(), CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        }
    }
}
