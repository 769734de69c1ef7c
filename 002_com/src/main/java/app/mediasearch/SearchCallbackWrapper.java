/*
 * Wraps a play-from-search listener so getSearchListener never returns null. A wrapper built with
 * null swaps in a no-op listener on first access and keeps it, so callbacks sent to it are
 * silently dropped.
 */
package app.mediasearch;

import com.huawei.hicar.externalapps.media.voicesearch.IPlayFromSearchListener;
import com.huawei.hicar.externalapps.media.voicesearch.IVoiceCommand;

/**
 * search callback wrapper
 *
 */
public class SearchCallbackWrapper {
    private IPlayFromSearchListener searchListener;
    private static void emptySearchCallback(int resultCode, String songName, String singer,
        IVoiceCommand playCommand) { }

    public SearchCallbackWrapper(IPlayFromSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public IPlayFromSearchListener getSearchListener() {
        if (this.searchListener == null) {
            this.searchListener = (resultCode, songName, singer, playCommand) -> emptySearchCallback(resultCode, songName, singer, playCommand);
        }
        return searchListener;
    }
}
