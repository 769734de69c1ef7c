/*
 * Drags one icon among RecyclerView pages and reorders it as the pointer moves. startDrag records
 * the held item's page group, adapter position, size and start offset, then shows a floating
 * snapshot through DragFloatViewHelper. Each later onTouchEvent moves the snapshot and calls
 * handleDragMove. handleDragMove converts the touch into RecyclerView coordinates, collects the
 * overlapping items the listener accepts, picks one by drag direction and asks the listener to
 * move there. When no item qualifies, checkPageEdge posts delayed page-change messages to
 * pageHandler. Up, cancel or outside ends the drag through finishDrag, which reports whether the
 * group or position changed and then resets the shared state.
 */
package com.huawei.draleria.settings.car.app.view;

import app.launcher.grid.DraggableIconAdapter;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.layout.CarAppLayoutAttr;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * This class is used to move the single item location in the AppOrderManagerView The class used to
 * control item move In the page changed, when move the icon to the left and right side of screen,
 * change page to let user move item to any page position
 *
 */
public class ItemDragHelper {
    /**
     * Next and previous page messages carry the dragged item's left edge (targetX) in arg1. The
     * two *_ENABLE messages turn a direction back on after a jump.
     */
    private static final int MSG_NEXTPAGE = 1;

    private static final int MSG_PREVPAGE = 2;

    private static final int MSG_NEXTPAGE_ENABLE = 3;

    private static final int MSG_PREVPAGE_ENABLE = 4;

    /**
     * A page change fires only if the item stays at an edge this long, because moving away calls
     * cancelPageMessages.
     */
    private static final long CHANGE_PAGE_MESSAGE_DELAY = 500L;

    private AppOrderManagerContainer orderContainer;

    private CarAppLayoutAttr layoutAttr;

    private DragFloatViewHelper dragFloatHelper;

    /**
     * A value of -1 means no drag is running. originalGroup and originalPosition keep the start
     * values so isPositionChanged can compare against them.
     */
    private int fromGroup = -1;

    private int originalGroup = -1;

    private int currentPosition = -1;

    private int originalPosition = -1;

    /**
     * Screen coordinates of the latest touch event, refreshed even when not dragging.
     */
    private float rawX;

    private float rawY;

    private RecyclerView recyclerView;

    private int itemWidth;

    private int itemHeight;

    /**
     * Used only by checkPageEdge. dragWidth is the item width minus the gutter, and holderWidth is
     * the badge view width.
     */
    private int dragWidth;

    private int holderWidth;

    /**
     * Dragged item's left and top inside the RecyclerView at drag start, set to -1 by finishDrag.
     * The candidate search adds these to relative offsets.
     */
    private float viewLeft;

    private float viewTop;

    private OnItemDragListener dragListener = new DefaultDragListener();

    /**
     * Parallel lists, reused across moves and kept in ascending order of squared centre distance.
     */
    private List<RecyclerView.ViewHolder> candidateHolders;

    private List<Integer> candidateDistances;

    private boolean dragging;

    private boolean enabled = true;

    /**
     * Set while a page message is pending. The handler drops a message whose flag was already
     * cleared by cancelPageMessages.
     */
    private boolean prevPageScheduled = false;

    private boolean nextPageScheduled = false;

    /**
     * After a page jump, the opposite direction is blocked for 200 ms so the drag cannot bounce
     * straight back.
     */
    private boolean nextPageEnabled = true;

    private boolean prevPageEnabled = true;

    /**
     * The handler for page change control
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXTPAGE: {
                    // A cleared flag means the request was cancelled after the message was queued.
                    if (!nextPageScheduled) {
                        return;
                    }
                    nextPageScheduled = false;
                    // Adds the badge width to targetX to get its right edge, and jumps only if
                    // that edge is still at or past the items area. Example: 900 + 80 = 980 >= 960
                    // jumps.
                    int left = msg.arg1;
                    left += holderWidth;
                    // if the item will overlap to the next page
                    if (layoutAttr.getItemsAreaWidth() <= left) {
                        if (dragListener.onJumpToNextPage()) {
                            prevPageEnabled = false;
                            pageHandler.removeMessages(MSG_PREVPAGE_ENABLE);
                            pageHandler.sendEmptyMessageDelayed(MSG_PREVPAGE_ENABLE,
                                200);
                        }
                    }
                    break;
                }
                case MSG_PREVPAGE: {
                    if (!prevPageScheduled) {
                        return;
                    }
                    prevPageScheduled = false;
                    // arg1 is targetX, so the jump back needs the item still at or left of zero.
                    if (msg.arg1 <= 0) {
                        if (dragListener.onJumpToPrePage()) {
                            nextPageEnabled = false;
                            pageHandler.removeMessages(MSG_NEXTPAGE_ENABLE);
                            pageHandler.sendEmptyMessageDelayed(MSG_NEXTPAGE_ENABLE,
                                200);
                        }
                    }
                    break;
                }
                case MSG_NEXTPAGE_ENABLE:
                    nextPageEnabled = true;
                    break;
                case MSG_PREVPAGE_ENABLE:
                    prevPageEnabled = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The drag helper constructor used to generate a drag helper for the AppOrderManagerView
     *
     * @param orderContainer icon container view
     * @param layoutAttr     layout attr
     */
    public ItemDragHelper(@NonNull AppOrderManagerContainer orderContainer,
        CarAppLayoutAttr layoutAttr) {
        this.orderContainer = orderContainer;
        this.layoutAttr = layoutAttr;
        dragFloatHelper = new DragFloatViewHelper();
    }

