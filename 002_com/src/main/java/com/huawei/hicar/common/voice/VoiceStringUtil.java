package com.huawei.hicar.common.voice;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil2;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Process-wide holder of a context whose resources resolve in the zh/cn locale, whatever the
 * device locale.
 */
public class VoiceStringUtil {
    private static VoiceStringUtil instance;
    private Context context;
    private Set<OnLocaleChangeListener> localeChangeListeners = new HashSet<>(1);

    private VoiceStringUtil() {}

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized VoiceStringUtil getInstance() {
        if (instance == null) {
            instance = new VoiceStringUtil();
        }
        return instance;
    }

    /**
     * Built lazily and cached; if the locale context cannot be created, the plain application
     * context is used instead.
     */
    private Context getContext() {
        if (context == null) {
            Optional<Context> optionalContext = CommonUtil2.createLocaleContext(
                    CarApplication.getAppContext(), "zh", "cn");
            if (optionalContext.isPresent()) {
                context = optionalContext.get();
            } else {
                context = CarApplication.getAppContext();
            }
        }
        return context;
    }

    public static Resources getResources2() {
        return getInstance().getContext().getResources();
    }

    public interface OnLocaleChangeListener {
        void onVoiceLocaleChanged();
    }
}
