package com.huawei.draleria.settings.car.app.view;

import app.launcher.grid.DraggableIconAdapter;

import android.view.View;

/**
 * Interface to listen to item long click event.
 * See {@link DraggableIconAdapter} for concrete usage.
 *
 */
public abstract class OnItemLongClickListener implements View.OnLongClickListener {
    /**
     * the callback called when a item in {@link DraggableIconAdapter} being clicked.
     *
     * @param viewHolder holder of the clicked item.
     */
    protected abstract void onItemLongClick(DraggableIconAdapter.IconViewHolder viewHolder);

    /**
     * Consumes the long press only when a holder is found; otherwise it returns false and normal
     * long-press handling continues.
     */
    @Override
    public boolean onLongClick(View view) {

        DraggableIconAdapter.IconViewHolder holder = getViewHolderByItemView(view);
        if (holder == null) {
            return false;
        }
        onItemLongClick(holder);
        return true;
    }

    private static DraggableIconAdapter.IconViewHolder getViewHolderByItemView(View view) {
        // the view holder is stored as a tag on the item view
        Object value = view.getTag(-121);
        // A missing tag or a tag of another type gives null and no callback.
        if (!(value instanceof DraggableIconAdapter.IconViewHolder)) {
            return null;
        }
        return (DraggableIconAdapter.IconViewHolder) value;
    }
}
