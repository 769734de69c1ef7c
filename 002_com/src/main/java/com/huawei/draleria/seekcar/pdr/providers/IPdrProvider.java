/*
 * Contract for a PDR source. Callers register a PdrListener, call start, feed timestamped
 * nine-axis samples through the update methods, and call stop. Results, messages, the initial
 * direction and history refreshes come back through the listener.
 */
package com.huawei.draleria.seekcar.pdr.providers;

import com.huawei.draleria.base.entity.seekcar.PdrResult;

import java.util.List;

import unnamed.NineAxisItem;

public interface IPdrProvider {
    void setPdrListener(PdrListener pdrListener);

    void setFileId(String fileId);

    void start();

    void stop();

    void updateAcc(NineAxisItem item);

    void updateMag(NineAxisItem item);

    void updateGameRotationVec(NineAxisItem item);

    void updateGyro(NineAxisItem item);

    void updateRotationVec(NineAxisItem item);

    void release();

    List<PdrResult> getFinalPdrResult();

    public interface PdrListener {
        void messageChanged(String message);

        void pdrChanged(PdrResult pdrResult);

        void directionInitialized(double d, double d2);

        void pdrHistoryRefreshed(List<PdrResult> list);
    }
}
