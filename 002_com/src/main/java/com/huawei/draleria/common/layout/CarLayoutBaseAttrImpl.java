/*
 * Derives the base layout values for a projected car display from its DisplayInfo. The dock
 * position, dock size, status bar height and gutter are recomputed from the display on every call.
 * init stores the width and height of the item area left after the dock and status bar, and these
 * stay zero until init runs.
 */
package com.huawei.draleria.common.layout;

import androidx.annotation.NonNull;

import app.display.DisplayInfo;

/**
 * HiCar布局基础属性
 */
public class CarLayoutBaseAttrImpl implements CarLayoutBaseAttr {
    private DisplayInfo displayInfo;

    private int itemsAreaWidth;

    private int itemsAreaHeight;

    public CarLayoutBaseAttrImpl(@NonNull DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    @Override
    public void init() {
        // A 1920x720 display has ratio 0.375, at most 0.75, so the dock is on the left and only
        // the width loses the dock; a taller display such as 1080x1920 docks at the bottom, and
        // the height loses both bars.
        if (getDockPosition() == DockPosition.LEFT) {
            this.itemsAreaWidth = this.displayInfo.getWidth() - getDockSize();
            this.itemsAreaHeight = this.displayInfo.getHeight() - getStatusBarHeight();
        } else {
            this.itemsAreaWidth = this.displayInfo.getWidth();
            this.itemsAreaHeight =
                this.displayInfo.getHeight() - getStatusBarHeight() - getDockSize();
        }
    }

    @Override
    public DisplayInfo getCarAttr() {
        return this.displayInfo;
    }

    @Override
    public int getGutterSize() {
        // 16dp
        return (int) (16.0f * this.displayInfo.getScale() + 0.5f);
    }

    @Override
    public int getItemsAreaHeight() {
        return this.itemsAreaHeight;
    }

    @Override
    public int getItemsAreaWidth() {
        return this.itemsAreaWidth;
    }

    @Override
    public DockPosition getDockPosition() {
        // Returns LEFT for a zero height or a height/width ratio up to 0.75, otherwise BOTTOM.
        return CarLayoutBaseAttr.getDockPositionByScreenSize(this.displayInfo.getWidth(), this.displayInfo.getHeight());
    }

    @Override
    public int getDockSize() {
        return CarLayoutBaseAttr.getDockSizeByDensity(this.displayInfo.getWidth(), this.displayInfo.getHeight(),
            this.displayInfo.getScale());
    }

    @Override
    public int getStatusBarHeight() {
        return CarLayoutBaseAttr.getStatusBarHeightByDensity(this.displayInfo.getScale());
    }
}