    /**
     * l and t are the dragged item's current top-left. The signs of dirX and dirY, its offset from
     * the start position, pick the directions tested. A holder qualifies only if the dragged edge
     * has passed the holder's matching edge and that edge lies beyond the item's start edge. The
     * score is how far it has passed, and the largest score wins across all directions. Example
     * moving right with r = 350: holder rights 300 and 340 score 50 and 10, so 300 wins.
     */
    private RecyclerView.ViewHolder findTargetHolder(List<RecyclerView.ViewHolder> holders, int l,
        int t, int dirX, int dirY) {
        int r = l + itemWidth;
        int b = t + itemHeight;

        // Starts at -1 so any qualifying score wins. An exact edge match (dx or dy of 0) never
        // qualifies.
        int maxScore = -1;
        RecyclerView.ViewHolder target = null;
        for (RecyclerView.ViewHolder holder : holders) {
            int dx;
            int dy;

            int score;
            if (dirX > 0) { // to right
                dx = holder.itemView.getRight() - r;
                if (dx < 0 && holder.itemView.getRight() > viewLeft + itemWidth) {
                    score = Math.abs(dx);
                    if (score > maxScore) {
                        maxScore = score;
                        target = holder;
                    }
                }
            }

            if (dirX < 0) { // to left
                dx = holder.itemView.getLeft() - l;
                if (dx > 0 && holder.itemView.getLeft() < viewLeft) {
                    score = Math.abs(dx);
                    if (score > maxScore) {
                        maxScore = score;
                        target = holder;
                    }
                }
            }

            if (dirY < 0) { // to top
                dy = holder.itemView.getTop() - t;
                if (dy > 0 && holder.itemView.getTop() < viewTop) {
                    score = Math.abs(dy);
                    if (score > maxScore) {
                        maxScore = score;
                        target = holder;
                    }
                }
            }

            if (dirY > 0) { // to bottom
                dy = holder.itemView.getBottom() - b;
                if (dy < 0 && holder.itemView.getBottom() > viewTop + itemHeight) {
                    score = Math.abs(dy);
                    if (score > maxScore) {
                        maxScore = score;
                        target = holder;
                    }
                }
            }
        }
        return target;
    }

