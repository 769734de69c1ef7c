/*
 * Hosts the standard-mode large-model chat list: a vertical RecyclerView backed by a
 * StreamDataAdapter, a blurred background image, a watermark on the root layout, and fold and
 * cancel buttons. Callers push entries through setData. Types 2 and 3 are appended as rows, while
 * type 1 streaming text goes through dispatchStreamItemData, which holds it on the main-thread
 * handler until scrolling stops and then patches the last row in place. Each append first stops
 * any still-running stream in the last row and refreshes the user id in the watermark. Visibility
 * and window-focus callbacks refresh icons, watermark and blur, and save the focused control when
 * the window loses focus.
 */
package com.huawei.draleria.voicemodule.ui.bigmodel.view;

import focus.FocusState;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.draleria.base.util.ListUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceManager;
import com.huawei.draleria.voicemodule.VoiceModuleContext;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.ui.bigmodel.viewholder.BigModelViewHolder;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import java.util.ArrayList;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import stream.StreamDataAdapter;
import stream.StreamingTextManager;

import item.ChatItemData;
import item.ChatItemEntry;

import watermark.WaterMarkDrawable;

/**
 * 标准模式模型容器Layout
 *
 */
public class LargeModelContainerLayoutView extends RelativeLayout {
    private static final String TAG = "LargeModeContainerLayoutView ";

    /**
     * Message id the handler uses to retry applying pendingEntry once scrolling has stopped.
     */
    private static final int REMOVE_PENDING_CODE = 10001;

    /**
     * Delay in milliseconds between scroll-state checks while a stream update is pending.
     */
    private static final long UPDATE_DELAY = 40L;

    /**
     * Data type of streaming text entries, matched against getDataType in setData and
     * handleStreamItemData.
     */
    private static final int ENTRY_TYPE_TEXT = 1;

    /**
     * View type of a streaming text row, matched against getViewType in setLastStreamStatus rather
     * than against the data type.
     */
    private static final int ITEM_STREAM_TEXT = 1;

    private ImageView blurBgView;

    private RelativeLayout rootLayout;

    private HwRecyclerView recyclerView;

    private StreamDataAdapter adapter;

    private LinearLayoutManager layoutManager;

    private ImageView foldView;

    private ImageView cancelView;

    private OnHideListener hideListener;

    /**
     * Latest stream entry held back while the list scrolls; each deferred entry overwrites the
     * previous one, so only the newest is applied, and it is cleared once applied.
     */
    private ChatItemEntry pendingEntry;

    /**
     * Raw user id drawn, masked, into the watermark; updateUid replaces it with the session id
     * when the two differ.
     */
    private String userUid = "User UID";

    /**
     * Control that had focus inside the mask root when the window lost focus; it and its saved
     * foreground are passed to VoiceManager on each focus change and cleared once VoiceManager
     * reports the focus handled.
     */
    private View focusedView = null;

    private Drawable focusedForeground = null;

