/*
 * Persists the floating box's on-screen position and the screen resolution it was saved under as
 * four integer settings, and reads each pair back as an optional point. Both getters treat -1 on
 * either axis as "not stored" and return empty. Saving writes each point only when it is non-null,
 * so one pair can be updated without touching the other.
 */
package app.briveno.ongoing;

import android.content.ContentValues;
import android.graphics.Point;

import com.huawei.draleria.mobile.floatingwindow.model.IFloatingBoxModel;

import app.util3.DraleRiaSettings;

import java.util.Optional;

/**
 * FloatingBoxModel, used to store and load float box location
 */
public class FloatingBoxModel implements IFloatingBoxModel {

    @Override
    public Optional<Point> getLocationPoint() {
        int locationX = DraleRiaSettings.getInstance().getInt(
                "ongoing_floating_box_location_x", -1);
        int locationY = DraleRiaSettings.getInstance().getInt(
                "ongoing_floating_box_location_y", -1);
        // Missing keys default to -1, so an empty result means at least one axis was never
        // written; a stored value of -1 also reads as empty.
        if (locationX == -1 || locationY == -1) {
            return Optional.empty();
        }

        return Optional.of(new Point(locationX, locationY));
    }

    @Override
    public Optional<Point> getScreenResolutionPoint() {
        int screenResolutionX = DraleRiaSettings.getInstance().getInt(
                "ongoing_floating_box_screen_resolution_x", -1);
        int screenResolutionY = DraleRiaSettings.getInstance().getInt(
                "ongoing_floating_box_screen_resolution_y", -1);
        if (screenResolutionX == -1 || screenResolutionY == -1) {
            return Optional.empty();
        }

        return Optional.of(new Point(screenResolutionX, screenResolutionY));
    }

    @Override
    public void saveLocationAndResolutionPoint(Point locationPoint, Point resolutionPoint) {
        // Each point is written as its own putAll batch, so a null location still lets the
        // resolution be saved, and the reverse.
        if (locationPoint != null) {
            ContentValues locationValues = new ContentValues();
            locationValues.put("ongoing_floating_box_location_x", locationPoint.x);
            locationValues.put("ongoing_floating_box_location_y", locationPoint.y);
            DraleRiaSettings.getInstance().putAll(locationValues);
        }

        if (resolutionPoint != null) {
            ContentValues resolutionValues = new ContentValues();
            resolutionValues.put("ongoing_floating_box_screen_resolution_x", resolutionPoint.x);
            resolutionValues.put("ongoing_floating_box_screen_resolution_y", resolutionPoint.y);
            DraleRiaSettings.getInstance().putAll(resolutionValues);
        }
    }
}
