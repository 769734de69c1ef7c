package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import unnamed.CarBluetoothDevice;

/**
 * 车机蓝牙设备数据库Dao类
 *
 */
@Dao
public interface CarBluetoothDeviceDao {
    /**
     * 插入数据
     *
     * @param infos 数据内容
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CarBluetoothDevice... infos);

    /**
     * 删除数据
     *
     * @param infos 数据内容
     */
    @Delete
    void delete(CarBluetoothDevice... infos);

    /**
     * 更新数据
     *
     * @param infos 数据内容
     */
    @Update
    void update(CarBluetoothDevice... infos);

    /**
     * 查询所有数据
     *
     * @return 查询到的数据
     */
    @Query("SELECT * FROM CAR_BLUETOOTH_DEVICE")
    List<CarBluetoothDevice> queryAll();

    /**
     * 查询单条数据
     *
     * @param mac mac地址
     * @return 查询到的数据
     */
    @Query("SELECT * FROM CAR_BLUETOOTH_DEVICE where mac_address=:mac")
    CarBluetoothDevice query(String mac);
}
