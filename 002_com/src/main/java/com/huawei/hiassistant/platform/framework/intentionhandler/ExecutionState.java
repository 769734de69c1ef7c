package com.huawei.hiassistant.platform.framework.intentionhandler;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;

/**
 * How far the directives of one session have run, on this device (local) and on the devices they
 * were handed to (remote). Both start at NONE.
 */
public class ExecutionState {
    Session session;

    private LocalExecutionStatus localStatus = LocalExecutionStatus.NONE;

    private RemoteExecutionStatus remoteStatus = RemoteExecutionStatus.NONE;

    /**
     * Same session id and interaction id; a null session matches nothing.
     *
     * @param other the session
     * @return true when other is this state's session
     */
    public boolean isSameSession(Session other) {
        if (session == null || other == null) {
            return false;
        }
        return TextUtils.equals(session.getSessionId(), other.getSessionId())
                && session.getInteractionId() == other.getInteractionId();
    }

    public LocalExecutionStatus getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(LocalExecutionStatus localStatus) {
        this.localStatus = localStatus;
    }

    public RemoteExecutionStatus getRemoteStatus() {
        return remoteStatus;
    }

    public void setRemoteStatus(RemoteExecutionStatus remoteStatus) {
        this.remoteStatus = remoteStatus;
    }

    /**
     * Execution on this device.
     */
    public enum LocalExecutionStatus {
        NONE,
        STARTED,
        FINISHED
    }

    /**
     * Execution handed to other devices.
     */
    public enum RemoteExecutionStatus {
        NONE,
        STARTED,
        FINISHED
    }
}
