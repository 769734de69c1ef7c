/*
 * Base contract for card controllers with no-op lifecycle defaults, plus a static entry point that
 * builds a CardController for a card type and starts it, reporting the outcome to the given
 * listener.
 */
package com.huawei.draleria.client.model;

import com.huawei.draleria.mobile.utils.ConstantUtils;

import client.control.CardController;

public interface IBaseController {
    static void create(IBaseControllerInitListener initListener, ConstantUtils.CardType cardType) {
        new CardController(initListener, cardType).init();
    }

    default void destroy() {
    }

    default void initial() {
    }
}
