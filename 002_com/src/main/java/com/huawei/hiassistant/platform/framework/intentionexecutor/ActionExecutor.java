package com.huawei.hiassistant.platform.framework.intentionexecutor;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ActionGroupInterface;
import com.huawei.hiassistant.platform.base.module.ExecutorState;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Runs the directive sets of the dialog one after another: each directive goes to the @Action
 * method that AllActionsManager registered under its "namespace.name", on one instance of its
 * action group. A method that returns 1 holds the set until its speech ends or its callback
 * returns; any other result goes on with the next directive. A finished set is reported to the
 * intention handler.
 */
public class ActionExecutor {
    private static final String TAG = "ActionExecutor";

    /**
     * Result of an action that waits for its speech or its callback before the next directive.
     */
    private static final int RESULT_HOLD = 1;

    private static final String KEY_RECOGNIZE_SESSION = "recognize_session";

    private final IntentionExecutorInterface.CallBack callBack;

    private final AllActionsManager allActionsManager;

    /**
     * The queued directive sets; the first one is the current set.
     */
    private final Deque<DirectiveContext> directiveContexts = new LinkedList<>();

    /**
     * One instance per action group class, kept until release.
     */
    private final Map<Class<?>, ActionGroupInterface> actionGroups = new HashMap<>();

    /**
     * Data shared by the action groups within a dialog, handed to each group by reference.
     */
    private final Map<String, Object> extras = new HashMap<>();

    private ExecutorState state = ExecutorState.RUNNING;

    private int sequenceNumber;

    public ActionExecutor(IntentionExecutorInterface.CallBack callBack, AllActionsManager allActionsManager) {
        this.callBack = callBack;
        this.allActionsManager = allActionsManager;
    }

    /**
     * Offers a new dialog response to the executor. It is taken beside the current work only while
     * nothing is held or stopped; a held or stopped set has to give way to it first.
     *
     * @param voiceKitMessage the response
     * @return true when the response may be queued as it is
     */
    public boolean handleAction(VoiceKitMessage voiceKitMessage) {
        return voiceKitMessage != null && state == ExecutorState.RUNNING;
    }

    /**
     * Runs the directives that an action group or the app sends to the executor, as a set of its
     * own behind the queued ones.
     *
     * @param msg the message, with a VoiceKitMessage body
     */
    public void handleAction(AssistantMessage<?> msg) {
        Optional<VoiceKitMessage> message = Optional.ofNullable(msg).flatMap(it -> it.getBody(VoiceKitMessage.class));
        if (!message.isPresent()) {
            KitLog.warn(TAG, "handleAction body is not a VoiceKitMessage");
            return;
        }
        addDirectiveSet(message.get());
        if (directiveContexts.size() == 1) {
            start(1);
        }
    }

    public ExecutorState getState() {
        return state;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * The current directive set, or null when none is queued.
     *
     * @return the current set
     */
    public DirectiveContext getDirectiveContext() {
        return directiveContexts.peekFirst();
    }

    public Deque<DirectiveContext> getDirectiveContexts() {
        return directiveContexts;
    }

    /**
     * Queues the directives of a message as a new set.
     *
     * @param msg the message
     */
    public void addDirectiveSet(VoiceKitMessage msg) {
        List<HeaderPayload> directives = msg.getDirectives() == null ? new ArrayList<>() : msg.getDirectives();
        sequenceNumber++;
        DirectiveContext directiveContext = new DirectiveContext(msg.getSession(), directives, sequenceNumber, 1, false);
        directiveContext.setHeaderPayloads(directives);
        directiveContexts.add(directiveContext);
    }

    public void clearDirectives() {
        directiveContexts.clear();
    }

    /**
     * Runs the current set from its next directive, unless a directive holds or the set was
     * stopped.
     *
     * @param messageType type of the message that starts the run
     */
    public void start(int messageType) {
        KitLog.debug(TAG, "start " + messageType + " state " + state);
        if (state != ExecutorState.RUNNING) {
            return;
        }
        executeDirectives();
    }

    /**
     * Stops the current set: its action groups stop and the executor waits for release.
     *
     * @param isAbort whether the whole business is aborted
     */
    public void stopCurrent(boolean isAbort) {
        KitLog.info(TAG, "stopCurrent abort=" + isAbort);
        actionGroups.values().forEach(ActionGroupInterface::stop);
        state = ExecutorState.DESTROYED;
    }

    /**
     * Drops a stopped current set and makes the executor ready for the next one.
     */
    public void release() {
        KitLog.info(TAG, "release state " + state);
        if (state != ExecutorState.RUNNING) {
            directiveContexts.pollFirst();
        }
        actionGroups.values().forEach(ActionGroupInterface::clear);
        actionGroups.clear();
        state = ExecutorState.RUNNING;
    }

    /**
     * The business was aborted: every set is dropped.
     */
    public void abort() {
        stopCurrent(true);
        clearDirectives();
        release();
    }

    public void onTtsCompleted(AssistantMessage<?> msg) {
        resumeHolding("tts completed");
    }

    public void onDismissGuardCompleted(AssistantMessage<?> msg) {
        resumeHolding("dismiss guard completed");
    }

    public void onInterruptTimerExpired(AssistantMessage<?> msg) {
        resumeHolding("interrupt timer expired");
    }

    /**
     * A holding action reports its result: success goes on with the next directive, failure ends
     * the current set.
     *
     * @param msg the message, with a Boolean body
     */
    public void onCallReturn(AssistantMessage<?> msg) {
        boolean isSuccess = Optional.ofNullable(msg).flatMap(it -> it.getBody(Boolean.class)).orElse(false);
        KitLog.info(TAG, "onCallReturn " + isSuccess + " state " + state);
        DirectiveContext current = getDirectiveContext();
        if (!isSuccess && current != null) {
            current.getPayloadQueue().clear();
        }
        if (state == ExecutorState.HOLDING) {
            state = ExecutorState.RUNNING;
            executeDirectives();
        }
    }

    /**
     * Runs the directives of an event as a set of its own behind the queued ones.
     *
     * @param voiceKitMessage the event
     */
    public void onEvent(VoiceKitMessage voiceKitMessage) {
        addDirectiveSet(voiceKitMessage);
        if (directiveContexts.size() == 1) {
            start(1);
        }
    }

    /**
     * Runs the directives of a dialog control message at once, beside the queued sets.
     *
     * @param voiceKitMessage the control message
     */
    public void onControl(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null || voiceKitMessage.getDirectives() == null) {
            return;
        }
        voiceKitMessage.getDirectives().forEach(this::executeDirective);
    }

