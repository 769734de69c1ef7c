/*
 * Keeps one process-wide registry of car data channels, each an ICarDataChannel stored under an
 * integer key, and hands them out either as typed objects or as whole lists. Three maps hold them:
 * the plugin map is filled once by the private constructor, while the secondary plugin map and the
 * service map stay empty until initPluginChannels and initServiceChannels run. Callers reach
 * everything through getInstance. Each typed getter looks up a fixed key in one map, checks the
 * entry's type, and throws CarChannelNotFoundException instead of returning null. Getters backed
 * by the service map therefore fail until initServiceChannels has been called.
 */
package app.cardata;

import androidx.annotation.NonNull;

import com.huawei.draleria.fusionvoice.FusionVoiceManager;
import com.huawei.hicar.mdmp.cardata.alarmdata.interfaces.ICarAlarmDataMgr;
import com.huawei.hicar.mdmp.cardata.evlebex.interfaces.IEvleBex;
import com.huawei.hicar.mdmp.cardata.brandicon.interfaces.IBrandIconOper;
import com.huawei.hicar.mdmp.cardata.fensalia.interfaces.IFensaLiaMgr;
import com.huawei.hicar.mdmp.cardata.carcontrol.interfaces.IVehicleCommandMgr;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.hicar.mdmp.cardata.hardwaredata.interfaces.IHardwareDataMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.hicar.mdmp.cardata.solvoto.interfaces.ICheckSupportSolvoTo;
import com.huawei.hicar.mdmp.cardata.lightsensor.interfaces.ILightSensorOper;
import com.huawei.hicar.mdmp.cardata.metadata.MetaDataAbilityImpl;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMediaMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.INavigationMetaDataOper;
import com.huawei.hicar.mdmp.cardata.navfocus.interfaces.INavFocusMgr;
import com.huawei.hicar.mdmp.cardata.operdevicescreen.interfaces.IOperDeviceScreen;
import com.huawei.hicar.mdmp.cardata.sensordata.interfaces.ISensorDataOper;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.ICarThirdServiceMgr;
import com.huawei.hicar.mdmp.cardata.useractivedisconnect.interfaces.IUserActiveDisconnectMgr;
import com.huawei.hicar.mdmp.cardata.voicephoto.interfaces.IOperVoicePhoto;
import com.huawei.hicar.mdmp.cardata.voiceprompt.interfaces.IVoicePromptOper;

import app.cardata.share.CarMediaUiManager;
import app.cardata.share.InCallMetaDataShareImpl;
import app.cardata.share.MediaMetaDataShareImpl;
import app.cardata.share.NavDataShareImpl;
import app.cardata.share.SceneMetaDataChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.connection.UserActiveDisconnectMgrImpl;

import app.carcontrol3.CarControlMgrImpl;
import app.carcontrol3.CarControlChannel;
import app.exception.CarChannelNotFoundException;
import app.transfer.AppTransManager;
import app.transfer.CarAppStartManager;
import car.message.CarMessageImpl;
import car.message.ScreenToBackgroundImpl;
import datachannel.CodecAbilityChannel;
import datachannel.InputEventChannel;
import hardwaredata.HardwareDataMgrImpl;
import voice.VoiceHotwordManager;
import sensor.lightsensor.LightSensorOperImpl;
import app.brandicon.BrandIconSender;
import app.cyvolix.CyvoLixManagerImpl;
import app.call.focus.FensaLiaManagerImpl;
import app.voice.prompt.VoicePromptImpl;
import app.evravio.EvraVioManager;
import drivingmode.DrivingModeMgrImpl;
import app.car.alarm.CarAlarmDataMgrImpl;
import app.thirdservice.ThirdServiceMgrImpl;
import app.hotkey.HotKeyDataChannel;
import app.obnolio.ObnoLioMgrImpl;
import devicescreen.OperDeviceScreenController;
import symevia.SymeViaOperator;
import sensor.SensorDataOperImpl;
import app.solvoto.SolvoToManager;
import app.evlebex.EvleBexImpl;
import app.videoapp.ForegroundVideoApp;

/**
 * 车机数据管理类
 *
 */
