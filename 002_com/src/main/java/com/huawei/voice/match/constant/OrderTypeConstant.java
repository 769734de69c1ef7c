package com.huawei.voice.match.constant;

/**
 * 命令类型
 *
 */
public class OrderTypeConstant {
    // 点击
    public static final int TYPE_CLICK = 1;

    // 返回
    public static final int TYPE_BACK_PRESS = 2;

    // 回到桌面
    public static final int TYPE_HOME_PRESS = 3;

    // 向左滑动
    public static final int TYPE_SCROLL_LEFT = 4;

    // 向右滑动
    public static final int TYPE_SCROLL_RIGHT = 5;

    // 向上滑动
    public static final int TYPE_SCROLL_UP = 6;

    // 向下滑动
    public static final int TYPE_SCROLL_DOWN = 7;

    // 输入
    public static final int TYPE_INPUT = 8;

    // 上一页
    public static final int TYPE_LAST_PAGE = 9;

    // 下一页
    public static final int TYPE_NEXT_PAGE = 10;

    // 长按
    public static final int TYPE_LONG_CLICK = 11;

    // 双击
    public static final int TYPE_DOUBLE_CLICK = 12;

    // 前进
    public static final int TYPE_FORWARD = 13;

    // 快退
    public static final int TYPE_REWIND = 14;

    // draleria 导航
    public static final int TYPE_DRALERIA_NAVIGATION = 15;

    // draleria 音乐
    public static final int TYPE_DRALERIA_MUSIC = 16;

    // draleria 电话
    public static final int TYPE_DRALERIA_PHONE = 17;

    // draleria 首页
    public static final int TYPE_DRALERIA_HOME_PAGE = 18;
}
