/*
 * Lets prediction read features by index; Factory builds the dense array-backed form.
 */
package biz.k11i.xgboost.util;

import java.io.Serializable;

public interface FVec extends Serializable {
    float fvalue(int index);

    class Factory {
        public static FVec create(float[] array, boolean zeroAsMissing) {
            return new DenseFVec(array, zeroAsMissing);
        }
    }
}
