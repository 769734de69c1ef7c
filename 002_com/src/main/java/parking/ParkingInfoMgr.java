package parking;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.services.provider.ParkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.park.ParkInfoManager;
import app.park.ParkUtils;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;
import app.crypto.CryptUtils;

/**
 * 向请求方提供当前的停车记录：停车信息的JSON文本，以及打包了停车信息和停车照片的zip数据。
 * 一次请求读取的记录保留到请求方结束请求
 *
 */
public class ParkingInfoMgr {
    private static final String TAG = "ParkingInfoMgr ";

    private static final String INFO_ENTRY_NAME = "parking_info.json";

    private static ParkingInfoMgr sInstance;

    private ParkInfo requestParkInfo;

    private String requestParkingInfo = "";

    private ParkingInfoMgr() {
    }

    /**
     * 获取单例
     *
     * @return ParkingInfoMgr实例
     */
    public static synchronized ParkingInfoMgr getInstance() {
        if (sInstance == null) {
            sInstance = new ParkingInfoMgr();
        }
        return sInstance;
    }

    /**
     * 读取当前停车记录
     *
     * @return 停车信息的JSON文本，没有记录时为空字符串
     */
    public synchronized String getParkingInfo() {
        ParkInfo parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (parkInfo == null || parkInfo.getParkTime() <= 0) {
            DraleRiaLog.warn(TAG, "getParkingInfo no park record");
            finishRequest();
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("location", ParkUtils.getLocationText(parkInfo, !TextUtils.isEmpty(parkInfo.getLocationIv())));
            json.put("latitude", decrypt(parkInfo.getLatitude(), parkInfo.getLatitudeIv()));
            json.put("longitude", decrypt(parkInfo.getLongitude(), parkInfo.getLongitudeIv()));
            json.put("parkTime", parkInfo.getParkTime());
            json.put("parkDuration", parkInfo.getParkDuration());
            json.put("picture", parkInfo.getThumbnailName() == null ? "" : parkInfo.getThumbnailName());
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "getParkingInfo json error");
            return "";
        }
        requestParkInfo = parkInfo;
        requestParkingInfo = json.toString();
        return requestParkingInfo;
    }

    /**
     * 把本次请求读取的停车信息和停车照片打包为zip
     *
     * @return zip数据，没有读取过停车信息时为空数组
     */
    public synchronized byte[] getZipData() {
        if (requestParkInfo == null) {
            DraleRiaLog.warn(TAG, "getZipData no parking info requested");
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(INFO_ENTRY_NAME));
            zip.write(requestParkingInfo.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            Optional<File> picture = getPictureFile(requestParkInfo);
            if (picture.isPresent()) {
                zip.putNextEntry(new ZipEntry(picture.get().getName()));
                zip.write(Files.readAllBytes(picture.get().toPath()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "getZipData zip error");
            return new byte[0];
        }
        return bytes.toByteArray();
    }

    /**
     * 请求方结束请求，释放本次读取的记录
     */
    public synchronized void finishRequest() {
        requestParkInfo = null;
        requestParkingInfo = "";
    }

    private static Optional<File> getPictureFile(ParkInfo parkInfo) {
        if (TextUtils.isEmpty(parkInfo.getThumbnailName())) {
            return Optional.empty();
        }
        Context context = CarApplication.getAppContext();
        return LocalFileUtils.getSafeFile(LocalFileUtils.getPrivateFilePath(context, parkInfo.getThumbnailName()))
                .filter(File::isFile);
    }

    private static String decrypt(String content, String iv) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(iv)) {
            return content == null ? "" : content;
        }
        return CryptUtils.decryptData(content, iv);
    }
}
