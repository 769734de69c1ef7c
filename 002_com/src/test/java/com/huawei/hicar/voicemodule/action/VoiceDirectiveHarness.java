package com.huawei.hicar.voicemodule.action;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.framework.abilityconnector.RecognizeAbilityCallback;
import com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice.DecisionServiceAbilityProxy;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;

import mode.ModeSwitchContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone's voice chain below the recognizer, as the platform's start joins it: the intention
 * handler and the intention executor are created by name and registered on the bus, the app asks
 * for every intent to run on the phone, and a recognize result in the cloud's reply format is
 * handed on as the recognizer hands it on. The assistant controller (the platform's hub) is played
 * by a recorder of the message types it is sent.
 */
final class VoiceDirectiveHarness {
    private static final String SESSION = "\"session\":{\"sessionId\":\"s-1\",\"interactionId\":1,\"dialogId\":7,"
            + "\"messageName\":\"dialogResult\"}";

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Types of the messages sent to the assistant controller, e.g. speak (105018) and business
     * finished (105001).
     */
    final List<Integer> controller = new CopyOnWriteArrayList<>();

    /**
     * Starts the modules with the phone in its driving scene, where the phone's voice assistant runs.
     */
    VoiceDirectiveHarness() throws Exception {
        IAssistantConfig.getInstance().setAppContext(app);
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
        startModule("com.huawei.hiassistant.platform.framework.intentionhandler.IntentionHandler",
                PlatformModule.INTENTION_HANDLER);
        startModule("com.huawei.hiassistant.platform.framework.intentionexecutor.IntentionExecutor",
                PlatformModule.INTENTION_EXECUTOR);
        ModuleInstanceFactory.Ability.registerDecisionServiceAbility(new DecisionServiceAbilityProxy());
        FrameworkBus.msg().registerHandler(PlatformModule.ASSISTANT_CONTROLLER, new Recorder(controller));
        // The app's recognize engine asks for every intent to run here ("intentForSdk": ALL).
        FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.INTENTION_HANDLER, 306102,
                new String[] {"ALL"});
        idle();
    }

    static String directive(String namespace, String name, String payload) {
        return "{\"header\":{\"namespace\":\"" + namespace + "\",\"name\":\"" + name + "\"},\"payload\":" + payload
                + "}";
    }

    /**
     * Recognizes a result whose intent is the first of the app's list.
     */
    void recognize(String directive, int intentsArray) {
        recognize(directive, app.getResources().getStringArray(intentsArray)[0]);
    }

    /**
     * What the recognizer does with the cloud's reply, while it recognizes: the reply carries the
     * directives and the intent that the dialog understood.
     */
    void recognize(String directives, String intentName) {
        String reply = "{" + SESSION + ",\"directives\":[" + directives + "],\"contexts\":[{\"header\":{\"namespace\":"
                + "\"DialogInfo\",\"name\":\"NLPRecognizer\"},\"payload\":{\"intentName\":\"" + intentName + "\"}}]}";
        VoiceKitMessage result = GsonUtils.toBean(reply, VoiceKitMessage.class);
        assertNotNull(result);
        BusinessFlowId.getInstance().setSessionId(result.getSession().getSessionId());
        while (BusinessFlowId.getInstance().getInteractionId() < result.getSession().getInteractionId()) {
            BusinessFlowId.getInstance().addInteractionId();
        }
        InteractionIdInfo interaction = InteractionIdInfo.build(result);
        FrameworkBus.flowState().addActiveInteraction(interaction);
        FrameworkBus.flowState().setRecognizing(interaction, true);
        new RecognizeAbilityCallback().onIntentionHandler(
                RecognizeAbilityMessageInterface.IntentionHandlerCode.INTENTION_HANDLER_RESULT, result);
    }

    void installApp(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.name = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * The next activity started in the given package; the app's own screens are passed over.
     */
    Intent waitForStartedActivity(String packageName) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (packageName.equals(next.getPackage()) || next.getComponent() != null
                        && packageName.equals(next.getComponent().getPackageName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("nothing started in " + packageName, started[0]);
        return started[0];
    }

    /**
     * Idles the loopers until done, for at most thirty seconds: the app's own threads run meanwhile.
     */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static void idle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    private static void startModule(String className, PlatformModule module) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        MessageHandlerInterface handler = (MessageHandlerInterface) constructor.newInstance();
        handler.init();
        FrameworkBus.msg().registerHandler(module, handler);
    }

    /**
     * Keeps the type of each message it is sent.
     */
    private static final class Recorder implements MessageHandlerInterface {
        private final List<Integer> types;

        Recorder(List<Integer> types) {
            this.types = types;
        }

        @Override
        public void init() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void sendMsg(AssistantMessage<?> message) {
            types.add(message.getType());
        }

        @Override
        public void sendMsgDelayed(AssistantMessage<?> message, long delayMillisecond) {
            sendMsg(message);
        }

        @Override
        public void removeMsg(int messageType) {
        }
    }
}
