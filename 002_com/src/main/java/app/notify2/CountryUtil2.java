/*
 * Keeps a cached country ISO code, read from CountryDetectorEx with the default locale's country
 * as a fallback, and registers a listener for later changes. refreshCountry must run first, since
 * it creates the detector and the listener; until then getCurrentCountryIso returns the locale
 * country without caching it. All instance state is read and written under the static lock. When a
 * detected code differs from the cached one, Contact.onCountryChanged is scheduled on the
 * background handler one second later, and another change within that second restarts the delay.
 */
package app.notify2;

import com.huawei.android.location.CountryDetectorEx;
import com.huawei.android.location.CountryListenerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.systemui.notification.msg.sms.Contact;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.Locale;

/**
 * 获取国家帮助
 */
public class CountryUtil2 {
    private static final Object lock = new Object();
    private static CountryUtil2 instance;
    private CountryDetectorEx countryDetector;
    private CountryListenerEx countryListener;
    private String countryIso;
    /**
     * Set when detectCountry falls back to the locale and whenever the listener delivers a code;
     * the next getCurrentCountryIso then re-reads the detector once and clears it.
     */
    private boolean defaultCountryUsed = false;
    /**
     * Kept in a field so removeCallbacks matches the exact instance posted earlier; a fresh method
     * reference would not match.
     */
    private final Runnable resetRunnable = CountryUtil2::onResetTimeout;

    private CountryUtil2() {
    }

    /**
     * 重置CountryUtil实例
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * 获取CountryUtil实例
     *
     * @return 返回CountryUtil实例
     */
    public static synchronized CountryUtil2 getInstance() {
        if (instance == null) {
            instance = new CountryUtil2();
        }
        return instance;
    }

    private void registerCountryListener() {
        synchronized (lock) {
            // Removes the earlier listener before replacing it, so repeated refreshCountry calls
            // keep at most one registered; the detector is dereferenced here, so detectCountry
            // must have created it.
            if (countryListener != null && countryDetector.isCountryDetectorValid()) {
                countryDetector.removeCountryListener(countryListener);
            }
            //创建countryListener
            countryListener = new CountryListenerEx() {
                @Override
                public void onCountryDetected(String newCountryIso) {
                    if (newCountryIso == null) {
                        DraleRiaLog.info("CountryUtil ", "onCountryDetected countryIso is null, please check.");
                        return;
                    }
                    synchronized (lock) {
                        DraleRiaLog.info("CountryUtil ", "onCountryDetected");
                        // The first code ever received sets the cache without scheduling a change
                        // notice; only a later differing code does.
                        if (countryIso != null && !countryIso.equals(newCountryIso)) {
                            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(resetRunnable);
                            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(resetRunnable, 1000L);
                        }
                        defaultCountryUsed = true;
                        countryIso = newCountryIso;
                    }
                }
            };

            if (countryDetector.isCountryDetectorValid()) {
                // Callbacks arrive on the main looper and take the same lock, so they wait while
                // another thread holds it.
                countryDetector.addCountryListener(countryListener, TaskExecutor.getInstance().getMainHandler().getLooper());
                DraleRiaLog.info("CountryUtil ", "addCountryListener success");
            } else {
                DraleRiaLog.info("CountryUtil ", "addCountryListener failed, mCountryDetectorEx. is not Valid");
            }
        }
    }

    private String detectCountry() {
        synchronized (lock) {
            String newCountryIso = null;
            //创建countryDetector
            if (null == countryDetector) {
                countryDetector = new CountryDetectorEx(CarApplication.getAppContext());
            }

            if (countryDetector.isCountryDetectorValid()) {
                DraleRiaLog.info("CountryUtil ", "mCountryDetectorEx.getCountryIso()");
                newCountryIso = countryDetector.getCountryIso();
            } else {
                DraleRiaLog.info("CountryUtil ", "mCountryDetectorEx is not Valid");
            }

            // With an invalid detector or an empty code, the locale country is used, for example
            // "CN" for a zh_CN default locale.
            if (newCountryIso == null || "".equals(newCountryIso)) {
                defaultCountryUsed = true;
                newCountryIso = Locale.getDefault().getCountry();
            }
            return newCountryIso;
        }
    }

    /**
     * 获取国家码
     *
     * @return 返回国家码
     */
    public String getCurrentCountryIso() {
        synchronized (lock) {
            // First read: an empty detector result returns the locale country but leaves the cache
            // null, so the next call tries the detector again.
            if (countryIso == null) {
                String iso;
                if (countryDetector == null || !countryDetector.isCountryDetectorValid()) {
                    iso = "";
                } else {
                    iso = countryDetector.getCountryIso();
                }

                if ("".equals(iso)) {
                    DraleRiaLog.info("CountryUtil ", "getCurrentCountryIso countryIso is \" \" ");
                    return Locale.getDefault().getCountry();
                }
                countryIso = iso;
            }

            //countryIso不为null，但其为系统默认值时，需再次进行获取二次校验
            if (countryDetector != null && countryDetector.isCountryDetectorValid() && defaultCountryUsed) {
                defaultCountryUsed = false;
                String newIso = countryDetector.getCountryIso();
                if ("".equals(newIso)) {
                    return Locale.getDefault().getCountry();
                }
                // Case-insensitive, so "cn" against a cached "CN" keeps the cached value.
                if (newIso != null && !newIso.equalsIgnoreCase(countryIso)) {
                    countryIso = newIso;
                }
            }
            return countryIso;
        }
    }

    /**
     * 更新国家码
     */
    public void refreshCountry() {
        synchronized (lock) {
            // detectCountry runs before registerCountryListener because it creates the detector
            // that registration uses.
            countryIso = detectCountry();
            registerCountryListener();
        }
    }

    /**
     * 取消注册监听器
     */
    public void unregisterCountryListener() {
        synchronized (lock) {
            // Assumes refreshCountry has already created the detector.
            if (countryDetector.isCountryDetectorValid()) {
                countryDetector.removeCountryListener(countryListener);
            }
        }
    }

    private static void onResetTimeout() {
        Contact.onCountryChanged();
    }
}
