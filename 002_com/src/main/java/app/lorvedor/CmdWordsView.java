/*
 * Fills a caller's vertical LinearLayout with four titled groups of command words read from
 * resource arrays. Each group is a header chip followed by a block whose RecyclerView shows the
 * words as chips. show must run first, because it stores the context, resources, target layout and
 * compact flag that every later step reads. Each block's words are copied into a RalroZaEntry and
 * bound through a RalroZaAdapter. After the first layout pass, a one-shot pre-draw listener
 * compares the list's width with its frame's width to decide the edge padding passed to the
 * adapter.
 */
package app.lorvedor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralroza.RalroZaAdapter;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.layout.FlexLayoutManager;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class CmdWordsView {
    private Context mContext;

    private Resources mResources;

    private LinearLayout mLayout;

    /**
     * When true, the compact chip layout and the smaller dd13 and dd14 margins are used for every
     * chip and list. The flag is also passed to RalroZaAdapter as its isSpecifyChip argument.
     */
    private boolean mShowSpecifyChip;

    /**
     * Inflates one header chip with no parent, so its LinearLayout params are built here. The top
     * margin is dd13 in compact mode; otherwise it is dd43 for the first chip and dd42 for the
     * rest.
     */
    private void addChip(String title, Drawable icon, Drawable background, boolean isFirst) {
        View chipView = LayoutInflater.from(this.mContext).inflate(this.mShowSpecifyChip ? R.layout.car_free_wake_up_chip_item_compact : R.layout.car_free_wake_up_chip_item, null);
        ImageButton imageButton = (ImageButton)chipView.findViewById(R.id.free_chip_icon);
        imageButton.setImageDrawable(icon);
        imageButton.setBackground(background);
        TextView textView = (TextView)chipView.findViewById(R.id.free_chip_text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(0, this.mResources.getDimensionPixelSize(mShowSpecifyChip ?
            R.dimen.dd13 : (isFirst ? R.dimen.dd43 : R.dimen.dd42)), 0, 0);
        textView.setText(title);
        this.mLayout.addView(chipView, layoutParams);
    }

    /**
     * Appends a header and then its words for each category in a fixed order, so mLayout ends up
     * as header, words, header, words, and so on. Only the first header is passed isFirst, which
     * gives it its own top gap.
     */
    private void addAllChips() {
        String allTitle = this.mResources.getString(R.string.free_wake_up_words_title_all);
        List<String> allWords = Arrays.asList(this.mResources.getStringArray(R.array.free_wake_up_words_key_all));
        addChip(allTitle, this.mResources.getDrawable(R.drawable.ic_public_arrow_going), this.mResources.getDrawable(R.drawable.back_button_ripple_transparent), true);
        addCmdWords(allWords);
        String callTitle = this.mResources.getString(R.string.free_wake_up_words_title_call);
        List<String> callWords = Arrays.asList(this.mResources.getStringArray(R.array.free_wake_up_words_key_call));
        addChip(callTitle, this.mResources.getDrawable(R.drawable.ic_public_call), this.mResources.getDrawable(R.drawable.back_button_ripple_call), false);
        addCmdWords(callWords);
        String navigationTitle = this.mResources.getString(R.string.free_wake_up_words_title_navigation);
        List<String> navigationWords = Arrays.asList(this.mResources.getStringArray(R.array.free_wake_up_words_key_navigation));
        addChip(navigationTitle, this.mResources.getDrawable(R.drawable.ic_public_navigation), this.mResources.getDrawable(R.drawable.back_button_ripple_navigation), false);
        addCmdWords(navigationWords);
        String musicTitle = this.mResources.getString(R.string.free_wake_up_words_title_music);
        List<String> musicWords = Arrays.asList(this.mResources.getStringArray(R.array.free_wake_up_words_key_music));
        addChip(musicTitle, this.mResources.getDrawable(R.drawable.ic_public_note), this.mResources.getDrawable(R.drawable.back_button_ripple_music), false);
        addCmdWords(musicWords);
    }

    /**
     * A null or empty list adds nothing, so that category's header chip stays with no words block
     * under it.
     */
    private void addCmdWords(List<String> list) {
        if (list == null || list.size() == 0) {
            DraleRiaLog.warn("LorveDorWordsUtils ", "addCmdWords failed, dataList is null");
            return;
        }
        // The block is added to mLayout before its chips are bound, so the frame whose pre-draw
        // pass later sizes the padding is already part of the container's view tree.
        View wordsView = LayoutInflater.from(this.mContext).inflate(R.layout.car_command_word_layout_item, null);
        FrameLayout frameLayout = (FrameLayout)wordsView.findViewById(R.id.draleria_cmd_words_text_bg_layout);
        RecyclerView recyclerView = (RecyclerView)wordsView.findViewById(R.id.draleria_cmd_words_text_layout_view);
        setupRecyclerLayout(recyclerView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.mLayout.addView(wordsView, layoutParams);
        showCmdWords(list, recyclerView, frameLayout);
    }

    /**
     * Sets the adapter, then waits for the next pre-draw pass, when both the list and the frame
     * have been measured, to size the padding. Any null argument logs an error and leaves the list
     * with no adapter.
     */
    private void bindChips(final RecyclerView recyclerView, Context context, RalroZaEntry ralroZaEntry, final View view, boolean isSpecifyChip) {
        if (recyclerView == null || context == null || ralroZaEntry == null || view == null) {
            DraleRiaLog.error("LorveDorWordsUtils ", "bindChips params null");
            return;
        }
        recyclerView.setAdapter(new RalroZaAdapter(context, ralroZaEntry, isSpecifyChip));
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the padding check run once rather than on
                // every frame; returning true lets that frame draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                resizePadding(recyclerView, view);
                return true;
            }
        });
    }

    /**
     * Copies the words into a fresh ArrayList, so the entry does not keep the fixed-size list
     * backed by the resource array. A null list gives an empty Optional, and then nothing is
     * shown.
     */
    private Optional<RalroZaEntry> buildEntry(List<String> list, int position) {
        if (list == null)
            return Optional.empty();
        RalroZaEntry ralroZaEntry = new RalroZaEntry();
        List<String> items = new ArrayList<>(list.size());
        items.addAll(list);
        ralroZaEntry.setItems(items);
        ralroZaEntry.setPosition(position);
        return Optional.of(ralroZaEntry);
    }

    /**
     * Fallback width for resizePadding when the frame reports zero. It logs and returns 0 if the
     * window service is missing or is not a WindowManager.
     */
    private int getScreenWidth() {
        Object windowService = CarApplication.getInstance().getSystemService("window");
        if (windowService != null && windowService instanceof WindowManager) {
            Display display = ((WindowManager)windowService).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            return point.x;
        }
        DraleRiaLog.warn("LorveDorWordsUtils ", "WindowManager is null.");
        return 0;
    }

    /**
     * Params are adjusted only when they are FrameLayout params; otherwise the XML values stay.
     * The flex layout manager, overscroll mode and visibility are set in every case.
     */
    private void setupRecyclerLayout(RecyclerView recyclerView) {
        ViewGroup.LayoutParams viewParams = recyclerView.getLayoutParams();
        if (viewParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewParams;
            layoutParams.height = -2;
            layoutParams.width = -1;
            layoutParams.gravity = 8388627;
            recyclerView.setLayoutParams(layoutParams);
            // The top margin is dd14 in compact mode and dd46 otherwise.
            layoutParams.setMargins(0, this.mResources.getDimensionPixelSize(this.mShowSpecifyChip ? R.dimen.dd14 : R.dimen.dd46), 0, 0);
        }
        recyclerView.setLayoutManager(new FlexLayoutManager());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the entry clickable before it is handed to the adapter in bindChips.
     */
    private void showEntry(RecyclerView recyclerView, FrameLayout frameLayout, RalroZaEntry ralroZaEntry) {
        ralroZaEntry.setClickable(true);
        bindChips(recyclerView, this.mContext, ralroZaEntry, frameLayout, this.mShowSpecifyChip);
    }

    /**
     * Compares the list's measured width with the frame's width, falling back to the screen width
     * while the frame still reports 0.
     */
    private void resizePadding(RecyclerView recyclerView, View view) {
        if (recyclerView == null || view == null)
            return;
        int width = recyclerView.getWidth();
        DraleRiaLog.debug("LorveDorWordsUtils ", "resizePadding width: " + width);
        int maxWidth = view.getWidth();
        if (maxWidth == 0)
            maxWidth = getScreenWidth();
        DraleRiaLog.debug("LorveDorWordsUtils ", "resizePadding maxWidth: " + maxWidth);
        // Example: a 1000 px frame and a dd25 of 24 px give a limit of 952. A list 900 px wide
        // gets 0, and one 960 px wide keeps 24. If the screen width also comes back 0, the limit
        // is -48, so any width keeps the padding.
        int padding = (int)recyclerView.getContext().getResources().getDimension(R.dimen.dd25);
        // padding is only kept when the chips take up the available width
        if (width < maxWidth - padding * 2) {
            padding = 0;
        } else {
            DraleRiaLog.debug("LorveDorWordsUtils ", "resizePadding padding: " + padding);
        }
        // Only a RalroZaAdapter takes the padding. notifyDataSetChanged rebinds every item so the
        // new padding shows on chips already drawn.
        if (recyclerView.getAdapter() instanceof RalroZaAdapter) {
            RalroZaAdapter ralroZaAdapter = (RalroZaAdapter)recyclerView.getAdapter();
            if (ralroZaAdapter != null) {
                ralroZaAdapter.setSelectedPosition(padding);
                ralroZaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every group uses position 2. A null or empty list only logs.
     */
    private void showCmdWords(List<String> list, RecyclerView recyclerView, FrameLayout frameLayout) {
        if (list != null && list.size() > 0) {
            buildEntry(list, 2).ifPresent(ralroZaEntry -> showEntry(recyclerView, frameLayout, ralroZaEntry));
            return;
        }
        DraleRiaLog.warn("LorveDorWordsUtils ", "showCmdWords cmdWordsList is null");
    }

    /**
     * A null context, container or resources logs and returns before any chip is added. Each
     * successful call appends another full set of four groups, because mLayout is not cleared
     * here.
     */
    public void show(LinearLayout linearLayout, Context context, boolean showSpecifyChip) {
        if (context == null || linearLayout == null) {
            DraleRiaLog.warn("LorveDorWordsUtils ", "showCmd context is null or container is null");
            return;
        }
        this.mContext = context;
        this.mResources = context.getResources();
        if (this.mResources == null) {
            DraleRiaLog.warn("LorveDorWordsUtils ", "showCmd mResources is null");
            return;
        }
        this.mShowSpecifyChip = showSpecifyChip;
        this.mLayout = linearLayout;
        addAllChips();
    }
}
