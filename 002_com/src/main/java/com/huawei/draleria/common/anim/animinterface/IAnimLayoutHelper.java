/*
 * Supplies default methods that locate the view an app launch animation should start from, given a
 * package name and a card id. getCardRecyclerItemView checks the recycler view's layout manager,
 * adapter and card list, then resolves a list index through getPositionByCardIdOrPkgName. That
 * index is accepted only if it lies on the page the CardLayoutManager currently shows, and the
 * card's remote view is returned. Both the id lookup and the package scan compare packages through
 * getCardInnerAppPkgName, so a navigation or media card can stand for the user's default map or
 * media app. The other default methods return an empty Optional or LaunchMode.UNKNOWN unless an
 * implementer overrides them.
 */
package com.huawei.draleria.common.anim.animinterface;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.adapter.DrasaFenAdapter;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.util.CardLayoutManager;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

/**
 * 用于获取Icon View位置和Card View位置的接口
 *
 */
public interface IAnimLayoutHelper {
    /**
     * Tag for every log call made by the default methods below.
     */
    String TAG = "IAnimLayoutHelper";

    /**
     * Returned by getCardInnerAppPkgName when no default map or media app is set.
     */
    String EMPTY_PACKAGE_NAME = "";

    /**
     * Means no card matched; getPositionByCardIdOrPkgName returns -1 in that case, which equals
     * this value.
     */
    int INVALID_VALUE = -1;

    /**
     * 根据位置信息返回对应view
     *
     * @param position 位置信息
     * @return 对应view
     */
    default Optional<View> getAnimViewByPosition(int position) {
        // Implementers with no icon view keep this empty result, so callers must handle an absent
        // view.
        return Optional.empty();
    }

    /**
     * 根据包名信息和position信息返回对应view
     *
     * @param appPackage 包名信息
     * @param position 位置信息
     * @return 对应view
     */
    default Optional<View> getAnimViewByPkgName(String appPackage, int position) {
        return Optional.empty();
    }

    /**
     * 获取卡片对应局的AnimLayout
     *
     * @param appPackage 应用的包名
     * @param position 卡片ID
     * @param recyclerView 卡片对应的recyclerview
     * @return 卡片所对应布局
     */
    default Optional<View> getCardRecyclerItemView(String appPackage, int position,
            RecyclerView recyclerView) {
        // These checks make the casts below valid; a null recycler view, another layout manager or
        // adapter type, or an empty card list all give an empty result.
        if (recyclerView == null
                || !(recyclerView.getLayoutManager() instanceof CardLayoutManager)
                || !(recyclerView.getAdapter() instanceof DrasaFenAdapter)
                || CommonUtil.isCollectionEmpty(
                        ((DrasaFenAdapter) recyclerView.getAdapter()).getCards())) {
            DraleRiaLog.warn(TAG, "illegal data");
            return Optional.empty();
        }
        DraleRiaLog.debug(TAG, "cardId = " + position + ", pkgName = " + appPackage);
        DrasaFenAdapter adapter = (DrasaFenAdapter) recyclerView.getAdapter();
        List<DrasaFenData> cardDataList = adapter.getCards();
        // The card id is tried first and the package name second; see
        // getPositionByCardIdOrPkgName.
        int index = getPositionByCardIdOrPkgName(appPackage, position, cardDataList);
        // Rejects a missing match and any index past the adapter's item count, so cardDataList.get
        // below stays in range for those indices.
        if (index == INVALID_VALUE || index >= adapter.getItemCount()) {
            DraleRiaLog.warn(TAG, "illegal position");
            return Optional.empty();
        }
        CardLayoutManager layoutManager = (CardLayoutManager) recyclerView.getLayoutManager();
        int onePageCount = layoutManager.getOnePageSize();
        int curPage = layoutManager.getCurrentPage();
        // The current page covers indices [onePageCount * curPage, onePageCount * (curPage + 1)).
        // With 4 cards per page and page 1, indices 4 to 7 pass, while 3 or 8 give empty because
        // the card is not on screen.
        if (index < onePageCount * curPage || index >= onePageCount + onePageCount * curPage) {
            DraleRiaLog.warn(TAG, "not in current page");
            return Optional.empty();
        }
        DrasaFenData cardData = cardDataList.get(index);
        // A card without a remote view cannot serve as an animation source.
        if (cardData == null || cardData.getRemoteView() == null) {
            DraleRiaLog.warn(TAG, "illegal card data");
            return Optional.empty();
        }
        return Optional.ofNullable(cardData.getRemoteView());
    }