public class CarDataChannelManager {
    /**
     * Created lazily by getInstance and never reset in this class, so the constructor and all
     * plugin channel objects are built at most once.
     */
    private static CarDataChannelManager instance;
    /**
     * Filled only in the constructor and not changed afterwards by any method here, so a key that
     * is checked and then read again returns the same object; most typed getters read from this
     * map.
     */
    private Map<Integer, ICarDataChannel> pluginChannels;
    /**
     * Starts empty and is filled only by initPluginChannels; clearPluginChannels empties it again,
     * and getPluginChannels copies whatever it currently holds.
     */
    private Map<Integer, ICarDataChannel> secondaryPluginChannels;
    /**
     * Starts empty and is filled only by initServiceChannels; until then the getters for keys 529,
     * 531, 532 and 534 throw CarChannelNotFoundException.
     */
    private Map<Integer, ICarDataChannel> serviceChannels;

    /**
     * Private so that getInstance is the only way in; only the plugin map is filled here, the
     * other two maps are left for their init methods.
     */
    private CarDataChannelManager() {
        pluginChannels = new HashMap<>(22);
        serviceChannels = new HashMap<>(22);
        secondaryPluginChannels = new HashMap<>(2);
        // 构造函数负责创建map的所有插件通道
        pluginChannels.put(17, new HardwareDataMgrImpl());
        // Keys 2, 505, 509, 525 and 533 have no typed getter in this class and are reached only
        // through getChannels.
        pluginChannels.put(2, new VoiceHotwordManager());
        pluginChannels.put(500, new CarControlMgrImpl());
        pluginChannels.put(501, new LightSensorOperImpl());
        pluginChannels.put(502, new BrandIconSender());
        pluginChannels.put(503, new CyvoLixManagerImpl());
        pluginChannels.put(504, new FensaLiaManagerImpl());
        pluginChannels.put(519, new VoicePromptImpl());
        pluginChannels.put(505, new EvraVioManager());
        pluginChannels.put(506, new DrivingModeMgrImpl());
        pluginChannels.put(507, new CarAlarmDataMgrImpl());
        pluginChannels.put(508, new ThirdServiceMgrImpl());
        pluginChannels.put(509, new HotKeyDataChannel());
        pluginChannels.put(511, new ObnoLioMgrImpl());
        pluginChannels.put(518,
                new UserActiveDisconnectMgrImpl());
        pluginChannels.put(521, new OperDeviceScreenController());
        pluginChannels.put(522, new SymeViaOperator());
        pluginChannels.put(510, new SensorDataOperImpl());
        pluginChannels.put(600, new SolvoToManager());
        pluginChannels.put(523, new EvleBexImpl());
        pluginChannels.put(516, new InCallMetaDataShareImpl());
        pluginChannels.put(514,
                new MetaDataAbilityImpl());
        pluginChannels.put(515,
                new MediaMetaDataShareImpl());
        pluginChannels.put(525, new CarMediaUiManager());
        pluginChannels.put(526, new CarControlChannel());
        pluginChannels.put(527, new NavDataShareImpl());
        pluginChannels.put(533, new ForegroundVideoApp());
        pluginChannels.put(528, new AppTransManager());
        pluginChannels.put(530, new SceneMetaDataChannel());
    }

    /**
     * Get instance of CarDataChannelManager
     *
     * @return instance
     */
    public synchronized static CarDataChannelManager getInstance() {
        // The method is synchronized on the class, so two threads calling it at the same time
        // still end up with one shared instance.
        if (instance == null) {
            instance = new CarDataChannelManager();
        }
        return instance;
    }

    /**
     * Get channel for device, such as screen resolution
     *
     * @return channel
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public IOperDeviceScreen getOperDeviceScreen() throws CarChannelNotFoundException {
        // instanceof is false for null, so a missing key and an entry of the wrong type both end
        // in the exception; this is how the @NonNull return is kept.
        if (!(pluginChannels.get(521)
                instanceof IOperDeviceScreen)) {
            throw new CarChannelNotFoundException(IOperDeviceScreen.class.getName() + " not found");
        }
        // The second lookup returns the object just checked because the plugin map is not modified
        // after construction.
        return (IOperDeviceScreen) pluginChannels.get(521);
    }

    /**
     * 获取通话数据处理通道
     *
     * @return 通话数据处理通道
     * @throws CarChannelNotFoundException 没有搜索到数据
     */
    @NonNull
    public IInCallMetaDataOper getInCallMetaDataOper() throws CarChannelNotFoundException {
        // Key 516 holds the in-call share channel; the check runs against the interface, so any
        // object registered there that implements it is accepted.
        if (!(pluginChannels.get(516)
                instanceof IInCallMetaDataOper)) {
            throw new CarChannelNotFoundException(IInCallMetaDataOper.class.getName() + " not found");
        }
        return (IInCallMetaDataOper) pluginChannels.get(516);
    }


