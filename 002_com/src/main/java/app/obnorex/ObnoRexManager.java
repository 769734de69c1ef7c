/*
 * Client-side manager for the zone and play-task services of a profile, reached through
 * RemoteCaller.executeOperation, which hands each lambda a RemoteService. Reads go through
 * fetchObnoRexInfo. The remote side returns a JSON list of ServiceEntity, and buildObnoRexInfoList
 * turns each zoneNN service into a HomeDeliverInfo. fillPlayTaskInfo adds the linked play task's
 * fields and collects that task's zone list into the shared zoneIds set, which then decides which
 * zones are marked selected. Writes (volume, zone list) use RemoteService.invoke with a JSON
 * key/value string and a Bundle holding mode 0, and report back through a CommCallback mapped onto
 * DataCallback. registerObnoRexInfo replaces the stored DeviceListener and unsubscribes the
 * previous one.
 */
package app.obnorex;

import app.listener.aidl.RemoteService;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.callback.DeviceListener;
import com.huawei.ailife.service.kit.callback.ProfileDataListener;
import com.huawei.ailife.service.kit.model.ProfileDataChangeEntity;
import com.huawei.ailife.service.kit.model.ServiceEntity;

import app.callback.aidl.CommCallback;

import util.Logger2;
import util.JsonUtils2;
import util.RemoteCaller;
import util.ZoneCache;

import model.HomeDeliverInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下发数据管理类
 */
public class ObnoRexManager {

    public static final String TAG = "IIl";

    public static final Object lock = new Object();
    /**
     * Volatile, so a thread that reads a non-null instance also sees the fully constructed object
     * in this double-checked locking.
     */
    public static volatile ObnoRexManager instance;

    /**
     * Filled by fillPlayTaskInfo from play task zone lists and read by buildObnoRexInfoList to
     * mark zones as selected.
     */
    public Set<String> zoneIds = new HashSet<>();

    /**
     * Listener currently subscribed with the remote side, or null before the first registration;
     * it is replaced on each registration and read when subscribing and unsubscribing.
     */
    public DeviceListener deviceListener;

