/*
 * Smooths a stream of location fixes. filterJumpLocation rejects an AMapLocation lying farther
 * from the previous fix than speed and accuracy allow, and returns the previous fix instead.
 * selectLocation decides whether a new a_2 fix replaces the cached one, weighing provider,
 * building, distance and accuracy, and holds poor-accuracy fixes back for up to 30 s. Both methods
 * keep state between calls, which reset partly clears.
 */
package location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import locationutil.LocationUtils;
import locationutil.TimeUtils;

public final class LocationFilter {
    /**
     * The fix selectLocation last accepted or returned again; each new fix is compared against it.
     */
    com.autonavi.aps.amapapi.model.a_2 cachedLocation = null;
    /**
     * Time of the last switch to a new fix. A much worse fix is accepted only once 30 s have
     * passed since then.
     */
    long lastSwitchTime = 0;
    /**
     * Start of a run of fixes with accuracy above 299; 0 means no run is pending.
     */
    long pendingTime = 0;
    private boolean gpsPreferred = true;
    /**
     * Last location type seen on the comparison path. adjustLocationType applies it when GPS is
     * not preferred or the fix time is invalid.
     */
    int defaultLocationType = 0;
    /**
     * Time of the previous selectLocation call. A gap of over 30 s makes the next fix accepted
     * outright.
     */
    long lastCheckTime = 0;
    AMapLocation lastLocation = null;
    /**
     * Time of the previous filterJumpLocation call. A gap of over 5 s skips the jump check.
     */
    long lastUpdateTime = 0L;

    /**
     * 定位结果修改定位类型
     * @param loc   定位结果
     * @return      修改后结果
     */
    private com.autonavi.aps.amapapi.model.a_2 adjustLocationType(com.autonavi.aps.amapapi.model.a_2 loc) {
        // Rewrites the fix in place and returns the same object. Types 5 and 6 become 4 when GPS
        // is preferred and the fix time is valid; otherwise the type becomes defaultLocationType.
        // Invalid fixes pass through unchanged.
        if (LocationUtils.isLocationValid(loc)) {
            if (this.gpsPreferred && TimeUtils.isTimeValid(loc.getTime())) {
                if ((loc.getLocationType() == 5) || (loc.getLocationType() == 6)) {
                    loc.setLocationType(4);
                }
            } else {
                loc.setLocationType(this.defaultLocationType);
            }
        }
        return loc;
    }

    // 过滤
    public final AMapLocation filterJumpLocation(AMapLocation aMapLocation) {
        if (!LocationUtils.isAMapLocationValid(aMapLocation)) {
            return aMapLocation;
        }
        long currTime = LocationUtils.now();
        long timespan = currTime - this.lastUpdateTime;
        // Updated on every valid call, including the ones accepted early below.
        this.lastUpdateTime = LocationUtils.now();
        // After a pause of more than 5 s, the fix is accepted without touching lastLocation.
        if (timespan > 5000) {
            return aMapLocation;
        }
        if (this.lastLocation == null) {
            this.lastLocation = aMapLocation;
            return aMapLocation;
        }
        // Only a previous fix of type 1 or from the gps provider serves as a reference. Otherwise
        // the new fix is simply taken as the next reference.
        if ((1 != this.lastLocation.getLocationType()) && (!("gps".equalsIgnoreCase(this.lastLocation.getProvider())))) {
            this.lastLocation = aMapLocation;
            return aMapLocation;
        }
        if ((this.lastLocation.getAltitude() == aMapLocation.getAltitude()) && (this.lastLocation.getLongitude() == aMapLocation.getLongitude())) {
            this.lastLocation = aMapLocation;
            return aMapLocation;
        }
        long timediff = Math.abs(aMapLocation.getTime() - this.lastLocation.getTime());
        // Fixes more than 30 s apart by their own timestamps are not compared.
        if (((long) 30000) < timediff) {
            this.lastLocation = aMapLocation;
            return aMapLocation;
        }
        // 计算最大间隔距离
        float maxDis = ((this.lastLocation.getSpeed() + aMapLocation.getSpeed()) * ((float) timediff)) / 2000.0f;
        // 计算实际间隔距离
        double lons = LocationUtils.calculateDistance(aMapLocation, this.lastLocation);
        // The allowed distance adds twice the summed accuracies plus 3000. With the 60 above and
        // accuracies 10 and 20, the limit is 60 + 60 + 3000 = 3120. A farther fix is dropped and
        // the previous one returned, leaving lastLocation unchanged.
        if (lons > ((double) (maxDis + (this.lastLocation.getAccuracy() + aMapLocation.getAccuracy()) * 2.0f + 3000.0f))) {
            return this.lastLocation;
        }
        this.lastLocation = aMapLocation;
        return aMapLocation;
    }

