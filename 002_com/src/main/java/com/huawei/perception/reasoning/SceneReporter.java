package com.huawei.perception.reasoning;

import java.util.List;

/**
 * Reports what a reasoning task saw and found to the perception log: the pages read from the screen and the
 * addresses found on them.
 */
public class SceneReporter {
    private static final String TAG = "SceneReporter";

    private SceneReporter() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static SceneReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reports the pages read from the screen.
     *
     * @param pages the pages, may be null
     */
    public void reportSceneList(List<?> pages) {
        if (pages == null || pages.isEmpty()) {
            PerceptionLog.info(TAG, "scene: no page");
            return;
        }
        StringBuilder types = new StringBuilder();
        for (Object page : pages) {
            types.append(page instanceof PageData ? ((PageData) page).getType() : -1).append(' ');
        }
        PerceptionLog.info(TAG, "scene: pages of type " + types.toString().trim());
    }

    /**
     * Reports the addresses found.
     *
     * @param results the addresses, null when the task failed
     */
    public void reportAddresses(List<ReasoningResult> results) {
        PerceptionLog.info(TAG, "addresses: " + (results == null ? "none" : String.valueOf(results.size())));
    }

    static class InstanceHolder {
        private static final SceneReporter INSTANCE = new SceneReporter();

        private InstanceHolder() {
        }
    }
}