    /**
     * 获取HomeDeliverManager实例
     * @return ObnoRexManager实例
     */
    public static ObnoRexManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if(instance ==null) {
                    instance = new ObnoRexManager();
                }
            }
        }
        return instance;
    }

    /**
     * 反注册分组的服务数据下发回调监听器，同时清除保存的数据
     */
    public void unregisterObnoRexInfo() {
        Logger2.log(true, TAG, "unregisterObnoRexInfo");
        // Nothing is sent to the remote side when no listener was ever registered, because
        // unsubscribeEvent checks deviceListener for null.
        RemoteCaller.executeOperation(remote -> unsubscribeEvent(remote));
    }

    /**
     * 获取分组下的播放服务有所有信息
     * @param id profile
     * @param callback 获取结果回调结果
     */
    public void getObnoRexInfo(String id, DataCallback<List<HomeDeliverInfo>> callback) {
        Logger2.log(true, TAG, "getObnoRexInfo");
        // Flag 1 is passed unchanged as the first argument of RemoteService.getProfileData.
        fetchObnoRexInfo(id, 1, callback);
    }

    /**
     * 设置音量
     * @param id profile
     * @param playTaskId 播放服务id
     * @param zoneId 分组id
     * @param volume 设置的音量
     * @param callback 获取结果回调结果
     */
    public void setObnoRexVolume(String id, String playTaskId, String zoneId, int volume, DataCallback<String> callback) {
        Logger2.log(true, TAG, "setObnoRexVolume playTaskId = ", playTaskId, ", zoneId = ", zoneId);
        // A non-null playTaskId always wins and zoneId is used only when playTaskId is null; for
        // example, playTaskId "playTask1" with zoneId "zone2" targets playTask1, and an empty
        // playTaskId also wins.
        String deviceId = playTaskId == null ? zoneId : playTaskId;
        HashMap<String, Integer> tempMap = new HashMap<>();
        tempMap.put("volume", volume);
        String keyValue = JsonUtils2.toJson(tempMap);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        Logger2.log(true, TAG, "setObnoRexVolume keyValue = ", keyValue);
        // The lambda captures the values built above; the outcome reaches callback only through
        // the CommCallback created in setObnoRexVolumeRemote.
        RemoteCaller.executeOperation(remote -> setObnoRexVolumeRemote(id, deviceId, keyValue, bundle, callback, remote));
    }

    /**
     * 发送需要播放的分组列表到指定分组上
     * @param id profile
     * @param zoneId 分组id
     * @param zoneList 需要播放的分组列表
     * @param callback 获取结果回调结果
     */
    public void sendObnoRexInfo(String id, String zoneId, List<String> zoneList, DataCallback<String> callback) {
        // zoneList must be non-null, because toString() is called for logging before anything
        // else.
        Logger2.log(true, TAG, "sendObnoRexInfo zoneList = ", zoneList.toString());
        HashMap<String, Object> tempMap = new HashMap<>();
        // The list is serialised on its own first and stored as a String, so the outer JSON holds
        // zoneList as a string value rather than as a nested array.
        tempMap.put("zoneList", JsonUtils2.toJson(zoneList));
        String keyValue = JsonUtils2.toJson(tempMap);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        RemoteCaller.executeOperation(remote -> sendObnoRexRemote(id, zoneId, keyValue, bundle, callback, remote));
    }

    /**
     * 注册分组的服务数据下发回调监听器
     * @param id profile
     * @param callback 获取结果回调结果
     */
    public void registerObnoRexInfo(String id, DataCallback<List<ServiceEntity>> callback) {
        Logger2.log(true, TAG, "registerObnoRexInfo");
        registerProfileListener(id, callback);
    }

    private void registerProfileListener(String id, DataCallback<List<ServiceEntity>> callback) {
        // The listener watches the single profile id, and the same callback is invoked again on
        // every later data change, not just once.
        DeviceListener.Builder builder = new DeviceListener.Builder();
        builder.addProfileDataListener(id, new ProfileDataListener() {
            @Override
            public void onProfileDataChange(ProfileDataChangeEntity entity) {
                Logger2.log(true, TAG, "profileDataListener!");
                // Each failure path reports -1 with a message and returns, so callback gets
                // exactly one call per change notification.
                if (entity == null) {
                    Logger2.log(true, TAG, "onProfileDataChange ProfileDataChangeEntity is null");
                    callback.onFailure(-1, "ProfileDataChangeEntity is null");
                    return;
                }

                List<ServiceEntity> serviceList = entity.getServices();
                if (serviceList == null || serviceList.isEmpty()) {
                    Logger2.log(true, TAG, "onProfileDataChange serviceList is null");
                    callback.onFailure(-1, "serviceList is null");
                    return;
                }

                ArrayList<ServiceEntity> zoneInfoList = new ArrayList<>();
                for (ServiceEntity service : serviceList) {
                    if (service == null) {
                        Logger2.log(true, TAG, "onProfileDataChange service is invalid");
                        continue;
                    }
                    String serviceId = service.getServiceId();
                    if (TextUtils.isEmpty(serviceId)) {
                        Logger2.log(true, TAG, "onProfileDataChange serviceId is null");
                        continue;
                    }
                    // matches() must match the whole id: zone3 and playTask12 pass, while zone123,
                    // zoneA and xzone1 do not.
                    if (serviceId.matches("zone\\d{1,2}") || serviceId.matches("playTask\\d{1,2}")) {
                        Logger2.log(true, TAG, "onProfileDataChange serviceId = ", serviceId);
                        zoneInfoList.add(service);
                    }
                }
                // Can deliver an empty list when no service id matches; only a null or empty input
                // list counts as failure.
                callback.onSuccess(zoneInfoList);
            }

            @Override
            public void onProfileDataChange(List<ProfileDataChangeEntity> profileDataChangeEntityList) {

            }
        });
        // The new listener is stored before the old one is unsubscribed, so subscribeDeviceEvents
        // below reads the replacement, while the local keeps the old one for its own cleanup.
        DeviceListener oldListener = deviceListener;
        deviceListener = builder.build();
        if (oldListener != null) {
            // The old listener is unsubscribed and then cleared in an operation submitted before
            // the new subscription.
            RemoteCaller.executeOperation(remote -> {
                remote.unsubscribe(null, oldListener);
                oldListener.clear();
            });
        }
        RemoteCaller.executeOperation(remote -> subscribeDeviceEvents(remote));
    }

    private void subscribeDeviceEvents(RemoteService remote) throws RemoteException {
        // Relies on deviceListener being non-null, which registerProfileListener ensures by
        // assigning it before submitting this call.
        remote.subscribe(JsonUtils2.toJson(deviceListener.getDeviceMap()), null, deviceListener);
    }

    private void unsubscribeEvent(RemoteService remote) throws RemoteException {
        if (deviceListener != null) {
            Logger2.log(true, TAG, "unsubscribeEvent");
            remote.unsubscribe(null, deviceListener);
            deviceListener.clear();
        }
    }

    private void fetchObnoRexInfo(String id, int flag, DataCallback<List<HomeDeliverInfo>> callback) {
        // Zones are read from ZoneCache when the call is made, not when the remote operation runs.
        List<String> zones = ZoneCache.getZones();
        RemoteCaller.executeOperation(remote -> getObnoRexGroup(flag, zones, id, callback, remote));
    }

    private void getObnoRexGroup(int flag, List<String> zones, String id, DataCallback<List<HomeDeliverInfo>> listener, RemoteService remote) throws RemoteException {
        remote.getProfileData(flag, zones, id, null, new CommCallback.Stub() {

            @Override
            public void onResult(String id, int errorCode, String errorMsg, String result) {
                Logger2.log(true, TAG, "getObnoRexGroup getProfileData result:",errorCode);
                // A null listener is only noticed once the result arrives, after the remote call
                // has already been made.
                if (listener == null) {
                    Logger2.log(true, TAG, "getObnoRexGroup callback is null");
                    return;
                }

                // Any non-zero code is forwarded with the remote message, and result is then not
                // parsed.
                if (errorCode != 0) {
                    listener.onFailure(errorCode, errorMsg);
                    return;
                }

                // result is parsed as a JSON array of ServiceEntity; a null or empty parse is
                // reported as failure -1.
                List<ServiceEntity> ProfileData = JsonUtils2.parseList(result, ServiceEntity.class);
                if (ProfileData == null || ProfileData.isEmpty()) {
                    Logger2.log(true, TAG, "getObnoRexGroup serviceList is null");
                    listener.onFailure(-1, "serviceList is null");
                    return;
                }

                Logger2.log(true, TAG, "getObnoRexGroup profile size:", ProfileData.size());
                // Building the list also rewrites zoneIds, which is instance state shared by every
                // fetch.
                List<HomeDeliverInfo> obnoRexGroupInfoEntity = buildObnoRexInfoList(ProfileData);
                Logger2.log(true, TAG, "getObnoRexGroup obnoRexGroupInfoEntity: ", obnoRexGroupInfoEntity.size());
                listener.onSuccess(obnoRexGroupInfoEntity);
            }
        });
    }

    private void setObnoRexVolumeRemote(String id, String playTaskId, String keyValue, Bundle extra, DataCallback<String> listener, RemoteService remote) throws RemoteException {
        // playTaskId here is the deviceId chosen in setObnoRexVolume, so it may hold a zone id.
        remote.invoke(id, playTaskId, keyValue, extra, new CommCallback.Stub() {

            @Override
            public void onResult(String id, int errorCode, String errorMsg, String result) {
                if (listener == null) {
                    Logger2.log(true, TAG, "setObnoRexVolume callback is null");
                    return;
                }
                Logger2.log(true, TAG, "setObnoRexVolume errorCode：", errorCode);
                if (errorCode != 0) {
                    listener.onFailure(errorCode, errorMsg);
                    return;
                }
                // The remote result string is ignored; on success the caller receives the literal
                // "success".
                listener.onSuccess("success");
            }
        });
    }

    private void sendObnoRexRemote(String id, String zoneId, String keyValue, Bundle extra, DataCallback<String> listener, RemoteService remote) throws RemoteException {
        // Same result handling as setObnoRexVolumeRemote, but addressed to zoneId with the
        // zone-list payload.
        remote.invoke(id, zoneId, keyValue, extra, new CommCallback.Stub() {
            @Override
            public void onResult(String id, int errorCode, String errorMsg, String result) {
                if (listener == null) {
                    Logger2.log(true, TAG, "sendObnoRexInfo callback is null");
                    return;
                }
                Logger2.log(true, TAG, "sendObnoRexInfo errorCode：", errorCode);
                if (errorCode != 0) {
                    listener.onFailure(errorCode, errorMsg);
                    return;
                }
                listener.onSuccess("success");
            }
        });
    }

    private List<HomeDeliverInfo> buildObnoRexInfoList(List<ServiceEntity> serviceList) {
        ArrayList<HomeDeliverInfo> obnoRexGroupInfoEntity = new ArrayList<>();
        // Cleared first so the selection marks reflect only this serviceList.
        zoneIds.clear();
        for (ServiceEntity service : serviceList) {
            // Entries without data or a service id are skipped instead of failing the whole list.
            if (service == null || TextUtils.isEmpty(service.getData()) || TextUtils.isEmpty(service.getServiceId())) {
                Logger2.log(true, TAG, "createObnoRexInfoList service is invalid");
                continue;
            }

            JSONObject dataJson = JsonUtils2.parseObject(service.getData());
            if (dataJson == null) {
                Logger2.log(true, TAG, "createObnoRexInfoList dataJson is null");
                continue;
            }

            // Only zoneNN services become entries; playTask services are looked up from the full
            // list inside createZoneInfo.
            if (service.getServiceId().matches("zone\\d{1,2}")) {
                HomeDeliverInfo zone = createZoneInfo(service.getServiceId(), dataJson, serviceList);
                obnoRexGroupInfoEntity.add(zone);
            }
        }

        // Selection runs after all zones are built, because zoneIds keeps growing while zones are
        // created; for example, if zone2's play task lists zone1, only this pass can mark zone1,
        // which was built earlier.
        for (HomeDeliverInfo obnoRexInfo : obnoRexGroupInfoEntity) {
            String zoneId = obnoRexInfo.getId();
            if (zoneIds.contains(zoneId)) {
                obnoRexInfo.setSelected(1);
            }
        }

        return obnoRexGroupInfoEntity;
    }

    private HomeDeliverInfo createZoneInfo(String id, JSONObject dataJson, List<ServiceEntity> serviceList) {
        HomeDeliverInfo obnoRexInfo = new HomeDeliverInfo();
        obnoRexInfo.setId(id);
        obnoRexInfo.setZoneId(dataJson.getString("zoneId"));
        obnoRexInfo.setEnable(dataJson.f("enable"));
        obnoRexInfo.setName(dataJson.getString("name"));
        obnoRexInfo.setVolume(dataJson.f("volume"));
        obnoRexInfo.setLabel(dataJson.getString("label"));
        obnoRexInfo.setPlayTask(dataJson.getString("playTask"));
        obnoRexInfo.setFaultCode(dataJson.f("faultCode"));
        obnoRexInfo.setVolumePercentage(dataJson.f("volumePercentage"));

        // An empty or missing playTask means there is no linked task to look up.
        String playTaskId = dataJson.getString("playTask");
        if (TextUtils.isEmpty(playTaskId)) {
            Logger2.log(true, TAG, "createZoneIdInfo playTaskId is null");
            // Such zones keep only their own fields and add nothing to zoneIds.
            return obnoRexInfo;
        }

        return fillPlayTaskInfo(obnoRexInfo, playTaskId, serviceList);
    }

    private HomeDeliverInfo fillPlayTaskInfo(HomeDeliverInfo info, String playTaskId, List<ServiceEntity> serviceList) {
        // Scans the whole list without stopping at a match, so if several services share
        // playTaskId, the last one's task fields win and all their zone lists are added.
        for (ServiceEntity service : serviceList) {
            if (service == null || TextUtils.isEmpty(service.getData()) || TextUtils.isEmpty(service.getServiceId())) {
                Logger2.log(true, TAG, "createPlayTaskInfo service is invalid");
                continue;
            }

            JSONObject dataJson = JsonUtils2.parseObject(service.getData());
            if (dataJson == null) {
                Logger2.log(true, TAG, "createPlayTaskInfo dataJson is null");
                continue;
            }
            if (service.getServiceId().equals(playTaskId)) {
                info.setTaskId(dataJson.getString("taskId"));
                info.setSourceType(dataJson.getString("sourceType"));
                info.setState(dataJson.getString("state"));

                String zonListString = dataJson.getString("zoneList");
                Logger2.log(true, TAG, "createPlayTaskInfo zonListString: ", zonListString);
                if (TextUtils.isEmpty(zonListString)) {
                    Logger2.log(true, TAG, "createPlayTaskInfo zoneString is null");
                    // continue rather than return: the task fields set above stay, and only
                    // zoneIds is left unchanged.
                    continue;
                }
                List<String> zoneList = JsonUtils2.parseList(zonListString, String.class);
                if (zoneList == null || zoneList.isEmpty()) {
                    Logger2.log(true, TAG, "createPlayTaskInfo zoneList is null");
                    continue;
                }

                // Adds to the set shared by all zones of the current build, so a zone is selected
                // if any play task lists its service id.
                zoneIds.addAll(zoneList);
            }
        }
        return info;
    }

}
