/*
 * Base activity that calls DensityUtils.applyDensity on both the activity and application contexts
 * when attaching and on each configuration change. It also swallows BadParcelableException from
 * finish. In half-folded mode it computes a side margin from the device column grid and hands it
 * to setExpandLayoutMargin, which subclasses override to apply it.
 */
package com.huawei.draleria.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;

import huawei.android.widget.columnsystem.HwColumnSystem;

/**
 * activity基类,实现通用操作
 *
 */
public class BaseMobileActivity extends FragmentActivity {

    private static final String TAG = "BaseMobileActivity ";

    private static final int COLUMN_SUM_ONE = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        DensityUtils.applyDensity(newBase, true);
        DensityUtils.applyDensity(CarApplication.getAppContext(), true);
        super.attachBaseContext(newBase);
    }

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException e) {
            DraleRiaLog.error(TAG, "finish has an exception");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            DraleRiaLog.warn(TAG, "configuration is null.");
            return;
        }
        // Pins the incoming density to the device's stable density before the superclass sees the
        // configuration.
        newConfig.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        DensityUtils.applyDensity(getBaseContext(), true);
        DensityUtils.applyDensity(CarApplication.getAppContext(), true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 折叠屏下设置左右边距
     *
     * @param gutterCount gutter占用个数
     * @param marginCount margin占用个数
     * @param spCount span占用个数
     */
    protected void setLayoutMarginOfFoldableScreen(int gutterCount, int marginCount,
                                                   int spCount) {
        // Outside half-folded mode no margin is computed and the hook is not called, so layouts
        // keep their own margins.
        final boolean isHalfFoldActive = FoldScreenUtils.isHalfFoldedMode();
        if (!isHalfFoldActive) {
            return;
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(CarApplication.getAppContext());
        int currentConfigType = 0;
        // The column type is set before any metric is read, because the margin, gutter and column
        // width below all come from this object.
        hwColumnSystem.setColumnType(currentConfigType);
        // 获取边距的px值
        int margin = hwColumnSystem.getMargin();
        int layoutMargin;
        if (!isInMultiWindowMode()) {
            // 计算gutter的占据的基本宽度的px值
            int gutterSum = hwColumnSystem.getGutter() * gutterCount;
            // 计算span占据的基本宽度，1个span为基准宽度
            int columnWidthSum = spCount * hwColumnSystem.getColumnWidth(COLUMN_SUM_ONE);
            // 边距 = gutter * gutter个数 + margin * margin个数 + span * span个数
            layoutMargin = gutterSum + margin * marginCount + columnWidthSum;
            setExpandLayoutMargin(layoutMargin);
        } else {
            // In multi-window mode only the plain grid margin is used, and the counts are ignored.
            setExpandLayoutMargin(margin);
        }
    }

    protected void setExpandLayoutMargin(int layoutMargin) {
        // 继承该类的子类，进行折叠屏的边距设置
    }
}
