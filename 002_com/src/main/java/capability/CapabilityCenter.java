/*
 * Process-wide singleton that owns a fixed list of capability clients and routes each incoming
 * request to the client whose capability value matches. sendRequest checks the request and builds
 * a response callback. It then either answers NOT_SUPPORT at once or hands the work to
 * TaskExecutor. Mode-switch events drive the client lifecycle: car connection and phone driving
 * start call initClient on every client, while disconnection, both-exit and driving stop call
 * destroyClient on every client.
 */
package capability;

import android.os.Bundle;
import android.text.TextUtils;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ResponseCallback2;
import app.fensalia.FensaLiaClient;
import app.carservice.CarServiceClient;
import app.carstatus.CarStatusClient;
import app.cardwindow.CardWindowClient;
import app.bratazo.AtomServiceReportClient;
import app.capability2.LifecycleCapabilityClient;
import app.capability3.SafeDrivingCapabilityClient;
import app.display5.CarDisplayClient;
import app.drivingmode.DrivingModeClient;
import app.incall.data.InCallDataClient;
import app.mediastatus.MediaStatusCapabilityClient;
import app.plugin2.PluginHostClient;
import app.sensor.SensorDataClient;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import selbeno.SelbeNoClient;
import almedex.VoiceIntentRecognizerClient;
import theme.capability.ThemeCapabilityClient;

import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityClientItf;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * carcompatible capability center
 *
 */
public class CapabilityCenter implements IModeSwitchListener, IModeSwitchCallbacks {
    private static final String TAG = "CapabilityCenter ";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CapabilityCenter instance;

    private List<CapabilityClientItf> clients;

    /**
     * CapabilityCenter constructor
     *
     */
    private CapabilityCenter() {
        // The add order fixes the order in which clients are initialized and destroyed and the
        // order findClient searches, so if two clients report the same capability value the
        // earlier one wins.
        this.clients = new ArrayList<>(13);
        this.clients.add(new DrivingModeClient());
        this.clients.add(new LifecycleCapabilityClient());
        this.clients.add(new FensaLiaClient());
        this.clients.add(new CarStatusClient());
        this.clients.add(new CarServiceClient());
        this.clients.add(new CarDisplayClient());
        this.clients.add(new ThemeCapabilityClient());
        this.clients.add(new SelbeNoClient());
        this.clients.add(new PluginHostClient());
        this.clients.add(new MediaStatusCapabilityClient());
        this.clients.add(new VoiceIntentRecognizerClient());
        this.clients.add(new AtomServiceReportClient());
        this.clients.add(new SensorDataClient());
        this.clients.add(new InCallDataClient());
        this.clients.add(new SafeDrivingCapabilityClient());
        this.clients.add(new CardWindowClient());
    }

    private void destroyClients() {
        DraleRiaLog.info(TAG, "destroy client");
        // Walks clients in list order; if one destroyClient throws, the remaining clients are not
        // reached.
        for (CapabilityClientItf item : this.clients) {
            item.destroyClient();
        }
    }

    /**
     * get instance
     *
     * @return CapabilityCenter
     */
    public static synchronized CapabilityCenter getInstance() {
        // The method is synchronized, so concurrent first calls still build a single instance.
        if (instance == null) {
            instance = new CapabilityCenter();
        }
        return instance;
    }

    private void initClients() {
        DraleRiaLog.info(TAG, "init client,size: " + this.clients.size());
        for (CapabilityClientItf item : this.clients) {
            item.initClient();
        }
        DraleRiaLog.info(TAG, "init client finish.");
    }

    /**
     * get capability client
     *
     * @param cap CapabilityEnum
     * @return CapabilityClientItf
     */
    public Optional<CapabilityClientItf> getClient(CapabilityEnum cap) {
        // A null enum yields empty; otherwise the lookup uses the enum's integer value, the same
        // path sendRequest takes.
        if (cap == null) {
            return Optional.empty();
        }
        return findClient(cap.getValue());
    }

    /**
     * send request
     *
     * @param appId    String
     * @param from     int
     * @param cap      int
     * @param request  Bundle
     */
    public void sendRequest(String appId, int from, int cap, Bundle request) {
        // Requests without an appId or with an empty bundle are dropped without any response.
        if (TextUtils.isEmpty(appId) || BundleUtils2.isEmpty(request)) {
            DraleRiaLog.warn(TAG, "some params is null");
            return;
        }
        String requestId = BundleUtils2.getString(request, "serializedId");
        // serializedId identifies the request to the callback, so a request without it is dropped
        // before any callback exists.
        if (TextUtils.isEmpty(requestId)) {
            DraleRiaLog.warn(TAG, "request id is empty!");
            return;
        }
        String componentName = BundleUtils2.getString(request, "tag");
        ResponseCallback2 callback = new ResponseCallback2<>(appId + componentName, requestId,
                BundleUtils2.getString(request, "version", "10.0.0.1"));

        Optional<CapabilityClientItf> op = findClient(cap);
        if (op.isPresent()) {
            CapabilityClientItf client = op.get();
            callback.setApiName(client.getCapability().getApiName());
            // The client is resolved on the calling thread but doRequest runs on TaskExecutor, so
            // sendRequest returns before the request is handled and results arrive only through
            // the callback.
            TaskExecutor.getInstance().execute(() -> dispatchRequest(client, callback, request, appId, from));
        } else {
            // An unmatched capability is answered right away on the calling thread.
            callback.onResponse(CapabilityResults.NOT_SUPPORT);
        }
    }

    /**
     * Linear scan of clients that returns the first one whose capability value equals cap, or
     * empty when none match.
     */
    private Optional<CapabilityClientItf> findClient(int cap) {
        return clients.stream()
                .filter(client -> matchesCapability(cap, client))
                .findFirst();
    }

    private static boolean matchesCapability(int cap, CapabilityClientItf client) {
        return client.getCapability().getValue() == cap;
    }
    //执行请求
    private static void dispatchRequest(CapabilityClientItf client, ResponseCallback2 callback, Bundle request,
                                        String appId, int from) {
        client.doRequest(callback, request, appId, from);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        // Returning this routes the events below to this object's onBothExit, onCarConnected and
        // related methods.
        return this;
    }

    @Override
    public void onBothExit() {
        //双脱
        destroyClients();
    }

    @Override
    public void onCarConnected() {
        //连接车机
        initClients();
    }

    @Override
    public void onCarDisconnected() {
        //断开车机
        destroyClients();
    }

    @Override
    public void onPhoneDrivingSceneStart() {
        //开始手机驾驶
        initClients();
    }

    @Override
    public void onPhoneDrivingSceneStop() {
        //手机停止驾驶
        destroyClients();
    }
}
