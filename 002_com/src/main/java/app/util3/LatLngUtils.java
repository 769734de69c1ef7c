/*
 * Accepts a coordinate pair unless both magnitudes lie within 1e-8 of zero, or a magnitude reaches
 * a limit padded by that same 1e-8.
 */
package app.util3;

import java.math.BigDecimal;

/**
 * lat/lng utils
 */
public class LatLngUtils {
    public static boolean isValidLatLng(double lat, double lng) {
        double latitude = Math.abs(lat);
        double longtitude = Math.abs(lng);
        double diff = 0.00000001;
        // Adding through BigDecimals built from strings gives exactly 180.00000001 before the
        // final conversion to double.
        double maxLongtitude = new BigDecimal(String.valueOf(180)).add(new BigDecimal(String.valueOf(diff))).doubleValue();
        double maxLatitude = new BigDecimal(String.valueOf(90)).add(new BigDecimal(String.valueOf(diff))).doubleValue();
        return !((Double.compare(latitude, diff) <= 0 && Double.compare(longtitude, diff) <= 0)
                || Double.compare(latitude, maxLongtitude) >= 0
                || Double.compare(longtitude, maxLatitude) >= 0);
    }
}
