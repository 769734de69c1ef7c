/*
 * Carries a spatial-awareness service contract across processes: subscribing to events by device
 * or device type, registering and removing data, event and message callbacks, and sending raw
 * bytes. A caller turns an IBinder into the interface with Stub.asInterface. It gets the local
 * Stub itself, or a SpatialAwareProxy that packs each call into a Parcel and sends it under a
 * numeric transaction code. On the service side, Stub.onTransact reads the same fields in the same
 * order and calls the abstract method that a concrete subclass supplies. It then writes back a
 * no-exception header followed by the boolean result as an int. Proxy and Stub must agree on every
 * code and on field order, because a Parcel carries no field names.
 */
package com.huawei.msdp.spatialaware;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method returns a boolean read from the reply. Through the proxy, each one can throw
 * RemoteException when the transaction fails or the remote process dies.
 */
public interface IMSDPSpatialAwareService extends IInterface {
    boolean isAbilitySupport(int i) throws RemoteException;

    /**
     * The callback crosses the process boundary as a binder reference, so the service receives an
     * object it can call back through, not a copy.
     */
    boolean registerDataCallback(String packageName, List<HwMSDPDevice> list, IMSDPSpatialAwareDataCallback callback) throws RemoteException;

    boolean registerEventCallback(String packageName, IMSDPSpatialAwareEventCallback callback) throws RemoteException;

    boolean registerMsgCallback(String packageName, IMSDPSpatialAwareMessageCallback callback) throws RemoteException;

    boolean sendData(byte[] bytes) throws RemoteException;

    /**
     * The device may be null. It travels behind a presence marker, so a null device arrives on the
     * service side as null.
     */
    boolean subscribeSpatialAbility(String packageName, HwMSDPDevice device, List<HwMSDPDevice> list, int eventTypes) throws RemoteException;

    boolean subscribeSpatialAbilityWithType(String packageName, HwMSDPDeviceType deviceType, int eventTypes) throws RemoteException;

    boolean unregisterDataCallback(String packageName) throws RemoteException;

    boolean unregisterEventCallback(String packageName) throws RemoteException;

    boolean unregisterMsgCallback(String packageName) throws RemoteException;

    boolean unsubscribeSpatialAbility(String packageName, HwMSDPDevice device, List<HwMSDPDevice> list) throws RemoteException;

    boolean unsubscribeSpatialAbilityWithType(String packageName, HwMSDPDeviceType deviceType) throws RemoteException;

