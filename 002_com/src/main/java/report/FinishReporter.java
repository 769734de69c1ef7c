package report;

import android.content.Context;

import com.huawei.draleria.base.BdReporter;

import app.util3.DraleRiaLog;

import java.util.Locale;

/**
 * Reports how a settings page was left: 1 when it opened another page, 2 when it closed.
 */
public class FinishReporter extends BdReporter {
    private static final String TAG = "FinishReporter ";

    private final Context context;

    public FinishReporter(Context context) {
        this.context = context;
    }

    /**
     * Report the page of the context with how it was left.
     *
     * @param type 1 when another page opened, 2 when the page closed
     */
    public void report(int type) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "report context is null");
            return;
        }
        String page = context.getClass().getSimpleName();
        DraleRiaLog.info(TAG, "report page " + page + " type " + type);
        BdReporter.reportE(context, BdReporter.ID_NORMAL_SETTINGS,
                String.format(Locale.ENGLISH, "{\"page\":\"%s\",\"type\":%d}", page, type));
    }
}