    /**
     * Polls the scroll state on the main looper: when the list is idle it applies pendingEntry and
     * clears it, otherwise it reschedules itself after UPDATE_DELAY. Several messages can be
     * queued, and the later ones then pass a null entry, which handleStreamItemData ignores.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REMOVE_PENDING_CODE) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    handleStreamItemData(pendingEntry);
                    pendingEntry = null;
                } else {
                    handler.sendEmptyMessageDelayed(REMOVE_PENDING_CODE, UPDATE_DELAY);
                }
            }
        }
    };

    public LargeModelContainerLayoutView(Context context) {
        super(context);
        initView(context);
    }

    public LargeModelContainerLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LargeModelContainerLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LargeModelContainerLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the layout into this view, wires the list and gives both buttons a focus outline.
     * Horizontal focus is linked so moving right from cancel reaches the list and moving left from
     * the list returns to cancel.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_large_mode_content, this);
        rootLayout = findViewById(R.id.rl_largeMode_rootLayout);
        blurBgView = findViewById(R.id.iv_largeMode_blurBg);
        recyclerView = findViewById(R.id.rv_largeMode_container_recyclerView);
        initRecyclerView();
        foldView = findViewById(R.id.iv_largeMode_fold);
        setFocusedForeground(foldView);
        cancelView = findViewById(R.id.iv_largeMode_cancel);
        setFocusedForeground(cancelView);
        cancelView.setNextFocusRightId(R.id.rv_largeMode_container_recyclerView);
        recyclerView.setNextFocusLeftId(R.id.iv_largeMode_cancel);
        foldView.setOnClickListener((view) -> onFoldClick(view));
        cancelView.setOnClickListener((view) -> onCancelClick(view));
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Without an item animator, inserts and notifyItemChanged rebinds show no default change
        // animation.
        recyclerView.setItemAnimator(null);
        adapter = new StreamDataAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.enableOverScroll(false);
        recyclerView.setClipToOutline(true);
        // Rows are stacked from the bottom, so a short list sits against the lower edge.
        layoutManager.setStackFromEnd(true);
        // A stream callback that reports start, final or running hides the stop tip through the
        // hide listener; a callback with all three flags false changes nothing.
        adapter.setStreamTextListener((isStart, streamText, isFinal, isRunning) -> {
            if (isStart || isFinal || isRunning) {
                if (hideListener != null) {
                    hideListener.onShowOrHideStopTip(false);
                }
            }
        });
    }

    private void onFoldClick(View view) {
        if (hideListener != null) {
            hideListener.onHideLargeLayout();
        }
    }

    /**
     * Sets a rounded focus outline as the view's foreground, with the corner radius read from the
     * large_card_item_icon_focus_radius dimension.
     */
    private void setFocusedForeground(View view) {
        HwFocusedOutlineDrawable drawable = new HwFocusedOutlineDrawable(getContext(), null, view, view, true);
        drawable.setOutlineRadius(getContext().getResources().getDimension(R.dimen.large_card_item_icon_focus_radius));
        drawable.setWindowFocusSensitive(false);
        view.setForeground(drawable);
    }

    /**
     * Cancel closes the whole voice mask, while fold only asks the hide listener to hide this
     * layout.
     */
    private static void onCancelClick(View view) {
        VoiceMaskManager.getInstance().closeMask();
    }

    /**
     * Reloads both button icons from the voice module context and redraws the watermark and blur;
     * refreshAllViews does the same and also rebinds every list item.
     */
    private void refreshIconsAndWaterMark() {
        Context viewContext = VoiceModuleContext.getInstance().getContext();
        cancelView.setBackground(viewContext.getDrawable(R.drawable.ic_large_cancel));
        foldView.setBackground(viewContext.getDrawable(R.drawable.ic_large_reduce));
        setWaterMark();
        updateBlurBackground();
    }

    private void refreshAllViews() {
        adapter.notifyDataSetChanged();
        Context applicationContext = VoiceModuleContext.getInstance().getContext();
        foldView.setBackground(applicationContext.getDrawable(R.drawable.ic_large_reduce));
        cancelView.setBackground(applicationContext.getDrawable(R.drawable.ic_large_cancel));
        setWaterMark();
        updateBlurBackground();
    }

    /**
     * Replaces the root layout background with a new watermark that draws the tip string and the
     * masked user id; it returns early while the root layout is missing.
     */
    private void setWaterMark() {
        if (rootLayout == null) {
            DraleRiaLog.info(TAG, "setWaterMark: mRootLayout is null");
            return;
        }
        WaterMarkDrawable waterMarkDrawable = new WaterMarkDrawable();
        waterMarkDrawable.setWaterMarkTexts(new String[]{
            VoiceModuleContext.getInstance().getContext().getString(R.string.large_ai_water_mark_tips),
            maskUid(userUid)});
        rootLayout.setBackground(waterMarkDrawable);
    }

