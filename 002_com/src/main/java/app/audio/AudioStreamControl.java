/*
 * AudioStreamControl owns a scene policy session from HwAudioPolicyMix for this process and uses
 * it to route audio streams and microphone recording. init creates the session, if
 * AudioStreamPolicyControl reports that this is supported, and subscribes to launcher app changes.
 * Map apps that are added or removed update activeNavPackages and rebuild navigation routing by
 * disabling, reconfiguring and re-enabling the session. setMicPolicy and updateMultiAudioBus act
 * only once a session exists. destroy unsubscribes, releases AudioStreamPolicyControl and destroys
 * the session.
 */
package app.audio;

import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.android.media.HwAudioPolicyMix;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class AudioStreamControl implements LauncherModel.Callbacks {
    /**
     * Set by createPolicySession and cleared by destroy. configMicPolicy, configNavPolicy and
     * refreshNavPolicy use it without a null check.
     */
    private HwAudioPolicyMix audioPolicyMix;

    /**
     * The process id captured when the session is created, which identifies the session in every
     * later policy call. 0 means there is no session, and setMicPolicy refuses to act while it is
     * 0.
     */
    private int pid;

    private boolean appListenerRegistered;

    /**
     * Package names of the map apps currently covered by navigation routing. addNavApps keeps
     * duplicates out.
     */
    private List<String> activeNavPackages = new ArrayList<>(1);

    /**
     * The package list given to both record-policy calls in configMicPolicy.
     */
    private static final ArrayList<String> allowedNavPackages = new ArrayList<>(1);

    /**
     * The base stream types that both lists built in the static block start from.
     */
    private static List<Integer> defaultStreamTypes = new ArrayList<Integer>(1) {
        {
            add(AudioManager.STREAM_SYSTEM);
            add(AudioManager.STREAM_ALARM);
            add(AudioManager.STREAM_NOTIFICATION);
            add(AudioManager.STREAM_DTMF);
            add(9);
            add(AudioManager.STREAM_ACCESSIBILITY);
        }
    };

    private static List<Integer> allStreamTypes = new ArrayList<>(1);

    private static List<Integer> visionStreamTypes = new ArrayList<>(1);

    static {
        // allStreamTypes adds ring, music and voice call to the base list, while visionStreamTypes
        // adds only ring and music.
        allStreamTypes.addAll(defaultStreamTypes);
        allStreamTypes.add(AudioManager.STREAM_RING);
        allStreamTypes.add(AudioManager.STREAM_MUSIC);
        allStreamTypes.add(AudioManager.STREAM_VOICE_CALL);

        visionStreamTypes.addAll(defaultStreamTypes);
        visionStreamTypes.add(AudioManager.STREAM_RING);
        visionStreamTypes.add(AudioManager.STREAM_MUSIC);

        allowedNavPackages.add("com.huawei.msdp");
        allowedNavPackages.add("com.huawei.hwddmp");
        allowedNavPackages.add("com.nb.service");
        allowedNavPackages.add("com.huawei.searchservice");
    }

    AudioStreamControl() {
        pid = 0;
    }

    /**
     * 打开或者关闭安全麦克风
     * @param enable true打开
     */
    private void configMicPolicy(boolean enable) {
        // When enabling with the stream policy switch off, every type in allStreamTypes is routed
        // and the scene policy is enabled before the record policy is set. Disabling removes the
        // record policy first and disables the scene policy only while the switch is off.
        try {
            if (enable) {
                // 如果没有打开流策略，则需要按照以前的方法，给mix音频流绕行
                if (!AudioStreamPolicyControl.getInstance().syncStreamPolicy()) {
                    DraleRiaLog.info("-AudioStreamControl ", "is not open stream policy ,should config all stream to vision");
                    audioPolicyMix.configSceneRoutingPolicyByStreamType(pid, 0, 0,
                            toIntArray(allStreamTypes));
                    audioPolicyMix.enableScenePolicy(pid);
                }
                audioPolicyMix.setHwAudioRecordPolicy(allowedNavPackages, -2147483644, false);
            } else {
                // 打开开关后删除优先打开麦克风的策略，并且禁用audioMix
                audioPolicyMix.removeHwAudioRecordPolicy(allowedNavPackages, -2147483644, false);
                // 需要判断是否是开关打开状态，如果开关打开，则不能对audiomix进行操作
                if (AudioStreamPolicyControl.getInstance().syncStreamPolicy()) {
                    DraleRiaLog.warn("-AudioStreamControl ", "is open stream policy can not disableScenePolicy");
                    return;
                }
                audioPolicyMix.disableScenePolicy(pid);
            }
        } catch (IllegalArgumentException e) {
            // Argument and permission failures are logged and swallowed, and any calls made before
            // the failure stay in effect.
            DraleRiaLog.error("-AudioStreamControl ", "IllegalArgumentException,micType or pkgNames is illegal");
        } catch (SecurityException e) {
            DraleRiaLog.error("-AudioStreamControl ", "SecurityException,app has no permission");
        }
    }

    private void configNavPolicy(boolean enable) {
        // An empty activeNavPackages is handled like disabling: one placeholder entry replaces the
        // package list.
        if (enable && activeNavPackages.size() != 0) {
            DraleRiaLog.info("-AudioStreamControl ", "enable nav");
            audioPolicyMix.configSceneRoutingPolicyByPackage(pid, 0, 0,
                    activeNavPackages.toArray(new String[] {}), buildNavStreamFlags(activeNavPackages));
        } else {
            DraleRiaLog.info("-AudioStreamControl ", "disable nav");
            audioPolicyMix.configSceneRoutingPolicyByPackage(pid, 0, 0,
                    new String[] {" "}, new int[] {1});
        }
    }

    private int[] buildNavStreamFlags(List<String> packageList) {
        // One flag of 1 for each package, so the flag array always has the same length as the
        // package array.
        int[] flags = new int[packageList.size()];
        for (int i = 0; i < packageList.size(); i++) {
            flags[i] = 1;
        }
        return flags;
    }

    private int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    private void createPolicySession() {
        // pid is read right after the session is created and passed back on every later session
        // call.
        audioPolicyMix = HwAudioPolicyMix.createScenePolicySession(33554432, CarApplication.getAppContext());
        pid = android.os.Process.myPid();
        DraleRiaLog.info("-AudioStreamControl ", "pid = " + pid);
    }

    private void addNavApps(List<AppInfo> apps) {
        // Only apps that CarDefaultAppManager recognises as maps are added, under that manager's
        // package name. Each new map triggers its own refreshNavPolicy, so a batch of two new maps
        // rebuilds the policy twice.
        for (AppInfo app : apps) {
            if (app == null) {
                DraleRiaLog.warn("-AudioStreamControl ", "add or update app is null");
                continue;
            }
            // 需要排除不是地图包名的情况
            Optional<AppInfo> mapAppOption = CarDefaultAppManager.getInstance().getMapAppByPackageName(app.getPackageName());
            if (!mapAppOption.isPresent()) {
                DraleRiaLog.warn("-AudioStreamControl ", "add app is not map");
                continue;
            }
            String appName = mapAppOption.get().getPackageName();
            if (activeNavPackages.contains(appName)) {
                DraleRiaLog.warn("-AudioStreamControl ", "is map app update");
                continue;
            }
            DraleRiaLog.info("-AudioStreamControl ", "map app add :" + appName);
            activeNavPackages.add(appName);
            // 导航安装卸载重新设置mixaudio
            refreshNavPolicy();
        }
    }

    private void removeNavApps(List<AppInfo> apps) {
        // Removal checks the reported package name directly, without the map lookup. Unknown names
        // are skipped, and each removal rebuilds the policy.
        for (AppInfo app : apps) {
            if (app == null) {
                DraleRiaLog.warn("-AudioStreamControl ", "remove app is null");
                continue;
            }
            String appName = app.getPackageName();
            if (!activeNavPackages.contains(appName)) {
                DraleRiaLog.warn("-AudioStreamControl ", "mActiveNavList not has :" + appName);
                continue;
            }
            DraleRiaLog.info("-AudioStreamControl ", "app removed name:" + appName);
            activeNavPackages.remove(appName);
            // 导航安装卸载重新设置mixaudio
            refreshNavPolicy();
        }
    }

    private void registerAppListener() {
        // The flag stops LauncherAppState from receiving this object twice, and makes
        // unregistering a no-op when it is not registered.
        if (appListenerRegistered) {
            DraleRiaLog.warn("-AudioStreamControl ", "apps change had registered");
            return;
        }
        LauncherAppState.getInstance().addCallbacks(this);
        appListenerRegistered = true;
    }

    private void unregisterAppListener() {
        if (!appListenerRegistered) {
            DraleRiaLog.warn("-AudioStreamControl ", "apps change had unregistered");
            return;
        }
        LauncherAppState.getInstance().removeCallbacks(this);
        appListenerRegistered = false;
    }

    // 导航减少或者增加都会设置多导航绕行
    private void refreshNavPolicy() {
        // Order: disable, reconfigure with the current list, then enable. configNavPolicy(true)
        // falls back to the placeholder when the list has become empty.
        audioPolicyMix.disableScenePolicy(pid);
        configNavPolicy(true);
        audioPolicyMix.enableScenePolicy(pid);
    }

    /**
     * 注销导航监听并销毁音频策略会话
     */
    public void destroy() {
        // The launcher listener is removed before the session is destroyed, and the package list
        // is cleared last.
        unregisterAppListener();
        AudioStreamPolicyControl.release();
        if (audioPolicyMix != null) {
            DraleRiaLog.info("-AudioStreamControl ", "destroy mix");
            audioPolicyMix.destroyScenePolicySession(pid);
            audioPolicyMix = null;
        }
        activeNavPackages.clear();
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        // Both launcher callbacks log and ignore empty lists before touching the session.
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.warn("-AudioStreamControl ", "bindAppInfosRemoved apps is empty");
            return;
        }
        removeNavApps(apps);
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.warn("-AudioStreamControl ", "bindAppsAddedOrUpdated apps is empty");
            return;
        }
        addNavApps(apps);
    }

    /**
     * 设置mic策略
     */
    public void setMicPolicy(boolean enable) {
        DraleRiaLog.info("-AudioStreamControl ", "mic policy = " + enable);
        // Three guards apply in turn: a session must exist, pid must be set, and
        // AudioStreamPolicyControl must report switch support.
        if (audioPolicyMix == null) {
            DraleRiaLog.warn("-AudioStreamControl ", "app mix is null");
            return;
        }
        if (pid == 0) {
            DraleRiaLog.warn("-AudioStreamControl ", "mPid mix is null");
            return;
        }
        if (!AudioStreamPolicyControl.getInstance().isSwitchMicSupported()) {
            DraleRiaLog.warn("-AudioStreamControl ", "not has switch method");
            return;
        }
        configMicPolicy(enable);
    }

    /**
     * 更新多路音频的导航包名配置
     */
    public void updateMultiAudioBus() {
        if (audioPolicyMix == null) {
            DraleRiaLog.warn("-AudioStreamControl ", "MultiAudioBus mHwAudioPolicyMix is null");
            return;
        }
        // An empty list is first rebuilt from CarDefaultAppManager's map apps, so a call made
        // before any launcher event still has packages.
        if (CommonUtil.isCollectionEmpty(activeNavPackages)) {
            refreshActiveNavList();
        }
        String[] nav = activeNavPackages.toArray(new String[0]);
        DraleRiaLog.info("-AudioStreamControl ", "MultiAudioBus active nav name = " + Arrays.toString(nav));
        // The split is applied only when reflectPkgSplit() is true and at least one package is
        // known. The stream argument is passed as written.
        if (AudioStreamPolicyControl.getInstance().reflectPkgSplit() && nav.length > 0) {
            audioPolicyMix.setPkgSplitWithStream(nav, 12);
        }
    }

    /**
     * 创建音频策略会话
     */
    public void init() {
        // Without creation support nothing happens: no session is created, no app listener is
        // added, and pid stays 0.
        if (!AudioStreamPolicyControl.getInstance().isCreateMixSupported()) {
            DraleRiaLog.warn("-AudioStreamControl ", "not has create mix method");
            return;
        }
        createPolicySession();
        registerAppListener();
    }

    public void refreshActiveNavList() {
        // Replaces the list with every map app that has a non-empty package name. Unlike
        // addNavApps, it does not rebuild the routing policy.
        activeNavPackages.clear();
        List<AppInfo> maps = CarDefaultAppManager.getInstance().getMapApps();
        for (AppInfo info : maps) {
            if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
                activeNavPackages.add(info.getPackageName());
            }
        }
        DraleRiaLog.info("-AudioStreamControl ", "active nav length = " + activeNavPackages.size());
    }
}