    /**
     * Get sensor data operator
     *
     * @return the interface to operate sensor data
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public ISensorDataOper getSensorDataOper() throws CarChannelNotFoundException {
        // Key 510 holds the sensor data operator; a missing or mistyped entry throws rather than
        // returning null.
        if (!(pluginChannels.get(510) instanceof ISensorDataOper)) {
            throw new CarChannelNotFoundException(ISensorDataOper.class.getName() + " not found");
        }
        return (ISensorDataOper) pluginChannels.get(510);
    }

    /**
     * 获取语音拍照操作器
     *
     * @return 语音拍照操作器
     * @throws CarChannelNotFoundException 未找到语音拍照通道
     */
    @NonNull
    public IOperVoicePhoto getOperSymeVia() throws CarChannelNotFoundException {
        // Key 522 is registered in the constructor as SymeViaOperator and is returned here through
        // the voice-photo interface, so that object must implement IOperVoicePhoto or this getter
        // always throws.
        if (!(pluginChannels.get(522) instanceof IOperVoicePhoto)) {
            throw new CarChannelNotFoundException(IOperVoicePhoto.class.getName() + " not found");
        }
        return (IOperVoicePhoto) pluginChannels.get(522);
    }

    /**
     * 获取场景类协议获取器
     *
     * @return SceneMetaDataChannel 场景类协议channel
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull SceneMetaDataChannel getChannel530() throws CarChannelNotFoundException {
        // Reads the map once into a local and checks against the concrete SceneMetaDataChannel
        // class rather than an interface.
        ICarDataChannel carChannel = pluginChannels.get(530);
        if (!(carChannel instanceof SceneMetaDataChannel)) {
            throw new CarChannelNotFoundException(CarControlChannel.class.getName() + " not found");
        }
        return (SceneMetaDataChannel) carChannel;
    }

    /**
     * 获取后台回到前台处理器
     *
     * @return ScreenToBackgroundImpl 后台回到前台处理器
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull ScreenToBackgroundImpl getChannel532() throws CarChannelNotFoundException {
        // Reads the service map, which stays empty until initServiceChannels, so calling this
        // earlier always throws.
        ICarDataChannel channel = serviceChannels.get(532);
        if (!(channel instanceof ScreenToBackgroundImpl)) {
            throw new CarChannelNotFoundException(ScreenToBackgroundImpl.class.getName() + " not found");
        }
        return (ScreenToBackgroundImpl) channel;
    }

    /**
     * 获取手机端用户主动断开管理类
     *
     * @return 主动断开管理类
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull IUserActiveDisconnectMgr getUserActiveDisconnectMgr() throws CarChannelNotFoundException {
        // Key 518 holds the user-initiated disconnect manager; same lookup, type check and throw
        // as the other plugin getters.
        if (!(pluginChannels.get(518)
                instanceof IUserActiveDisconnectMgr)) {
            throw new CarChannelNotFoundException(IUserActiveDisconnectMgr.class.getName()
                    + " not found");
        }
        return (IUserActiveDisconnectMgr) pluginChannels.get(
                518);
    }

    /**
     * 获取车控管理接口
     *
     * @return IVehicleCommandMgr 车控管理接口
     * @throws CarChannelNotFoundException channel exception
     */
    @NonNull
    public IVehicleCommandMgr getVehicleCommandMgr() throws CarChannelNotFoundException {
        // Key 500 is registered as CarControlMgrImpl and is handed out as IVehicleCommandMgr.
        if (!(pluginChannels.get(500) instanceof IVehicleCommandMgr)) {
            throw new CarChannelNotFoundException(IVehicleCommandMgr.class.getName() + " not found");
        }
        return (IVehicleCommandMgr) pluginChannels.get(500);
    }

    /**
     * 获取语音播报操作器
     *
     * @return IVoicePromptOper 语音播报操作器
     * @throws CarChannelNotFoundException 未找到语音播报通道
     */
    @NonNull
    public IVoicePromptOper getVoicePromptOper() throws CarChannelNotFoundException {
        // Key 519 holds the voice prompt channel; a missing or mistyped entry throws.
        if (!(pluginChannels.get(519)
                instanceof IVoicePromptOper)) {
            throw new CarChannelNotFoundException(IVoicePromptOper.class.getName() + " not found");
        }
        return (IVoicePromptOper) pluginChannels.get(519);
    }

