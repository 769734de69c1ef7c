/*
 * Hosts the seek-car track view and hands all its behaviour to a controller chosen by the PDR
 * status. setPdrStatus must run first, after the child views exist, because it hides one label and
 * creates the controller. In backtrack mode it also creates a compass monitor. start and stop
 * drive the compass, the indoor location detector and the controller together. Floor and location
 * callbacks from the detector, and compass headings, are forwarded to whichever controller is
 * current.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.model.LatLng;
import com.huawei.hicar.R;
import com.huawei.draleria.seekcar.detector.IndoorLocationDetector;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.view.controller.BaseTrackViewController;

import unnamed.BacktrackViewController;
import unnamed.DefaultTrackViewController;
import unnamed.FloorInfo;

public class TrackContainer extends RelativeLayout implements IndoorLocationDetector.IndoorLocationListener {
    private BaseTrackViewController controller;

    /**
     * Registered with this container as its listener only between start and stop.
     */
    private final IndoorLocationDetector indoorDetector = new IndoorLocationDetector();

    /**
     * Null unless backtrack mode was selected, so the compass calls in start and stop are skipped
     * otherwise.
     */
    private CompassMonitor compassMonitor;

    public TrackContainer(@NonNull Context context) {
        this(context, null);
    }

    public TrackContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPdrStatus(TrackDataHolder.PdrStatus status) {
        if (status == TrackDataHolder.PdrStatus.BACKTRACK) {
            // Backtrack mode uses the compass degree text instead of the next label, and the other
            // mode hides the compass text.
            findViewById(R.id.text_next_label).setVisibility(View.GONE);
            controller = new BacktrackViewController(this);
            createCompassMonitor();
        } else {
            findViewById(R.id.text_compass_degree).setVisibility(View.GONE);
            controller = new DefaultTrackViewController(this);
        }
        controller.init();
    }

    public void start() {
        if (compassMonitor != null) {
            compassMonitor.startMonitor(getContext());
        }
        if (controller != null) {
            // Passing the current floor as both the last and the new floor gives the controller
            // its starting floor before the detector begins sending changes.
            controller.onFloorChange(indoorDetector.getCurrentFloor(), indoorDetector.getCurrentFloor());
            controller.onStart();
        }
        indoorDetector.startDetect(this);
    }

    public void stop() {
        if (compassMonitor != null) {
            compassMonitor.stopMonitor();
        }
        // The detector is stopped before controller.onStop, so no floor or location callback
        // reaches the controller after it has stopped.
        indoorDetector.stopDetect();
        if (controller != null) {
            controller.onStop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            // Only the controller is released here; the compass and the detector are stopped
            // through stop.
            controller.release();
        }
    }

    @Override
    public void onFloorChange(int lastFloor, @NonNull FloorInfo floorInfo) {
        if (controller != null) {
            controller.onFloorChange(lastFloor, floorInfo.getFloorNumber());
        }
    }

    @Override
    public void onFloorInvalid() {
        if (controller != null) {
            controller.onFloorInvalid();
        }
    }

    @Override
    public void onLocationChange(LatLng point, boolean isPhoneUser) {
        if (controller != null) {
            controller.onLocationChange(point, isPhoneUser);
        }
    }

    private void createCompassMonitor() {
        compassMonitor = new CompassMonitor(new CompassMonitor.DegreeChangedListener() {
            // One holder is reused for every heading, so the controller receives the same object
            // each time, with its degree field overwritten.
            private final DegreeData degreeData = new DegreeData();

            @Override
            public void onDegreeChanged(float degree) {
                degreeData.degree = degree;
                if (controller != null) {
                    controller.onOptionChanged(degreeData);
                }
            }
        }, 500);
    }

    /**
     * Mutable heading holder passed to the controller through onOptionChanged.
     */
    public static class DegreeData {
        public float degree;
    }
}