    private List<RecyclerView.ViewHolder> findCandidateHolders(float left, float top) {
        List<RecyclerView.ViewHolder> targetHolders = candidateHolders;
        if (targetHolders == null) {
            targetHolders = new ArrayList<>(2);
            candidateHolders = targetHolders;
            candidateDistances = new ArrayList<>(2);
        } else {
            targetHolders.clear();
            candidateDistances.clear();
        }
        // left and top are offsets from the start position, so adding viewLeft and viewTop gives
        // the absolute rectangle.
        int l = Math.round(left + viewLeft);
        int t = Math.round(top + viewTop);
        int r = l + itemWidth;
        int b = t + itemHeight;
        int cx = (l + r) / 2;
        int cy = (t + b) / 2;
        int score;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        // Walks child views by layout index. It skips the index equal to currentPosition and
        // passes the index i to canDropOver.
        for (int i = 0; i < childCount; i++) {
            if (i == currentPosition) {
                continue;
            }
            View targetView = layoutManager.getChildAt(i);
            if (!isOverlapping(targetView, l, t, r, b)) {
                continue;
            }

            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(targetView);
            if (!dragListener.canDropOver(fromGroup, i)) {
                continue;
            }

            // Squared distance between centres. Example: centre gaps of 30 and 40 give 900 + 1600
            // = 2500.
            score = Math.abs(cx - (targetView.getLeft() + targetView.getRight()) / 2) * Math.abs(cx
                - (targetView.getLeft() + targetView.getRight()) / 2)
                + Math.abs(cy - (targetView.getTop() + targetView.getBottom()) / 2) * Math.abs(cy
                - (targetView.getTop() + targetView.getBottom()) / 2);
            // Counts the stored distances strictly smaller than this score. The new holder
            // therefore goes before any equal one, which keeps the list ascending.
            int targetIndex = 0;
            for (int targetListIndex = 0; targetListIndex < targetHolders.size();
                targetListIndex++) {
                if (score > candidateDistances.get(targetListIndex)) {
                    targetIndex++;
                } else {
                    break;
                }
            }

            targetHolders.add(targetIndex, holder); // store holders in order
            candidateDistances.add(targetIndex, score);
        }

        return targetHolders;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping.
     */
    private boolean isOverlapping(View item, int l, int t, int r, int b) {
        if (item.getBottom() < t) {
            return false;
        }
        if (item.getTop() > b) {
            return false;
        }
        if (item.getRight() < l) {
            return false;
        }
        return item.getLeft() <= r;
    }

    /**
     * Returns true only when a target was found, whether or not the listener accepted the move.
     * onTouchEvent ignores the result.
     */
    private boolean handleDragMove(float rawX, float rawY) {
        if (!enabled) {
            return false;
        }

        // ignore the drag move event if the recycler view's
        // scroll layout is not finish
        if (recyclerView.isLayoutRequested()) {
            return false;
        }

        // get the pos in this view
        float[] screenToViewCoord = toViewLocal(recyclerView, rawX, rawY);
        rawX = screenToViewCoord[0];
        rawY = screenToViewCoord[1];
        // Displacement of the item's top-left from its start. Example: local x 300, touch offset
        // 40 and viewLeft 100 give dx = 160.
        float dx = rawX - dragFloatHelper.getTouchOffsetX() - viewLeft;
        float dy = rawY - dragFloatHelper.getTouchOffsetY() - viewTop;

        List<RecyclerView.ViewHolder> holderList = findCandidateHolders(dx, dy);
        if (holderList.size() == 0) {
            // Passes the absolute top-left, not the offset, to the edge check.
            checkPageEdge(rawX - dragFloatHelper.getTouchOffsetX(),
                rawY - dragFloatHelper.getTouchOffsetY());
            return false;
        }

        RecyclerView.ViewHolder holder = findTargetHolder(holderList,
            (int) (rawX - dragFloatHelper.getTouchOffsetX()),
            (int) (rawY - dragFloatHelper.getTouchOffsetY()), (int) dx, (int) dy);
        if (holder == null) {
            // Clears the candidates so stale holders are not kept after the move.
            candidateHolders.clear();
            candidateDistances.clear();
            checkPageEdge(rawX - dragFloatHelper.getTouchOffsetX(),
                rawY - dragFloatHelper.getTouchOffsetY());
            return false;
        }
        // A reorder target wins over any pending page change.
        cancelPageMessages();

        int from = currentPosition;
        int to = holder.getAdapterPosition();

        // currentPosition changes only if the listener reports that the move happened.
        if (dragListener.onMove(fromGroup, from, to)) {
            currentPosition = to;
        }

        return true;
    }

    private void cancelPageMessages() {
        pageHandler.removeMessages(MSG_NEXTPAGE);
        pageHandler.removeMessages(MSG_PREVPAGE);
        prevPageScheduled = false;
        nextPageScheduled = false;
    }

    private void finishDrag() {
        // Guarded by dragging, so repeated up or cancel events finish only once. The listener
        // receives the group and position before they are reset.
        if (!dragging) {
            return;
        }

        cancelPageMessages();
        dragListener.onDragFinish(recyclerView, fromGroup, currentPosition, isPositionChanged());
        dragFloatHelper.hide();
        currentPosition = -1;
        viewLeft = -1;
        viewTop = -1;
        fromGroup = -1;
        recyclerView = null;
        dragging = false;
    }

    private void checkPageEdge(float left, float top) {
        // If the item is fully above or below the list, any pending page change is dropped.
        if (top + itemHeight <= 0 || top >= recyclerView.getHeight()) {
            cancelPageMessages();
            return;
        }

        // Example: left 100, dragWidth 120 and holderWidth 80 give targetX = 100 + 20 = 120 and
        // targetRawX = 120 + 80 = 200.
        int targetX = (int) (left + (dragWidth - holderWidth) / 2f);
        int targetRawX = targetX + holderWidth;
        // delay for 500ms to change the page.
        if (targetRawX >= layoutAttr.getItemsAreaWidth() && nextPageEnabled) {
            // An already scheduled message is kept rather than restarted, so it fires 500 ms after
            // the edge is first reached.
            if (!nextPageScheduled) {
                cancelPageMessages();
                nextPageScheduled = true;
                pageHandler.sendMessageDelayed(
                    pageHandler.obtainMessage(MSG_NEXTPAGE, targetX, 0),
                    CHANGE_PAGE_MESSAGE_DELAY);
            }
        } else if (targetX <= 0 && prevPageEnabled) {
            if (!prevPageScheduled) {
                cancelPageMessages();
                prevPageScheduled = true;
                pageHandler.sendMessageDelayed(
                    pageHandler.obtainMessage(MSG_PREVPAGE, targetX, 0),
                    CHANGE_PAGE_MESSAGE_DELAY);
            }
        } else {
            cancelPageMessages();
        }
    }

    /**
     * Deal with the touch event
     *
     * @param event motion event
     * @return consume or not
     */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Null is still checked despite @NonNull.
        if (event == null) {
            DraleRiaLog.warn("ItemDragHelper ", "event is null");
            return false;
        }

        // Stored before the dragging check so that a later startDrag can use this touch point.
        this.rawX = event.getRawX();
        this.rawY = event.getRawY();

        if (!dragging) {
            return false;
        }

        // update the move event to the drag float view
        dragFloatHelper.moveTo((int) this.rawX, (int) this.rawY);

        // handle the drag float view move event
        handleDragMove(this.rawX, this.rawY);

        // The final move is applied before finishing, so a release over a target still reorders.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
            || action == MotionEvent.ACTION_OUTSIDE) {
            finishDrag();
        }

