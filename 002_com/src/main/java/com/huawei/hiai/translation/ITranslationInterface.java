package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder of one translation engine that {@link ITranslationService} hands out. No caller uses
 * a translation call yet, so it carries only the binder itself.
 */
public interface ITranslationInterface extends IInterface {
    /**
     * The local side of the binder; a remote one is reached through {@link #asInterface}.
     */
    abstract class Stub extends Binder implements ITranslationInterface {
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslationInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof ITranslationInterface) {
                return (ITranslationInterface) queryLocalInterface;
            }
            return () -> iBinder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
