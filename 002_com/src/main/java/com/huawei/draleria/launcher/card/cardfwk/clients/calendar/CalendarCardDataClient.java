/*
 * Maps card params into the bundle read by CalendarDrasaFenView, renaming the generic layout texts
 * to calendar keys and reporting the CALENDAR client type. getNewBundle copies priority and
 * cardType from the top-level params, then the icon, title, background, image and texts from the
 * nested "cardLayout". Parcelables go through setters that write into mNewBundle, so that field is
 * replaced before any copying starts.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.calendar;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

/**
 * 卡片客户端
 */
public class CalendarCardDataClient extends AbstractDrasaFenDataClient {
    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.CALENDAR;
    }

    @Override
    protected Bundle getNewBundle() {
        final Bundle cardBundle = getParams();
        // Empty params return a new bundle without replacing mNewBundle.
        if (BundleUtils2.isEmpty(cardBundle)) {
            return new Bundle();
        }

        mNewBundle = new Bundle();
        // 更新remote card layout的共用部分
        mNewBundle.putInt("priority",
                BundleUtils2.getInt(cardBundle, "priority"));
        // priority and cardType are copied before the layout check, so they remain when
        // "cardLayout" is missing or empty.
        mNewBundle.putInt("cardType",
                BundleUtils2.getInt(cardBundle, "cardType"));

        final Bundle cardLayout = BundleUtils2.getBundle(cardBundle, "cardLayout");
        if (BundleUtils2.isEmpty(cardLayout)) {
            return mNewBundle;
        }
        mNewBundle.putInt("cardIconId",
                BundleUtils2.getInt(cardLayout, "cardIconId", -1));
        // Absent parcelables leave their keys out instead of storing null.
        BundleUtils2.getParcelable(cardLayout, "cardIcon").ifPresent(this::setCardIcon);
        mNewBundle.putString("cardTitle", BundleUtils2.getString(cardLayout, "cardTitle"));
        BundleUtils2.getParcelable(cardLayout, "background").ifPresent(this::setBackground);

        // The layout's infoImage is stored under calendarImage, which the view turns into its
        // picture.
        BundleUtils2.getParcelable(cardLayout, "infoImage")
                .ifPresent(this::setCalendarImage);

        // 设置Calendar卡片layout支持参数
        mNewBundle.putString("calendarEventTitle", BundleUtils2.getString(cardLayout, "mainText"));
        // mainText becomes the event title, subText the time and optText the date; the view hides
        // its date line when the date is empty.
        mNewBundle.putString("calendarEventTime", BundleUtils2.getString(cardLayout, "subText"));
        mNewBundle.putString("calendarEventDate", BundleUtils2.getString(cardLayout, "optText"));

        if (cardLayout.containsKey("pendingIntent")) {
            BundleUtils2.getParcelable(cardLayout, "pendingIntent").ifPresent(this::setPendingIntent);
        }
        // cardClickAction is only written when the layout has that key, so an absent flag stays
        // absent rather than becoming false.
        if (cardLayout.containsKey("cardClickAction")) {
            mNewBundle.putBoolean("cardClickAction",
                    BundleUtils2.getBoolean(cardLayout, "cardClickAction", false));
        }
        return mNewBundle;
    }

    private void setCardIcon(Parcelable icon) {
        mNewBundle.putParcelable("cardIcon", icon);
    }

    private void setBackground(Parcelable background) {
        mNewBundle.putParcelable("background", background);
    }

    private void setCalendarImage(Parcelable infoImage) {
        mNewBundle.putParcelable("calendarImage", infoImage);
    }

    private void setPendingIntent(Parcelable pendingIntent) {
        mNewBundle.putParcelable("pendingIntent", pendingIntent);
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr cardSizeAttr) {
        // Uses the application context when no car context has been set.
        return new CalendarDrasaFenView(mCarContext != null ? mCarContext : CarApplication.getAppContext(), this,
                cardSizeAttr);
    }
}
