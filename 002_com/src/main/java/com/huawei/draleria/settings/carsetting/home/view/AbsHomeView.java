/*
 * Base class for rows on the car settings home page. init stores the setting action and then calls
 * initView, so subclasses can read mAction while they build their content. syncViewStatus is
 * called later to refresh the displayed state. All constructors chain to the three-argument
 * LinearLayout constructor.
 */
package com.huawei.draleria.settings.carsetting.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.settings.carsetting.home.action.AbsSettingHomeAction;

import app.util3.DraleRiaLog;

/**
 * 车机设置首页的view
 *
 */
public abstract class AbsHomeView extends LinearLayout {
    private static final String TAG = "AbsHomeView ";
    protected AbsSettingHomeAction mAction;

    /**
     * 1 构造
     *
     * @param context 上下文
     */
    public AbsHomeView(Context context) {
        this(context, null);
    }

    /**
     * 2 构造
     *
     * @param context context
     * @param attrs   attrs
     */
    public AbsHomeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 3 构造
     *
     * @param context      context
     * @param attrs        attr
     * @param defStyleAttr defStyleAttr
     */
    public AbsHomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 布局初始化
     */
    protected abstract void initView();

    /**
     * 视图初始化
     *
     * @param action action
     */
    public void init(@NonNull AbsSettingHomeAction action) {
        // Despite @NonNull, a null action is checked here; it leaves mAction unset and skips
        // initView, so the row stays empty.
        if (action == null) {
            DraleRiaLog.warn(TAG, "action is null, init fail");
            return;
        }
        // Must be assigned before initView, because subclass initView reads title and content from
        // mAction.
        mAction = action;
        initView();
    }

    /**
     * 视图数据同步加载
     */
    public abstract void syncViewStatus();
}
