/*
 * Holds a typed payload, copying the array on construction. It encodes the payload as the type and
 * payload length, each from CommonUtil.intToBytes, followed by the payload itself.
 */
package app.carmessage;
import com.huawei.hicar.common.CommonUtil;


public class CarFrame {
    private int type;
    private byte[] data;

    public CarFrame(int type, byte[] data) {
        this.type = type;
        if (data != null) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * 转换frame类型到byte数组
     *
     * @return byte数组
     */
    public byte[] encode() {
        // Without a payload, only a bare four-byte array is returned.
        if (data == null) {
            return new byte[4];
        }
        byte[] bytes = CommonUtil.concatBytes(CommonUtil.intToBytes(type), CommonUtil.intToBytes(data.length),
                4);
        return CommonUtil.concatBytes(bytes, data, data.length);
    }

}
