package app.launch;

import android.content.Context;
import android.util.Log;

import java.util.Optional;

/**
 * AppContextHolder2:用来保存全局上下文
 *
 */
public final class AppContextHolder2 {
    private static final String TAG = "e";

    private static final AppContextHolder2 INSTANCE = new AppContextHolder2();

    private Context context;

    private AppContextHolder2() {
    }

    public static AppContextHolder2 getInstance() {
        return INSTANCE;
    }

    /**
     * init
     *
     * @param context 全局上下文
     */
    public void init(Context context) {
        // A null context is ignored and any earlier context is kept; a later non-null call
        // replaces it.
        if (context == null) {
            Log.e(TAG, "you init context with null!");
            return;
        }
        this.context = context;
    }

    /**
     * The global context, empty until init has been given one.
     *
     * @return the context saved by init
     */
    public static Optional<Context> getOptionalContext() {
        return Optional.ofNullable(INSTANCE.context);
    }
}
