/*
 * Binds a list of hint chips to a RecyclerView and, once the surrounding view is about to draw,
 * sets a side margin on the chips adapter depending on whether the chips fit. bindChips is the
 * entry point: it attaches a ChipsViewAdapter whose clicks go to the entry's action listener, then
 * queues a one-shot pre-draw listener on the parent view that calls applyChipsPadding. The padding
 * depends on measured widths, which is why it waits for the draw pass. createEntry builds the
 * RalroZaEntry that bindChips consumes.
 */
package app.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.voice.adapter.ChipsViewAdapter;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 浮窗帮助提示工具类
 *
 */
public class RalroZaUtil {
    private static final String TAG = "RalroZaUtil ";

    /**
     * 动态绑定提示词
     *
     */
    public static void bindChips(RecyclerView chipsDetail, Context context, RalroZaEntry entry, View parentView) {
        // Any null argument aborts before an adapter is set, so the list keeps whatever adapter it
        // already had.
        if (chipsDetail == null || context == null || entry == null || parentView == null) {
            DraleRiaLog.error(TAG, "bindChips failed, some param is null");
            return;
        }
        ChipsViewAdapter chipsAdapter = new ChipsViewAdapter(context, entry);
        chipsAdapter.setOnItemClickListener((v, text, ralroZaEntry) -> onChipClick(entry, v, text, ralroZaEntry));
        chipsDetail.setAdapter(chipsAdapter);
        preResizeChipsPadding(chipsDetail, parentView);
    }

    /**
     * The click goes to the listener of the entry the chips were bound with, passing the clicked
     * text and the entry the adapter reports. With no listener, the click is only logged.
     */
    private static void onChipClick(RalroZaEntry entry, View view, String text, RalroZaEntry helpEntry) {
        DraleRiaLog.debug(TAG, "chips onClick");
        if (entry.getOnActionListener() != null) {
            entry.getOnActionListener().onItemClick(text, helpEntry);
        }
    }

    /**
     * 提示词帮助界面提前根据view的宽度重新适配padding
     */
    private static void preResizeChipsPadding(RecyclerView chipsDetail, View parentView) {
        if (parentView != null && chipsDetail != null) {
            // At pre-draw, layout has already run, so getWidth returns measured sizes. The
            // listener removes itself on its first call, so the resize happens once per bind.
            // Returning true lets that frame draw.
            parentView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    DraleRiaLog.debug(TAG, "parentView onPreDraw");
                    parentView.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                    applyChipsPadding(chipsDetail, parentView);
                    return true;
                }
            });
        } else {
            DraleRiaLog.error(TAG, "preResizeChipsPadding parentView or chipsDetail is null return");
        }
    }

    /**
     * 适配提示词的padding
     *
     */
    private static void resizeChipsPadding(RecyclerView chipsDetail, View parentView) {
        if (chipsDetail == null || parentView == null) {
            return;
        }
        int chipsWidth = chipsDetail.getWidth();
        DraleRiaLog.debug(TAG, "resizeChipsPadding chipsWidth: " + chipsWidth);
        int maxWidth = parentView.getWidth();
        // A parent that has not been laid out yet reports 0, so the screen width is used instead.
        if (maxWidth == 0) {
            maxWidth = FloatWindowUtils.getScreenWidth();
        }
        DraleRiaLog.debug(TAG, "resizeChipsPadding maxWidth: " + maxWidth);
        int padding = 0;
        // The padding starts from d12dp; on Q or later a theme attribute may override it, with
        // d12dp kept as the fallback.
        float dashSize = chipsDetail.getContext()
                .getResources()
                .getDimension(R.dimen.d12dp);
        if (FloatWindowUtils.isAndroidQOrLater()) {
            dashSize = FloatWindowUtils.getHwAttrDimen(chipsDetail.getContext(), 33620168, dashSize);
        }
        padding = (int) dashSize;
        // The margin applies only when the chips would not fit between two paddings. Example:
        // maxWidth 1080 and padding 36 give a limit of 1008. A chips width of 900 sets padding to
        // 0, while 1050 keeps 36.
        if (chipsWidth < maxWidth - 2 * padding) {
            padding = 0;
        } else {
            DraleRiaLog.debug(TAG, "resizeChipsPadding padding: " + padding);
        }
        // The instanceof check also rejects a null adapter. notifyDataSetChanged rebinds the items
        // so the new margin takes effect.
        if (chipsDetail.getAdapter() instanceof ChipsViewAdapter) {
            ChipsViewAdapter currentChipsViewAdapter = (ChipsViewAdapter) chipsDetail.getAdapter();
            if (currentChipsViewAdapter != null) {
                currentChipsViewAdapter.setExtraMargin(padding);
                currentChipsViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Package-visible route into the resize, called from the pre-draw listener.
     */
    static void applyChipsPadding(RecyclerView chipsDetail, View parentView) {
        resizeChipsPadding(chipsDetail, parentView);
    }

    /**
     * 创建帮助提示实体
     *
     */
    public static Optional<RalroZaEntry> createEntry(List<String> items, int itemStyle) {
        if (items == null) {
            return Optional.empty();
        }
        // Null input yields an empty Optional. The items are copied into a new list, so later
        // changes to the caller's list do not alter the entry; itemStyle is stored as the entry's
        // position.
        RalroZaEntry ralroZaEntry = new RalroZaEntry();
        List<String> mItems = new ArrayList<>(items.size());
        mItems.addAll(items);
        ralroZaEntry.setItems(mItems);
        ralroZaEntry.setPosition(itemStyle);
        return Optional.of(ralroZaEntry);
    }
}
