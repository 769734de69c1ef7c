/*
 * Maintains a per-uid allow list for traffic on the Wi-Fi P2P interface by sending raw binder
 * transactions to the network_management system service. A singleton holds a concurrent set of the
 * uids it has added and a cached interface name. enable adds uid 0, the package methods resolve a
 * package to its uid, and release removes each recorded uid and then clears state. Every request
 * checks the set first, so repeated adds or removes send nothing. add, remove and enable also
 * require a current device whose screen height is not 6, while release checks only the permission.
 */
package wlan;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 添加wlan通道白名单
 *
 */
public class WlanChannelWhiteOper {
    private static final String TAG = "WlanChannelWhiteOper ";

    private static WlanChannelWhiteOper wlanChannelWhiteOper;

    /**
     * Uids believed to be in the allow list. The set is updated before each transaction and
     * reverted on RemoteException, which also makes it the duplicate filter.
     */
    private CopyOnWriteArraySet<Integer> uidWhiteSet;

    /**
     * enable fills this only when it is empty, package updates overwrite it on every call, and
     * release resets it to null.
     */
    private String p2pInterfaceName;

    /**
     *get P2P interface Name
     *
     * @return String
     */
    private String getP2pInterfaceName() {
        // Tries "p2p-wlan" first and falls back to "p2p-p2p0"; returns null if neither prefix
        // matches.
        String ifName = getInterfaceByPrefix("p2p-wlan");
        if (TextUtils.isEmpty(ifName)) {
            ifName = getInterfaceByPrefix("p2p-p2p0");
        }
        return ifName;
    }

    private WlanChannelWhiteOper() {
        uidWhiteSet = new CopyOnWriteArraySet<>();
    }