    public void initPluginChannels() {
        // Clearing first means a repeated call replaces both channels with fresh instances instead
        // of keeping old ones alongside.
        secondaryPluginChannels.clear();
        // Only these two keys are ever put into the secondary map; getPluginChannels returns just
        // these once this method has run.
        secondaryPluginChannels.put(535, new CodecAbilityChannel());
        // 添加输入事件处理通道
        secondaryPluginChannels.put(8, new InputEventChannel());
    }

    public void initServiceChannels() {
        // The map is not cleared, but put replaces the value for an existing key, so calling this
        // again swaps in new instances for all four keys.
        serviceChannels.put(529, new CarAppStartManager());
        serviceChannels.put(532, new ScreenToBackgroundImpl());
        serviceChannels.put(531, new CarMessageImpl());
        serviceChannels.put(534, new FusionVoiceManager());
    }

    /**
     * 获取应用转移协议获取器
     *
     * @return AppTransManager 应用转移协议获取器
     * @throws CarChannelNotFoundException 未找到通道
     */
    public AppTransManager getAcChannel() throws CarChannelNotFoundException {
        // Key 528 is read from the plugin map, so unlike the app-start getter this works without
        // initServiceChannels; the return carries no @NonNull, yet the method still never returns
        // null.
        ICarDataChannel carChannel = pluginChannels.get(528);
        if (!(carChannel instanceof AppTransManager)) {
            throw new CarChannelNotFoundException(CarControlChannel.class.getName() + " not found");
        }
        return (AppTransManager) carChannel;
    }

    /**
     * 获取蓝牙电话管理接口
     *
     * @return IEvleBex 蓝牙电话管理接口
     * @throws CarChannelNotFoundException 查找蓝牙电话管理插件异常
     */
    public @NonNull IEvleBex getEvleBex() throws CarChannelNotFoundException {
        // Key 523 holds the phone manager; the cast only happens after the instanceof check
        // passes.
        if (!(pluginChannels.get(523)
                instanceof IEvleBex)) {
            throw new CarChannelNotFoundException(IEvleBex.class.getName() + " not found");
        }
        return (IEvleBex) pluginChannels.get(523);
    }

    /**
     * Get brand icon operator
     *
     * @return sender
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public IBrandIconOper getBrandIconOper() throws CarChannelNotFoundException {
        // Key 502 is registered as BrandIconSender and is returned through IBrandIconOper.
        if (!(pluginChannels.get(502) instanceof IBrandIconOper)) {
            throw new CarChannelNotFoundException(IBrandIconOper.class.getName() + " not found");
        }
        return (IBrandIconOper) pluginChannels.get(502);
    }

    /**
     * Get the fensalia maneger
     *
     * @return fensalia manager
     * @throws CarChannelNotFoundException not found
     */
    public @NonNull IFensaLiaMgr getFensaLiaMgr() throws CarChannelNotFoundException {
        // Key 504 is registered as FensaLiaManagerImpl; callers get it only as IFensaLiaMgr.
        if (!(pluginChannels.get(504) instanceof IFensaLiaMgr)) {
            throw new CarChannelNotFoundException(IFensaLiaMgr.class.getName() + " not found");
        }
        return (IFensaLiaMgr) pluginChannels.get(504);
    }

