/*
 * Draws the location-service card frame: title text, title icon and an optional title button, all
 * taken from the entrance template. initViews requests the controller and loads the template. Only
 * when a template exists does it draw the title and register for configuration changes and for a
 * local broadcast sent when the launcher activity is destroyed. Listeners are released on detach
 * or when that broadcast arrives, and they are taken again on attach while a template is loaded.
 * On a locale change, onLocalChanged redraws the title and rebuilds the content grid in the new
 * language.
 */
package com.huawei.draleria.client.view.locationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.client.bean.locationservice.EntranceInfo;
import com.huawei.draleria.client.bean.locationservice.ServiceLink;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import app.config.ConfigurationStatusManager;

import app.util3.DraleRiaLog;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

import app.locationservice.LocationServiceClientImpl;
import app.locationservice.LocationServiceManager;

/**
 * 位置服务卡片
 */
public class LocationServiceCardView extends BaseCardView implements ConfigurationCallbacks {
    private static final String TAG = "LocationServiceCardView ";

    /**
     * Local broadcast action; receiving it releases this card's listeners.
     */
    private static final String LAUNCHER_ACTIVITY_DESTROY = "com.huawei.draleria.ACTION_LAUNCHER_ACTIVITY_DESTROY";

    private LocationServiceClientImpl mController;

    /**
     * Tracks whether launcherDestroyReceiver is registered, so registration and unregistration
     * stay paired and the receiver is never added twice.
     */
    private boolean isListenerRegister = false;

    /**
     * Null until loadTemplate succeeds; onAttachedToWindow uses it as the signal to register
     * again.
     */
    private EntranceInfo.Template mTemplate;

    private BroadcastReceiver launcherDestroyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DraleRiaLog.warn(TAG, "intent err:the intent is null ");
                return;
            }
            String action = intent.getAction();
            DraleRiaLog.info(TAG, "onReceive : action = " + action);
            if (LAUNCHER_ACTIVITY_DESTROY.equals(action)) {
                // 取消注册监听器
                unregisterListeners();
            }
        }
    };

    public LocationServiceCardView(@NonNull Context context) {
        this(context, null);
    }

    public LocationServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Optional<CardType> initCardType() {
        // This card always reports no card type.
        return Optional.empty();
    }

    private void unregisterListeners() {
        // 取消注册配置变化监听器
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        // 取消替换桌面的监听器
        if (isListenerRegister) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .unregisterReceiver(launcherDestroyReceiver);
            isListenerRegister = false;
        }
    }

    /**
     * Requests the LOCATION_SERVICE controller; only a LocationServiceClientImpl is stored, and
     * errors or wrong types are logged and leave mController null.
     */
    private void initController() {
        if (mController != null) {
            DraleRiaLog.warn(TAG, "the ParkController already init");
            return;
        }
        // 进行控制器初始化，并初始化响应的接口实现
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController baseController) {
                // 判断控制器类型是否正确
                if (!(baseController instanceof LocationServiceClientImpl)) {
                    DraleRiaLog.warn(TAG, "Not Location service Controller");
                    return;
                }
                // 使用控制器
                mController = (LocationServiceClientImpl) baseController;
            }

            @Override
            public void onControllerError(int errorCode, String errorMessage) {
                // 控制器初始化失败
                DraleRiaLog.warn(TAG, "Location service init failed");
            }
        }, CardType.LOCATION_SERVICE);
    }

    /**
     * Stores the template and returns true only when both the entrance info and its template
     * exist; on failure any earlier mTemplate stays.
     */
    private boolean loadTemplate() {
        EntranceInfo currentEntranceInfo = LocationServiceManager.getInstance().getEntranceInfo();
        if (currentEntranceInfo == null || currentEntranceInfo.getTemplate() == null) {
            DraleRiaLog.warn(TAG, "initViews: entranceInfo is null");
            return false;
        }
        // 获取模板信息
        mTemplate = currentEntranceInfo.getTemplate();
        return true;
    }

    private void updateTitleViews() {
        if (mTemplate == null) {
            DraleRiaLog.warn(TAG, "setViews: template is null");
            return;
        }
        // 设置标题的文字，图标和点击事件
        // 判断本地衡是中文还是英文显示
        String titleText = Locale.getDefault().getLanguage().endsWith("zh")
            ? mTemplate.getTitleZh()
            : mTemplate.getTitleEn();
        // The content view is looked up again on each update so that onLocalChanged can reach the
        // grid.
        mCardContentView = findViewById(R.id.content_park_view);

        mCardTitleView.setTitleViewPicVisibility(View.GONE);
        mCardTitleView.setTitleViewText(titleText);
        // The title icon is a BitmapDrawable decoded from the icon file in the manager's
        // directory.
        mCardTitleView.setTitleViewIcon(new BitmapDrawable(this.getResources(),
            LocationServiceManager.getInstance().getHagFileDir() + File.separator + mTemplate.getTitleIcon()));

        // 判断本地衡是中文还是英文显示
        String buttonText = Locale.getDefault().getLanguage().endsWith("zh")
            ? mTemplate.getTitleButtonTextZh()
            : mTemplate.getTitleButtonTextEn();
        ServiceLink link = mTemplate.getTitleButtonLink();
        // The button appears only when its text is non-empty, the controller is ready and it
        // accepts the link; otherwise the method returns with the title set and the button left
        // untouched. The controller may still be null during initViews if its callback has not
        // fired.
        if (TextUtils.isEmpty(buttonText) || mController == null || !mController.isLinkValid(link)) {
            DraleRiaLog.warn(TAG, "setViews: titleText or link is empty");
            return;
        }
        mCardTitleView.setTitleViewClickEvent(view -> onTitleButtonClick(link, view));
        mCardTitleView.setCardTitleText(buttonText);
        mCardTitleView.setCardTitleViewTextColor(R.color.emui_functional_blue);
    }

    private void onTitleButtonClick(ServiceLink link, View view) {
        // Checked again at click time, because a button set up earlier may fire after the
        // controller has gone.
        if (mController == null) {
            DraleRiaLog.warn(TAG, "initViews: LocationServiceClient is null");
            return;
        }
        // 打开第三方位置服务
        mController.openLink(link);
    }

    private void registerListeners() {
        // 注册配置变化监听器
        ConfigurationStatusManager.getInstance().registerCallback(this);
        // 注册替换桌面的监听器
        if (!isListenerRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LAUNCHER_ACTIVITY_DESTROY);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .registerReceiver(launcherDestroyReceiver, filter);
            isListenerRegister = true;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        DraleRiaLog.info(TAG, "initViews: ");
        // 初始化控制器
        initController();
        if (loadTemplate()) {
            updateTitleViews();
            registerListeners();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listeners released on detach are taken again once a template is loaded.
        if (mTemplate != null) {
            registerListeners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases both listeners, and a later attach takes them again.
        unregisterListeners();
    }

    @Override
    public void onLocalChanged() {
        // The title is redrawn first; then the content grid is rebuilt so its shortcut titles
        // switch language too.
        updateTitleViews();
        if (mCardContentView instanceof LocationServiceCardContentView) {
            LocationServiceCardContentView view = (LocationServiceCardContentView) mCardContentView;
            view.refreshView();
        }
    }
}
