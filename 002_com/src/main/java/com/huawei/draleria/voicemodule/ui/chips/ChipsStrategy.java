/*
 * Produces the short spoken-hint texts (chips) that the voice UI offers as suggestions.
 * getChipsForState chooses a generator by dock state. Navigation chips depend on whether the
 * current package is the navigation package, music chips depend on whether the assistant is
 * active, and home chips mix two random groups. getChipTexts serves result-list screens instead:
 * it reads the dial list or the navigation list, suggests a random item number on the current
 * page, and adds a paging chip and a cancel chip. All texts come from app resources through
 * loadResources, which the constructor runs, and the singleton keeps them together with the last
 * chips it returned.
 */
package com.huawei.draleria.voicemodule.ui.chips;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util3.DraleRiaLog;

import app.voicelist.DialInformationList;
import app.voicelist.NavInformationList;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class ChipsStrategy {
    private static final String TAG = "ChipsStrategy ";

    private static ChipsStrategy instance;

    /**
     * Fixed-size list from Arrays.asList: it is shuffled in place, and adding or removing elements
     * would throw.
     */
    private List<String> homeChips;

    private List<String> navigateChips;

    private List<String> navingChips;

    /**
     * Indexed by getNumberText, which needs at least ten entries because it reads index 9 as a
     * prefix for numbers above nine.
     */
    private String[] numberTexts;

    /**
     * Format pattern that String.format fills with the single text returned by getNumberText.
     */
    private String numberFormat;

    private String cancelText;

    private String confirmText;

    private String nextPageText;

    private String previousPageText;

    /**
     * Holds the three groups set by loadResources; getMixedChips adds the call group and removes
     * it again within one call.
     */
    private List<List<String>> chipGroups = new ArrayList<>(4);

    /**
     * Last result of getChipsForState, returned unchanged on null input or an unhandled dock
     * state.
     */
    private List<String> chips = new ArrayList<>(2);

    private String[] musicChips;

    private SecureRandom random = new SecureRandom();

    /**
     * Set only when a single music chip was returned while the assistant was inactive; later kept
     * first in the two-chip result.
     */
    private String lastMusicChip;

    /**
     * Every chip method reads the resource fields, which stay null until this load has run.
     */
    private ChipsStrategy() {
        loadResources();
    }

    /**
     * Worked values: 4 gives numberTexts[4], 10 gives numberTexts[9]+numberTexts[0], 13 gives
     * numberTexts[9]+numberTexts[3], and -1 or 16 fall back to numberTexts[0].
     */
    private String getNumberText(int itemNumber) {
        if (itemNumber < 0 || itemNumber > 15) {
            return numberTexts[0];
        } else if (itemNumber > 10) {
            return numberTexts[9] + numberTexts[itemNumber - 10];
        } else if (itemNumber == 10) {
            return numberTexts[9] + numberTexts[0];
        } else {
            return numberTexts[itemNumber];
        }
    }

    /**
     * Uniform pick; an empty list makes nextInt throw IllegalArgumentException because its bound
     * is zero.
     */
    private static String pickRandomItem(List<String> items) {
        int index = new SecureRandom().nextInt(items.size());
        return items.get(index);
    }

    // Picks count distinct random values in [min, maxExclusive).
    private static int[] pickDistinctIndices(int min, int maxExclusive, int count) {
        int bound = maxExclusive - min;
        // Returns an empty array when the range holds fewer values than requested or is inverted,
        // e.g. min 0, max 1, count 2.
        if (count > bound || maxExclusive < min) {
            return new int[0];
        }
        int[] result = new int[count];
        SecureRandom random = new SecureRandom();
        int resultIndex = 0;
        // Rejection sampling: a value already drawn is discarded and drawn again until count
        // distinct values are collected.
        while (resultIndex < count) {
            int value = random.nextInt(bound) + min;
            boolean unique = true;
            for (int i = 0; i < resultIndex; i++) {
                if (value == result[i]) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                result[resultIndex++] = value;
            }
        }
        return result;
    }

    // Builds two random chips, keeping the sticky chip first when given.
    private static List<String> buildTwoChips(String[] source, String sticky) {
        // Fewer than two source entries yields no indices, so the result is an empty list.
        int[] indices = pickDistinctIndices(0, source.length, 2);
        if (indices.length == 0) {
            return new ArrayList<>(0);
        }
        List<String> chips = new ArrayList<>(2);
        chips.add(source[indices[0]]);
        chips.add(source[indices[1]]);
        if (TextUtils.isEmpty(sticky)) {
            return chips;
        }
        // If the sticky chip was drawn it moves to the front, giving no duplicate; otherwise the
        // second drawn chip is dropped to keep two. Draw [A,B] with sticky B gives [B,A]; with
        // sticky C it gives [C,A].
        if (chips.contains(sticky)) {
            chips.remove(sticky);
            chips.add(0, sticky);
        } else {
            chips.remove(chips.size() - 1);
            chips.add(0, sticky);
        }
        return chips;
    }

    private List<String> getHomeChips() {
        if (homeChips == null || homeChips.size() == 0) {
            DraleRiaLog.warn(TAG, "no home chips");
            return new ArrayList<>(0);
        }
        // Reorders the shared list and returns a sublist of its first two entries, so at least two
        // home chips are needed.
        Collections.shuffle(homeChips);
        return homeChips.subList(0, 2);
    }

    // Takes one chip each from two different random groups, the call chips included.
    private List<String> getMixedChips() {
        List<String> mixedChips = new ArrayList<>(2);
        // The call chip joins as a fourth group, so it competes with the three resource groups.
        List<String> callGroups = getEvdeVan();
        chipGroups.add(callGroups);
        SecureRandom random = new SecureRandom();
        int randomIndex = random.nextInt(chipGroups.size());
        mixedChips.add(pickRandomItem(chipGroups.get(randomIndex)));
        // Removing the first group guarantees the second chip comes from a different group. From
        // [common, nav, music, call], index 1 picks nav and leaves [common, music, call]; a second
        // index of 2 picks call.
        List<String> pickedGroup = chipGroups.remove(randomIndex);
        int secondIndex = random.nextInt(chipGroups.size());
        mixedChips.add(pickRandomItem(chipGroups.get(secondIndex)));
        // Restores the picked group at the end and drops the call group, leaving three groups
        // whose order may have changed, e.g. [common, music, nav].
        chipGroups.add(pickedGroup);
        chipGroups.remove(callGroups);
        // Shuffled so that the group chosen first does not always appear first.
        Collections.shuffle(mixedChips);
        return mixedChips.subList(0, 2);
    }

    /**
     * Lazily created singleton; synchronized so concurrent first callers share one instance.
     */
    public static synchronized ChipsStrategy getInstance() {
        if (instance == null) {
            instance = new ChipsStrategy();
        }
        return instance;
    }

    private List<String> getMusicChips() {
        // With the assistant active, two chips are returned and the last single chip stays first;
        // otherwise one random chip is returned and remembered.
        if (AssistantManager.getInstance().isAssistantActive()) {
            return buildTwoChips(musicChips, lastMusicChip);
        }
        List<String> chips =
                Collections.singletonList(pickRandomItem(Arrays.asList(musicChips)));
        if (!chips.isEmpty()) {
            lastMusicChip = chips.get(0);
        }
        return chips;
    }

    private List<String> getNavChips() {
        // When the current foreground package equals the navigation package name the naving set is
        // used, otherwise the navigate-to set; each needs at least two entries.
        if (TextUtils.equals(
                VoiceEngine.getInstance().getCurrentPackageName().orElse(null),
                ExternalFeatureProxy2.getInstance().getCurrentNavPkgName())) {
            Collections.shuffle(navingChips);
            return navingChips.subList(0, 2);
        } else {
            Collections.shuffle(navigateChips);
            return navigateChips.subList(0, 2);
        }
    }

    // On the last page, trailing entries without a name are not counted.
    private <T> int getValidItemIndex(List<T> list, int currentPage, int singlePageCount,
            int numberMax) {
        // First absolute index of the page, e.g. page 2 with 5 per page gives 5.
        int startPosition = (currentPage - 1) * singlePageCount;
        // Empty lists and pages holding at most one item return the page start without drawing.
        if (list == null || list.size() <= 0 || singlePageCount <= 1) {
            return startPosition;
        }
        // Random absolute index on the page, e.g. 5 to 9 for page 2 with 5 per page.
        int selectedPositionIndex = random.nextInt(singlePageCount) + startPosition;
        // Only the last page is trimmed; other pages accept any index on the page.
        if (currentPage == numberMax) {
            int listSize = list.size() - 1;
            if (list.get(listSize) instanceof NavigationFindResultPayload) {
                NavigationFindResultPayload lastPayload = (NavigationFindResultPayload) list
                        .get(listSize);
                // Walks back past trailing entries with a null name to the last named index,
                // stopping at 0.
                while (listSize > 0 && lastPayload.getName() == null) {
                    listSize--;
                    lastPayload = (NavigationFindResultPayload) list.get(listSize);
                }
            } else if (list.get(listSize) instanceof ContactShowResult) {
                ContactShowResult lastPayload = (ContactShowResult) list.get(listSize);
                while (listSize > 0 && lastPayload.getContactName() == null) {
                    listSize--;
                    lastPayload = (ContactShowResult) list.get(listSize);
                }
            } else {
                // Other element types are not trimmed, so the last list index stays the limit.
                DraleRiaLog.warn(TAG, "getValidItemIndex error");
            }
            DraleRiaLog.info(TAG,
                    "itemIndex =" + selectedPositionIndex + " realSize = " + listSize);
            // Redraws until the index is at or below the last named index. If the page start is
            // already at or past that limit, the limit itself is returned: for 8 items with the
            // last unnamed, the limit is 6, and page 2 of 5 yields 5 or 6.
            while (listSize >= 0 && selectedPositionIndex > listSize) {
                if (startPosition >= listSize) {
                    return listSize;
                }
                selectedPositionIndex = random.nextInt(singlePageCount) + startPosition;
            }
            return selectedPositionIndex;
        }
        return selectedPositionIndex;
    }

    /**
     * Also true when the pages so far cover every row, e.g. page 2 with 3 per page and 6 rows
     * gives 6 >= 6.
     */
    private boolean isLastPage(int pageCurrent, int pageMax, int perPageCount,
            int totalCount) {
        return pageCurrent == pageMax || pageCurrent * perPageCount >= totalCount;
    }

    private boolean isPrilaviaCall() {
        return TextUtils.equals("PRILAVIA_CALL", VoiceIntentManager.getInstance()
                .getIntentName());
    }

    List<String> getChipsForState(final Context context, DockState dockState) {
        // Null input returns the previous chips without changing them.
        if (context == null || dockState == null) {
            return chips;
        }
        switch (dockState) {
            case CAR_NAV:
                chips = getNavChips();
                break;
            case CAR_PHONE:
                chips = getEvdeVan();
                break;
            case CAR_MUSIC:
                chips = getMusicChips();
                break;
            case CAR_APPONTOP:
                chips = getHomeChips();
                break;
            case CAR_HOME:
                chips = getMixedChips();
                break;
            default:
                break;
        }
        return chips;
    }

    /**
     * The result is confirm and cancel for a one-entry dial list. Otherwise it is a number chip,
     * then an optional paging chip, then cancel.
     */
    public List<String> getChipTexts() {
        List<String> chipText = new ArrayList<>(2);
        int numberMax = 0;
        int pageCurrent = 0;
        int itemPerPage = 0;
        int totalCount = 0;
        int itemIndex = 0;
        // The dial list takes priority over the navigation list when both report ready.
        if (DialInformationList.getInstance().isReady()) {
            if (DialInformationList.getInstance().getDataList().size() == 1) {
                chipText.add(confirmText);
                chipText.add(cancelText);
                return chipText;
            }
            pageCurrent = DialInformationList.getInstance().getCurrentPageNumber();
            itemPerPage = DialInformationList.getInstance().getCurrentPageItemCount();
            numberMax = DialInformationList.getInstance().getPageCount();
            itemIndex = getValidItemIndex(DialInformationList.getInstance().getDataList(),
                    pageCurrent, itemPerPage, numberMax);
            totalCount = DialInformationList.getInstance().getVisibleRows();
        } else if (NavInformationList.getInstance().isReady() && !isSavingPlace()) {
            itemPerPage = NavInformationList.getInstance().getCurrentPageItemCount();
            pageCurrent = NavInformationList.getInstance().getCurrentPageNumber();
            numberMax = NavInformationList.getInstance().getPageCount();
            itemIndex = getValidItemIndex(NavInformationList.getInstance().getPlaces(),
                    pageCurrent, itemPerPage, numberMax);
            totalCount = NavInformationList.getInstance().getVisibleRows();
        } else {
            // With nothing shown, all values stay zero, so the number chip uses numberTexts[0] and
            // no paging chip is added.
            DraleRiaLog.warn(TAG, "nothing showing in the view");
        }
        // itemIndex is a zero-based index into the whole list, as returned by getValidItemIndex.
        chipText.add(String.format(Locale.ROOT, numberFormat, getNumberText(itemIndex)));
        // A paging chip appears only with more than one page, and never for PRILAVIA_CALL. The last
        // page offers the previous page, every other page the next page.
        if (numberMax > 1 && !isPrilaviaCall()) {
            boolean isLastPage = isLastPage(pageCurrent, numberMax, itemPerPage, totalCount);
            DraleRiaLog.info(TAG, "isLastPage? " + isLastPage);
            chipText.add(isLastPage ? previousPageText : nextPageText);
        } else {
            DraleRiaLog.info(TAG, "getMultipleChips = " + pageCurrent + ",-" + numberMax);
        }
        chipText.add(cancelText);
        return chipText;
    }

    public boolean isSavingPlace() {
        String intentName = VoiceIntentManager.getInstance().getIntentName();
        return TextUtils.equals(intentName, "SAVE_WORKING_PLACE")
                || TextUtils.equals(intentName, "SAVE_HOME_PLACE");
    }

    /**
     * Public so the texts can be read again; chipGroups is cleared first so repeated calls keep
     * exactly three groups.
     */
    public void loadResources() {
        Resources resources = AppContext.getAppContext().getResources();
        musicChips = resources.getStringArray(R.array.music_text_chips);
        navigateChips = Arrays.asList(resources.getString(R.string.voice_navigate_to_home),
                resources.getString(R.string.voice_navigate_to_company),
                resources.getString(R.string.voice_navigate_to_gas_station),
                resources.getString(R.string.voice_start_navigation));
        navingChips = Arrays.asList(resources.getStringArray(R.array.naving_chips));
        homeChips = Arrays.asList(resources.getStringArray(R.array.home_common_text_chips));
        chipGroups.clear();
        chipGroups.add(Arrays.asList(resources.getStringArray(R.array.home_common_text_chips)));
        chipGroups.add(Arrays.asList(resources.getStringArray(R.array.home_nav_text_chips)));
        chipGroups.add(Arrays.asList(resources.getStringArray(R.array.home_music_text_chips)));
        numberFormat = resources.getString(R.string.voice_number);
        numberTexts = resources.getStringArray(R.array.text_number);
        cancelText = resources.getString(R.string.voice_cancel);
        confirmText = resources.getString(R.string.voice_confirm);
        nextPageText = resources.getString(R.string.voice_next_page);
        previousPageText = resources.getString(R.string.voice_previous_page);
    }

    /**
     * One-element immutable list holding the make-a-call text; it serves as the phone chips and as
     * the extra group in getMixedChips.
     */
    private List<String> getEvdeVan() {
        String text = VoiceStringUtil.getString2(R.string.voice_make_a_call);
        return Collections.singletonList(text);
    }
}
