package com.huawei.hicar.seekcar.trackdata;

/**
 * 寻车轨迹数据，保存当前的PDR状态
 *
 */
public class TrackDataHolder {
    /**
     * PDR状态
     */
    public enum PdrStatus {
        /**
         * 没有录制记录
         */
        IDLE,

        /**
         * 正在录制轨迹
         */
        RECORDING,

        /**
         * 录制已结束，记录可用于回溯
         */
        RECORDED,

        /**
         * 正在沿记录回溯
         */
        BACKTRACK
    }

    private volatile PdrStatus pdrStatus = PdrStatus.IDLE;

    /**
     * 获取当前PDR状态
     *
     * @return PDR状态
     */
    public PdrStatus getPdrStatus() {
        return pdrStatus;
    }

    /**
     * 设置当前PDR状态
     *
     * @param pdrStatus PDR状态
     */
    public void setPdrStatus(PdrStatus pdrStatus) {
        this.pdrStatus = pdrStatus;
    }
}
