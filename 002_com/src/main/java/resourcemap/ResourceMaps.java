package resourcemap;

import java.util.HashMap;
import java.util.Map;

/**
 * resource map for navi
 *
 */
public final class ResourceMaps {
    /**
     * Integer code to Android resource id. The primary, secondary and aux icon maps share one key
     * set: 0 to 33, 49, 53 to 58, 99, 301 and 302, which is 44 codes.
     */
    private static Map<Integer, Integer> mPrimaryIcons = new HashMap<>(42);

    private static Map<Integer, Integer> mSecondaryIcons = new HashMap<>(42);

    private static Map<Integer, Integer> mSmallTexts = new HashMap<>(4);

    private static Map<Integer, Integer> mLargeTexts = new HashMap<>(4);

    /**
     * Text maps are keyed from 1: small and large 1 to 4, main 1 to 14, alt 1 to 5, mini titles 1
     * to 6. A code outside a map's range gets null from get.
     */
    private static Map<Integer, Integer> mMainTexts = new HashMap<>(14);

    private static Map<Integer, Integer> mAltTexts = new HashMap<>(5);

    private static Map<Integer, Integer> mAuxIcons = new HashMap<>(42);

    /**
     * Keys are the eight compass points, matched exactly and case-sensitively. "ne" or "NNE" gets
     * null.
     */
    private static Map<String, Integer> mCompassLabels = new HashMap<>(8);

    private static Map<Integer, Integer> mMiniTitles = new HashMap<>(6);

