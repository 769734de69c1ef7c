/*
 * Keeps an ordered list of remote card data and shows each card inside a RecyclerView item
 * container whose size comes from the layout attributes and the card's weight. Card events reach
 * the adapter through one inner listener, which is registered with the card data center and a
 * clear-data receiver when the adapter is attached. Create, remove, update and visibility events
 * are posted to the main thread; uninstall and disconnect events are handled on the calling
 * thread. A new card passes a per-package count limit and a sort manager, which decides whether it
 * is added, replaces another card or is dropped; each change then re-paginates the list and
 * notifies the adapter. setLayoutAttr must be called before cards are created or bound, because
 * layoutAttr is read without a null check.
 */
package com.huawei.draleria.launcher.card.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.CardCountLimiter;
import com.huawei.draleria.launcher.card.ClearDataReceiverManager;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.CardItemAdapterListener;
import com.huawei.draleria.launcher.card.listener.CardItemViewHolderListener;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.launcher.util.ListPageUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;

import app.launcher.cardsort.CardSortEntry;
import app.launcher.cardsort.DrasaFenSortManager;
import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 远端卡片适配器
 */
public class DrasaFenAdapter extends RecyclerView.Adapter implements CardItemAdapterListener,
        DrasaFenAdapterInterface, ThemeCallBack, ConfigurationCallbacks {

    /**
     * Backing list for the adapter. Null entries are empty slots and placeholder cards take no
     * space. updateLayoutCount swaps in a new list object, so a list returned earlier by getCards
     * stops tracking later changes.
     */
    private List<DrasaFenData> cards = new ArrayList<>(10);

    private Context context;

    private boolean isRtl;

    /**
     * Set on attach and cleared on detach; updateCard uses it only to scroll back to the first
     * item.
     */
    private RecyclerView recyclerView;

    /**
     * Created lazily under the adapter lock when attached, and unregistered and nulled in release,
     * so repeated attaches register only one receiver.
     */
    private ClearDataReceiverManager clearDataReceiverManager = null;

    /**
     * One listener instance is shared by the receiver manager and the card data center, so release
     * removes the same object that attach added.
     */
    private DrasaFenListener drasaFenListener = new DrasaFenListenerImpl();

    private CardItemTouchEventCallback touchEventCallback;

    /**
     * Counts cards per package. Each successful tryAddCard has to be matched by reduceCardCount
     * whenever the card is not kept or is later removed.
     */
    private CardCountLimiter cardCountLimiter;

    /**
     * Null until setLayoutAttr is called; pagination, card view creation and binding all read it.
     */
    private DefaultCardLayoutAttr layoutAttr = null;

    /**
     * Orders new cards and picks any card they replace; getItemViewType reports view type 1 for
     * cards it holds.
     */
    private DrasaFenSortManager drasaFenSortManager;

    private AdapterCardStateListener adapterCardStateListener = null;

    /**
     * 远端卡片适配器构造方法，注册主题与配置变化回调
     */
    public DrasaFenAdapter(Context context, boolean isRtl) {
        this.cardCountLimiter = new CardCountLimiter();
        this.drasaFenSortManager = new DrasaFenSortManager();
        this.context = context;
        this.isRtl = isRtl;

        // Both registrations are undone only in release, which runs when the adapter is detached
        // from its RecyclerView.
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    /**
     * 刷新关联卡片
     *
     * @param drasaFen 远端卡片
     * @param index 远端卡片在adapter中的位置
     * @return 是否删除和增加了卡片相应的关联卡片
     */
    private boolean refreshRelatedCards(DrasaFenData drasaFen, int index) {
        // Set when any related card is removed or inserted; the caller then re-paginates.
        boolean hasUpdate = false;
        if (drasaFen == null) {
            return false;
        }

        // Placeholder cards have no related cards to sync.
        if (drasaFen.isPlaceholder()) {
            return false;
        }

        // 要删除相应的关联卡片
        for (DrasaFenData detachedCard : drasaFen.getDetachedCards()) {
            // The index is read before removal, so the notification names the slot the card
            // occupied.
            if (detachedCard != null && cards.contains(detachedCard)) {
                int detachedCardIndex = cards.indexOf(detachedCard);
                cards.remove(detachedCard);
                notifyItemRemoved(detachedCardIndex);
                hasUpdate = true;
            }
        }

        // 要添加相应的关联卡片
        for (DrasaFenData attachedCard : drasaFen.getAttachedCards()) {
            if (attachedCard != null && !cards.contains(attachedCard)) {
                // Attached cards go directly after their source card. For example, with the source
                // at index 2 of 5, each card goes to 3; with the source last, the card is appended
                // at the same position. Because every card uses index + 1, several attached cards
                // end up in reverse order.
                int attachCardIndex = index + 1;
                if (attachCardIndex < cards.size()) {
                    cards.add(attachCardIndex, attachedCard);
                    hasUpdate = true;
                } else {
                    cards.add(attachedCard);
                    hasUpdate = true;
                }
                notifyItemInserted(attachCardIndex);
            }
        }

        // The source card is rebound after its neighbours change.
        if (hasUpdate) {
            notifyItemChanged(index);
        }

        return hasUpdate;
    }

    /**
     * 远端卡片是否显示状态改变
     *
     * @param drasaFenDataClient 远端卡片client
     */
    private void updateCardVisibility(AbstractDrasaFenDataClient drasaFenDataClient) {
        // A visible client creates a card only when no card with its id is listed, so repeated
        // visible events add no duplicates. A hidden card is removed as not user-triggered and is
        // reported as a disappearance.
        if (drasaFenDataClient.canShow()) {
            // 卡片可见
            Optional<DrasaFenData> drasaFenDataOptional = findCardById(drasaFenDataClient.getCardId());
            if (!drasaFenDataOptional.isPresent()) {
                //从移除状态切换为添加状态
                createCard(drasaFenDataClient);
            }
        } else {
            // 卡片不可见
            removeCard(drasaFenDataClient.getCardId(), false);
        }

    }

    /**
     * Creates the client's card view, asks the sort manager where the card goes, and then inserts
     * it, replaces an older card, or drops it.
     */
    private void createCard(AbstractDrasaFenDataClient drasaFenDataClient) {
        if (drasaFenDataClient == null || !drasaFenDataClient.canShow()) {
            DraleRiaLog.warn("DrasaFenAdapter ", "createCard client is null or can't show");
            return;
        }
        DrasaFenData drasaFen = drasaFenDataClient.getDrasaFenData();
        CardSortEntry sortModel;

        if (drasaFen == null) {
            DraleRiaLog.warn("DrasaFenAdapter ", "createCard drasaFenData is null");
            return;
        }
        // From here on, each path that does not keep the new card calls reduceCardCount to undo
        // this increment.
        if (!cardCountLimiter.tryAddCard(drasaFenDataClient.getPackageName())) {
            DraleRiaLog.warn("DrasaFenAdapter ", "app created card number is max! cant create new card!");
            return;
        }
        DraleRiaLog.info("DrasaFenAdapter ", "createCard");
        // The view is built before sorting, so the card already has its remote view when it is
        // inserted and bound.
        drasaFenDataClient.createCardView(layoutAttr);

        Optional<CardSortEntry> sortModelOptional = drasaFenSortManager.sortCard(drasaFen);
        sortModel = sortModelOptional.orElse(null);
        if (sortModel == null) {
            DraleRiaLog.warn("DrasaFenAdapter ", "createCard sortModel is null");
            cardCountLimiter.reduceCardCount(drasaFenDataClient.getPackageName());
            return;
        }
        // isAdded false means the sort manager rejected the card. A replacement happens only while
        // the card to replace is still in the list; otherwise the new card is inserted by sort
        // order.
        if (sortModel.isAdded()) {
            DrasaFenData oldCard = sortModel.getReplacedCard();
            if (oldCard != null && cards.contains(oldCard)) {
                // 要替换卡片
                replaceCard(oldCard, sortModel, drasaFen);
            } else {
                // 要添加卡片
                int insertIndex = findInsertIndex(sortModel.getCard());
                // The list is refreshed in full, then related cards are placed right after the new
                // card's index.
                cards.add(insertIndex, sortModel.getCard());
                notifyDataSetChanged();
                refreshRelatedCards(drasaFen, insertIndex);
            }
            // Pagination is recomputed after every insert or replace, so empty slots match the new
            // card count.
            updateLayoutCount();
            // The listener is asked to scroll to the first card only when the sort manager now
            // holds the new card.
            if (drasaFenSortManager.containsCard(sortModel.getCard())
                    && adapterCardStateListener != null) {
                adapterCardStateListener.onAdapterCardSmoothToFirst();
            }
            if (adapterCardStateListener != null) {
                // False because a card was just added, so the list is not empty.
                adapterCardStateListener.onAdapterCardCountChange(false);
            }
        } else {
            cardCountLimiter.reduceCardCount(drasaFenDataClient.getPackageName());
        }
        DraleRiaLog.info("DrasaFenAdapter ", "onCreateCard: remote card created, drasaFen = " + drasaFen);
    }

    /**
     * 按排序值查找卡片的插入位置，空位不计入末尾位置
     *
     * @param drasaFenData 待插入的卡片
     * @return 插入位置
     */
    private int findInsertIndex(DrasaFenData drasaFenData) {
        // Returns the index of the first non-null card whose sortOrder is at least the new card's.
        // For example, orders [1, null, 3] with a new card of 2 give index 2. If no card
        // qualifies, the result is size minus the null count: [1, null, null] with a new card of 5
        // gives 3 - 2 = 1, before the trailing empty slots. Placeholders are compared like other
        // cards.
        int placeHolderNum = 0;
        for (DrasaFenData curDrasaFenData : cards) {
            if (curDrasaFenData == null) {
                placeHolderNum++;
            } else {
                if (curDrasaFenData.getSortOrder() >= drasaFenData.getSortOrder()) {
                    return cards.indexOf(curDrasaFenData);
                }
            }
        }
        return cards.size() - placeHolderNum;
    }

    /**
     * 按cardId查找已添加的卡片
     *
     * @param cardId 卡片id
     * @return 找到的卡片
     */
    private Optional<DrasaFenData> findCardById(int cardId) {
        // Empty slots are skipped and the first card with a matching id is returned.
        for (DrasaFenData drasaFenData : cards) {
            if (drasaFenData != null && drasaFenData.getCardId() == cardId) {
                return Optional.of(drasaFenData);
            }
        }
        return Optional.empty();
    }

    private void replaceCard(DrasaFenData oldCard, CardSortEntry sortModel, DrasaFenData drasaFen) {
        // Same package: the new card takes the old card's index. The count is reduced because
        // tryAddCard counted the new card while the package total stays the same.
        if (oldCard.getPackageName().equals(sortModel.getCard().getPackageName())) {
            int oldCardIndex = cards.indexOf(oldCard);
            cards.set(oldCardIndex, drasaFen);
            cardCountLimiter.reduceCardCount(drasaFen.getPackageName());
            notifyItemChanged(oldCardIndex);
        } else {
            // Different package: the old card is removed with isReplace true, so the listener is
            // not told about the gap before the new card is inserted. The old card's package count
            // drops inside removeCard, and the new card keeps its count.
            removeCard(oldCard.getCardId(), false, true);
            CardDataCenter.getInstance().onCardReplaced(oldCard.getCardId(), drasaFen.getPackageName());
            int insertIndex = findInsertIndex(sortModel.getCard());
            cards.add(insertIndex, sortModel.getCard());
            notifyItemInserted(insertIndex);
            refreshRelatedCards(sortModel.getCard(), insertIndex);
            updateLayoutCount();
        }
    }

    /**
     * Order of steps: report, release the package count, drop the card from the sort manager,
     * remove it from the list, remove its attached cards, then re-paginate. An unknown id only
     * logs a warning.
     */
    private void removeCard(int cardId, boolean isUserTriggered, boolean isReplace) {
        Optional<DrasaFenData> drasaFenOptional = findCardById(cardId);
        DrasaFenData removedCard = drasaFenOptional.orElse(null);
        if (removedCard == null) {
            DraleRiaLog.warn("DrasaFenAdapter ", "onRemoveCard: no such a remote card with cardId :" + cardId);
            return;
        }
        // User-triggered removals are reported as removals, all others as disappearances.
        if (isUserTriggered) {
            BdReporter.reportDrasaFenExistState(BdReporter.CardExistState.CARD_REMOVE,
                    removedCard.getPackageName());
        } else {
            BdReporter.reportDrasaFenExistState(BdReporter.CardExistState.CARD_DISAPPEAR,
                    removedCard.getPackageName());
        }
        cardCountLimiter.reduceCardCount(removedCard.getPackageName());
        drasaFenSortManager.removeCard(removedCard);
        cards.remove(removedCard);
        notifyDataSetChanged();
        removeAttachedCards(removedCard);
        updateLayoutCount();
        // The listener gets true only when no entries remain. It is skipped during a replace
        // because a card is inserted right afterwards.
        if (adapterCardStateListener != null && !isReplace) {
            adapterCardStateListener.onAdapterCardCountChange(cards.isEmpty());
        }
        DraleRiaLog.info("DrasaFenAdapter ", "onRemoveCard: remote card removed, drasaFen = " + removedCard);

    }

    /**
     * 应用断开连接时移除其卡片
     *
     * @param pkgName 检查是否删除卡片的应用包名
     * @param cardIds 应用连接下挂载的cardId
     */
    private void removeOngoingCards(String pkgName, final int[] cardIds) {
        DraleRiaLog.info("DrasaFenAdapter ", "removeOngoingCard pkgName:" + pkgName);
        // An empty package name or a null or empty id array removes nothing.
        if (TextUtils.isEmpty(pkgName) || cardIds == null || cardIds.length == 0) {
            DraleRiaLog.warn("DrasaFenAdapter ", "app disconnect remove ongoing card failed!");
            return;
        }

        for (int cardId : cardIds) {
            Optional<DrasaFenData> drasaFenDataOptional = findCardById(cardId);
            DrasaFenData drasaFen = drasaFenDataOptional.orElse(null);
            // Only ids whose card belongs to the disconnecting package are removed; ids that are
            // missing or owned by another app are ignored.
            if (drasaFen != null && TextUtils.equals(drasaFen.getPackageName(), pkgName)) {
                DraleRiaLog.warn("DrasaFenAdapter ", "ongoing card " + cardId + " app disconnect,remove this card!");
                removeCard(cardId, false);
            }
        }
        return;
    }

    /**
     * The old size is taken before pagination, so the change in length can be notified at the tail
     * of the list.
     */
    private void updateLayoutCount() {
        int oldSize = cards.size();
        // 按行列数重新分页，并通知增删的条目
        List<DrasaFenData> newCards =
                ListPageUtil.filterAndPaginate(cards, layoutAttr.getColumnNum(), layoutAttr.getRowNum());
        cards = newCards;
        // Changes are notified only at the end positions. For example, old size 8 and new size 6
        // notify removals at 7 and 6; old size 5 and new size 8 notify inserts at 7, 6 and 5.
        if (newCards.size() < oldSize) {
            int removeSize = oldSize - newCards.size();
            for (int i = 0; i < removeSize; i++) {
                notifyItemRemoved(oldSize - i - 1);
            }
        } else {
            int addSize = newCards.size() - oldSize;
            for (int i = 0; i < addSize; i++) {
                notifyItemInserted(newCards.size() - i - 1);
            }
        }
    }

    /**
     * Mirrors the detached-card pass of refreshRelatedCards for every card attached to the removed
     * one; placeholders are skipped.
     */
    private void removeAttachedCards(DrasaFenData drasaFen) {
        if (drasaFen == null) {
            return;
        }

        if (drasaFen.isPlaceholder()) {
            return;
        }

        for (DrasaFenData attachedCard : drasaFen.getAttachedCards()) {
            if (attachedCard != null && cards.contains(attachedCard)) {
                int attachedCardIndex = cards.indexOf(attachedCard);
                cards.remove(attachedCard);
                notifyItemRemoved(attachedCardIndex);
            }
        }
    }

    private void updateCard(AbstractDrasaFenDataClient drasaFenDataClient) {
        if (drasaFenDataClient == null) {
            return;
        }

        DrasaFenData drasaFen = drasaFenDataClient.getDrasaFenData();
        if (drasaFen == null) {
            return;
        }

        // -1 when the client's card is not in the list.
        int index = cards.indexOf(drasaFen);

        // Without a remote view, a missing card is created in full, and a listed card gets a new
        // view and a refresh. With a view present, only a size change triggers a sync of related
        // cards.
        if (drasaFen.getRemoteView() == null) {
            DraleRiaLog.info("DrasaFenAdapter ", "onUpdateCard index=" + index);
            if (index < 0) {
                // 卡片不在列表中时创建卡片
                createCard(drasaFenDataClient);
            } else {
                drasaFenDataClient.createCardView(layoutAttr);
                notifyDataSetChanged();
                if (drasaFenDataClient.isChangeCardSize()) {
                    // Pagination is recomputed only when related cards were actually inserted or
                    // removed.
                    if (refreshRelatedCards(drasaFen, index)) {
                        updateLayoutCount();
                    }
                }
            }
        } else {
            if (drasaFenDataClient.isChangeCardSize()) {
                if (refreshRelatedCards(drasaFen, index)) {
                    updateLayoutCount();
                    notifyDataSetChanged();
                }
            }
        }
        // A size change scrolls back to the first position whether or not related cards changed.
        if (recyclerView != null && drasaFenDataClient.isChangeCardSize()) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the default, also used for out-of-range positions; 2 is a placeholder;
        // 1 is a card the sort manager holds.
        if (drasaFenSortManager == null) {
            return 0;
        }
        if (position >= cards.size() || position < 0) {
            return 0;
        }
        DrasaFenData card = cards.get(position);
        if (card != null && card.isPlaceholder()) {
            return 2; //卡片占位符
        }
        if (drasaFenSortManager.containsCard(card)) {
            return 1; //排序管理器中记录的卡片
        }
        return 0;
    }

    /**
     * 创建app全部卡片
     *
     * @param drasaFenDataClients client数据
     */
    public void createCards(List<AbstractDrasaFenDataClient> drasaFenDataClients) {
        // A null or empty list does nothing; null clients inside the list are skipped.
        if (CommonWrapperUtil.isListEmpty(drasaFenDataClients)) {
            return;
        }
        for (AbstractDrasaFenDataClient drasaFenDataClient : drasaFenDataClients) {
            if (drasaFenDataClient != null) {
                createCard(drasaFenDataClient);
            }
        }
    }

    private void removeCard(int cardId, boolean isUserTriggered) {
        removeCard(cardId, isUserTriggered, false);
    }

    @Override
    public String getCurrentName() {
        return DrasaFenAdapter.class.getName();
    }

    /**
     * 释放远程卡片适配器资源
     */
    public synchronized void release() {
        if (clearDataReceiverManager != null) {
            clearDataReceiverManager.unregister();
            clearDataReceiverManager = null;
        }

        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        // Removes the same listener object that onAttachedToRecyclerView added.
        CardDataCenter.getInstance().removeCardListener(drasaFenListener);
        DraleRiaLog.info("DrasaFenAdapter ", "onDestroy: receiver unregistered.");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        // The null check under the lock keeps a second attach from registering a second receiver.
        synchronized (this) {
            if (clearDataReceiverManager == null) {
                clearDataReceiverManager = new ClearDataReceiverManager();
                clearDataReceiverManager.register(drasaFenListener);
            }
        }

        CardDataCenter.getInstance().addCardListener(drasaFenListener);
        DraleRiaLog.info("DrasaFenAdapter ", "onAttachedToRecyclerView: receiver registered.");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        // Indices outside 0 to size - 1 are logged and left unbound.
        if (index < 0 || index > cards.size() - 1) {
            DraleRiaLog.warn("DrasaFenAdapter ", "index out of bounds cards info size:" + cards.size() + " index:"
                    + index);
            return;
        }
        // Only HwOutLineLayout containers are configured; onCreateViewHolder builds exactly that
        // type.
        if (!(holder.itemView instanceof HwOutLineLayout)) {
            return;
        }
        HwOutLineLayout cardContainer = (HwOutLineLayout) holder.itemView;
        ViewGroup.LayoutParams layoutParams = cardContainer.getLayoutParams();
        DrasaFenData drasaFen = cards.get(index);
        // An empty slot keeps the size of one cell but shows nothing, which preserves the grid
        // layout.
        if (drasaFen == null) {
            // 空位不可见，但保留一个卡片区域的大小
            cardContainer.setVisibility(View.INVISIBLE);
            layoutParams.width = layoutAttr.getItemsAreaWidth();
            layoutParams.height = layoutAttr.getItemsAreaHeight();
            return;
        }
        // A placeholder collapses to zero size and is removed from layout.
        if (drasaFen.isPlaceholder()) {
            //占位符卡片占位大小应为0
            cardContainer.setVisibility(View.GONE);
            layoutParams.width = 0;
            layoutParams.height = 0;
            return;
        }

        // Weight spans cells along one axis with gaps between them. For example, in landscape with
        // itemsAreaHeight 200, rowGap 16 and weight 2, the height is 2 * 200 + 16 * 1 = 416.
        // Portrait applies the same formula to width, still using the row gap.
        int weight = drasaFen.getWeight();
        if (CarDisplayUtils.isLandscape()) {
            layoutParams.height = layoutAttr.getItemsAreaHeight() * weight + layoutAttr.getRowGap() * (weight - 1);
            layoutParams.width = layoutAttr.getItemsAreaWidth();
        } else {
            layoutParams.width = layoutAttr.getItemsAreaWidth() * weight + layoutAttr.getRowGap() * (weight - 1);
            layoutParams.height = layoutAttr.getItemsAreaHeight();
        }

        cardContainer.setVisibility(View.VISIBLE);
        // A recycled container can still hold the view of a previously bound card, so it is
        // cleared first.
        cardContainer.removeAllViews();

        FrameLayout drasaFenView = drasaFen.getRemoteView();
        if (drasaFenView == null) {
            DraleRiaLog.warn("DrasaFenAdapter ", "drasaFenView is empty index = " + index);
            return;
        }

        // 先从原父布局中移除卡片视图
        ViewParent parent = drasaFenView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(drasaFenView);
        }
        cardContainer.addView(drasaFenView);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The wrap_content parameters are a starting point; onBindViewHolder sets the real width
        // and height.
        FrameLayout cardContainer = new HwOutLineLayout(context);
        cardContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cardContainer.setFocusable(false);

        return new CardViewHolder(cardContainer);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Release drops the theme, configuration and card listeners and the receiver before the
        // RecyclerView reference is cleared.
        release();
        this.recyclerView = null;
    }

    @Override
    public void onItemDismiss(int index) {
        // Out-of-range indices and empty slots are ignored. A dismissed card is removed with
        // isUserTriggered false, so it is reported as a disappearance.
        if (index < 0 || index > cards.size() - 1) {
            DraleRiaLog.warn("DrasaFenAdapter ", "index out of bounds cards info size:" + cards.size() + " index:"
                    + index);
            return;
        }
        DrasaFenData drasaFen = cards.get(index);
        if (drasaFen == null) {
            return;
        }
        removeCard(drasaFen.getCardId(), false);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the cards in between by one. For example, moving 0 to 2 on [A, B,
        // C] gives [B, C, A], which is the move notifyItemMoved describes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(cards, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(cards, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        DraleRiaLog.info("DrasaFenAdapter ", "theme changed.");
        // Each remote view is rebuilt from its own bundle, package and card id; empty slots and
        // cards without a view are skipped.
        for (DrasaFenData drasaFen : cards) {
            if (drasaFen == null) {
                continue;
            }
            AbstractDrasaFenView cardView = drasaFen.getRemoteView();
            if (cardView == null) {
                continue;
            }
            cardView.update(drasaFen.getRemoteView().getCardBundle(), drasaFen.getPackageName(),
                    drasaFen.getCardId());
            drasaFen.setRemoteView(cardView);
        }
    }

    /**
     * 获取已添加的卡片数据。
     *
     * @return 已添加的卡片数据。
     */
    public List<DrasaFenData> getCards() {
        return cards;
    }

    @Override
    public void onCardStateChange(boolean isCardActive) {
        // Any change in card activity rebinds every item.
        notifyDataSetChanged();
    }

    @Override
    public void onPhoneThemeChanged() {
        // Reads the current dark mode and refreshes the card views the same way as a theme mode
        // change.
        onThemeModeChanged(ThemeConfigManager.getInstance().isDarkMode());
    }

    /**
     * 设置远端卡片布局配置
     */
    public void setLayoutAttr(DefaultCardLayoutAttr cardLayoutAttr) {
        layoutAttr = cardLayoutAttr;
    }

    /**
     * 设置卡片状态监听
     */
    public void setAdapterCardStateListener(AdapterCardStateListener listener) {
        adapterCardStateListener = listener;
    }

    /**
     * 自定义卡片item监听接口
     */
    public interface CardItemTouchEventCallback {

        /**
         * 设置监听器接口
         */
        void setListener();

        /**
         * 释放监听器接口
         */
        void releaseListener();
    }

    /**
     * onAdapterCardCountChange receives true only when a removal leaves the list empty, and false
     * after an add. onAdapterCardSmoothToFirst fires when a newly added card is held by the sort
     * manager.
     */
    public interface AdapterCardStateListener {
        void onAdapterCardCountChange(boolean isNoCard);

        void onAdapterCardSmoothToFirst();
    }

    /**
     * Selecting an item releases the touch event callback's listener and clearing it sets the
     * listener again; both do nothing while touchEventCallback is null.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements CardItemViewHolderListener {

        CardViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected(int index) {
            if (touchEventCallback != null) {
                touchEventCallback.releaseListener();
            }
        }

        @Override
        public void onItemClear() {
            if (touchEventCallback != null) {
                touchEventCallback.setListener();
            }
        }
    }

    /**
     * Routes card events from the data center and the clear-data receiver into the adapter's add,
     * remove and update paths.
     */
    private class DrasaFenListenerImpl implements DrasaFenListener {
        @Override
        public void appUninstall(String pkgName) {
            if (TextUtils.isEmpty(pkgName) || cards.size() == 0) {
                DraleRiaLog.warn("DrasaFenAdapter ", "pkgName is null or mRemoteCards size is 0");
                return;
            }
            // Ids are collected first because removeCard changes the list and updateLayoutCount
            // replaces it, so removing while iterating over cards would fail.
            List<Integer> removeCardList = new ArrayList<>(cards.size());
            for (DrasaFenData drasaFenData : cards) {
                if (drasaFenData != null && TextUtils.equals(pkgName, drasaFenData.getPackageName())) {
                    removeCardList.add(drasaFenData.getCardId());
                }
            }
            if (removeCardList.isEmpty()) {
                return;
            }
            for (Integer integer : removeCardList) {
                int cardId = integer;
                removeCard(cardId, false);
            }
        }

        private void updateVisibility(AbstractDrasaFenDataClient client) {
            updateCardVisibility(client);
        }

        private void createCardFromClient(AbstractDrasaFenDataClient client) {
            createCard(client);
        }

        private void removeCardById(int cardId) {
            removeCard(cardId, false);
        }

        private void updateCardFromClient(AbstractDrasaFenDataClient client) {
            updateCard(client);
        }

        @Override
        public void appDisconnect(String pkgName, int[] cardIds) {
            removeOngoingCards(pkgName, cardIds);
        }

        @Override
        public void cardVisibleChanged(AbstractDrasaFenDataClient drasaFenDataClient) {
            if (drasaFenDataClient == null) {
                return;
            }
            // Visibility, create, remove and update work is posted to the main thread, so list
            // changes and adapter notifications run there.
            TaskExecutor.runOnMainThread(() -> updateVisibility(drasaFenDataClient));
        }

        @Override
        public void onCreateCard(int cardId, String pkgName, AbstractDrasaFenDataClient drasaFenDataClient) {
            TaskExecutor.runOnMainThread(() -> createCardFromClient(drasaFenDataClient));
        }

        @Override
        public void onRemoveCard(int cardId, String pkgName) {
            TaskExecutor.runOnMainThread(() -> removeCardById(cardId));
        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient drasaFenDataClient) {
            TaskExecutor.runOnMainThread(() -> updateCardFromClient(drasaFenDataClient));
        }
    }
}
