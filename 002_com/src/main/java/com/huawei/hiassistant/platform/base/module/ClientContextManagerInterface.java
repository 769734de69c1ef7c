package com.huawei.hiassistant.platform.base.module;

import android.content.Intent;

/**
 * Gives the app's client context, which the platform sends with each recognize request.
 * VoiceContextManager loads the app's implementation by the name listed in the asset file named
 * after this interface.
 */
public interface ClientContextManagerInterface {
    /**
     * The app's current client context.
     *
     * @return an intent holding the context as JSON under the "client_context" extra
     */
    Intent getClientContext();
}
