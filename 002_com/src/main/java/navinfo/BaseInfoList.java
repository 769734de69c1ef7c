/*
 * Holds the shared setup and paging state for a list shown inside a given root view. initLayout
 * must run before initRecycleView: it resolves the header and container views, creates the layout
 * manager and computes the pixel height of one row, and initRecycleView then attaches that layout
 * manager, a rounded clip and a bottom spacing decoration to the RecyclerView. Paging itself is
 * delegated to an AlmeDexScrollManager, whose zero-based page index is exposed here as a one-based
 * page number. ContactDialList fills mItemsInPage and mIsShow when it shows the list.
 */
package navinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.AlmeDexScrollManager;
import com.huawei.draleria.base.entity.VoiceScrollLinearLayoutManager;
import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Base info list
 *
 */
class BaseInfoList {
    protected LinearLayout mListContainer;

    protected LinearLayout mHeaderLayout;

    protected LinearLayoutManager mLayoutManager;

    protected BaseListRecyclerView mRecyclerView;

    protected int mItemHeight;

    /**
     * Visibility flag; volatile so that a read on another thread sees the latest write.
     */
    protected volatile boolean mIsShow = false;

    protected Resources mResources;

    /**
     * Rows that fit in one page; stays 0 until a subclass computes it from the container height.
     */
    protected int mItemsInPage;

    protected Context mContext;

    AlmeDexScrollManager mHelper = new AlmeDexScrollManager();

    private int mDecorationMargin;

    protected View mRootView;

    /**
     * Init layout
     *
     * @param rootView root view
     */
    void initLayout(View rootView) {
        DraleRiaLog.infoLazy(BaseInfoList::initMessage);
        // Resources are read through the night-mode context, so dimensions follow that
        // configuration.
        mContext = CarApplication.getNightModeContext();
        mResources = mContext.getResources();
        mRootView = rootView;
        // With no root view every view field and mItemHeight stay at their defaults, and
        // initRecycleView then has no layout manager to attach.
        if (mRootView == null) {
            DraleRiaLog.warn("PhoneBaseInfoList ", "initLayoutRes root view is null.");
            return;
        }
        mHeaderLayout = mRootView.findViewById(R.id.voice_trip_list_header);
        mListContainer = mRootView.findViewById(R.id.voice_trip_list_trip_info_container);
        mLayoutManager = new VoiceScrollLinearLayoutManager(mContext);
        // Row height is minimum height plus vertical padding plus the same margin used as the gap
        // under each row, e.g. 48 + 8 + 12 = 68 px, so dividing the container height by it counts
        // whole rows including their spacing.
        mItemHeight = mResources.getDimensionPixelSize(R.dimen.hwlistpattern_layout_minhight_basic)
            + mResources.getDimensionPixelSize(R.dimen.hwlistpattern_layout_padding_vertical)
            + mContext.getResources().getDimensionPixelOffset(R.dimen.drivemode_margin_m);
        mDecorationMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.drivemode_margin_m);
    }

    /**
     * Init recycle view
     *
     * @param recyclerView recycle view
     */
    protected void initRecycleView(Optional<BaseListRecyclerView> recyclerView) {
        // An empty Optional leaves mRecyclerView null and skips all decoration.
        if (!recyclerView.isPresent()) {
            DraleRiaLog.warn("PhoneBaseInfoList ", "initRecycleView recyclerView is null.");
            return;
        }
        mRecyclerView = recyclerView.get();
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (outline != null) {
                    // The outline always spans the whole list with a 16 px corner radius;
                    // setClipToOutline below makes children clip to it.
                    outline.setRoundRect(0, 0, mRecyclerView.getWidth(),
                        mRecyclerView.getHeight(), 16f);
                }
            }
        };
        mRecyclerView.setFocusable(false);
        mRecyclerView.setOutlineProvider(viewOutlineProvider);
        mRecyclerView.setClipToOutline(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (outRect == null) {
                    DraleRiaLog.warn("PhoneBaseInfoList ", "getItemOffsets fail, outRect are null");
                    return;
                }
                // Only a bottom offset is set, so each row gets the margin below it, the same
                // amount already counted in mItemHeight.
                outRect.set(0, 0, 0, mDecorationMargin);
            }
        });
    }

    private static String initMessage() {
        return "PhoneBaseInfoList initLayoutRes init info list.";
    }

    /**
     * Get current page
     *
     * @return current page number
     */
    protected int getCurrentPageNumber() {
        // The helper index is zero-based, so index 0 is reported as page 1.
        return mHelper.getCurrentPageIndex() + 1;
    }

    /**
     * Get items number in page
     *
     * @return items number in each page
     */
    public int getItemsInPage() {
        return mItemsInPage;
    }

    /**
     * Return whether show contact list
     *
     * @return whether list is shown or not
     */
    public boolean isShown() {
        return mIsShow;
    }

    /**
     * Turn to next page
     */
    public void nextPage() {
        mHelper.turnToNextPage();
    }

    /**
     * Turn to previous page
     */
    public void prePage() {
        mHelper.turnToPrePage();
    }
}