    /**
    * 是否有连接权限
    *
    * @return boolean
    */
    private boolean hasConnectivityPermission() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Returns true only when a device exists, its screen height is not 6 and the permission is
        // granted. No device, or a height of 6, returns false without checking the permission.
        if (deviceInfo != null && deviceInfo.getScreenHeight() != 6) {
            int grantResult = ContextCompat.checkSelfPermission(CarApplication.getAppContext(),
                    "android.permission.CONNECTIVITY_INTERNAL");
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                DraleRiaLog.error(TAG, "no has android.permission.CONNECTIVITY_INTERNAL");
                return false;
            }
            return true;
        }
        DraleRiaLog.info(TAG, "usb connect");
        return false;
    }

    /**
     * 获取实例
     *
     * @return WlanChannelWhiteOper
     */
    public static synchronized WlanChannelWhiteOper getInstance() {
        // synchronized keeps concurrent first calls from creating two instances.
        if (wlanChannelWhiteOper == null) {
            wlanChannelWhiteOper = new WlanChannelWhiteOper();
        }
        return wlanChannelWhiteOper;
    }


    private String getInterfaceByPrefix(String prefix) {
        try {
            Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces();
            if (enumInterfaces == null) {
                return null;
            }
            while (enumInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumInterfaces.nextElement();
                // Returns the first interface in enumeration order whose name starts with the
                // prefix. No match or a SocketException yields null.
                if (networkInterface == null || !networkInterface.getName().startsWith(prefix)) {
                    continue;
                }
                return networkInterface.getName();
            }
        } catch (SocketException e) {
            DraleRiaLog.error(TAG, "getNetworkInterfaceByName fail");
        }
        return null;
    }

    private int getPackageUid(String packageName) {
        // -1 is the failure marker that sendWhiteListRequest rejects; it is returned for an empty
        // name, a missing package manager or an unknown package.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            final int flags = 1;
            PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, flags);
                return applicationInfo.uid;
            }
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "NameNotFoundException fail");
            return -1;
        }
    }

    /**
     * Steps run in order: validate, record in the set, then transact. The set changes before the
     * call, and a RemoteException from the call reverts that change.
     */
    private void sendWhiteListRequest(boolean isPut, String ifName, int uid, IBinder iBinder) {
        // A null binder, a uid of -1 or an empty interface name aborts before the set is touched.
        if (iBinder == null || uid == -1 || TextUtils.isEmpty(ifName)) {
            DraleRiaLog.error(TAG, "in param is fail");
            return;
        }
        // True means a duplicate, either adding a uid already present or removing an absent one,
        // so no transaction is sent.
        if (updateWhiteUid(isPut, uid)) {
            DraleRiaLog.error(TAG, "repeat oper");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.os.INetworkManagementService");
            //0 删除
            data.writeInt(isPut ? 1 : 0);
            data.writeString(ifName);
            data.writeInt(uid);
            data.writeStrongBinder(new Binder());
            int transactId = 1113;
            iBinder.transact(transactId, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "RemoteException fail");
            // Applying the opposite operation restores the set to its state before this request.
            updateWhiteUid(!isPut, uid);
        } finally {
            // Both parcels are recycled on success and on failure.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns true when nothing changed and false after a real change. For example, adding uid
     * 10050 twice returns false and then true.
     */
    private boolean updateWhiteUid(boolean isPut, int uid) {
        if (isPut) {
            if (uidWhiteSet.contains(uid)) {
                return true;
            }
            uidWhiteSet.add(uid);
        } else {
            if (!uidWhiteSet.contains(uid)) {
                return true;
            }
            uidWhiteSet.remove(uid);
        }
        return false;
    }

    private void updateWhiteForPackage(boolean isPut, String packageName) {
        IBinder iBinder = ServiceManagerEx.getService("network_management");
        int uid = getPackageUid(packageName);
        // Re-resolves the interface on every package update, replacing the cached name.
        p2pInterfaceName = getP2pInterfaceName();
        sendWhiteListRequest(isPut, p2pInterfaceName, uid, iBinder);
    }

    /**
     *打开uid为0的默认白名单
     */
    public void enable() {
        if (!hasConnectivityPermission()) {
            return;
        }
        IBinder iBinder = ServiceManagerEx.getService("network_management");
        // The interface lookup runs only when no name is cached yet.
        if (TextUtils.isEmpty(p2pInterfaceName)) {
            p2pInterfaceName = getP2pInterfaceName();
        }
        // uid为0
        sendWhiteListRequest(true, p2pInterfaceName, 0, iBinder);
    }

    /**
     *添加应用到p2p通道白名单
     *
     * @param packageName String
     */
    public void addPackageToWhite(String packageName) {
        if (!hasConnectivityPermission()) {
            return;
        }
        DraleRiaLog.info(TAG, "add " + packageName + " to p2p channel white");
        updateWhiteForPackage(true, packageName);
    }

    /**
     *释放白名单
     *
     */
    public void release() {
        int grantResult = ContextCompat.checkSelfPermission(CarApplication.getAppContext(),
                "android.permission.CONNECTIVITY_INTERNAL");
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.error(TAG, "no has android.permission.CONNECTIVITY_INTERNAL");
            return;
        }
        IBinder iBinder = ServiceManagerEx.getService("network_management");
        // CopyOnWriteArraySet iterates over a snapshot, so the removals inside
        // sendWhiteListRequest do not disturb this loop.
        for (Integer uid : uidWhiteSet) {
            sendWhiteListRequest(false, p2pInterfaceName, uid, iBinder);
        }
        // enable records uid 0 in the set like any other uid, so the loop above already removes
        // it; this call then finds it absent and sends nothing.
        sendWhiteListRequest(false, p2pInterfaceName, 0, iBinder);
        // Clearing afterwards also drops uids that were put back after a RemoteException during
        // the loop.
        uidWhiteSet.clear();
        p2pInterfaceName = null;
    }

    /**
     *从p2p通道白名单移除应用
     *
     * @param packageName String
     */
    public void removePackageFromWhite(String packageName) {
        if (!hasConnectivityPermission()) {
            return;
        }
        DraleRiaLog.info(TAG, "del " + packageName + " to p2p channel white");
        updateWhiteForPackage(false, packageName);
    }
}
