package com.huawei.draleria.mobile.split;

/**
 * 车机后主页面的接口定义
 *
 */
public interface SplitWindowMainContract {
    /**
     *  车机后首页的View接口
     */
    interface View {
        /**
         * 手机首页生命周期onCreate
         */
        void onCreate();

        /**
         * 手机首页生命周期onDestroy
         */
        void onDestroy();

        /**
         * 手机首页生命周期onResume
         */
        void onResume();

        /**
         * 手机首页生命周期onPause
         */
        void onPause();

        /**
         * 展示应用下载页面
         *
         * @param code 应用类型
         */
        void showAppDownloadFragment(int code);

        /**
         * 销毁应用下载页面
         */
        void hideAppDownloadFragment();

        /**
         * 展示底边栏
         */
        void showIconAppFragment();

        /**
         * 销毁底边栏
         */
        void hideIconAppFragment();

        /**
         * 展示card卡片
         */
        void showCardView();

        /**
         * 销毁Card卡片
         */
        void hideCardView();

        /**
         * 更新背景
         */
        void updateBackground();

        /**
         * 更新上背景
         *
         * @param isTransparent 是否透明
         */
        void updateUpBackground(boolean isTransparent);

        /**
         * 更新底部Dock
         */
        void updateBottomDockView();

        /**
         * 更新布局根据折叠屏信息
         */
        void updateFrameLayoutParams();

        /**
         * 折叠屏状态变化通知
         */
        void onFoldScreenChanged();

        /**
         * 当前View是否在叠加状态
         *
         * @return true-叠加态 false-非叠加态
         */
        boolean isViewInSplitWindow();
    }

    /**
     *  车机后首页的Presenter接口
     */
    interface Presenter {
        /**
         * 更新应用Icon
         *
         * @param type 应用类型
         */
        void updateDockAppIcon(int type);

        /**
         * 更新折叠屏状态
         */
        void updateFoldAbleScreenState();

        /**
         * 当前View是否在叠加状态
         *
         * @return true-叠加态 false-非叠加态
         */
        boolean isViewInSplitWindow();
    }
}
