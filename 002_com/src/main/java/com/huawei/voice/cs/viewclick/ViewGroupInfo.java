/*
 * Builds a tree of view groups. Each group holds its child groups and its text, image and custom
 * child views in separate lists, plus the ViewInfo of the group itself. Callers fill a group
 * through the add methods and setters, then query its shape: whether it holds only images, exactly
 * one custom view, any text, a large image, or a single custom child group. The child lists are
 * transient, so Java serialization skips them.
 */
package com.huawei.voice.cs.viewclick;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * view group info
 *
 */
public class ViewGroupInfo {
    private final transient List<ViewGroupInfo> viewGroups = new ArrayList<>();
    private final transient List<ViewInfo> texts = new ArrayList<>();
    private final transient List<ViewInfo> images = new ArrayList<>();
    private final transient List<ViewInfo> customizes = new ArrayList<>();
    private ViewInfo viewInfo;
    private boolean isCustomize;
    private boolean isQqMusicTv;

    ViewGroupInfo() {
    }

    private boolean isImage() {
        if (images == null || images.size() == 0) {
            return false;
        }

        // true only when none of the images is an icon
        boolean hasIcon = false;
        // Once an icon is seen, hasIcon stays true for every later image, so one icon anywhere in
        // the list makes the result false.
        for (ViewInfo viewInfo : images) {
            if (hasIcon || viewInfo.isIcon()) {
                hasIcon = true;
            }
        }

        return !hasIcon;
    }

    /**
     * Both sides must be strictly larger than minWidth. With minWidth 62, a 63x63 image counts,
     * but a 62x100 image does not.
     */
    boolean hasBagImage(int minWidth) {
        for (ViewInfo image : images) {
            Rect rect = image.getRect();
            if (rect.width() > minWidth && rect.height() > minWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the group wraps exactly one child group and nothing else, that child is
     * flagged custom, and its ViewInfo is not a superscript. The child's viewInfo must already be
     * set, or the call below throws a NullPointerException.
     */
    boolean isOneCustomizeGroup() {
        if (texts.size() == 0
                && images.size() == 0
                && customizes.size() == 0
                && viewGroups.size() == 1) {
            return viewGroups.get(0).isCustomize()
                    && !viewGroups.get(0).getViewInfo().isSuperscript();
        } else {
            return false;
        }
    }

    private boolean isCustomize() {
        return isCustomize;
    }

    private boolean isOnlyCustomizes() {
        return viewGroups.size() == 0
                && texts.size() == 0
                && images.size() == 0
                && customizes.size() > 0;
    }

    void addCustomize(ViewInfo viewInfo) {
        customizes.add(viewInfo);
    }

    void addImage(ViewInfo viewInfo) {
        images.add(viewInfo);
    }

    void addText(ViewInfo viewInfo) {
        texts.add(viewInfo);
    }

    void addViewGroup(ViewGroupInfo viewGroup) {
        viewGroups.add(viewGroup);
    }

    public List<ViewInfo> getCustomizes() {
        return customizes;
    }

    public List<ViewInfo> getImages() {
        return images;
    }

    List<ViewInfo> getTexts() {
        return texts;
    }

    List<ViewGroupInfo> getViewGroups() {
        return viewGroups;
    }

    ViewInfo getViewInfo() {
        return viewInfo;
    }

    boolean hasText() {
        return texts.size() > 0;
    }

    boolean isOnlyImage() {
        return viewGroups.size() == 0
                && texts.size() == 0
                && customizes.size() == 0
                && isImage();
    }

    /**
     * True only when the group's sole content is exactly one custom view.
     */
    boolean isOnlyOneCustomize() {
        return isOnlyCustomizes() ? customizes.size() == 1 : false;
    }

    boolean isQqMusicTv() {
        return isQqMusicTv;
    }

    void setCustomize(boolean customize) {
        isCustomize = customize;
    }

    /**
     * set qq music tv flag
     *
     * @param qqMusicTv qq music tv flag
     */
    public void setQqMusicTv(boolean qqMusicTv) {
        isQqMusicTv = qqMusicTv;
    }

    void setViewInfo(ViewInfo viewInfo) {
        this.viewInfo = viewInfo;
    }
}
