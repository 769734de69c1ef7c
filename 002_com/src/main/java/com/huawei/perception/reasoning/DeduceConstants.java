package com.huawei.perception.reasoning;

/**
 * 模糊匹配类
 *
 */
public class DeduceConstants {
    /**
     * 私有构造函数
     */
    private DeduceConstants() {
    }

    /**
     * 正则表达式key值
     */
    public @interface RegexKey {
        /**
         * 目标节点的类名范围
         */
        String TARGET_CLS = "Target_cls";

        /**
         * 属于非目标节点的正则表达式
         */
        String TARGET_ILLEGAL = "Target_Illegal";

        /**
         * 属于目标节点的正则表达式
         */
        String TARGET_LEGAL = "Target_Legal";

        /**
         * 计算位置时为除去干扰所使用的正则表达式
         */
        String SETTLE_NO_CLS = "Settle_No_cls";
    }

    /**
     * 相关范围key值
     */
    public @interface RadiosKey {
        /**
         * 接近顶部搜寻范围
         */
        String SEEK_TOP = "Seek_top";
        /**
         * 接近底部搜寻范围
         */
        String SEEK_BOTTOM = "Seek_bottom";
        /**
         * 接近左侧搜寻范围
         */
        String SEEK_LEFT = "Seek_left";
        /**
         * 接近右侧搜寻范围
         */
        String SEEK_RIGHT = "Seek_right";
        /**
         * 起点分区范围
         */
        String SPLIT_START = "Split_start";
        /**
         * 终点分区范围
         */
        String SPLIT_END = "Split_end";
        /**
         * 分区数
         */
        String SPLIT_NUM = "Split_num";
    }

    /**
     * 节点与节点直接的位置关系
     */
    public @interface StructureType {
        /**
         * 一列
         */
        int ONE = 1;
        /**
         * 两列
         */
        int TWO = 2;
        /**
         * 垂直关系上两层
         */
        int THREE = 3;
        /**
         * 水平关系上两列
         */
        int FOUR = 4;
        /**
         * 垂直关系上三层
         */
        int FIVE = 5;
        /**
         * 水平关系上四层
         */
        int SIX = 6;
    }

    /**
     * 加强锁状态
     */
    public @interface ScanMode {
        /**
         * 模糊匹配
         */
        int FIRST = 0;
        /**
         * 基于模糊匹配的结构推导
         */
        int SECOND = 1;
        /**
         * 控件树拦截
         */
        int THIRD = 2;
        /**
         * 模块间关系推导
         */
        int FOURTH = 3;
    }
}