    /**
     * Get car alarm data manager
     *
     * @return the data manager
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public ICarAlarmDataMgr getCarAlarmDataMgr() throws CarChannelNotFoundException {
        // Key 507 holds the alarm data manager; missing or wrong type throws.
        if (!(pluginChannels.get(507) instanceof ICarAlarmDataMgr)) {
            throw new CarChannelNotFoundException(ICarAlarmDataMgr.class.getName() + " not found");
        }
        return (ICarAlarmDataMgr) pluginChannels.get(507);
    }

    /**
     * 获取应用启动协议获取器
     *
     * @return CarAppStartManager 应用启动协议获取器
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull CarAppStartManager getAcServiceChannel() throws CarChannelNotFoundException {
        // Key 529 lives in the service map and is present only after initServiceChannels.
        ICarDataChannel carChannel = serviceChannels.get(529);
        if (!(carChannel instanceof CarAppStartManager)) {
            throw new CarChannelNotFoundException(CarControlChannel.class.getName() + " not found");
        }
        return (CarAppStartManager) carChannel;
    }

    /**
     * 获取互联模式协议类
     *
     * @return CarControlChannel 互联模式协议处理类
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull CarControlChannel getChannel526() throws CarChannelNotFoundException {
        // Key 526 is checked against the concrete CarControlChannel class, so a subclass would
        // pass but an unrelated implementation would not.
        ICarDataChannel carChannel = pluginChannels.get(526);
        if (!(carChannel instanceof CarControlChannel)) {
            throw new CarChannelNotFoundException(CarControlChannel.class.getName() + " not found");
        }
        return (CarControlChannel) carChannel;
    }

    /**
     * Get Internet share manager.
     *
     * @return IObnoLioMgr
     * @throws CarChannelNotFoundException CarChannelNotFoundException
     */
    public @NonNull IObnoLioMgr getObnoLioMgr() throws CarChannelNotFoundException {
        // Key 511 is registered as ObnoLioMgrImpl and is returned as IObnoLioMgr.
        if (!(pluginChannels.get(511)
                instanceof IObnoLioMgr)) {
            throw new CarChannelNotFoundException(IObnoLioMgr.class.getName() + " not found");
        }
        return (IObnoLioMgr) pluginChannels.get(511);
    }

    /**
     * 获取车机消息管理器
     *
     * @return CarMessageImpl 车机消息管理器
     * @throws CarChannelNotFoundException 未找到通道
     */
    public @NonNull CarMessageImpl getChannel531() throws CarChannelNotFoundException {
        // Key 531 is in the service map; before initServiceChannels this always throws.
        ICarDataChannel channel = serviceChannels.get(531);
        if (!(channel instanceof CarMessageImpl)) {
            throw new CarChannelNotFoundException(CarMessageImpl.class.getName() + " not found");
        }
        return (CarMessageImpl) channel;
    }

    /**
     * 获取第三方服务管控接口
     *
     * @return 第三方服务接口
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public ICarThirdServiceMgr getCarThirdServiceMgr() throws CarChannelNotFoundException {
        // Key 508 holds the third-party service manager; missing or wrong type throws.
        if (!(pluginChannels.get(508) instanceof ICarThirdServiceMgr)) {
            throw new CarChannelNotFoundException(ICarThirdServiceMgr.class.getName() + " not found");
        }
        return (ICarThirdServiceMgr) pluginChannels.get(508);
    }

    /**
     * Get driving mode manager.
     *
     * @return IDrivingModeMgr
     * @throws CarChannelNotFoundException CarChannelNotFoundException
     */
    @NonNull
    public IDrivingModeMgr getDrivingModeMgr() throws CarChannelNotFoundException {
        // Key 506 holds the driving mode manager; the same two-lookup check-then-cast as the other
        // plugin getters.
        if (!(pluginChannels.get(506) instanceof IDrivingModeMgr)) {
            throw new CarChannelNotFoundException(IDrivingModeMgr.class.getName() + " not found");
        }
        return (IDrivingModeMgr) pluginChannels.get(506);
    }

    /**
     * 获取多模内核管理器
     *
     * @return 多模内核管理器
     * @throws CarChannelNotFoundException 异常
     */
    public @NonNull FusionVoiceManager getFusionVoiceManager() throws CarChannelNotFoundException {
        // Key 534 is in the service map, so the manager is available only after
        // initServiceChannels.
        ICarDataChannel carChannel = serviceChannels.get(534);
        if (!(carChannel instanceof FusionVoiceManager)) {
            throw new CarChannelNotFoundException(FusionVoiceManager.class.getName() + " not found");
        }
        return (FusionVoiceManager) carChannel;
    }