    public final com.autonavi.aps.amapapi.model.a_2 selectLocation(com.autonavi.aps.amapapi.model.a_2 location) {
        com.autonavi.aps.amapapi.model.a_2 result;
        // If more than 30 s have passed since the previous call, the new fix is accepted and
        // cached without comparison.
        if ((LocationUtils.now() - this.lastCheckTime) > 30000) {
            result = location;
            this.cachedLocation = location;
            this.lastCheckTime = LocationUtils.now();
            return result;
        }
        this.lastCheckTime = LocationUtils.now();
        if (LocationUtils.isLocationValid(this.cachedLocation) && LocationUtils.isLocationValid(location)) {
            if (location.getTime() != this.cachedLocation.getTime() || location.getAccuracy() >= 300.0f) {
                // A gps fix, a change in c(), or a new non-empty building id each switch to the
                // new fix immediately.
                if ("gps".equals(location.getProvider())) {
                    this.lastSwitchTime = LocationUtils.now();
                    result = location;
                    this.cachedLocation = location;
                    return result;
                } else if (location.c() != this.cachedLocation.c()) {
                    this.lastSwitchTime = LocationUtils.now();
                    result = location;
                    this.cachedLocation = location;
                    return result;
                } else if (location.getBuildingId() != null && !location.getBuildingId().equals(this.cachedLocation.getBuildingId()) && !TextUtils.isEmpty(location.getBuildingId())) {
                    this.lastSwitchTime = LocationUtils.now();
                    result = location;
                    this.cachedLocation = location;
                    return result;
                } else {
                    this.defaultLocationType = location.getLocationType();
                    float distance = LocationUtils.calculateDistance(location, this.cachedLocation);
                    float cachedAccuracy = this.cachedLocation.getAccuracy();
                    float newAccuracy = location.getAccuracy();
                    float accuracyDif = newAccuracy - cachedAccuracy;
                    long currentTime = LocationUtils.now();
                    long lastSwitchDiffTime = currentTime - this.lastSwitchTime;
                    // A poor new fix (over 299) after a good cached one (100 or less), or after
                    // another poor one, starts a pending period. The cached fix keeps being
                    // returned until the period exceeds 30 s. Then the new fix is taken and
                    // pendingTime is reset.
                    if ((cachedAccuracy <= 100.0f && newAccuracy > 299.0f) || (cachedAccuracy > 299.0f && newAccuracy > 299.0f)) {
                        if (0 == this.pendingTime) {
                            this.pendingTime = currentTime;
                        } else if (currentTime - this.pendingTime > 30000) {
                            result = location;
                            this.lastSwitchTime = currentTime;
                            this.cachedLocation = location;
                            this.pendingTime = 0;
                            return result;
                        }
                        result = adjustLocationType(this.cachedLocation);
                        this.cachedLocation = result;
                        return result;
                    } else {
                        // A good new fix (under 100) replacing a poor cached one (over 299) is
                        // taken at once, e.g. cached 400 and new 50.
                        if (newAccuracy < 100.0f && cachedAccuracy > 299.0f) {
                            result = location;
                            this.lastSwitchTime = currentTime;
                            this.cachedLocation = location;
                            this.pendingTime = 0;
                            return result;
                        }
                        if (newAccuracy <= 299.0f) {
                            this.pendingTime = 0;
                        }
                        // For a small move (between 0.1 and 10) with new accuracy above 5, the new
                        // fix wins only if it is more than 300 better and at most half the cached
                        // value. Cached 700 and new 200 give a difference of -500 and a ratio of
                        // 3.5, so the new fix is taken. Cached 500 and new 250 keep the cached
                        // one.
                        if (distance < 10.0f && 0.1d < distance && 5.0f < newAccuracy) {
                            if (accuracyDif < -300.0f) {
                                if (cachedAccuracy / newAccuracy >= 2.0f) {
                                    result = location;
                                    this.lastSwitchTime = currentTime;
                                    this.cachedLocation = location;
                                    return result;
                                } else {
                                    result = adjustLocationType(this.cachedLocation);
                                    this.cachedLocation = result;
                                    return result;
                                }
                            } else {
                                result = adjustLocationType(this.cachedLocation);
                                this.cachedLocation = result;
                                return result;
                            }
                        } else if (accuracyDif < 300.0f) {
                            this.lastSwitchTime = LocationUtils.now();
                            result = location;
                            this.cachedLocation = location;
                            return result;
                        } else {
                            if (lastSwitchDiffTime >= 30000) {
                                result = location;
                                this.lastSwitchTime = LocationUtils.now();
                                this.cachedLocation = location;
                                return result;
                            }
                            result = adjustLocationType(this.cachedLocation);
                            this.cachedLocation = result;
                            return result;
                        }
                    }
                }
            } else {
                // A fix with the same timestamp as the cached one and accuracy under 300 is
                // returned as is, without replacing the cache.
                result = location;
                return location;
            }
        } else {
            // If the cached fix or the new fix is invalid, the new fix is taken and cached.
            result = location;
            this.lastSwitchTime = LocationUtils.now();
            this.cachedLocation = location;
            return result;
        }
    }

    /**
     * Clears the cache and timers, but leaves lastCheckTime, defaultLocationType and the GPS
     * preference as they are.
     */
    public final void reset() {
        this.cachedLocation = null;
        this.lastSwitchTime = 0;
        this.pendingTime = 0;
        this.lastLocation = null;
        this.lastUpdateTime = 0L;
    }

    public final void setGpsPreferred(boolean gpsPreferred) {
        this.gpsPreferred = gpsPreferred;
    }
}
