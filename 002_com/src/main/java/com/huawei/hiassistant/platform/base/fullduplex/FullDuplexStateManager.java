/*
 * Holds process-wide full-duplex session state in a lazily created singleton: the overall current
 * state, a state per turn, per-audio-stream ASR result and screen context maps, and the flags and
 * timeout that decide when full duplex should end. switchTo records a turn's state and also makes
 * it the overall current state, while resetState returns everything to the constructor defaults.
 * Map writes and multi-field resets run under a static lock. Single flags and scalars are volatile
 * fields written without the lock, and map reads take no lock.
 */
package com.huawei.hiassistant.platform.base.fullduplex;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex.State;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;

import java.util.Optional;

/**
 * 全双工状态管理，记录全双工会话场景下的各种状态信息
 * 线程安全
 *
 */

class FullDuplexStateManager implements FullDuplexStateManagerInterface {
	private static final String TAG = "FullDuplexStateManager";

	/**
	 * Both exit flags feed needExitFullDuplex, which requires both to be true.
	 */
	private volatile boolean isNeedExitFullDuplexByInvalidIntentions;  //需要通过意图退出
	private volatile boolean isNeedExitFullDuplexByDirectivesFinished; //需要通过playback/下发指令完成超时退出
	private volatile String audioStreamId;               //录音与Recognize 完整性关联标识 ID

	private volatile InteractionIdInfo exitNeedWaitIdInfo;
	private volatile Long directivesFinishedTimeout;   //playback直播模式下指令结束超时时长设置
	private volatile State currentState;    //全双工状态

	/**
	 * All three maps are built with the size argument 20 in the constructor and are emptied
	 * together by resetState.
	 */
	private FixedLinkedHashMap<InteractionIdInfo, State> stateMap; //每个轮次状态维护
	private FixedLinkedHashMap<String, String> audioContextMap;   //携带 屏幕消息
	private FixedLinkedHashMap<String, String> audioAsrResulttMap; //携带 asr 消息

	/**
	 * The lock is static even though only one instance exists; it serialises map writes, switchTo
	 * and the full reset.
	 */
	private static final Object STATUS_LOCK = new Object();

	private static class SingletonHolder {
		private static final FullDuplexStateManager INSTANCE = new FullDuplexStateManager();
	}

	private FullDuplexStateManager() {
		isNeedExitFullDuplexByInvalidIntentions = false;
		// This flag starts true, so with the defaults needExitFullDuplex turns true only after the
		// intentions flag is set to true.
		isNeedExitFullDuplexByDirectivesFinished = true;
		audioStreamId = "";
		directivesFinishedTimeout = FullDuplex.Constants.FULLDUPLEX_DIRECTIVES_FINISHED_TIMEOUT;

		stateMap = new FixedLinkedHashMap<>(20);
		audioAsrResulttMap = new FixedLinkedHashMap<>(20);
		audioContextMap = new FixedLinkedHashMap<>(20);
		currentState = State.NONE;
	}

	/**
	 * 获取FullDuplexStateManager实例对象
	 *
	 * @return FullDuplexStateManager
	 */
	static FullDuplexStateManager getInstance() {
		return FullDuplexStateManager.SingletonHolder.INSTANCE;
	}

	@Override
	public String getAsrResultByAudioStreamId(String audioStreamId) {
		// Both a null id and an unknown id give "", because a null from get turns the Optional
		// empty; a stored null result is also read back as "".
		return Optional.ofNullable(audioStreamId)
				.map(audioAsrResulttMap::get)
				.orElse("");
	}

	@Override
	public String getContextByAudioStreamId(String audioStreamId) {
		return Optional.ofNullable(audioStreamId)
				.map(audioContextMap::get)
				.orElse("");
	}

	@Override
	public String getCurrentAudioStreamId() {
		return audioStreamId;
	}

	@Override
	public State getCurrentState(InteractionIdInfo interactionIdInfo) {
		// Unlike the string getters, this returns null for both a null key and an unknown turn
		// rather than a default state.
		return Optional.ofNullable(interactionIdInfo)
				.map(key -> stateMap.get(interactionIdInfo))
				.orElse(null);
	}

	@Override
	public Optional<InteractionIdInfo> getExitWaitIdInfo() {
		return Optional.ofNullable(exitNeedWaitIdInfo);
	}

	@Override
	public Long getTimeoutValueOfDirectivesFinished() {
		return directivesFinishedTimeout;
	}

	@Override
	public boolean isFirstDialog(InteractionIdInfo interactionIdInfo) {
		if (interactionIdInfo == null) {
			return false;
		}
		// A turn counts as first when it was switched to FIRST_TURN, or when
		// VoiceBusinessFlowCache reports no effective business yet, so a later turn with no
		// business so far also counts.
		return (getCurrentState(interactionIdInfo) == State.FIRST_TURN ||
				!VoiceBusinessFlowCache.getInstance().isOccurredEffectiveBusiness());
	}

