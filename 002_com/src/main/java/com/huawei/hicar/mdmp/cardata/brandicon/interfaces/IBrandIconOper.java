package com.huawei.hicar.mdmp.cardata.brandicon.interfaces;

/**
 * 车标数据 是否有更新操作类
 */
public interface IBrandIconOper {
    /**
     * 当连接车机成功后，发送命令询问车机车标数据是否有更新，
     */
    void askBrandIconData();
}
