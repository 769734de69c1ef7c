package com.huawei.draleria.common.carfocus.baseview;

import static com.huawei.draleria.launcher.card.AbstractDrasaFenView.FindFocusedType.FIRST;
import static com.huawei.draleria.launcher.card.AbstractDrasaFenView.FindFocusedType.LAST;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.carfocus.IOnNextFocusListener;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.draleria.launcher.util.CardLayoutManager;
import com.huawei.draleria.launcher.util.HorizontalLayoutManager;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Moves D-pad focus across launcher cards and icon pages, scrolling one page at a time when focus
 * has to leave the visible page. While a scroll and its delayed focus step are pending, keys that
 * would move focus again are swallowed.
 */
public class LauncherRecyclerView extends HwRecyclerView {

    private static final String TAG = ":Focus LauncherRec ";

    /**
     * Set just before each smooth scroll and cleared only by the delayed focus callbacks. While it
     * is true, left/right and page keys are consumed without effect.
     */
    private boolean scrolling = false;

    /**
     * Chooses the key mapping and the scroll axis for cards: horizontal when true, vertical when
     * false.
     */
    private boolean landView = true;

    private IOnNextFocusListener nextFocusListener;

    public LauncherRecyclerView(@NonNull Context context) {
        super(context);
    }

    public LauncherRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Our own handling runs only when the normal dispatch did not consume the key.
        return super.dispatchKeyEvent(e) || executeKeyEvent(e);
    }

    /**
     * set land view or port view
     *
     * @param isLand true is land false port
     */
    public void setIsLandView(boolean isLand) {
        this.landView = isLand;
    }

    public void setOnNextFocusListener(IOnNextFocusListener callback) {
        nextFocusListener = callback;
    }

    /**
     * Gets the last focusable view among the completely visible cards.
     *
     * @return the last focusable view wrapped in Optional
     */
    public Optional<View> getLastFocusView() {
        // Walks the completely visible items from last to first. The first card wrapped in
        // HwOutLineLayout with a remote card inside wins, giving its last focusable child or the
        // wrapper itself.
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof CardLayoutManager)) {
            return Optional.empty();
        }
        LinearLayoutManager linearLayoutManager = (CardLayoutManager) layoutManager;
        int firstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // An inverted range would skip the loop, so the first visible item is returned directly.
        if (lastPosition < firstPosition) {
            return Optional.ofNullable(layoutManager.findViewByPosition(firstPosition));
        }
        for (int i = lastPosition; i >= firstPosition; i--) {
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView instanceof HwOutLineLayout) {
                View realView = ((HwOutLineLayout) itemView).getChildAt(0);
                if (realView instanceof AbstractDrasaFenView) {
                    View lastView = ((AbstractDrasaFenView) realView).findFocusedChild(LAST).orElse(null);
                    DraleRiaLog.info(TAG, "get last focus view.position=" + i);
                    return Optional.of(lastView != null ? lastView : itemView);
                }
            }
        }
        // No visible item holds a remote card, so the last visible item is returned, which may be
        // empty.
        return Optional.ofNullable(layoutManager.findViewByPosition(lastPosition));
    }

    /**
     * Routes the focus search by the type of the layout manager.
     */
    @Override
    public View focusSearch(View focused, int focusDirection) {
        // Without a focused view there is nothing to search from.
        if (focused == null) {
            DraleRiaLog.warn(TAG, "focusSearch, focused is null");
            return null;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof HorizontalLayoutManager) {
            // An empty result here means a page scroll was started and focus is set later.
            return focusSearchHorizontal((HorizontalLayoutManager) layoutManager, focused, focusDirection).orElse(null);
        } else if (layoutManager instanceof CardLayoutManager) {
            return focusSearchCard((CardLayoutManager) layoutManager, focused, focusDirection);
        } else {
            return super.focusSearch(focused, focusDirection);
        }
    }

    /**
     * get focus at search card.
     *
     * @param cardLayoutManager the linear manager
     * @param focused the focus view
     * @param direction one of {@link View#FOCUS_UP}, {@link View#FOCUS_DOWN}, {@link #FOCUS_LEFT} and {@link #FOCUS_RIGHT}.
     * @return the view to focus, or null if none
     */
    private View focusSearchCard(CardLayoutManager cardLayoutManager, View focused, int direction) {
        // Only left and right get card handling. In landscape a null result, which includes every
        // up/down search, ends the search; portrait falls back to the default search.
        View findCard = null;
        if (direction == FOCUS_LEFT) {
            findCard = landView ? findFocusInPreviousCard(cardLayoutManager, focused, direction).orElse(null)
                : findFocusInCardList(cardLayoutManager, focused, direction).orElse(null);
        }
        if (direction == FOCUS_RIGHT) {
            findCard = landView ? getNextRightView(cardLayoutManager, focused, direction).orElse(null)
                : getNextRightViewVertical(cardLayoutManager, focused, direction);
        }
        if (findCard == null) {
            return !landView ? super.focusSearch(focused, direction) : null;
        }
        return findCard;
    }

    /**
     * Deal with the left and right key press events.
     *
     * @param event key event
     * @return true:handled
     */
    private boolean handleHorizontalKey(KeyEvent event) {
        // Returns true whenever the key should not reach the default handling.
        boolean isHandle = false;
        if (scrolling) {
            return true;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof HorizontalLayoutManager) {
            View focused = findFocus();
            // Callers pass only left or right keys, so anything but left is treated as right.
            int direction = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ? FOCUS_LEFT : FOCUS_RIGHT;
            View nextFocusView = focusSearch(focused, direction);
            if (nextFocusView != null && focused != nextFocusView) {
                nextFocusView.requestFocus();
                isHandle = true;
            }
            // A null target means a page scroll is under way, or there is nowhere to go; either
            // way the key is consumed.
            if (nextFocusView == null) {
                isHandle = true;
                DraleRiaLog.info(TAG, "executeKeyEvent, as scroll page, set handle is true");
            }
            return isHandle;
        }
        if (layoutManager instanceof CardLayoutManager) {
            CardLayoutManager cardLayoutManager = (CardLayoutManager) layoutManager;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                isHandle = handleCardLeftKey(cardLayoutManager, findFocus());
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                isHandle = handleCardRightKey(cardLayoutManager, findFocus());
            } else {
                isHandle = false;
            }
        }
        return isHandle;
    }

    /**
     * Controls the focus search behavior for horizontal layout.
     *
     * @param layoutManager the HorizontalLayoutManager instance
     * @param focused the currently focused view
     * @param direction one of {@link #FOCUS_UP}, {@link #FOCUS_DOWN}, {@link #FOCUS_LEFT} and {@link #FOCUS_RIGHT}.
     * @return the next focused view wrapped in Optional
     */
    private Optional<View> focusSearchHorizontal(HorizontalLayoutManager layoutManager, View focused, int direction) {
        // The layout manager's own interception takes priority over every other search.
        View intercepted = layoutManager.onInterceptFocusSearch(focused, direction);
        if (intercepted != null) {
            return Optional.ofNullable(intercepted);
        }
        FocusFinder finder = FocusFinder.getInstance();
        // A view already detached from its parent is not searched from.
        View nextFocus = focused.getParent() == null ? null : finder.findNextFocus(this, focused, direction);
        if (nextFocus != null) {
            DraleRiaLog.info(TAG, "find focused icon view before operate");
            return Optional.ofNullable(nextFocus);
        }
        int currentPosition = layoutManager.getPosition(focused);
        int nextFocusPosition = layoutManager.getFocusPosition();
        // The manager wants focus on another position, so scroll by one view width per step of
        // distance. For example, 12 - 11 = 1 scrolls one width right and -1 scrolls one width
        // left.
        if (currentPosition != nextFocusPosition) {
            DraleRiaLog.info(TAG, "icon currentPosition: " + currentPosition + " nextFocusPosition: " + nextFocusPosition);
            scrolling = true;
            smoothScrollBy(getWidth() * (nextFocusPosition - currentPosition), 0);
            // handle delayed focus after smooth scrolling.
            postDelayed(() -> handleDelayedFocus(nextFocusPosition, currentPosition, layoutManager), 500);
            return Optional.empty();
        }

        View focusNotFound = focused.getParent() == null ? null : super.focusSearch(focused, direction);
        // Returning the focused view itself tells the caller nothing moved, so the key is not
        // consumed.
        return focusNotFound == null ? Optional.ofNullable(focused) : Optional.ofNullable(focusNotFound);
    }

    /**
     * Scrolls the layout by one page with smooth scrolling.
     *
     * @param layoutManager the layout manager
     * @param scrollPosition the position to scroll to
     * @param direction true to scroll back by one page, false to scroll forward
     * @param delay the delay in milliseconds before focusing after scrolling
     */
    private void scrollToPage(LayoutManager layoutManager, int scrollPosition, boolean direction, long delay) {
        // True scrolls back by one page. A portrait card list scrolls by one height, everything
        // else by one width.
        scrolling = true;
        int scrollDirection = direction ? -getWidth() : getWidth();
        if (!landView && layoutManager instanceof CardLayoutManager) {
            smoothScrollBy(0, direction ? -getHeight() : getHeight());
        } else {
            smoothScrollBy(scrollDirection, 0);
        }
        // handle delayed focus after smooth scrolling.
        postDelayed(() -> focusScrolledPage(scrollPosition, layoutManager), delay);
    }

    /**
     * Gets the position of the focused item.
     *
     * @param cardLayoutManager the layout manager
     * @return the adapter position of the focused item, or -1 if no item is focused or the
     *         focused view is not a valid RecyclerView item
     */
    private int getFocusedPosition(CardLayoutManager cardLayoutManager) {
        // Returns -1 when no child has focus. The adapter position can also be -1 while an adapter
        // update is pending.
        View nextView = cardLayoutManager.getFocusedChild();
        if (nextView == null) {
            return -1;
        }
        int position = -1;
        ViewGroup.LayoutParams lp = nextView.getLayoutParams();
        if (lp instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lp;
            position = layoutParams.getViewAdapterPosition();
        }
        return position;
    }

    /**
     * Finds the previous visible view, skipping GONE views.
     *
     * @param layoutManager the layout manager
     * @param startPosition the position to start searching from
     * @return the previous visible view, or null if not found
     */
    private View findPreviousVisibleView(LayoutManager layoutManager, int startPosition) {
        // Stops at the first position that is not laid out or not GONE. Returns null when
        // startPosition is 0. If every earlier item is GONE, the GONE item at position 0 is
        // returned.
        View preView = null;
        int pre = startPosition - 1;
        while (pre >= 0) {
            preView = layoutManager.findViewByPosition(pre);
            if (preView == null || preView.getVisibility() != View.GONE) {
                break;
            }
            pre--;
        }
        return preView;
    }

    /**
     * Find the view that needs to be focused in the previous card.
     *
     * @param cardLayoutManager the layout manager
     * @param focused the currently focused view
     * @param direction the focus search direction
     * @return view to focus
     */
    private Optional<View> findFocusInPreviousCard(CardLayoutManager cardLayoutManager, View focused, int direction) {
        // A null focused view counts as position 0.
        View focusedParent = focused == null ? null : cardLayoutManager.findContainingItemView(focused);
        int currentPosition = focusedParent != null ? cardLayoutManager.getPosition(focusedParent) : 0;
        // Only a focused card container, not a child inside it, jumps into the previous card.
        if (focused instanceof AbstractDrasaFenView && currentPosition != 0) {
            View preView = findPreviousVisibleView(cardLayoutManager, currentPosition);
            if (preView instanceof HwOutLineLayout) {
                View realPreView = ((HwOutLineLayout) preView).getChildAt(0);
                if (realPreView instanceof AbstractDrasaFenView) {
                    Optional<View> firstNextFocusedView = ((AbstractDrasaFenView) realPreView).findFocusedChild(LAST);
                    if (firstNextFocusedView.isPresent()) {
                        DraleRiaLog.info(TAG, "preView isPresent");
                        return firstNextFocusedView;
                    }
                }
            } else {
                // The previous item is not a wrapped card, so the default search decides.
                return Optional.ofNullable(super.focusSearch(focused, direction));
            }
        }
        // The previous card gave no target, so the current card is checked next.
        View nextView = cardLayoutManager.findViewByPosition(currentPosition);
        if (!(nextView instanceof HwOutLineLayout) && focused != null) {
            return Optional.ofNullable(super.focusSearch(focused, direction));
        }
        View realNextView = ((HwOutLineLayout) nextView).getChildAt(0);
        // Leaving the card's first focusable child returns focus to the card container itself.
        if (realNextView instanceof AbstractDrasaFenView && ((AbstractDrasaFenView) realNextView).isFirstFocusView()) {
            return Optional.ofNullable(realNextView);
        }
        // if not have focused child use default processing
        return focused == null ? Optional.empty() : Optional.ofNullable(super.focusSearch(focused, direction));
    }

    /**
     * Finds focus within a card list by traversing to previous visible views and handling focus transitions.
     *
     * @param cardLayoutManager the CardLayoutManager instance
     * @param focused the currently focused view
     * @param direction the focus search direction
     * @return the next focused view wrapped in Optional
     */
    private Optional<View> findFocusInCardList(CardLayoutManager cardLayoutManager, View focused, int direction) {
        // current position
        int currentPosition = getFocusedPosition(cardLayoutManager);
        // The portrait left search handles two cases: a focused card container, or a focused child
        // inside a card.
        if (focused instanceof AbstractDrasaFenView) {
            // the first item has no previous card
            if (currentPosition <= 0) {
                return Optional.empty();
            }
            View preView = findPreviousVisibleView(cardLayoutManager, currentPosition);
            if (preView instanceof HwOutLineLayout) {
                // first card of a page: move focus up
                if (currentPosition % cardLayoutManager.getOnePageSize() == 0) {
                    return Optional.ofNullable(super.focusSearch(focused, FOCUS_UP));
                }
                View realPreView = ((HwOutLineLayout) preView).getChildAt(0);
                if (realPreView instanceof AbstractDrasaFenView) {
                    Optional<View> firstNextFocusedView = ((AbstractDrasaFenView) realPreView).findFocusedChild(LAST);
                    if (firstNextFocusedView.isPresent()) {
                        return firstNextFocusedView;
                    }
                    // Falls back to the first focusable child when there is no last one.
                    firstNextFocusedView = ((AbstractDrasaFenView) realPreView).findFocusedChild(FIRST);
                    if (firstNextFocusedView.isPresent()) {
                        return firstNextFocusedView;
                    }
                    // no focusable child, focus the previous card itself
                    return Optional.ofNullable(preView);
                }
            } else {
                return Optional.ofNullable(super.focusSearch(focused, direction));
            }
        }

        // the card that holds the current focus
        View nextView = cardLayoutManager.getFocusedChild();
        if (nextView instanceof HwOutLineLayout) {
            View realPreView = ((HwOutLineLayout) nextView).getChildAt(0);
            if (realPreView instanceof AbstractDrasaFenView) {
                View firstView = ((AbstractDrasaFenView) realPreView).findFocusedChild(FIRST).orElse(null);
                // From the card's first child, left goes to the card container.
                if (firstView != null && focused == firstView) {
                    return Optional.ofNullable(realPreView);
                }
            }
        }
        return Optional.ofNullable(super.focusSearch(focused, direction));
    }

    /**
     * Finds the next visible view in the horizontal direction, starting from the position after startIndex,
     * and returns the first non-GONE view.
     *
     * @param nextLayoutManager the layout manager for finding views
     * @param maxPosition the maximum position to search
     * @param startIndex the starting position (exclusive)
     * @return the next visible view, or null if none found
     */
    private View findFocusInNextPosition(LayoutManager nextLayoutManager, int maxPosition, int startIndex) {
        // Mirrors findPreviousVisibleView. Returns null when startIndex >= maxPosition, and the
        // GONE view at maxPosition if every later item is GONE.
        View nextView = null;
        int next = startIndex + 1;
        // Find the first position that is not gone
        for (int i = next; i <= maxPosition; i++) {
            nextView = nextLayoutManager.findViewByPosition(i);
            if (nextView == null || nextView.getVisibility() != View.GONE) {
                break;
            }
        }
        return nextView;
    }

    /**
     * Finds the next card view to focus on in horizontal layout.
     *
     * @param nextLayoutManager the layout manager
     * @param focused the currently focused view
     * @param direction the focus direction
     * @return Optional containing the next view to focus, or empty if no valid view found
     */
    private Optional<View> getNextRightView(CardLayoutManager nextLayoutManager, View focused, int direction) {
        DrasaFenManager drasaFenManager = DrasaFenManager.getInstance();
        // With no valid cards, maxPosition is -1 and no view is found at it.
        int countCard = drasaFenManager.countValidCards();
        int maxPosition = countCard - 1;
        DraleRiaLog.info(TAG, "doCardLayoutManager getNextRightView maxPosition: " + maxPosition + " direction: " + direction);
        if (focused instanceof AbstractDrasaFenView) {
            // A focused card container is entered at its first focusable child.
            Optional<View> firstNextFocusedView = ((AbstractDrasaFenView) focused).findFocusedChild(FIRST);
            if (firstNextFocusedView.isPresent()) {
                DraleRiaLog.info(TAG, "nextView isPresent");
                return firstNextFocusedView;
            }
        }
        // if not have focused child use default processing
        View nextView = nextLayoutManager.findViewByPosition(maxPosition);
        // Focus is already at the last focusable view of the last card, so the empty result stops
        // the search in landscape.
        if (nextView != null && nextView.hasFocus()) {
            // the last card holds the focus
            if (nextView instanceof LinearLayout) {
                View realPreView = ((LinearLayout) nextView).getChildAt(0);
                if (realPreView instanceof AbstractDrasaFenView && ((AbstractDrasaFenView) realPreView).isLastFocusView()) {
                    return Optional.empty();
                } else {
                    return Optional.ofNullable(super.focusSearch(focused, direction));
                }
            }
        }
        return Optional.ofNullable(super.focusSearch(focused, direction));
    }

    /**
     * Finds the next card view to focus on in vertical layout.
     *
     * @param cardLayoutManager the layout manager
     * @param focused the currently focused view
     * @param direction the focus direction
     * @return the next view to focus, or null if no valid view found
     */
    private View getNextRightViewVertical(CardLayoutManager cardLayoutManager, View focused, int direction) {
        DrasaFenManager drasaFenManager = DrasaFenManager.getInstance();
        int countCard = drasaFenManager.countValidCards();
        int maxPosition = countCard - 1;
        DraleRiaLog.info(TAG, "doCardLayoutManager getNextRightViewVertical maxPosition: " + maxPosition + " direction: " + direction);
        if (focused instanceof AbstractDrasaFenView) {
            Optional<View> firstNextFocusedView = ((AbstractDrasaFenView) focused).findFocusedChild(FIRST);
            if (firstNextFocusedView.isPresent()) {
                DraleRiaLog.info(TAG, "nextView isPresent");
                return firstNextFocusedView.get();
            }
            // current position
            int currentPosition = getFocusedPosition(cardLayoutManager);
            // handle last item processing
            if (currentPosition > maxPosition - 1) {
                return super.focusSearch(direction);
            }
            // last card of a page: move focus down
            if ((currentPosition + 1) % cardLayoutManager.getOnePageSize() == 0) {
                return super.focusSearch(focused, FOCUS_DOWN);
            }
            return findFocusInNextPosition(cardLayoutManager, maxPosition, currentPosition);
        } else {
            // the card that holds the current focus
            View nextView = cardLayoutManager.getFocusedChild();
            if (nextView instanceof HwOutLineLayout) {
                View realPreView = ((HwOutLineLayout) nextView).getChildAt(0);
                if (realPreView instanceof AbstractDrasaFenView) {
                    View lastView = ((AbstractDrasaFenView) realPreView).findFocusedChild(LAST).orElse(null);
                    // Only leaving the card's last child moves on to the next card.
                    if (lastView != null && focused == lastView) {
                        // current position
                        int currentPosition = getFocusedPosition(cardLayoutManager);
                        // handle last item processing
                        if (currentPosition > maxPosition - 1) {
                            return super.focusSearch(direction);
                        }
                        return findFocusInNextPosition(cardLayoutManager, maxPosition, currentPosition);
                    }
                }
            }
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * deliver key event
     *
     * @param event key event
     * @return false : event not consumed
     *         true : event consumed
     */
    private boolean executeKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        // only handle key down actions
        boolean isHandle = false;
        // Only key-down events are handled; every other action is left unconsumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (landView) {
                isHandle = handleLandKeyEvent(event);
            } else {
                isHandle = handlePortKeyEvent(event);
            }
            if (isHandle) {
                DraleRiaLog.info(TAG, "executeKeyEvent event.getAction: " + event.getAction() + " event.getKeyCode: " + event.getKeyCode() + " handled");
            }
        }
        return isHandle;
    }

    /**
     * handle landscape screen's keyboard event.
     */
    private boolean handleLandKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                return handleHorizontalKey(event);
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            // In landscape, up, down, 741 and 742 are consumed only while scrolling; otherwise the
            // default handling runs.
            case 741:
            case 742:
                if (scrolling) {
                    return true;
                }
                break;
            // In landscape, 743 pages back and 744 pages forward.
            case 743: {
                return pageScroll(true, getLayoutManager());
            }
            case 744: {
                return pageScroll(false, getLayoutManager());
            }
            default:
                return false;
        }
        return false;
    }

    /**
     * handle portrait screen's keyboard event.
     *
     * @param event the key event
     * @return true is handled, false is not handled
     */
    private boolean handlePortKeyEvent(KeyEvent event) {
        boolean isHandle = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                isHandle = handleHorizontalKey(event);
                break;
            }
            // In portrait, 741 pages back and 742 pages forward, while 743 and 744 are consumed
            // only during a scroll.
            case 741: {
                isHandle = pageScroll(true, getLayoutManager());
                break;
            }
            case 742: {
                isHandle = pageScroll(false, getLayoutManager());
                break;
            }
            case 743:
            case 744: {
                if (scrolling) {
                    return true;
                }
                break;
            }
            default:
                return false;
        }
        return isHandle;
    }

    /**
     * Handle the left key event when navigating card items.
     *
     * @param cardLayoutManager the layout manager
     * @param nextFocusView the currently focused view
     * @return true if the left key event was handled, false otherwise
     */
    private boolean handleCardLeftKey(CardLayoutManager cardLayoutManager, View nextFocusView) {
        // the card that holds the current focus
        View nextView = nextFocusView == null ? null : cardLayoutManager.findContainingItemView(nextFocusView);
        if (nextView instanceof HwOutLineLayout) {
            View realPreView = ((HwOutLineLayout) nextView).getChildAt(0);
            if (realPreView instanceof AbstractDrasaFenView && nextFocusView instanceof AbstractDrasaFenView) {
                int currentPosition = cardLayoutManager.getPosition(nextView);
                int onePageSize = cardLayoutManager.getOnePageSize();
                // first card: let the listener take the focus
                if (currentPosition == 0 && onePageSize > 0 && nextFocusListener != null) {
                    DraleRiaLog.info(TAG, "custom next left focus");
                    if (nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_LEFT)) {
                        return true;
                    }
                }
                // first card of a page: scroll back by one page
                if (currentPosition != 0 && onePageSize != 0 && currentPosition % onePageSize == 0) {
                    scrolling = true;
                    if (landView) {
                        smoothScrollBy(-getWidth(), 0);
                    } else {
                        smoothScrollBy(0, -getHeight());
                    }
                    // focus the previous card once scrolling is done
                    nextView.postDelayed(() -> focusPreviousCardAfterScroll(cardLayoutManager, currentPosition), 200);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handle the right key event when navigating card items.
     *
     * @param cardLayoutManager the layout manager
     * @param nextFocusView the currently focused view
     * @return true if the right key event was handled, false otherwise
     */
    private boolean handleCardRightKey(CardLayoutManager cardLayoutManager, View nextFocusView) {
        // the card that holds the current focus
        View nextView = nextFocusView == null ? null : cardLayoutManager.findContainingItemView(nextFocusView);
        if (!(nextView instanceof HwOutLineLayout)) {
            return false;
        }
        View realPreView = ((HwOutLineLayout) nextView).getChildAt(0);
        if (!(realPreView instanceof AbstractDrasaFenView)) {
            return false;
        }
        int currentPosition = cardLayoutManager.getPosition(nextView);
        // last card: let the listener take the focus
        final int countCard = DrasaFenManager.getInstance().countValidCards();
        // The listener is asked on the last card when the card has no last focusable child, or
        // when its last one is focused.
        if (currentPosition == countCard - 1 && nextFocusListener != null
            && (!((AbstractDrasaFenView) realPreView).
            findFocusedChild(AbstractDrasaFenView.FindFocusedType.LAST).isPresent()
            || ((AbstractDrasaFenView) realPreView).isLastFocusView())) {
            if (nextFocusListener.onNextFocus(KeyEvent.KEYCODE_DPAD_RIGHT)) {
                DraleRiaLog.info(TAG, "custom next right focus");
                return true;
            }
        }

        // Focus must sit on the card's last focusable view before it moves to the next card.
        if (!((AbstractDrasaFenView) realPreView).isLastFocusView()) {
            return false;
        }

        int onePageSize = cardLayoutManager.getOnePageSize();
        // last card of a page, and not the last item: scroll forward by one page
        if ((currentPosition != 0 || onePageSize == 1) && currentPosition < countCard - 1 && (onePageSize == 1
            || (currentPosition + 1) % onePageSize == 0)) {
            scrolling = true;
            if (landView) {
                smoothScrollBy(getWidth(), 0);
            } else {
                smoothScrollBy(0, getHeight());
            }
            // focus the next card once scrolling is done
            scheduleFocusNext(nextView, cardLayoutManager, currentPosition);
            return true;
        }

        // move to the next card on the same page without scrolling
        if (currentPosition < countCard - 1 && onePageSize > 1 && (currentPosition + 1)
            % onePageSize != 0) {
            scrolling = true;
            scheduleFocusNext(nextView, cardLayoutManager, currentPosition);
            return true;
        }
        return false;
    }

    /**
     * Schedules focus on the next card view after a short delay.
     *
     * @param anchorView the view to post the delayed action to
     * @param cardLayoutManager the layout manager
     * @param scrollPosition the position to scroll to
     */
    private void scheduleFocusNext(View anchorView, CardLayoutManager cardLayoutManager, int scrollPosition) {
        // The focus step is posted on the card view.
        anchorView.postDelayed(() -> focusNextCardAfterScroll(cardLayoutManager, scrollPosition), 200);
    }

    /**
     * Handle delayed focus after smooth scrolling.
     *
     * @param nextFocusPosition the next position to focus
     * @param currentPosition the current position
     * @param layoutManager the HorizontalLayoutManager instance
     */
    private void handleDelayedFocus(int nextFocusPosition, int currentPosition, HorizontalLayoutManager layoutManager) {
        View nextFocusView;
        // Cleared first so the early returns below do not leave keys blocked.
        scrolling = false;
        // Without window focus no view is focused.
        if (!hasWindowFocus()) {
            DraleRiaLog.warn(TAG, "icon delay has not window focus");
            return;
        }
        // Moving forward, or staying, lets the RecyclerView choose its own focused child.
        if (nextFocusPosition >= currentPosition) {
            requestFocus();
            return;
        }
        // Moving back focuses the last item of the current page. For example, page 1 with a page
        // size of 8 focuses position 15.
        nextFocusView = layoutManager.findViewByPosition((layoutManager.getCurrentPage() + 1)
            * layoutManager.getPageSize() - 1);
        if (nextFocusView != null) {
            DraleRiaLog.info(TAG, "icon delay nextFocusView != null");
            nextFocusView.requestFocus();
        } else {
            requestFocus();
        }
    }

    /**
     * scroll to focus view after scroll page
     *
     * @param scrollPosition           scroll position
     * @param mRecyclerLayoutManager Recycler layout manager
     */
    private void focusScrolledPage(int scrollPosition, LayoutManager mRecyclerLayoutManager) {
        scrolling = false;
        View nextFocus = null;
        // A negative position falls through to focusing the RecyclerView itself.
        if (scrollPosition > -1) {
            nextFocus = mRecyclerLayoutManager.findViewByPosition(scrollPosition);
        }
        if (nextFocus != null) {
            DraleRiaLog.info(TAG, "doScrollPage, found view by scrollPosition: "
                + scrollPosition);
            nextFocus.requestFocus();
        } else {
            DraleRiaLog.warn(TAG, "doScrollPage, not found view by scrollPosition: "
                + scrollPosition);
            requestFocus();
        }
    }

    /**
     * Runs after a scroll back: clears the flag, then focuses inside the card before
     * scrollPosition, and does nothing if that card is not laid out.
     */
    private void focusPreviousCardAfterScroll(CardLayoutManager cardLayoutManager, int scrollPosition) {
        scrolling = false;
        View nextView = cardLayoutManager.findViewByPosition(scrollPosition - 1);
        if (!(nextView instanceof HwOutLineLayout)) {
            return;
        }

        View realPreView = ((HwOutLineLayout) nextView).getChildAt(0);
        if (!(realPreView instanceof AbstractDrasaFenView)) {
            return;
        }

        // focus the last focusable child of the previous card, else the card itself
        Optional<View> firstNextFocusedView = ((AbstractDrasaFenView)
            realPreView).findFocusedChild(LAST);
        if (firstNextFocusedView.isPresent()) {
            DraleRiaLog.info(TAG, "isHandleScrollLeftSuc preView isPresent");
            View focusView = firstNextFocusedView.get();
            focusView.requestFocus();
        } else {
            DraleRiaLog.info(TAG, "isHandleScrollLeftSuc preView is not present");
            nextView.requestFocus();
        }
    }

    /**
     * Sets focus to the next card after scrolling.
     *
     * @param cardLayoutManager the layout manager
     * @param scrollPosition the current position
     */
    private void focusNextCardAfterScroll(CardLayoutManager cardLayoutManager, int scrollPosition) {
        scrolling = false;
        // If the next card is not laid out, focus stays where it is.
        View nextView = cardLayoutManager.findViewByPosition(scrollPosition + 1);
        if (nextView == null) {
            return;
        }
        nextView.requestFocus();
    }

    /**
     * do page scroll, page up scrolls back by one page, page down scrolls forward by one page
     *
     * @param isPageUp is this key is page up
     * @param mRecyclerLayoutManager Recycler layout manager
     * @return is handle success
     */
    private boolean pageScroll(boolean isPageUp, LayoutManager mRecyclerLayoutManager) {
        // Further page keys are consumed while a scroll is pending.
        if (scrolling) {
            return true;
        }
        int currentPage = 0;
        int pageSize = 0;
        int countPage = 0;
        int scrollPosition = 0;
        long delay = 0;
        if (mRecyclerLayoutManager instanceof HorizontalLayoutManager) {
            currentPage = ((HorizontalLayoutManager) mRecyclerLayoutManager).getCurrentPage();
            countPage = ((HorizontalLayoutManager) mRecyclerLayoutManager).getPageCount();
            pageSize = ((HorizontalLayoutManager) mRecyclerLayoutManager).getPageSize();
            delay = 500;
        } else if (mRecyclerLayoutManager instanceof CardLayoutManager) {
            currentPage = ((CardLayoutManager) mRecyclerLayoutManager).getCurrentPage();
            countPage = ((CardLayoutManager) mRecyclerLayoutManager).getPageCount();
            pageSize = ((CardLayoutManager) mRecyclerLayoutManager).getOnePageSize();
            delay = 600;
        } else {
            // An unknown manager leaves all values at 0, so neither condition below holds and
            // nothing scrolls.
            DraleRiaLog.warn(TAG, "pageScroll, the unknown layout manager");
        }
        boolean isScrollPage = false;
        if (!isPageUp && currentPage < countPage - 1) {
            isScrollPage = true;
            // The target is the first item of the adjacent page. For example, on page 1 with a
            // page size of 6, page forward targets 12 and page back targets 0.
            scrollPosition = (currentPage + 1) * pageSize;
        } else if (isPageUp && currentPage != 0) {
            isScrollPage = true;
            scrollPosition = (currentPage - 1) * pageSize;
        } else {
            DraleRiaLog.info(TAG, "the page is first or last page");
        }
        if (isScrollPage) {
            scrollToPage(mRecyclerLayoutManager, scrollPosition, isPageUp, delay);
        }
        return isScrollPage;
    }
}
