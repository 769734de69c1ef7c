/*
 * Base content view for an IoT device service card. It shows a grid of device controls filled by
 * subclasses, a status area with a title, value text and optional action button, and a choice
 * dialog for enum controls. setZalriVexDevice sets the device and registers this view as a state
 * listener, and add, update and remove callbacks are filtered to that device's id. updateCard
 * reloads the button list and the top-level characteristic, and refreshContent decides what the
 * status area shows. Tapping a control either sends a command or opens the dialog, whose selection
 * sends the chosen value.
 */
package com.huawei.draleria.client.view.iot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.font.FontScaleUtils;

import app.zalrivex.ZalriVexUtil;

import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.client.view.ZalriVexClickListener;
import com.huawei.draleria.client.view.adapter.ZalriVexDialogListAdapter;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexMallBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.hicar.common.CommonUtil;

public class IotServiceCardContentView extends FixedAspectRatioCardContentView
    implements ZalriVexClickListener, ZalriVexController.ZalriVexStateListener {
    private static final String TAG = "IotServiceCardContentView ";
    private TextView titleView;
    private TextView actionView;
    private TextView descView;
    private TextView subDescView;
    private Button actionButton;
    private View contentView;
    /**
     * Built on first use and reused for every later show; its list adapter is kept in
     * dialogAdapter.
     */
    private Dialog selectDialog;
    private ZalriVexDialogListAdapter dialogAdapter;
    /**
     * The characteristic shown in the status area; when it is null, the area is hidden.
     */
    protected ZalriVexCharacteristicBean characteristicBean;
    /**
     * Holds the controls shown in the grid; positions passed to onIconClick index into this list.
     */
    protected List<ZalriVexCharacteristicBean> dataList = new ArrayList<>(4);
    protected AbstractIotDeviceCard iotDevice;
    /**
     * Each added device id maps to true. Only presence is checked, to skip duplicate adds and
     * removes of ids never added.
     */
    private Map<String, Boolean> cardStates = new ConcurrentHashMap<>(10);

    public IotServiceCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public IotServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IotServiceCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        // Requests a one-time height adjustment, which onMeasure carries out.
        setIsNeedAdjustHeight(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildViews();
    }

    private void initChildViews() {
        contentView = findViewById(R.id.service_status_layout);
        titleView = findViewById(R.id.module_title);
        actionView = findViewById(R.id.function_text);
        descView = findViewById(R.id.value_text);
        subDescView = findViewById(R.id.mall_text);
        actionButton = findViewById(R.id.mall_button);
        int textSize = getResources().getDimensionPixelSize(R.dimen.iot_card_text_size);
        // Text is scaled by the system font scale, but the factor is fixed at 1.45 once the scale
        // reaches 1.75. For example, a 40 px base gives 60 px at scale 1.5 and 58 px at scale 2.0.
        textSize = (int) (textSize * (FontScaleUtils.isFontScaleAtLeast175()
            ? 1.45f : FontScaleUtils.getFontScale()));
        // Only the action and title texts are resized; the value, mall and button texts keep their
        // layout sizes.
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        actionButton.setOnClickListener(v -> onActionButtonClick(v));
        // Taps on the button go to onActionButtonClick and taps on the function text go to
        // onRefreshButtonClick.
        actionView.setOnClickListener(v -> onRefreshButtonClick(v));
    }

    @Override
    public void onIconClick(int position) {
        // Guards against positions from a grid that no longer matches dataList, which updateCard
        // can replace.
        if (position < 0 || position >= dataList.size()) {
            DraleRiaLog.warn(TAG, "click item index out of bounds");
            return;
        }

        ZalriVexCharacteristicBean data = dataList.get(position);
        if (data == null) {
            DraleRiaLog.warn(TAG, "click position invalid");
            return;
        }

        // Enum controls need a value chosen first, so they open the dialog; every other format
        // sends its command at once.
        if ("enum".equals(data.getFormat())) {
            showEnumDialog(data);
        } else {
            iotDevice.sendCommand(data);
        }
    }

    private void onActionButtonClick(View v) {
        // While the device is disconnected, the button asks it to reconnect. Once connected, it
        // opens the mall for the current characteristic if one is found.
        if (!iotDevice.isConnect()) {
            iotDevice.reconnect();
            return;
        }

        if (characteristicBean == null) {
            return;
        }

        Optional<ZalriVexMallBean> optional =
            ZalriVexUtil.findMall(iotDevice.getProductsBean(), characteristicBean);
        if (optional.isPresent()) {
            ZalriVexUtil.openMall(optional.get());
        }
    }

    private void onRefreshButtonClick(View v) {
        // While disconnected, this turns off the reconnect prompt and hides the status area. When
        // connected, it asks the device to update its notification for the current characteristic
        // with 0.
        if (!iotDevice.isConnect()) {
            iotDevice.setIsShowReconnect(false);
            hideContentView();
            return;
        }

        iotDevice.updateNotification(characteristicBean, 0);
    }

    private void sendValueCommand(ZalriVexCharacteristicBean data, int position) {
        List<ZalriVexValueBean> valueList = data.getValue();
        // The position comes from the dialog list and is checked against the value list. For
        // example, position 2 with a two-entry value list returns without sending.
        if (position < 0 || CommonUtil.isCollectionEmpty(valueList) || position >= valueList.size()) {
            // index out of bounds.
            return;
        }

        ZalriVexValueBean select = valueList.get(position);
        if (select == null) {
            return;
        }

        iotDevice.sendCommand(data, select.getValue());
    }

    /**
     * The positive button is the cancel action and only closes the dialog.
     */
    private static void onDialogPositiveClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showValueDialog(ZalriVexCharacteristicBean data,
                                 int curPos,
                                 ZalriVexDialogListAdapter.IotDialogItemSelectListener listener) {
        if (data == null) {
            return;
        }

        // The first call inflates the layout, creates the adapter and builds the dialog. Later
        // calls reuse all three and only refresh the title, items, current selection and listener.
        if (selectDialog == null) {
            View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.iot_card_body_dialog_layout, null);
            RecyclerView valueRecyclerView = contentView.findViewById(R.id.value_grid_recycler_view);

            dialogAdapter = new ZalriVexDialogListAdapter(getContext());

            valueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            valueRecyclerView.setAdapter(dialogAdapter);

            selectDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(getResources().getString(R.string.cancel),
                    (dialog, which) -> onDialogPositiveClick(dialog, which)).setView(contentView)
                .create();

            if (selectDialog.getWindow() != null) {
                selectDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            }
        }
        // A request made while the dialog is open is dropped, so the open list keeps its items and
        // listener.
        if (selectDialog.isShowing()) {
            return;
        }
        ZalriVexDescBean title = data.getDesc();
        // With no description, the title from an earlier show stays in place.
        if (title != null) {
            selectDialog.setTitle(title.getDescString());
        }
        dialogAdapter.setItems(data.getValue(), curPos);
        dialogAdapter.notifyDataSetChanged();
        // The listener is replaced on each show, so a pick applies to the characteristic most
        // recently shown.
        dialogAdapter.setSelectListener(position -> onDialogItemSelected(listener, position));
        selectDialog.show();
    }

    private void onDialogItemSelected(ZalriVexDialogListAdapter.IotDialogItemSelectListener listener, int pos) {
        // The dialog is closed before the listener runs.
        selectDialog.dismiss();
        if (listener != null) {
            listener.onSelectItem(pos);
        }
    }

    private void showEnumDialog(ZalriVexCharacteristicBean data) {
        if (data == null) {
            return;
        }
        // The characteristic's own selected position is passed as the highlighted row, and the row
        // the user picks becomes a value command.
        showValueDialog(data, data.getSelectPos(),
            select -> sendValueCommand(data, select));
    }

    /**
     * iot卡片添加回调
     */
    protected void onCardAdded() {
        // 根据业务重写
    }

    /**
     * iot卡片移除回调
     */
    protected void onCardRemoved() {
        // 根据业务重写
    }

    /**
     * iot卡片更新回调
     */
    protected void onCardUpdated() {
        // 根据业务重写
    }

    @Override
    public void addCard(AbstractIotDeviceCard deviceCard) {
        // Cards for other devices, or cards with no car device, are ignored.
        if (!isSameDevice(deviceCard)) {
            return;
        }
        String id = deviceCard.getDeviceId();
        // A repeat add for the same id is logged and skipped, so onCardAdded runs once per id
        // until that id is removed or the view detaches.
        if (cardStates.containsKey(id)) {
            DraleRiaLog.warn(TAG, "this card already exists.");
            return;
        }
        DraleRiaLog.info(TAG, "add iot car card");
        cardStates.put(id, true);
        onCardAdded();
    }

    @Override
    public void updateCard(AbstractIotDeviceCard deviceCard) {
        if (!isSameDevice(deviceCard)) {
            return;
        }
        // The data is read from the stored device, not from the argument; the argument only has to
        // match the stored device by id.
        dataList = iotDevice.getOneLevelButtonList();
        Optional<ZalriVexCharacteristicBean> optional = ZalriVexUtil.findTopLevelCharacteristic(iotDevice);
        characteristicBean = optional.isPresent() ? optional.get() : null;
        // The provider, when set, is notified before subclasses react in onCardUpdated.
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onCardChange(iotDevice.getDeviceId());
        }
        onCardUpdated();
    }

    @Override
    public void removeCard(AbstractIotDeviceCard deviceCard) {
        if (!isSameDevice(deviceCard)) {
            return;
        }
        String id = deviceCard.getDeviceId();
        // Removing an id that was never added does nothing, so onCardRemoved only follows a
        // matching add.
        if (!cardStates.containsKey(id)) {
            // card is not added
            return;
        }
        DraleRiaLog.info(TAG, "remove iot car card");
        cardStates.remove(id);
        onCardRemoved();
    }

    /**
     * Checks run in order. A disconnected device shows the reconnect prompt or hides the area.
     * Otherwise, a missing characteristic, a missing value at its selected position, or a missing
     * title or value description hides the area. Only when all of these are present is the content
     * shown, with the mall description as the button text if a mall is found.
     */
    protected void refreshContent() {
        if (iotDevice == null) {
            return;
        }
        if (!iotDevice.isConnect()) {
            if (iotDevice.isShowReconnect()) {
                showReconnectNotification();
            } else {
                hideContentView();
            }
            return;
        }

        if (characteristicBean == null) {
            hideContentView();
            return;
        }

        Optional<ZalriVexValueBean> optionalCardValue =
            ZalriVexUtil.getValueAt(characteristicBean.getValue(), characteristicBean.getSelectPos());
        if (!optionalCardValue.isPresent()) {
            hideContentView();
            return;
        }

        ZalriVexDescBean valueDesc = optionalCardValue.get().getDesc();
        ZalriVexDescBean title = characteristicBean.getDesc();
        if (title == null || valueDesc == null) {
            hideContentView();
            return;
        }
        Optional<ZalriVexMallBean> optionalCardMall =
            ZalriVexUtil.findMall(iotDevice.getProductsBean(), characteristicBean);
        String actionText = null;
        if (optionalCardMall.isPresent()) {
            ZalriVexDescBean mallDesc = optionalCardMall.get().getMallDescBean();
            if (mallDesc != null) {
                actionText = mallDesc.getDescString();
            }
        }

        String value = valueDesc.getDescString();
        // Only the aroma alarm fills a placeholder in its value text, using the consumable level.
        // For example, a value of "Level %s" with level 30 gives "Level 30".
        if ("aroma".equals(characteristicBean.getServiceId())
            && "aromaAlarm".equals(characteristicBean.getId())
            && !TextUtils.isEmpty(value)
            && value.contains("%s")) {
            int level = iotDevice.getConsumableLevel();
            value = String.format(Locale.ROOT, value, level);
        }
        showContent(title.getDescString(), value, actionText);
    }

    /**
     * Each of the three parts is hidden when its text is null or empty, so a null subValue hides
     * the action button.
     */
    protected void showContent(String title, String value, String subValue) {
        if (contentView == null) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(title)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(title);
        }

        if (TextUtils.isEmpty(value)) {
            subDescView.setVisibility(View.GONE);
        } else {
            subDescView.setVisibility(View.VISIBLE);
            subDescView.setText(value);
        }

        if (TextUtils.isEmpty(subValue)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(subValue);
        }
    }

    public void hideContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    private void showReconnectNotification() {
        DraleRiaLog.info(TAG, "showReconnectNotification");
        if (iotDevice == null) {
            DraleRiaLog.warn(TAG, "show reconnect notification fail, CarIotDevice is null.");
            return;
        }
        ZalriVexProductBean product = iotDevice.getProductsBean();
        if (product == null) {
            DraleRiaLog.warn(TAG, "show reconnect notification fail, product does not exist.");
            return;
        }
        DraleRiaLog.info(TAG, "show reconnect notification");

        String title = getResources().getString(R.string.reconnect_title);
        ZalriVexDescBean productName = product.getName();
        // A missing product name fills the placeholder with an empty string.
        title = String.format(Locale.ROOT, title, (productName != null ? productName.getDescString() : ""));

        String action = getResources().getString(R.string.reconnect);
        String refresh = getResources().getString(R.string.refresh);
        // In this state the value text carries the reconnect string and the button carries the
        // refresh string.
        showContent(title, action, refresh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The margin change runs only once. The flag is cleared only after the grid is found, so a
        // layout without it keeps checking on later measures.
        if (!isNeedAdjustHeight()) {
            return;
        }
        View dataView = findViewById(R.id.iot_grid_recycler_view);
        if (dataView == null) {
            return;
        }
        setIsNeedAdjustHeight(false);

        int mSpaceBlankHeight = mBlankSpaceHeight;
        // Splits the blank space into a smaller top margin and a larger bottom margin. For
        // example, 100 px gives 38 px above the grid and 62 px below it.
        int mHeightTop = (int)(mSpaceBlankHeight / 2.6f);
        int mHeightBottom = mSpaceBlankHeight - mHeightTop;
        // iot卡片调整图标/数值区域
        // 更改间距，调整位置
        ViewGroup.LayoutParams params = dataView.getLayoutParams();
        // The margins are applied only when the grid's layout params are LinearLayout params.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams)params;
            margin.setMargins(margin.getMarginStart(), mHeightTop, margin.getMarginEnd(), mHeightBottom);
        }
    }

    @Override
    protected int getAdjustBeforeMeasuredHeight() {
        View dataView = findViewById(R.id.iot_grid_recycler_view);
        // The grid's measured height is used as the height before adjustment; without a grid, the
        // parent's value is used.
        return dataView == null ? super.getAdjustBeforeMeasuredHeight() : dataView.getMeasuredHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads data from the stored device on each attach, so a re-attached card shows current
        // values.
        updateCard(iotDevice);
        if (iotDevice != null) {
            // Registers the state listener again on attach; detach removes it.
            iotDevice.addZalriVexStateListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the added ids lets the same device be added again after the view is
        // re-attached.
        cardStates.clear();
        if (iotDevice != null) {
            iotDevice.removeZalriVexStateListener(this);
        }
    }

    @Override
    public Optional<ConstantUtils.CardType> getCardType() {
        return Optional.ofNullable(ConstantUtils.CardType.IOT_DEVICE_SERVICE);
    }

    private boolean isSameDevice(AbstractIotDeviceCard deviceCard) {
        // Devices match by id, and TextUtils.equals treats two null ids as equal.
        return iotDevice != null
            && deviceCard != null
            && deviceCard.getCarIotDevice() != null
            && TextUtils.equals(iotDevice.getDeviceId(), deviceCard.getDeviceId());
    }

    /**
     * Passing null clears the device, after which refreshContent and the add, update and remove
     * callbacks do nothing.
     */
    public void setZalriVexDevice(AbstractIotDeviceCard deviceCard) {
        iotDevice = deviceCard;
        if (iotDevice != null) {
            iotDevice.addZalriVexStateListener(this);
        }
    }
}
