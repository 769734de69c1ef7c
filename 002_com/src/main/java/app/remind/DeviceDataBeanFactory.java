/*
 * Builds a DataBean from a RemindInfoEntity: fixed name and version headers, the build time, the
 * default time zone, and the entity's device name and class as content. A null entity gives an
 * empty Optional.
 */
package app.remind;

import com.huawei.hiai.awareness.dataaccess.DataBean;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import java.util.Optional;
import java.util.TimeZone;

public class DeviceDataBeanFactory {
    public static Optional<DataBean> buildDataBean(RemindInfoEntity remindInfo) {
        if (remindInfo == null) {
            return Optional.empty();
        }
        DataBean deviceData = new DataBean();
        deviceData.setHeader("Name", "device.characteristic.bluetooth");
        deviceData.setHeader("Version", "1.1");
        // Epoch milliseconds taken at build time, so each call stamps a fresh value.
        deviceData.setHeader("Timestamp", System.currentTimeMillis());
        //默认获取当前时区，不用格式化，直接用系统的
        deviceData.setHeader("TimeZone", TimeZone.getDefault().getDisplayName(false, 0));
        deviceData.setContent("deviceName", remindInfo.getDeviceName());
        deviceData.setContent("deviceClass", remindInfo.getDeviceClass());

        return Optional.of(deviceData);
    }
}