    /**
     * Stops any ongoing fling first so the smooth scroll to the last index starts from rest; an
     * empty list leaves the position unchanged.
     */
    private void scrollToBottom() {
        if (adapter == null || ListUtils.isEmpty(adapter.getDataList())) {
            DraleRiaLog.info(TAG, "scrollToBottom: adapter or dataList is null");
            return;
        }
        recyclerView.stopScroll();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Asks VoiceManager for a blur bitmap covering this view's on-screen rectangle and shows it,
     * falling back to a fixed background color when none is returned.
     */
    private void updateBlurBackground() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout, width and height are zero, so the view measures itself with
        // unspecified specs (0, 0) and uses the measured size instead.
        if (width == 0 || height == 0) {
            measure(0, 0);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        int[] screenLocation = new int[2];
        this.getLocationOnScreen(screenLocation);
        Optional<Bitmap> blurBitmap = VoiceManager.getInstance().getBlurBitmap(
            screenLocation[0], screenLocation[1], width, height);
        if (blurBitmap.isPresent()) {
            blurBgView.setImageBitmap(null);
            blurBgView.setImageBitmap(blurBitmap.get());
        } else {
            DraleRiaLog.warn(TAG, "setBlurParams: blur bitmap is null, set default color");
            blurBgView.setBackgroundColor(
                ContextCompat.getColor(VoiceModuleContext.getInstance().getContext(), R.color.remote_card_bg_blur));
        }
    }

    /**
     * Keeps the first and last four characters and writes one asterisk for each character between
     * them, so the length is preserved; ids of eight characters or fewer come back unchanged. For
     * example the 12-character id abcdefghijkl becomes abcd****ijkl.
     */
    private static String maskUid(@NotNull String uid) {
        String maskedUid;
        if (uid.length() > 8) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(uid.substring(0, 4));
            for (int index = 0; index < uid.length() - 8; index++) {
                stringBuilder.append("*");
            }
            stringBuilder.append(uid.substring(uid.length() - 4));
            maskedUid = stringBuilder.toString();
        } else {
            maskedUid = uid;
        }
        return maskedUid;
    }

    /**
     * Returns a holder only when the row at that position is currently attached. Off-screen rows,
     * NO_POSITION or a missing layout manager give an empty result, and callers then update data
     * without touching any view.
     */
    private Optional<RecyclerView.ViewHolder> getItemViewHolder(int position) {
        if (position == RecyclerView.NO_POSITION) {
            DraleRiaLog.info(TAG, "getItemViewHolder: invalid position");
            return Optional.empty();
        }
        RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();
        if (recyclerViewLayoutManager == null) {
            DraleRiaLog.info(TAG, "getItemViewHolder: layoutManager is null");
            return Optional.empty();
        }
        View itemView = recyclerViewLayoutManager.findViewByPosition(position);
        if (itemView == null) {
            DraleRiaLog.info(TAG, "getItemViewHolder: itemView is null, position =  " + position);
            return Optional.empty();
        }
        return Optional.ofNullable(recyclerView.getChildViewHolder(itemView));
    }