    static {
        mPrimaryIcons.put(99, 2131232177);
        mPrimaryIcons.put(0, 2131232187);
        mPrimaryIcons.put(2, 2131232161);

        // Several codes share one primary icon. For example, 18, 32, 49, 57 and 58 all map to the
        // same id, and 99 and 1 do too.
        mPrimaryIcons.put(18, 2131232165);
        mPrimaryIcons.put(32, 2131232165);
        mPrimaryIcons.put(49, 2131232165);
        mPrimaryIcons.put(57, 2131232165);
        mPrimaryIcons.put(58, 2131232165);

        mPrimaryIcons.put(53, 2131232166);
        mPrimaryIcons.put(54, 2131232166);
        mPrimaryIcons.put(55, 2131232166);
        mPrimaryIcons.put(56, 2131232166);

        mPrimaryIcons.put(1, 2131232177);

        mPrimaryIcons.put(7, 2131232171);
        mPrimaryIcons.put(19, 2131232179);

        mPrimaryIcons.put(8, 2131232175);
        mPrimaryIcons.put(9, 2131232167);
        mPrimaryIcons.put(10, 2131232181);
        mPrimaryIcons.put(11, 2131232181);
        mPrimaryIcons.put(12, 2131232181);
        mPrimaryIcons.put(21, 2131232175);
        mPrimaryIcons.put(22, 2131232186);
        mPrimaryIcons.put(23, 2131232181);
        mPrimaryIcons.put(24, 2131232181);
        mPrimaryIcons.put(25, 2131232181);

        mPrimaryIcons.put(20, 2131232180);
        mPrimaryIcons.put(29, 2131232180);
        mPrimaryIcons.put(30, 2131232180);
        mPrimaryIcons.put(31, 2131232180);
        mPrimaryIcons.put(3, 2131232182);

        mPrimaryIcons.put(13, 2131232172);
        mPrimaryIcons.put(14, 2131232172);
        mPrimaryIcons.put(15, 2131232176);
        mPrimaryIcons.put(33, 2131232176);
        mPrimaryIcons.put(6, 2131232183);
        mPrimaryIcons.put(16, 2131232168);
        mPrimaryIcons.put(17, 2131232185);
        mPrimaryIcons.put(26, 2131232176);
        mPrimaryIcons.put(27, 2131232168);
        mPrimaryIcons.put(28, 2131232185);

        mPrimaryIcons.put(4, 2131232191);
        mPrimaryIcons.put(5, 2131232191);

        mPrimaryIcons.put(301, 2131232179);
        mPrimaryIcons.put(302, 2131232184);

        //secondary icons map
        mSecondaryIcons.put(99, 2131230902);
        mSecondaryIcons.put(0, 2131230905);
        mSecondaryIcons.put(2, 2131230902);

        mSecondaryIcons.put(18, 2131230899);
        mSecondaryIcons.put(32, 2131230899);
        mSecondaryIcons.put(49, 2131230899);
        mSecondaryIcons.put(57, 2131230899);
        mSecondaryIcons.put(58, 2131230899);

        mSecondaryIcons.put(53, 2131230900);
        mSecondaryIcons.put(54, 2131230900);
        mSecondaryIcons.put(55, 2131230900);
        mSecondaryIcons.put(56, 2131230900);

        mSecondaryIcons.put(1, 2131230901);

        mSecondaryIcons.put(7, 2131230903);
        mSecondaryIcons.put(19, 2131230903);
        mSecondaryIcons.put(8, 2131230903);
        mSecondaryIcons.put(9, 2131230903);
        mSecondaryIcons.put(10, 2131230903);
        mSecondaryIcons.put(11, 2131230903);
        mSecondaryIcons.put(12, 2131230903);
        mSecondaryIcons.put(21, 2131230903);
        mSecondaryIcons.put(22, 2131230903);
        mSecondaryIcons.put(23, 2131230903);
        mSecondaryIcons.put(24, 2131230903);
        mSecondaryIcons.put(25, 2131230903);

        mSecondaryIcons.put(29, 2131230900);
        mSecondaryIcons.put(20, 2131230900);
        mSecondaryIcons.put(30, 2131230900);
        mSecondaryIcons.put(31, 2131230900);

        mSecondaryIcons.put(3, 2131230903);
        mSecondaryIcons.put(13, 2131230904);
        mSecondaryIcons.put(14, 2131230904);
        mSecondaryIcons.put(15, 2131230904);
        mSecondaryIcons.put(33, 2131230904);
        mSecondaryIcons.put(6, 2131230904);
        mSecondaryIcons.put(16, 2131230904);
        mSecondaryIcons.put(17, 2131230904);
        mSecondaryIcons.put(26, 2131230904);
        mSecondaryIcons.put(27, 2131230904);
        mSecondaryIcons.put(28, 2131230904);
        mSecondaryIcons.put(4, 2131230903);
        mSecondaryIcons.put(5, 2131230903);
        mSecondaryIcons.put(301, 2131230903);
        mSecondaryIcons.put(302, 2131230904);
        // Codes 1 and 2 share a small text, and so do 3 and 4.
        mSmallTexts.put(1, 2131887582);
        mSmallTexts.put(2, 2131887582);
        mSmallTexts.put(3, 2131887581);
        mSmallTexts.put(4, 2131887581);

        mLargeTexts.put(1, 2131887629);
        mLargeTexts.put(2, 2131887632);
        mLargeTexts.put(3, 2131887630);
        mLargeTexts.put(4, 2131887631);

        mMainTexts.put(1, 2131887646);
        mMainTexts.put(2, 2131887641);
        mMainTexts.put(3, 2131887633);
        mMainTexts.put(4, 2131887634);
        mMainTexts.put(5, 2131887644);
        mMainTexts.put(6, 2131887643);
        mMainTexts.put(7, 2131887640);
        mMainTexts.put(8, 2131887635);
        mMainTexts.put(9, 2131887645);
        mMainTexts.put(10, 2131887637);
        mMainTexts.put(11, 2131887636);
        mMainTexts.put(12, 2131887639);
        mMainTexts.put(13, 2131887638);
        mMainTexts.put(14, 2131887642);

        mAltTexts.put(1, 2131887372);
        mAltTexts.put(2, 2131887371);
        mAltTexts.put(3, 2131887368);
        mAltTexts.put(4, 2131887369);
        mAltTexts.put(5, 2131887370);

        mMiniTitles.put(1, 2131886145);
        mMiniTitles.put(2, 2131886143);
        mMiniTitles.put(3, 2131886146);
        mMiniTitles.put(4, 2131886147);
        mMiniTitles.put(5, 2131886144);
        mMiniTitles.put(6, 2131886149);

        // Unlike the icon maps, each code here maps to its own distinct id.
        mAuxIcons.put(99, 2131887373);
        mAuxIcons.put(0, 2131887625);
        mAuxIcons.put(2, 2131887610);
        mAuxIcons.put(18, 2131887589);
        mAuxIcons.put(32, 2131887586);
        mAuxIcons.put(49, 2131887604);
        mAuxIcons.put(57, 2131887591);
        mAuxIcons.put(58, 2131887614);
        mAuxIcons.put(53, 2131887590);
        mAuxIcons.put(54, 2131887605);
        mAuxIcons.put(55, 2131887592);
        mAuxIcons.put(56, 2131887615);
        mAuxIcons.put(1, 2131887584);
        mAuxIcons.put(7, 2131887600);
        mAuxIcons.put(19, 2131887599);
        mAuxIcons.put(8, 2131887606);
        mAuxIcons.put(9, 2131887593);
        mAuxIcons.put(10, 2131887623);
        mAuxIcons.put(11, 2131887597);
        mAuxIcons.put(12, 2131887616);
        mAuxIcons.put(21, 2131887602);
        mAuxIcons.put(22, 2131887608);
        mAuxIcons.put(23, 2131887594);
        mAuxIcons.put(24, 2131887624);
        mAuxIcons.put(25, 2131887598);
        mAuxIcons.put(29, 2131887587);
        mAuxIcons.put(20, 2131887588);
        mAuxIcons.put(30, 2131887612);
        mAuxIcons.put(31, 2131887613);
        mAuxIcons.put(3, 2131887617);

        mAuxIcons.put(13, 2131887620);
        mAuxIcons.put(14, 2131887601);
        mAuxIcons.put(15, 2131887607);
        mAuxIcons.put(33, 2131887619);
        mAuxIcons.put(6, 2131887618);
        mAuxIcons.put(16, 2131887595);
        mAuxIcons.put(17, 2131887622);
        mAuxIcons.put(26, 2131887603);
        mAuxIcons.put(27, 2131887609);
        mAuxIcons.put(28, 2131887596);

        mAuxIcons.put(4, 2131887626);
        mAuxIcons.put(5, 2131887627);

        mAuxIcons.put(301, 2131887611);
        mAuxIcons.put(302, 2131887621);

        mCompassLabels.put("E", 2131887648);
        mCompassLabels.put("S", 2131887652);
        mCompassLabels.put("W", 2131887655);
        mCompassLabels.put("N", 2131887649);
        mCompassLabels.put("SE", 2131887653);
        mCompassLabels.put("SW", 2131887654);
        mCompassLabels.put("NE", 2131887650);
        mCompassLabels.put("NW", 2131887651);
    }

    public static Map<Integer, Integer> getPrimaryIcons() {
        return mMiniTitles;
    }

    public static Map<Integer, Integer> getAltTexts() {
        return mAltTexts;
    }

    /**
     * Getters return the live static maps, so a put through any getter changes the data for every
     * caller.
     */
    public static Map<Integer, Integer> getMainTexts() {
        return mMainTexts;
    }

    public static Map<Integer, Integer> getSmallTexts() {
        return mSmallTexts;
    }

    public static Map<Integer, Integer> getSecondaryIcons() {
        return mSecondaryIcons;
    }

    public static Map<Integer, Integer> getPrimaryIcons2() {
        return mPrimaryIcons;
    }

    public static Map<Integer, Integer> getAuxIcons() {
        return mAuxIcons;
    }

    public static Map<String, Integer> getCompassLabels() {
        return mCompassLabels;
    }

    public static Map<Integer, Integer> getLargeTexts() {
        return mLargeTexts;
    }
}