    /**
     * 返回当前动画来源
     *
     * @return 当前动画来源
     */
    default LaunchMode getMode() {
        // Helpers that do not override this report no known launch source.
        return LaunchMode.UNKNOWN;
    }

    /**
     * 获取卡片内嵌图标的包名
     * 导航和媒体卡片需要替换成默认导航和媒体App的包名
     *
     * @param appPackage 应用的包名
     * @param cardPackage 卡片所属包名
     * @return 卡片内嵌图标的包名
     */
    private String getCardInnerAppPkgName(String appPackage, String cardPackage) {

        // A nav card requested under another package is mapped to the default map app's package,
        // so launching that map app matches the nav card. A request for the nav package itself
        // keeps the card package unchanged.
        if (!TextUtils.equals(appPackage, "com.huawei.draleria.nav")
                && TextUtils.equals(cardPackage, "com.huawei.draleria.nav")) {
            AppInfo defaultNavi = CarDefaultAppManager.getInstance().getDefaultMapApp();
            return defaultNavi != null ? defaultNavi.getPackageName() : EMPTY_PACKAGE_NAME;
        }

        // Media cards are mapped the same way, using the default media app.
        if (!TextUtils.equals(appPackage, "com.huawei.draleria.media")
                && TextUtils.equals(cardPackage, "com.huawei.draleria.media")) {
            AppInfo defaultMusic = CarDefaultAppManager.getInstance().getDefaultMediaApp();
            return defaultMusic != null ? defaultMusic.getPackageName() : EMPTY_PACKAGE_NAME;
        }
        // All other cards compare by their own package name.
        return cardPackage;
    }

    /**
     * 获取包名对应卡片View的位置
     *
     * @param appPackage 包名信息
     * @param position 卡片ID
     * @param cardDataList 卡片列表
     * @return 该包名对应的卡片位置
     */
    private int getPositionByCardIdOrPkgName(String appPackage, int position,
            List<DrasaFenData> cardDataList) {
        // Holds a list index, not a card id; -1 means nothing found yet.
        int drasaFenId = -1;
        // A position of -1 means no card id was given, so only the package scan runs.
        if (position != -1) {
            // Takes the card data of the client registered under this id, or null if there is no
            // such client.
            DrasaFenData cardData =
                    CardDataCenter.getInstance().getClientById(position)
                            .map(AbstractDrasaFenDataClient::getDrasaFenData)
                            .orElse(null);
            // The id match counts only when the card's package, after mapping, equals the
            // requested package. indexOf uses equals and gives -1 if the card is not in this
            // adapter's list.
            if (cardData != null && TextUtils.equals(appPackage,
                    getCardInnerAppPkgName(appPackage, cardData.getPackageName()))) {
                drasaFenId = cardDataList.indexOf(cardData);
            }
        }
        if (drasaFenId != -1) {
            return drasaFenId;
        }

        // Fallback linear scan. The first card with a remote view, a non-empty package and a
        // matching mapped package wins.
        for (int i = 0; i < cardDataList.size(); i++) {
            DrasaFenData cardData = cardDataList.get(i);
            if (cardData == null || cardData.getRemoteView() == null) {
                continue;
            }
            String cardPkg = cardData.getPackageName();
            if (TextUtils.isEmpty(cardPkg)) {
                continue;
            }
            String cardInnerAppPkg = getCardInnerAppPkgName(appPackage, cardPkg);
            if (TextUtils.equals(cardInnerAppPkg, appPackage)) {
                return i;
            }
        }
        // Reached only when nothing matched, so it returns -1.
        return drasaFenId;
    }
}