    /**
     * Runs the directive of the current set that is named for the reason, if the set has one.
     *
     * @param reason the reason, e.g. "NoInput"
     */
    public void executeWithReason(String reason) {
        DirectiveContext current = getDirectiveContext();
        if (current == null) {
            KitLog.info(TAG, "executeWithReason no directive set");
            return;
        }
        current.findHeaderPayload("UserInteraction", reason).ifPresent(this::executeDirective);
    }

    private void resumeHolding(String reason) {
        KitLog.info(TAG, reason + ", state " + state);
        if (state != ExecutorState.HOLDING) {
            return;
        }
        state = ExecutorState.RUNNING;
        executeDirectives();
    }

    private void executeDirectives() {
        while (state == ExecutorState.RUNNING) {
            DirectiveContext current = directiveContexts.peekFirst();
            if (current == null) {
                return;
            }
            extras.put(KEY_RECOGNIZE_SESSION, current.getSession());
            HeaderPayload directive = current.getPayloadQueue().poll();
            if (directive == null) {
                finishDirectiveSet(current);
                continue;
            }
            if (executeDirective(directive) == RESULT_HOLD) {
                KitLog.info(TAG, "hold after " + directive.getHeaderKey());
                state = ExecutorState.HOLDING;
            }
        }
    }

    private void finishDirectiveSet(DirectiveContext finished) {
        directiveContexts.remove(finished);
        Session session = finished.getSession();
        KitLog.info(TAG, "directive set " + finished.getSequenceNumber() + " finished");
        callBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.EXECUTOR_FINISHED, session);
    }

    /**
     * A directive that no action group registers, or whose method does not take one argument, is
     * skipped.
     */
    private int executeDirective(HeaderPayload directive) {
        String name = directive.getHeaderKey();
        Method method = allActionsManager.getActionMethods().get(name);
        if (method == null) {
            KitLog.warn(TAG, "no action for " + name);
            return 0;
        }
        if (method.getParameterTypes().length != 1
                || !ActionGroupInterface.class.isAssignableFrom(method.getDeclaringClass())) {
            KitLog.warn(TAG, "invalid action for " + name);
            return 0;
        }
        try {
            ActionGroupInterface actionGroup = getActionGroup(method.getDeclaringClass());
            Object parameter = toParameter(directive, method.getParameterTypes()[0]);
            KitLog.debug(TAG, "execute " + name);
            Object result = method.invoke(actionGroup, parameter);
            return result instanceof Integer ? (Integer) result : 0;
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            KitLog.error(TAG, "cannot run action " + name);
        } catch (InvocationTargetException e) {
            KitLog.error(TAG, "action " + name + " failed: " + e.getCause());
        }
        return 0;
    }

    private ActionGroupInterface getActionGroup(Class<?> clazz)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        ActionGroupInterface actionGroup = actionGroups.get(clazz);
        if (actionGroup == null) {
            actionGroup = (ActionGroupInterface) clazz.getDeclaredConstructor().newInstance();
            actionGroup.init(callBack);
            actionGroup.setSharedDataInDialog(extras);
            actionGroups.put(clazz, actionGroup);
        }
        return actionGroup;
    }

    /**
     * The directive itself, its payload, its JSON, or the JSON read as the parameter's type.
     */
    private static Object toParameter(HeaderPayload directive, Class<?> type) {
        if (type.isInstance(directive)) {
            return directive;
        }
        Payload payload = directive.getPayload();
        if (type == Payload.class) {
            return payload;
        }
        JsonObject jsonObject = payload == null ? new JsonObject() : payload.getJsonObject();
        if (type == JsonObject.class) {
            return jsonObject;
        }
        return GsonUtils.toBean(jsonObject, type);
    }
}
