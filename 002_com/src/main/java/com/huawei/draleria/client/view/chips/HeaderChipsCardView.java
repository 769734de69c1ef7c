/*
 * Renders a header card with a title and an action icon, tagged with the HEADER_CHIPS card type.
 * Binding clears the card background and sizes the title by the system font scale. It then hands
 * the title to the shared chips strategy for its carousel and wires the icon to report a click and
 * open the skill center. initViews must run before onBindViewHolder, because binding uses the
 * three child views it looks up.
 */
package com.huawei.draleria.client.view.chips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util3.DraleRiaLog;

import chips.MobileChipsStrategy;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import java.util.Optional;

public class HeaderChipsCardView extends BaseCardView implements CardViewProvider {
    private TextView titleText;
    private ImageView actionIcon;
    /**
     * Looked up from R.id.card_layout in initViews; its background is cleared on each bind.
     */
    private HeaderChipsCardView cardLayout;

    public HeaderChipsCardView(@NonNull Context context) {
        this(context, null);
    }

    public HeaderChipsCardView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderChipsCardView(@NonNull Context context,
                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Optional<CardType> initCardType() {
        return Optional.of(CardType.HEADER_CHIPS);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText = findViewById(R.id.title_text);
        actionIcon = findViewById(R.id.action_more_icon);
        cardLayout = findViewById(R.id.card_layout);
    }

    @Override
    public void onBindViewHolder(View view, Fragment fragment) {
        // Neither argument is used after this check, but a null in either one skips all binding.
        if (view == null || fragment == null) {
            DraleRiaLog.warn("HeaderChipsCardView ", "bind view failed");
            return;
        }

        cardLayout.setBackground(null);

        // A scale above 1.15 counts as large font. For example, 1.3 gives the title two lines,
        // while the default 1.0 keeps it to one. In both cases overflowing text ends in an
        // ellipsis.
        boolean isLargeFont = getContext().getResources().getConfiguration().fontScale > 1.15f;
        if (isLargeFont) {
            // setLines fixes the height at two lines even for short titles, so large-font cards
            // keep a steady height.
            titleText.setLines(2);
            titleText.setMaxLines(2);
        } else {
            titleText.setMaxLines(1);
        }
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        MobileChipsStrategy.getInstance().startCarousel(titleText);

        actionIcon.setOnClickListener(v -> onCardClick(v));
    }

    @Override
    public void onViewCreated(View view, Fragment fragment) {
    }

    private void onCardClick(View v) {
        // The click is reported only when a card type is set and its reporter value is zero or
        // more; the skill center opens in every case.
        if (getCardType() != null && getCardType().getBdReporterValue() >= 0) {
            CardOperationReporterHelper.reportCardOperation(getCardType().getBdReporterValue(), "",
                CardOperationReporterHelper.CardOperationType.CLICK.getValue(),
                CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        }
        MobileChipsStrategy.getInstance().openSkillCenter();
    }
}