	@Override
	public boolean isFullDuplexMode() {
		// Any state other than NONE means full-duplex mode; only resetState or a switchTo with
		// NONE leaves it.
		return currentState != State.NONE;
	}

	@Override
	public boolean needExitFullDuplex() {
		return isNeedExitFullDuplexByDirectivesFinished && isNeedExitFullDuplexByInvalidIntentions;
	}

	@Override
	public boolean needExitFullDuplexByDirectivesFinished() {
		KitLog.info(TAG, "needExitFullDuplexByDirectivesFinished = " + isNeedExitFullDuplexByDirectivesFinished);
		return isNeedExitFullDuplexByDirectivesFinished;
	}

	@Override
	public boolean needExitFullDuplexByInvalidIntentions() {
		KitLog.info(TAG, "needExitFullDuplexByInvalidIntentions = " + isNeedExitFullDuplexByInvalidIntentions);
		return isNeedExitFullDuplexByInvalidIntentions;
	}

	@Override
	public void resetState() {
		synchronized (STATUS_LOCK) {
			KitLog.info(TAG, "resetState");
			currentState = State.NONE;
			audioStreamId = "";
			stateMap.clear();
			audioContextMap.clear();
			audioAsrResulttMap.clear();
			// Called here inside the lock, the flags and wait id are cleared together with the
			// maps; called on its own, it runs without the lock.
			resetTimeoutState();
		}
	}

	@Override
	public void resetTimeoutState() {
		KitLog.info(TAG, "resetTimeoutState");
		isNeedExitFullDuplexByInvalidIntentions = false;
		isNeedExitFullDuplexByDirectivesFinished = true;
		directivesFinishedTimeout = FullDuplex.Constants.FULLDUPLEX_DIRECTIVES_FINISHED_TIMEOUT;
		exitNeedWaitIdInfo = null;
	}

	@Override
	public void saveAudioAsrResultMap(String audioStreamId, String asrResult) {
		synchronized (STATUS_LOCK) {
			KitLog.debug(TAG, "saveAudioAsrResultMap asrReslt audioStreamId ={}, asrRsult={}", audioStreamId, asrResult);
			// A null stream id is silently dropped; a null ASR result is still stored under a
			// valid id.
			Optional.ofNullable(audioStreamId)
					.ifPresent(s -> audioAsrResulttMap.put(s, asrResult));
		}
	}

	@Override
	public void saveAudioContextMap(String audioStreamId, String context) {
		synchronized (STATUS_LOCK) {
			KitLog.debug(TAG, "saveAudioContextMap  context audioStreamId ={}, context={}", audioStreamId, context);
			Optional.ofNullable(audioStreamId)
					.ifPresent(s -> audioContextMap.put(s, context));
		}
	}

	@Override
	public void setCurrentAudioStreamId(String audioStreamId) {
		this.audioStreamId = audioStreamId;
	}

	@Override
	public void setExitFullDuplexByDirectivesFinished(boolean isNeedExit) {
		isNeedExitFullDuplexByDirectivesFinished = isNeedExit;
	}

	@Override
	public void setExitFullDuplexByInvalidIntentions(boolean isNeedExit) {
		isNeedExitFullDuplexByInvalidIntentions = isNeedExit;
	}

	@Override
	public void setExitWaitIdInfo(InteractionIdInfo interactionIdInfo) {
		synchronized (STATUS_LOCK) {
			// A null argument leaves the previous wait id in place; only resetTimeoutState clears
			// it.
			Optional.ofNullable(interactionIdInfo)
					.ifPresent(info -> {
						KitLog.info(TAG, "setExitWaitIdInfo info:" + KitLog.getSecurityString(
								info.getSessionId() + "_" + info.getInteractionId()));
						exitNeedWaitIdInfo = info;
					});
		}
	}

	@Override
	public void setTimeoutValueOfDirectivesFinished(Long new_timeout) {
		directivesFinishedTimeout = new_timeout;
	}

	@Override
	public void switchTo(InteractionIdInfo interactionIdInfo, State aimState) {
		synchronized (STATUS_LOCK) {
			if (interactionIdInfo == null) {
				KitLog.error(TAG, "switchTo failed, interactionIdInfo is null");
				return;
			}
			// Re-switching a turn overwrites its entry, and the overall state always follows the
			// last call, even when that call is for an older turn.
			stateMap.put(interactionIdInfo, aimState);

			String sessionTurn = interactionIdInfo.getSessionId() + "_" + interactionIdInfo.getInteractionId();
			currentState = aimState;
			KitLog.info(TAG, KitLog.getSecurityString(sessionTurn) + " switchTo " + aimState
					+ " finish, currentState is " + currentState);
		}
	}
}
