/*
 * Stand-in for the maker's NFC pairing white list (com.huawei.android.bluetooth.NfcBluetoothDeviceEx):
 * the addresses of devices that may pair without a prompt are kept here.
 */
package com.huawei.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NfcBluetoothDeviceEx {
    private static final Set<String> WHITE_LIST = new CopyOnWriteArraySet<>();

    private NfcBluetoothDeviceEx() {
    }

    /** Adds the device's address to the white list. */
    public static void addNfcPairingWhiteList(BluetoothDevice device, String address) {
        if (address != null) {
            WHITE_LIST.add(address);
        }
    }

    /** Removes the device's address from the white list. */
    public static void removeNfcPairingWhiteList(BluetoothDevice device, String address) {
        if (address != null) {
            WHITE_LIST.remove(address);
        }
    }
}
