/*
 * Fetches the device's communication id from the VoIP service by binding to it through
 * CaasManager's ICaasInterface. getCommunicationId returns the cached id when already bound and
 * non-empty. Otherwise it resets the latch, makes sure CaasManager is initialized and requests a
 * bind. It then waits up to 1000 ms for a connection callback to release the latch, sleeps another
 * 500 ms, and returns whatever id is stored, which may be empty. Each callback updates bound and
 * communicationId and counts down the latch, and unbind releases the binding and clears the state.
 * The volatile fields let values written by the callbacks reach the waiting caller.
 */
package prilavia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util3.DraleRiaLog;
import caas.CaasManager;
import com.huawei.draleria.base.AppContext;
import com.huawei.hwvoipservice.IHwVoipManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * util tool to request HiCall service
 *
 */
public class PrilaviaServiceManager {
    private static final String TAG = "PrilaviaServiceManager ";

    private static PrilaviaServiceManager instance;

    /**
     * An empty string means no id is known; it is reset to empty on disconnect, binding death,
     * null binding and unbind.
     */
    private volatile String communicationId = "";

    private volatile boolean bound = false;

    /**
     * Records that a bind was requested, so unbind knows whether there is anything to release.
     */
    private volatile boolean bindRequested = false;

    /**
     * A new latch is made for each bind attempt; volatile so the callbacks count down the latch
     * the current caller is waiting on.
     */
    private volatile CountDownLatch latch = new CountDownLatch(1);

    public static synchronized PrilaviaServiceManager getInstance() {
        if (instance == null) {
            instance = new PrilaviaServiceManager();
        }
        return instance;
    }

    public String getCommunicationId() {
        DraleRiaLog.info(TAG, "getOwnCommunicationId");
        if (bound && !TextUtils.isEmpty(communicationId)) {
            return communicationId;
        }

        // A fresh latch is needed because the previous one may already be at zero, which would
        // make await return at once.
        latch = new CountDownLatch(1);
        // Has no effect when CaasManager is already initialized.
        CaasManager.initialize(AppContext.getAppContext());
        DraleRiaLog.info(TAG, "start to bind hicall service");
        CaasManager.getInstance().getCaasInterface().bindHiCallService(connection);
        bindRequested = true;
        try {
            // await returns false on timeout, and the method carries on either way.
            DraleRiaLog.info(TAG, "count to zero? " + latch.await(1000, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            DraleRiaLog.error(TAG, "CountDownLatch InterruptedException");
        }

        DraleRiaLog.info(TAG, "wait for prilavia ready");
        try {
            // Fixed extra delay applied whatever the latch result, so a call that misses the cache
            // blocks for 500 to 1500 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            DraleRiaLog.error(TAG, "delay InterruptedException");
        }
        DraleRiaLog.info(TAG, "getOwnCommunicationId is empty? " + TextUtils.isEmpty(communicationId));
        // Empty when no matching service connected in time, when the remote call failed, or when
        // the service returned an empty id.
        return communicationId;
    }

    public void unbind() {
        DraleRiaLog.info(TAG, "unBindHiCallService");
        // Does nothing when no bind is outstanding, so repeated calls have no effect.
        if (!bindRequested) {
            return;
        }
        try {
            // unbindService throws IllegalArgumentException for a connection it does not know;
            // that case is logged and the state below is still reset.
            AppContext.getAppContext().unbindService(connection);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "unbindHiCallService, unbind service exception");
        }
        bound = false;
        bindRequested = false;
        communicationId = "";
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DraleRiaLog.info(TAG, "onServiceConnected");
            // A null binder, null name or a different package only releases the waiter, leaving
            // bound false and the id unchanged.
            if (service == null || name == null
                    || !TextUtils.equals("com.huawei.hwvoipservice", name.getPackageName())) {
                DraleRiaLog.info(TAG, "service name : " + name + "," + service);
                latch.countDown();
                return;
            }
            bound = true;
            IHwVoipManager hwVoipManager = IHwVoipManager.Stub.asInterface(service);
            try {
                // Synchronous IPC call; a RemoteException is logged and the latch is still
                // released.
                communicationId = hwVoipManager.getCommunicationId();
                DraleRiaLog.info(TAG, "getOwnCommunicationId is empty? "
                        + TextUtils.isEmpty(communicationId));
                latch.countDown();
            } catch (RemoteException e) {
                DraleRiaLog.error(TAG, "get CommunicationId error");
                latch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DraleRiaLog.info(TAG, "onServiceDisconnected");
            // Clearing the id and bound forces the next getCommunicationId call to bind again.
            communicationId = "";
            bound = false;
            latch.countDown();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            DraleRiaLog.info(TAG, "onBindingDied");
            communicationId = "";
            bound = false;
            latch.countDown();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            DraleRiaLog.info(TAG, "hicall service null bind");
            communicationId = "";
            bound = false;
            latch.countDown();
        }
    };
}