    /**
     * Get Hardware data operator
     *
     * @return the interface to operate hardware data
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public IHardwareDataMgr getHardwareDataMgr() throws CarChannelNotFoundException {
        // Key 17 is the one low-numbered plugin entry with a typed getter besides none other; it
        // is registered as HardwareDataMgrImpl.
        if (!(pluginChannels.get(17)
                instanceof IHardwareDataMgr)) {
            throw new CarChannelNotFoundException(IHardwareDataMgr.class.getName() + " not found");
        }
        return (IHardwareDataMgr) pluginChannels.get(17);
    }

    public ICheckSupportSolvoTo getCheckSupportSolvoTo() throws CarChannelNotFoundException {
        if (!(pluginChannels.get(600) instanceof ICheckSupportSolvoTo)) {
            throw new CarChannelNotFoundException(ICheckSupportSolvoTo.class.getName() + " not found");
        }
        return (ICheckSupportSolvoTo) pluginChannels.get(600);
    }

    /**
     * Get Light data operator
     *
     * @return the interface to operate light sensor data
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public ILightSensorOper getLightSensorOper() throws CarChannelNotFoundException {
        // Key 501 holds the light sensor operator; missing or wrong type throws.
        if (!(pluginChannels.get(501) instanceof ILightSensorOper)) {
            throw new CarChannelNotFoundException(ILightSensorOper.class.getName() + " not found");
        }
        return (ILightSensorOper) pluginChannels.get(501);
    }

    /**
     * 获取多媒体数据处理通道
     *
     * @return 多媒体数据处理通道
     * @throws CarChannelNotFoundException 没有搜索到数据
     */
    @NonNull
    public IMediaMetaDataOper getMediaMetaDataOper() throws CarChannelNotFoundException {
        // Key 515 is registered as MediaMetaDataShareImpl and returned as IMediaMetaDataOper.
        if (!(pluginChannels.get(515)
                instanceof IMediaMetaDataOper)) {
            throw new CarChannelNotFoundException(IMediaMetaDataOper.class.getName() + " not found");
        }
        return (IMediaMetaDataOper) pluginChannels.get(515);
    }

    /**
     * 获取元数据能力处理通道
     *
     * @return 元数据能力处理通道
     * @throws CarChannelNotFoundException 没有搜索到数据
     */
    @NonNull
    public IMetaDataAbilityOper getMetaDataAbilityOper() throws CarChannelNotFoundException {
        // Key 514 is registered as MetaDataAbilityImpl and returned as IMetaDataAbilityOper.
        if (!(pluginChannels.get(514)
                instanceof IMetaDataAbilityOper)) {
            throw new CarChannelNotFoundException(IMetaDataAbilityOper.class.getName() + " not found");
        }
        return (IMetaDataAbilityOper) pluginChannels.get(
                514);
    }

    /**
     * Get the navigation maneger
     *
     * @return navigation manager
     * @throws CarChannelNotFoundException not found
     */
    public @NonNull INavFocusMgr getCyvoLixMgr() throws CarChannelNotFoundException {
        // Key 503 is registered as CyvoLixManagerImpl and returned through INavFocusMgr, so that
        // class must implement it or this getter always throws.
        if (!(pluginChannels.get(503) instanceof INavFocusMgr)) {
            throw new CarChannelNotFoundException(INavFocusMgr.class.getName() + " not found");
        }
        return (INavFocusMgr) pluginChannels.get(503);
    }

    /**
     * Get navigation data operator
     *
     * @return the interface to operate data
     * @throws CarChannelNotFoundException not found
     */
    @NonNull
    public INavigationMetaDataOper getNavigationMetaDataOper() throws CarChannelNotFoundException {
        // Key 527 is registered as NavDataShareImpl and returned as INavigationMetaDataOper.
        if (!(pluginChannels.get(527)
                instanceof INavigationMetaDataOper)) {
            throw new CarChannelNotFoundException(INavigationMetaDataOper.class.getName() + " not found");
        }
        return (INavigationMetaDataOper) pluginChannels.get(527);
    }

    public void clearPluginChannels() {
        // Only the secondary map is emptied; plugin and service channels stay registered, and
        // initPluginChannels can refill it.
        secondaryPluginChannels.clear();
    }

    public List<ICarDataChannel> getPluginChannels() {
        // Returns a new list, so adding or removing items does not touch the map; order follows
        // HashMap iteration, not the order the channels were put in.
        return new ArrayList<>(secondaryPluginChannels.values());
    }

    public List<ICarDataChannel> getChannels() {
        // Copy of every constructor-registered channel, including keys that have no typed getter;
        // order is not the registration order.
        return new ArrayList<>(pluginChannels.values());
    }

    public List<ICarDataChannel> getServiceChannels() {
        // Empty until initServiceChannels has run; the returned list is a copy of the map's
        // values.
        return new ArrayList<>(serviceChannels.values());
    }
}