    /**
     * A concrete service extends this class and implements the interface methods. The Stub object
     * is itself the Binder that clients transact against.
     */
    public static abstract class Stub extends Binder implements IMSDPSpatialAwareService {
        /**
         * Written as the interface token at the start of every proxy call and checked by
         * enforceInterface in onTransact. It is also the key for attachInterface and
         * queryLocalInterface. If it differs between client and service, every call fails the
         * token check.
         */
        private static final String DESCRIPTOR = "com.huawei.msdp.spatialaware.IMSDPSpatialAwareService";
        /**
         * The codes do not follow declaration order, and both the proxy's transact calls and the
         * onTransact switch use the raw numbers rather than these constants. Changing a value here
         * alone therefore changes neither side.
         */
        static final int TRANSACTION_isAbilitySupport = 10;
        static final int TRANSACTION_registerDataCallback = 1;
        static final int TRANSACTION_registerEventCallback = 2;
        static final int TRANSACTION_registerMsgCallback = 11;
        static final int TRANSACTION_sendData = 4;
        static final int TRANSACTION_subscribeSpatialAbility = 3;
        static final int TRANSACTION_subscribeSpatialAbilityWithType = 8;
        static final int TRANSACTION_unregisterDataCallback = 6;
        static final int TRANSACTION_unregisterEventCallback = 7;
        static final int TRANSACTION_unregisterMsgCallback = 12;
        static final int TRANSACTION_unsubscribeSpatialAbility = 5;
        static final int TRANSACTION_unsubscribeSpatialAbilityWithType = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR. queryLocalInterface on it then returns this,
            // which lets asInterface skip the proxy inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder is a local object implementing this
         * interface, it is returned directly and calls become plain Java calls with no parceling.
         * Otherwise, for example a binder from another process whose queryLocalInterface returns
         * null, it is wrapped in a new proxy.
         */
        public static IMSDPSpatialAwareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IMSDPSpatialAwareService)) ? new SpatialAwareProxy(binder) : (IMSDPSpatialAwareService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles one incoming call: it checks the token, reads arguments in the proxy's write
         * order, calls the implementation, and writes the reply. Returning true marks the code as
         * handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the interface name, answered in
            // the else branch by writing DESCRIPTOR.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Both start as null, so when the presence marker is 0 the implementation receives
                // null.
                HwMSDPDeviceType deviceType = null;
                HwMSDPDevice device = null;
                switch (code) {
                    case 1:
                        // enforceInterface compares the token the proxy wrote with DESCRIPTOR and
                        // throws SecurityException on a mismatch, before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the arguments left to right, and each read advances the
                        // Parcel. The string, then the typed list, then the binder are consumed in
                        // exactly the order the proxy wrote them.
                        boolean registerDataCallback = registerDataCallback(data.readString(), data.createTypedArrayList(HwMSDPDevice.CREATOR), IMSDPSpatialAwareDataCallback.Stub.asInterface(data.readStrongBinder()));
                        // The header must come before the result, because the proxy's
                        // readException consumes it first and only then reads the int.
                        reply.writeNoException();
                        // The boolean goes out as 1 or 0, and the proxy treats any nonzero int as
                        // true.
                        reply.writeInt(registerDataCallback ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        boolean registerEventCallback = registerEventCallback(data.readString(), IMSDPSpatialAwareEventCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(registerEventCallback ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        String subscribeName = data.readString();
                        // The proxy writes 1 followed by the device's fields, or 0 alone. Only a
                        // nonzero marker reads a device, so with 0 the next bytes already belong
                        // to the list.
                        if (data.readInt() != 0) {
                            device = HwMSDPDevice.CREATOR.createFromParcel(data);
                        }
                        // The device list and then eventTypes are read after the optional device,
                        // which matches the proxy's write order in subscribeSpatialAbility.
                        boolean subscribeSpatialAbility = subscribeSpatialAbility(subscribeName, device, data.createTypedArrayList(HwMSDPDevice.CREATOR), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(subscribeSpatialAbility ? 1 : 0);
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray reads a length-prefixed array. A null array written by
                        // the proxy as length -1 comes back as null here.
                        boolean sendData = sendData(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(sendData ? 1 : 0);
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        String unsubscribeName = data.readString();
                        // Same presence-marker layout as subscribe. Unsubscribe carries no
                        // eventTypes after the list.
                        if (data.readInt() != 0) {
                            device = HwMSDPDevice.CREATOR.createFromParcel(data);
                        }
                        boolean unsubscribeSpatialAbility = unsubscribeSpatialAbility(unsubscribeName, device, data.createTypedArrayList(HwMSDPDevice.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(unsubscribeSpatialAbility ? 1 : 0);
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        boolean unregisterDataCallback = unregisterDataCallback(data.readString());
                        reply.writeNoException();
                        reply.writeInt(unregisterDataCallback ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        boolean unregisterEventCallback = unregisterEventCallback(data.readString());
                        reply.writeNoException();
                        reply.writeInt(unregisterEventCallback ? 1 : 0);
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        String subscribeTypeName = data.readString();
                        // Same marker scheme, but for a HwMSDPDeviceType. eventTypes follows the
                        // optional type.
                        if (data.readInt() != 0) {
                            deviceType = HwMSDPDeviceType.CREATOR.createFromParcel(data);
                        }
                        boolean subscribeSpatialAbilityWithType = subscribeSpatialAbilityWithType(subscribeTypeName, deviceType, data.readInt());
                        reply.writeNoException();
                        reply.writeInt(subscribeSpatialAbilityWithType ? 1 : 0);
                        return true;
                    case 9:
                        data.enforceInterface(DESCRIPTOR);
                        String unsubscribeTypeName = data.readString();
                        // No field follows the optional type in this transaction.
                        if (data.readInt() != 0) {
                            deviceType = HwMSDPDeviceType.CREATOR.createFromParcel(data);
                        }
                        boolean unsubscribeSpatialAbilityWithType = unsubscribeSpatialAbilityWithType(unsubscribeTypeName, deviceType);
                        reply.writeNoException();
                        reply.writeInt(unsubscribeSpatialAbilityWithType ? 1 : 0);
                        return true;
                    case 10:
                        data.enforceInterface(DESCRIPTOR);
                        // The single int argument is passed through unchanged.
                        boolean isAbilitySupport = isAbilitySupport(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(isAbilitySupport ? 1 : 0);
                        return true;
                    case 11:
                        data.enforceInterface(DESCRIPTOR);
                        // Same layout as code 2, read as a message callback binder instead of an
                        // event callback.
                        boolean registerMsgCallback = registerMsgCallback(data.readString(), IMSDPSpatialAwareMessageCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(registerMsgCallback ? 1 : 0);
                        return true;
                    case 12:
                        data.enforceInterface(DESCRIPTOR);
                        boolean unregisterMsgCallback = unregisterMsgCallback(data.readString());
                        reply.writeNoException();
                        reply.writeInt(unregisterMsgCallback ? 1 : 0);
                        return true;
                    default:
                        // Codes outside 1 to 12 go to Binder.onTransact, which handles framework
                        // codes and returns false for unknown ones.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client-side view of a remote service. Each method obtains two Parcels, writes the token
         * and arguments, and makes a blocking call. It reads the exception header and then the
         * result, and recycles both Parcels in finally, even when transact or readException
         * throws.
         */
        private static class SpatialAwareProxy implements IMSDPSpatialAwareService {
            /**
             * Binder of the remote service. asBinder returns it, so passing this proxy over Binder
             * hands on the original reference.
             */
            private IBinder remote;

            SpatialAwareProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isAbilitySupport(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    // Flags 0 make this a two-way call that waits for the reply. readException
                    // rethrows any exception the service wrote in place of the no-exception
                    // header.
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean registerDataCallback(String packageName, List<HwMSDPDevice> list, IMSDPSpatialAwareDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays null when no callback is given, and writeStrongBinder(null) sends a null
                // reference that the stub reads back as null.
                IBinder binder = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // writeTypedList writes -1 for a null list, and createTypedArrayList on the
                    // stub turns that into null rather than an empty list.
                    data.writeTypedList(list);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 1 must match case 1 in onTransact, which reads the same three fields in
                    // this order.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean registerEventCallback(String packageName, IMSDPSpatialAwareEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 2: string then binder, matching case 2.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean registerMsgCallback(String packageName, IMSDPSpatialAwareMessageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Code 11: the same layout as the event callback, but dispatched to
                    // registerMsgCallback on the service.
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean sendData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The array goes out with a length prefix, which createByteArray on the stub
                    // uses to size the copy it reads back.
                    data.writeByteArray(bytes);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean subscribeSpatialAbility(String packageName, HwMSDPDevice device, List<HwMSDPDevice> list, int eventTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts true and flips only when the reply int is 0, so the result is the same as
                // reading reply.readInt() != 0.
                boolean result = true;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // Marker 1 plus the device's own fields, or 0 alone. The stub's case 3 reads
                    // the marker first to decide whether a device follows.
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(list);
                    data.writeInt(eventTypes);
                    // Code 3: string, marker, optional device, list, eventTypes.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean subscribeSpatialAbilityWithType(String packageName, HwMSDPDeviceType deviceType, int eventTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // Same marker scheme for the type. A null deviceType reaches the service as
                    // null.
                    if (deviceType != null) {
                        data.writeInt(1);
                        deviceType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(eventTypes);
                    // Code 8: string, marker, optional type, eventTypes.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unregisterDataCallback(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // Codes 6, 7 and 12 each carry only the package name and differ only in which
                    // unregister method the stub calls.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unregisterEventCallback(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unregisterMsgCallback(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unsubscribeSpatialAbility(String packageName, HwMSDPDevice device, List<HwMSDPDevice> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The list follows the optional device, just as in subscribe, but no
                    // eventTypes is written after it.
                    data.writeTypedList(list);
                    // Code 5 must stay paired with case 5, which reads no int after the list.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean unsubscribeSpatialAbilityWithType(String packageName, HwMSDPDeviceType deviceType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    if (deviceType != null) {
                        data.writeInt(1);
                        deviceType.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 9: string, marker and optional type only, matching case 9.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
