package com.huawei.draleria.voicemodule.ui.markdown;

/**
 * Mark down call back interface
 *
 */
public interface IMarkdownCallback {
    /**
     * The mark down callback, used to refresh the ui.
     *
     * @param markdown The markdown which is need to set to textview
     */
    void onMarkdown(CharSequence markdown);
}
