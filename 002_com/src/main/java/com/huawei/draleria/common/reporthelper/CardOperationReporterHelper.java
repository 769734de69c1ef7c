/*
 * Sends card analytics through BdReporter with the application context: a card operation as event
 * 107, a card switch between apps as 108 and a card action as 120. Each method formats its
 * arguments into a JSON-fragment string. The enums supply the codes that callers pass for
 * operationType and operationArea.
 */
package com.huawei.draleria.common.reporthelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

public class CardOperationReporterHelper {

    public enum CardOperationType {
        CLICK(1),
        HOLD_DOWN(2);
        
        private int mValue;

        private CardOperationType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum CardOperationArea {
        TITLE("cardTitle"),
        CONTENT("cardContent");
        
        private String mValue;

        private CardOperationArea(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * Takes a raw int and String rather than the enums, so CLICK is passed as 1 and TITLE as
     * "cardTitle". Neither value is checked.
     */
    public static void reportCardOperation(int cardType, String appName, int operationType, String operationArea) {
        BdReporter.reportE(CarApplication.getAppContext(), 107, "\"cardType\":%d,\"app\":\"%s\",\"operationType\":%d,\"operationArea\":\"%s\"", Integer.valueOf(cardType), appName, Integer.valueOf(operationType), operationArea);
    }

    /**
     * The card type is reported alongside both the new and the old app package.
     */
    public static void reportCardSwitch(String newApp, String oldApp, int cardType) {
        BdReporter.reportE(CarApplication.getAppContext(), 108, "\"newApp\":\"%s\",\"oldApp\":\"%s\",\"cardType\":%d", newApp, oldApp, Integer.valueOf(cardType));
    }

    public static void reportCardAction(int cardType) {
        BdReporter.reportE(CarApplication.getAppContext(), 120, "\"cardType\":%d", Integer.valueOf(cardType));
    }
}
