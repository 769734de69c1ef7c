/*
 * Persists the floating box's screen position, and the screen resolution it was recorded against,
 * in the shared DraleRiaSettings store as two pairs of integer keys. Reads treat -1 in either
 * coordinate as "not saved" and return an empty Optional. This means a saved value of -1 reads
 * back as absent. Writes go through putAll, so both coordinates of a pair are stored in one call.
 */
package app.briveno;

import android.content.ContentValues;
import android.graphics.Point;

import app.util3.DraleRiaSettings;

import com.huawei.draleria.mobile.floatingwindow.model.IFloatingBoxModel;

import java.util.Optional;

public class FloatingBoxModelImpl implements IFloatingBoxModel {
    @Override
    public Optional<Point> getLocationPoint() {
        int locationX = DraleRiaSettings.getInstance().getInt("floating_box_location_x", -1);
        int locationY = DraleRiaSettings.getInstance().getInt("floating_box_location_y", -1);
        // If either coordinate is missing, the result is empty, so a half-written pair never comes
        // back as a point.
        if (locationX == -1 || locationY == -1) {
            return Optional.empty();
        }
        return Optional.of(new Point(locationX, locationY));
    }

    @Override
    public Optional<Point> getScreenResolutionPoint() {
        // These keys must match the ones written in saveLocationAndResolutionPoint character for
        // character, including the space.
        int screenX = DraleRiaSettings.getInstance().getInt("floating_box_screen resolution_x", -1);
        int screenY = DraleRiaSettings.getInstance().getInt("floating_box_screen resolution_y", -1);
        if (screenX == -1 || screenY == -1) {
            return Optional.empty();
        }
        return Optional.of(new Point(screenX, screenY));
    }

    @Override
    public void saveLocationAndResolutionPoint(Point locationPoint, Point screenResolutionPoint) {
        // A null argument skips that pair and leaves its stored values as they were, so either
        // point can be updated on its own.
        if (locationPoint != null) {
            ContentValues mLocationValues = new ContentValues();
            mLocationValues.put("floating_box_location_x", locationPoint.x);
            mLocationValues.put("floating_box_location_y", locationPoint.y);
            DraleRiaSettings.getInstance().putAll(mLocationValues);
        }
        if (screenResolutionPoint != null) {
            ContentValues mLocationValues = new ContentValues();
            mLocationValues.put("floating_box_screen resolution_x", screenResolutionPoint.x);
            mLocationValues.put("floating_box_screen resolution_y", screenResolutionPoint.y);
            DraleRiaSettings.getInstance().putAll(mLocationValues);
        }
    }
}
