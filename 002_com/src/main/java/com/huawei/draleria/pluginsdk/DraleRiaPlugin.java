/*
 * Contract between a plugin and its host, built on IPlugin. Its methods cover setup (init),
 * running (start, stop, exeIntention) and teardown (destroy). start receives the IEngineCallback
 * through which the plugin reports data, actions, errors, state changes and intents. That callback
 * also gives access to a text-to-speech proxy, the navigation bar view and a request channel that
 * returns RequestResult. The nested annotation types only group int code constants.
 */
package com.huawei.draleria.pluginsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import com.huawei.pluginmanager.IPlugin;

import java.util.Optional;

public interface DraleRiaPlugin extends IPlugin {
    public static final int ODA_FAIL = -1;

    public interface IEngineCallback {
        int dispatchIntent(Bean bean);

        IDraleriaTtsProxy getDraleriaTtsProxy();

        Optional<View> getNavigationBarRootView();

        void onData(byte[] data);

        void onDoAction(int action);

        void onError(int errorCode);

        void onIntent(Bundle bundle);

        /**
         * The default body does nothing, so implementers need not override it.
         */
        default void onIntentFinished(boolean z) {
        }

        void onStateChange(int state, int action, String sceneId);

        RequestResult requestDraleriaInfos(RequestInfo requestInfo);

        int startActivityForResultSafely(Context context, Intent intent);
    }

    public interface IDraleriaTtsProxy {
        boolean isSpeaking();

        void stopSpeak();

        void textToSpeak(String text, ITtsListener listener);
    }

    public interface ITtsListener {
        void onTtsComplete();
    }

    /**
     * These annotation types only hold int constants. The shown methods take plain int, so the
     * compiler ties no parameter to these values.
     */
    public @interface DeviceAiAction {
        public static final int LIST_PAGE_DOWN = 1;
        public static final int LIST_PAGE_LEFT = 2;
        public static final int LIST_PAGE_RIGHT = 3;
        public static final int LIST_PAGE_UP = 0;
    }

    public @interface DeviceAiDetailState {
        public static final int DEFAULT = 0;
        /**
         * The detail-state codes are not contiguous: they run 0 to 3, then 9 for END.
         */
        public static final int END = 9;
        public static final int LISTENING = 2;
        public static final int START = 1;
        public static final int TTS = 3;
    }

    public @interface DeviceAiState {
        public static final int CLOSE = 0;
        public static final int MULTI_ROUND_DIALOGUE = 3;
        public static final int OPEN = 1;
        public static final int SINGLE_ROUND_DIALOGUE = 2;
    }

    void destroy();

    void exeIntention(Bundle bundle, boolean isSimulatedClick);

    boolean init(Display display, Context context, int i);

    void notifyOndeviceAiDraleriaInfos(NotificationInfo notificationInfo);

    void setIntentionConfirm(boolean isConfirm);

    void setIsVoiceKitShow(boolean isShow);

    int start(IEngineCallback engineCallback, String text);

    int stop();

    void uploadChipString(Context context, String str);
}
