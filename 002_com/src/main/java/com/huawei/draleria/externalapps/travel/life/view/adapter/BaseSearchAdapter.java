/*
 * Backs a RecyclerView list of location search results or search history, holding its own copy of
 * the entities and the store that persists history. Callers feed rows through updateList, which
 * appends a blank trailing entity when the rows are history, or through updateSearchList, which
 * does not; getItemViewType reports the last row of a non-empty history list as type 1 and every
 * other row as 0. Binding fills the icon, the title and a distance-and-address summary, and when
 * highlighting is on it colours each literal match of the stored keyword in the title. Subclasses
 * decide click handling through bindClickListener and can forward a click to the listener through
 * setOnclickListener.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import location.history.SearchLocationHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import com.huawei.hicar.common.CommonUtil;

public abstract class BaseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CAPACITY = 5;
    /**
     * Backslash comes first so that replaceKeyword escapes it before it puts new backslashes in
     * front of the other symbols; otherwise those added backslashes would be escaped a second
     * time.
     */
    private static final List<String> KEYWORD_SPECIAL_SYMBOLS = Arrays.asList(new String[]{"\\", "$", "(", ")", "[", "]", "{", "}", "?", "|", "+", ".", "^", "*"});
    private static final int NORMAL_ITEM_TYPE = 0;
    private static final String TAG = "BaseSearchAdapter ";
    private static final int FOOTER_ITEM_TYPE = 1;
    private Context mContext;
    private SearchLocationHistory mDbOper = null;
    private boolean mIsHighlight;
    private boolean mIsHistoryList = true;
    /**
     * The constructor and the update methods copy entries into this list rather than keep the
     * caller's list.
     */
    private List<SearchLocationInfoEntity> mList = new ArrayList(5);
    private String mKeyword;
    private OnSearchItemClickListener mListener;

    /**
     * Holds the four views of one row; when itemView is null every field stays null, and the
     * right-hand area of the row is hidden whenever it exists.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private HwImageView icon;
        private LinearLayout layout;
        private TextView summary;
        private TextView title;

        public SearchViewHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }
            this.layout = (LinearLayout) itemView.findViewById(R.id.hwlistpattern_linear_layout);
            this.icon = (HwImageView) itemView.findViewById(R.id.hwlistpattern_icon_shape);
            this.title = (TextView) itemView.findViewById(R.id.hwlistpattern_title);
            this.summary = (TextView) itemView.findViewById(R.id.hwlistpattern_summary);
            View rightArea = itemView.findViewById(R.id.hwlistpattern_right_area);
            if (rightArea != null) {
                rightArea.setVisibility(View.GONE);
            }
        }
    }

    public interface OnSearchItemClickListener {
        void onclick(SearchLocationInfoEntity searchLocationInfoEntity);
    }

    /**
     * Called for each bound row after bindData, so the implementation sees the row already filled
     * in.
     */
    protected abstract void bindClickListener(SearchViewHolder searchViewHolder, SearchLocationInfoEntity searchLocationInfoEntity);

    // Escapes regex metacharacters so the keyword is matched literally.
    private String replaceKeyword(String keyword) {
        // Example: keyword "a.b(1)" becomes the pattern a\.b\(1\), so the dot and the parentheses
        // match only themselves.
        for (String strTmp : KEYWORD_SPECIAL_SYMBOLS) {
            if (keyword.contains(strTmp)) {
                keyword = keyword.replace(strTmp, "\\" + strTmp);
            }
        }
        return keyword;
    }

    protected Context getSearchContext() {
        return this.mContext;
    }

    public BaseSearchAdapter(Context context, List<SearchLocationInfoEntity> list, OnSearchItemClickListener listener, SearchLocationHistory dbOper) {
        // On any null argument the adapter keeps a null context, listener and store, and its list
        // stays empty; clearData and saveLocation then do nothing.
        if (context == null || listener == null || dbOper == null) {
            DraleRiaLog.warn(TAG, "context or listener is null.");
            return;
        }
        this.mContext = context;
        this.mListener = listener;
        this.mDbOper = dbOper;
        // mIsHistoryList starts true, so a non-empty list passed here always gets the blank entry,
        // and an empty one gets none.
        if (!CommonUtil.isCollectionEmpty(list)) {
            this.mList.clear();
            this.mList.addAll(list);
            // For a history list a blank entity is appended after the given entries.
            if (this.mIsHistoryList) {
                this.mList.add(new SearchLocationInfoEntity());
            }
        }
    }

    public void setHighlight(boolean isHighlight) {
        this.mIsHighlight = isHighlight;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    /**
     * Replaces all rows; for history a blank entity follows them, so 3 history entries give 4 rows
     * and the last one is typed 1. A null list leaves the rows and the history flag unchanged,
     * while an empty list clears the rows and adds no blank entry.
     */
    public void updateList(List<SearchLocationInfoEntity> list, boolean isHistoryList) {
        if (list == null) {
            DraleRiaLog.info(TAG, "list is null.");
            return;
        }
        this.mList.clear();
        this.mList.addAll(list);
        this.mIsHistoryList = isHistoryList;
        if (!this.mList.isEmpty() && this.mIsHistoryList) {
            this.mList.add(new SearchLocationInfoEntity());
        }
        notifyDataSetChanged();
    }

    /**
     * Same replacement without the trailing blank entity; if isHistoryList is true,
     * getItemViewType still reports the last real row as type 1.
     */
    public void updateSearchList(List<SearchLocationInfoEntity> list, boolean isHistoryList) {
        if (list == null) {
            DraleRiaLog.info(TAG, "list is null.");
            return;
        }
        this.mList.clear();
        this.mList.addAll(list);
        this.mIsHistoryList = isHistoryList;
        notifyDataSetChanged();
    }

    /**
     * A null holder or a position outside the list is ignored without binding.
     */
    public void bindNormalViewHolder(SearchViewHolder holder, int position) {
        if (holder != null && CommonUtil.isIndexValid(this.mList, position)) {
            SearchLocationInfoEntity base = this.mList.get(position);
            bindData(holder, base);
            bindClickListener(holder, base);
        }
    }

    public void bindData(SearchViewHolder holder, SearchLocationInfoEntity base) {
        if (holder != null && base != null) {
            holder.layout.setBackground(this.mContext.getDrawable(R.drawable.base_search_adapter_background));
            // Picks one of four icons by night mode and by whether the list holds history.
            holder.icon.setImageResource(CommonUtil.isNightMode(this.mContext) ? this.mIsHistoryList ? R.drawable.base_search_adapter_image_resource_2 : R.drawable.base_search_adapter_image_resource : this.mIsHistoryList ? R.drawable.base_search_adapter_image_resource_4 : R.drawable.base_search_adapter_image_resource_3);
            String title = base.getTitle();
            if (!TextUtils.isEmpty(title)) {
                if (this.mIsHighlight) {
                    // mKeyword may still be unset here; highlight then returns the plain title.
                    SpannableString content = highlight(title, this.mKeyword, this.mContext.getColor(R.color.emui_activated_start));
                    holder.title.setText(content);
                } else {
                    holder.title.setText(title);
                }
            } else {
                holder.title.setText("");
            }
            // The summary joins distance and address with " | " between them.
            holder.summary.setText(base.getDistance() + " | " + base.getAddress());
        }
    }

    /**
     * Returns empty for empty text and plain text for an empty keyword; otherwise every
     * non-overlapping, case-sensitive literal occurrence gets its own colour span. Example: text
     * "Cafe cafe cafe" with keyword "cafe" gives spans at 5–9 and 10–14 only.
     */
    public SpannableString highlight(String text, String replaceStr, int color) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        if (TextUtils.isEmpty(replaceStr)) {
            return new SpannableString(text);
        }
        SpannableString content = new SpannableString(text);
        String escapedStr = replaceKeyword(replaceStr);
        try {
            Matcher matcher = Pattern.compile(escapedStr).matcher(text);
            while (matcher.find()) {
                content.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), 33);
            }
        } catch (PatternSyntaxException e) {
            DraleRiaLog.error(TAG, "highlight PatternSyntaxException");
        }
        return content;
    }

    public void setOnclickListener(SearchLocationInfoEntity base) {
        if (this.mListener != null) {
            this.mListener.onclick(base);
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Empties both the persisted history store and the shown rows, but only when the constructor
     * accepted its arguments.
     */
    public void clearData() {
        if (this.mDbOper != null && this.mList != null) {
            this.mDbOper.clearAll();
            this.mList.clear();
            notifyDataSetChanged();
        }
    }

    public void saveLocation(SearchLocationInfoEntity baseEntity) {
        if (this.mDbOper != null && baseEntity != null) {
            this.mDbOper.saveLocation(baseEntity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 4 rows built from 3 history entries give types 0, 0, 0 and 1, the 1 being the
        // appended blank entity.
        if (this.mList.isEmpty() || position < this.mList.size() - 1 || !this.mIsHistoryList) {
            return 0;
        }
        return 1;
    }
}
