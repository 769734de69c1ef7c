/*
 * Presents a float array as a feature vector in which missing features read as NaN.
 */
package biz.k11i.xgboost.util;

class DenseFVec implements FVec {
    private final float[] array;
    private final boolean zeroAsMissing;

    DenseFVec(float[] array, boolean zeroAsMissing) {
        this.array = array;
        this.zeroAsMissing = zeroAsMissing;
    }

    @Override
    public float fvalue(int index) {
        // An index past the end of the array reads as missing.
        if (array.length <= index) {
            return Float.NaN;
        }

        float value = array[index];
        // With zeroAsMissing, an exact 0 also reads as missing, so 0.0 and absent are treated
        // alike.
        if (zeroAsMissing && (value == 0.f)) {
            return Float.NaN;
        } else {
            return value;
        }
    }
}
