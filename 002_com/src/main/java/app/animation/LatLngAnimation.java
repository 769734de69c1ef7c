/*
 * Animation that carries one target map position on top of BaseAnimation's timing state.
 */
package app.animation;

import com.amap.api.maps.model.LatLng;

public class LatLngAnimation extends BaseAnimation {
    public LatLng position;

    public LatLngAnimation(LatLng position) {
        this.position = position;
    }
}
