/*
 * Gives typed read access to a card's fields held in a Bundle. Each getter looks up one fixed key,
 * such as name or state, through BundleUtils2 on the Bundle passed at construction. Nothing is
 * cached, so every call reads the Bundle again and sees later changes to it.
 */
package car.bundle;

import android.os.Bundle;

import app.util3.BundleUtils2;

/**
 * 读cardinfo
 */
public class CardInfo {
    private Bundle bundle;

    public CardInfo(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getImageRes() {
        return BundleUtils2.getInt(bundle, "imageRes");
    }

    /**
     * getImageUrl
     *
     * @return ImageUrl
     */
    public String getImageUrl() {
        return BundleUtils2.getString(bundle, "imageUrl");
    }

    /**
     * getName
     *
     * @return Name
     */
    public String getName() {
        return BundleUtils2.getString(bundle, "name");
    }

    /**
     * getSingleClickAction
     *
     * @return SingleClickAction
     */
    public String getSingleClickAction() {
        return BundleUtils2.getString(bundle, "singleClickAction");
    }

    /**
     * getState
     *
     * @return State
     */
    public int getState() {
        return BundleUtils2.getInt(bundle, "state");
    }
}