    /**
     * 更新文本消息内容
     */
    private void dispatchStreamItemData(ChatItemEntry newItemViewEntry) {
        // When the list is idle the update is applied at once and any older pending entry is
        // discarded. During a scroll the entry is parked and retried every UPDATE_DELAY
        // milliseconds, so rows are not rebound mid-scroll.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            pendingEntry = null;
            handleStreamItemData(newItemViewEntry);
        } else {
            pendingEntry = newItemViewEntry;
            handler.sendEmptyMessageDelayed(REMOVE_PENDING_CODE, UPDATE_DELAY);
        }
    }

    /**
     * Accepts a streaming entry only if it belongs to the stream StreamingTextManager is currently
     * tracking, has a non-empty originalText, and shares its dataId with the last list item;
     * anything else is dropped.
     */
    private void handleStreamItemData(ChatItemEntry newItemViewEntry) {
        if (adapter == null || newItemViewEntry == null) {
            DraleRiaLog.info(TAG, "handleStreamItemData: adapter or entry is null");
            return;
        }
        ChatItemData newItemViewEntryData = newItemViewEntry.getDataEntry();
        if (newItemViewEntryData == null) {
            DraleRiaLog.info(TAG, "handleStreamItemData: dataEntry is null");
            return;
        }
        String newDataStreamingId = newItemViewEntryData.getString("streamingTextId");
        String currentStreamingId = StreamingTextManager.getInstance().getCurrentStreamingTextId();
        if (!TextUtils.equals(newDataStreamingId, currentStreamingId)) {
            DraleRiaLog.info(TAG, "handleStreamItemData: not current");
            return;
        }
        if (TextUtils.isEmpty(newItemViewEntryData.getString("originalText"))) {
            DraleRiaLog.info(TAG, "handleStreamItemData: text is empty");
            return;
        }
        ArrayList<ChatItemEntry> dataList = adapter.getDataList();
        if (ListUtils.isEmpty(dataList)) {
            DraleRiaLog.info(TAG, "handleStreamItemData: dataList is empty");
            return;
        }
        int lastDataIndex = dataList.size() - 1;
        ChatItemEntry oldItemViewEntry = dataList.get(lastDataIndex);
        String dataIdEntry = oldItemViewEntry.getDataId();
        if (!TextUtils.equals(dataIdEntry, newItemViewEntry.getDataId())) {
            DraleRiaLog.info(TAG, "handleStreamItemData: the dataId is not same");
            return;
        }
        // If the last item is already a text entry, its data and row are patched in place.
        // Otherwise the entry is appended as a new row marked isStart; this happens when the
        // matching last item has a different data type.
        if (oldItemViewEntry.getDataType() == ENTRY_TYPE_TEXT) {
            updateStreamItemData(lastDataIndex, oldItemViewEntry, newItemViewEntry);
        } else {
            newItemViewEntry.getDataEntry().putValue("isStart", Boolean.TRUE);
            addItemData(newItemViewEntry);
        }
    }

    /**
     * Skips entries the user already stopped. The previous streamingText is read before
     * copyStreamData overwrites it, so the view holder receives both the old and the new text.
     */
    private void updateStreamItemData(int position, ChatItemEntry oldItemViewEntry, ChatItemEntry newItemViewEntry) {
        ChatItemData oldDataEntry = oldItemViewEntry.getDataEntry();
        boolean isStopByUser = oldDataEntry.getBoolean("stopByUser");
        if (isStopByUser) {
            DraleRiaLog.info(TAG, "updateStreamItemData: is Stop by user");
            return;
        }
        CharSequence originalText = oldDataEntry.getCharSequence("streamingText");
        copyStreamData(oldDataEntry, newItemViewEntry.getDataEntry());
        Optional<RecyclerView.ViewHolder> optionalViewHolder = getItemViewHolder(position);
        if (!optionalViewHolder.isPresent()) {
            DraleRiaLog.info(TAG, "updateStreamItemData: optional is null");
            return;
        }
        RecyclerView.ViewHolder viewHolder = optionalViewHolder.get();
        // The final flag comes from the old entry's isStreamFinal key, which copyStreamData leaves
        // alone; after a final update the key is reset to false.
        boolean isFinal = oldDataEntry.getBoolean("isStreamFinal");
        if (viewHolder instanceof BigModelViewHolder) {
            ((BigModelViewHolder) viewHolder).updateStreamText(newItemViewEntry, isFinal, originalText);
            if (isFinal) {
                oldDataEntry.putValue("isStreamFinal", Boolean.FALSE);
            }
        }
    }

    /**
     * Copies the seven per-chunk stream fields from the new data into the stored data and leaves
     * keys such as stopByUser, isStreamFinal and streamingTextId as they were; a null source
     * copies nothing.
     */
    private void copyStreamData(ChatItemData oldDataEntry, ChatItemData newDataEntry) {
        if (newDataEntry == null) {
            return;
        }
        oldDataEntry.putValue("isStart", newDataEntry.getValue("isStart"));
        oldDataEntry.putValue("isFinal", newDataEntry.getValue("isFinal"));
        oldDataEntry.putValue("originalText", newDataEntry.getValue("originalText"));
        oldDataEntry.putValue("streamingText", newDataEntry.getValue("streamingText"));
        oldDataEntry.putValue("averageTokenLatency", newDataEntry.getValue("averageTokenLatency"));
        oldDataEntry.putValue("alarmText", newDataEntry.getValue("alarmText"));
        oldDataEntry.putValue("disclaimerText", newDataEntry.getValue("disclaimerText"));
    }

    /**
     * Runs only while the view is visible. When the session's hwUid is non-empty and differs from
     * userUid, it is stored and the watermark is redrawn; both branches below end in the same
     * assignment.
     */
    private void updateUid() {
        if (getVisibility() != VISIBLE) {
            DraleRiaLog.info(TAG, "updateUid: not visible");
            return;
        }
        Session session = SessionManager.getInstance().getSession();
        if (session == null) {
            DraleRiaLog.info(TAG, "updateUid: Session is null");
            return;
        }
        String hwUid = session.getHwUid();
        if (TextUtils.isEmpty(hwUid)) {
            DraleRiaLog.info(TAG, "updateUid: hwUid is null");
            return;
        }
        if (!TextUtils.isEmpty(userUid)) {
            if (TextUtils.equals(userUid, hwUid)) {
                DraleRiaLog.info(TAG, "updateUid: hwUid is same");
                return;
            }
            userUid = hwUid;
        } else {
            userUid = hwUid;
        }
        setWaterMark();
    }

    /**
     * Refreshes the watermark id, then stops the last running stream row with the abort flag set,
     * and only then adds the new entry. The scroll is posted so it runs after the adapter
     * insertion has been handled.
     */
    private void addItemData(ChatItemEntry newItemViewEntry) {
        updateUid();
        if (adapter == null || layoutManager == null) {
            DraleRiaLog.info(TAG, "addItemData: adapter is null");
            return;
        }
        setLastStreamRunning(true);
        adapter.addData(newItemViewEntry);
        post(() -> scrollToBottom());
    }

    /**
     * 刷新所有数据
     */
    public void refreshAll() {
        // The refresh is posted so it runs in a later message on this view's thread, after the
        // current callback returns.
        post(() -> refreshAllViews());
    }

    /**
     * 设置标准模式数据
     *
     * @param newItemViewEntry 列表项数据
     */
    public void setData(ChatItemEntry newItemViewEntry) {
        // Types 2 and 3 are appended as new rows, type 1 goes through the scroll-aware stream
        // path, and any other type is ignored.
        int itemViewEntryType = newItemViewEntry.getDataType();
        if (itemViewEntryType == 2) {
            addItemData(newItemViewEntry);
        } else if (itemViewEntryType == 3) {
            addItemData(newItemViewEntry);
        } else if (itemViewEntryType == ENTRY_TYPE_TEXT) {
            dispatchStreamItemData(newItemViewEntry);
        }
    }

    /**
     * 更新图片反馈状态
     *
     * @param position     更新的位置
     * @param hasReported 是否已反馈
     */
    public void updateReportImageView(int position, boolean hasReported) {
        // Positions outside 0 to size minus one are rejected; otherwise the hasReported flag is
        // written into the item's data and only that row is rebound.
        ArrayList<ChatItemEntry> dataList = getDataList();
        if (position < 0 || position >= dataList.size()) {
            DraleRiaLog.info(TAG, "updateReportImageView: invalid position");
            return;
        }
        ChatItemEntry updateEntry = dataList.get(position);
        if (updateEntry == null) {
            DraleRiaLog.info(TAG, "updateReportImageView: itemViewEntry is null");
            return;
        }
        ChatItemData updateDataEntry = updateEntry.getDataEntry();
        if (updateDataEntry == null) {
            DraleRiaLog.info(TAG, "updateReportImageView: dataEntry is null");
            return;
        }
        DraleRiaLog.info(TAG, "updateReportImageView, update icon: " + hasReported);
        updateDataEntry.putValue("hasReported", hasReported);
        adapter.notifyItemChanged(position);
    }

    /**
     * 设置隐藏监听
     *
     * @param hideListener 隐藏监听
     */
    public void setOnHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Ends the stream in the last row, which must have the stream-text view type, must not be
     * marked isStreamFinal and must be attached. It sets isFinal, then calls stopStream with
     * isAbort when isStop is true and finishStream otherwise, both with the row's streamingTextId.
     */
    private void setLastStreamStatus(boolean isStop, boolean isAbort) {
        if (adapter == null) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: adapter is null");
            return;
        }
        ArrayList<ChatItemEntry> dataList = adapter.getDataList();
        if (ListUtils.isEmpty(dataList)) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: dataList is null");
            return;
        }
        ChatItemEntry lastStreamEntry = dataList.get(dataList.size() - 1);
        if (lastStreamEntry.getViewType() != ITEM_STREAM_TEXT) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: last item is not streamText");
            return;
        }
        ChatItemData streamDataEntry = lastStreamEntry.getDataEntry();
        if (streamDataEntry == null) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: dataEntry is null");
            return;
        }
        if (streamDataEntry.getBoolean("isStreamFinal")) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: not running");
            return;
        }
        Optional<RecyclerView.ViewHolder> optionalViewHolder = getItemViewHolder(dataList.size() - 1);
        if (!optionalViewHolder.isPresent()) {
            DraleRiaLog.info(TAG, "setLastStreamStatus: optional is null");
            return;
        }
        RecyclerView.ViewHolder viewHolder = optionalViewHolder.get();
        if (viewHolder instanceof BigModelViewHolder) {
            streamDataEntry.putValue("isFinal", Boolean.TRUE);
            String streamingId = streamDataEntry.getString("streamingTextId");
            if (isStop) {
                ((BigModelViewHolder) viewHolder).stopStream(streamingId, isAbort);
            } else {
                ((BigModelViewHolder) viewHolder).finishStream(streamingId);
            }
        }
    }

    /**
     * Calls setLastStreamStatus with isStop true, so the last stream row is stopped with the given
     * abort flag; addItemData calls this with true before each append.
     */
    public void setLastStreamRunning(boolean isAbort) {
        setLastStreamStatus(true, isAbort);
    }

    /**
     * Calls setLastStreamStatus with isStop false, so the last stream row is finished through
     * finishStream instead of being stopped.
     */
    public void setLastStreamStopped() {
        setLastStreamStatus(false, false);
    }

    /**
     * 获取大模型数据集
     *
     * @return List
     */
    public ArrayList<ChatItemEntry> getDataList() {
        // With no adapter a new empty list is returned, so callers can check its size without a
        // null test.
        if (adapter == null) {
            DraleRiaLog.info(TAG, "getDataList: adapter is null");
            return new ArrayList<>();
        }
        return adapter.getDataList();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to visible triggers work. The refresh is posted because the blur capture
        // reads this view's size and screen position.
        if (visibility != VISIBLE) {
            return;
        }
        post(() -> refreshIconsAndWaterMark());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        View rootView = VoiceMaskManager.getInstance().getMaskRootView();
        if (rootView == null) {
            DraleRiaLog.info(TAG, "rootView is null");
            return;
        }

        // When the window loses focus while the mask holds focus, the focused control and its
        // foreground are saved; a focused HwRecyclerView is not saved, so nothing is kept for the
        // list.
        if (!hasWindowFocus && rootView.hasFocus()) {
            focusedView = rootView.findFocus();
            if (focusedView instanceof HwRecyclerView) {
                focusedView = null;
            }
            focusedForeground = focusedView == null ? null : focusedView.getForeground();
        }

        FocusState focusState = new FocusState(hasWindowFocus, rootView, focusedView, focusedForeground);
        // Once VoiceManager reports that it handled the focus state, the saved view and foreground
        // are dropped so a later change does not reuse them.
        if (VoiceManager.getInstance().handleWindowFocus(getContext(), TAG, focusState)) {
            focusedView = null;
            focusedForeground = null;
        }
    }

    /**
     * 隐藏布局监听
     *
     */
    public interface OnHideListener {
        /**
         * 隐藏标准模式数据
         */
        void onHideLargeLayout();

        /**
         * 隐藏或取消大模型停止提示语
         *
         * @param isShow 是否展示停止提示语
         */
        void onShowOrHideStopTip(boolean isShow);
    }
}
