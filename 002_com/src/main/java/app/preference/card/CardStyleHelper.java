/*
 * Forwards Preference setup and binding to a CardStylePreferenceFeature that it owns, so a
 * Preference subclass can add card styling through this helper. init must run before bind, because
 * the feature keeps the context passed to init and uses it for colours, dimensions and drawables.
 */
package app.preference.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class CardStyleHelper {
    private CardStylePreferenceFeature feature = new CardStylePreferenceFeature();

    public void init(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        feature.init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(Preference pref, PreferenceViewHolder holder, boolean selected) {
        feature.bindCard(pref, holder, selected);
    }

    public void setSummaryEnabled(boolean summaryEnabled) {
        feature.setSummaryEnabled(summaryEnabled);
    }

    public void setCardEnabled(boolean cardEnabled) {
        feature.setCardEnabled(cardEnabled);
    }

    public void setEndInset(int resId) {
        feature.setEndInset(resId);
    }
}
