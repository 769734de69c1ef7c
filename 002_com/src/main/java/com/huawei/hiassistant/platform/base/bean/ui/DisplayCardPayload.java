package com.huawei.hiassistant.platform.base.bean.ui;

import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Payload of a message that shows a card in the conversation.
 */
public class DisplayCardPayload extends Payload {
    private UiConversationCard card;

    public UiConversationCard getCard() {
        return card;
    }

    public void setCard(UiConversationCard card) {
        this.card = card;
    }
}