        return true;
    }

    /**
     * Start the drag in this item view
     *
     * @param viewHolder source item view holder
     * @return true if start the drag operation, or false
     */
    public boolean startDrag(@NonNull DraggableIconAdapter.IconViewHolder viewHolder) {
        if (viewHolder == null) {
            DraleRiaLog.warn("ItemDragHelper ", "viewHolder is null");
            return false;
        }
        // Both group fields are overwritten before the lookup below. If the lookup fails, they
        // stay changed while dragging stays false.
        fromGroup = viewHolder.getPageIndex();
        originalGroup = fromGroup;
        Optional<RecyclerView> recyclerViewOptional = orderContainer.getRecyclerView(fromGroup);
        if (!recyclerViewOptional.isPresent()) {
            return false;
        }
        recyclerView = recyclerViewOptional.get();
        currentPosition = viewHolder.getAdapterPosition();
        originalPosition = currentPosition;

        View itemView = viewHolder.itemView;

        // Captured once per drag and used by every later move and edge check.
        itemWidth = itemView.getWidth();
        itemHeight = itemView.getHeight();
        viewLeft = itemView.getLeft();
        viewTop = itemView.getTop();

        dragWidth = itemWidth - layoutAttr.getGutterSize();
        holderWidth = viewHolder.getBadgeView().getWidth();
        dragging = true;
        dragListener.onDragStart(viewHolder);
        // Uses the last rawX and rawY from onTouchEvent. The float helper derives the touch offset
        // from them, and handleDragMove subtracts it.
        dragFloatHelper.show(itemView, rawX, rawY);
        dragListener.onDrawFloatView(dragFloatHelper.getDragView());
        return true;
    }

    /**
     * Set the drag item source
     *
     * @param recyclerView target recycler view list
     * @param fromGroup    from page sub group index
     * @param position     position in this page
     */
    public void setDragSource(@NonNull RecyclerView recyclerView, int fromGroup, int position) {
        // Changes the target list, group and position but not the original values, so
        // isPositionChanged still compares with the drag start.
        this.recyclerView = recyclerView;
        this.fromGroup = fromGroup;
        this.currentPosition = position;
    }

    /**
     * Set init position
     *
     * @param viewLeft item left pos
     * @param viewTop  item top pos
     */
    public void setItemOffset(int viewLeft, int viewTop) {
        this.viewLeft = viewLeft;
        this.viewTop = viewTop;
    }

    /**
     * Subtracts the list's screen origin from screen coordinates.
     */
    private float[] toViewLocal(RecyclerView parent, float x, float y) {
        float[] result = new float[2];
        int[] parLoc = new int[2];
        parent.getLocationOnScreen(parLoc);
        result[0] = x - parLoc[0];
        result[1] = y - parLoc[1];
        return result;
    }

    /**
     * True if either the group or the adapter position differs from the start of the drag.
     */
    private boolean isPositionChanged() {
        return (originalGroup != fromGroup || originalPosition != currentPosition);
    }

    /**
     * Get current position The position is the target adapter index The from group index should be
     * return from OnItemDragListener.onDragFinish()
     *
     * @return current position
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Get Is the item is draging
     *
     * @return true if is draging, or false
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Set the drag listener
     *
     * @param listener drag listener
     */
    public void setOnItemDragListener(OnItemDragListener listener) {
        // Replaces the DefaultDragListener used until this is called.
        this.dragListener = listener;
    }

    /**
     * DefaultDragListener
     */
    private static class DefaultDragListener implements OnItemDragListener {
    }
}
