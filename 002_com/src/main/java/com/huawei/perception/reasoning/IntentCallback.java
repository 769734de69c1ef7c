package com.huawei.perception.reasoning;

import android.os.Bundle;

/**
 * Told when the page of a reasoning task has been read (a bundle with msg_page_get_finished and the package).
 */
public interface IntentCallback {
    /**
     * The page notice.
     *
     * @param bundle the notice
     */
    void handleIntent(Bundle bundle);
}
