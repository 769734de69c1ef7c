/*
 * Binds a list of video results into numbered rows for the voice video list. Each row shows a
 * cover image from the first available icon URL, the name and a one-based number. The play count,
 * film type and premiere time are shown only when not empty. Tapping a row acts as if the user had
 * spoken that row's number: the text goes to FloatWindowManager as a speech result, and the chips,
 * video list data and voice mask are cleared. Rows are inflated with the car-mode themed context,
 * or the application context if that is absent.
 */
package app.voicelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.intent.video.bean.ImageInfo;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import voice.tts.VoiceTtsManager;

import app.util3.DraleRiaLog;
import app.util3.StringUtils2;


import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Video info list view adapter
 *
 */
public class VideoInfoAdapter extends RecyclerView.Adapter {
    /**
     * The list is held by reference. A null list counts as empty in getItemCount, and binding is
     * skipped.
     */
    private List<VideoInfo> videoInfo;

    /**
     * VideoInfoAdapter
     *
     * @param list VideoInfo List
     */
    public VideoInfoAdapter(List<VideoInfo> list) {
        this.videoInfo = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
            LayoutInflater.from(
                ExternalFeatureProxy.getInstance()
                    .getCarModeContext(
                        ExternalFeatureProxy.getInstance().getThemeMode(),
                        ExternalFeatureProxy.getInstance().isDark())
                    .orElseGet(AppContext::getAppContext))
                .inflate(R.layout.video_listview_item, parent, false);
        return new VideoInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (videoInfo == null) {
            return;
        }
        // Positions outside the list are logged and left unbound instead of throwing.
        if (position >= videoInfo.size() || position < 0) {
            DraleRiaLog.warn("VideoInfoAdapter ", "position: " + position);
            return;
        }

        Optional<Context> contextOptional =
            ExternalFeatureProxy.getInstance()
                .getCarModeContext(
                    ExternalFeatureProxy.getInstance().getThemeMode(),
                    ExternalFeatureProxy.getInstance().isDark());
        // Without a themed car-mode context, the row is left unbound.
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn("VideoInfoAdapter ", "context is null");
            return;
        }
        if (!(holder instanceof VideoInfoViewHolder)) {
            DraleRiaLog.warn("VideoInfoAdapter ", "holder is not VideoInfoViewHolder");
            return;
        }
        VideoInfo item = videoInfo.get(position);
        // A row with no name stays in place but is invisible, so the rows after it keep their
        // numbers. Visibility is set back to VISIBLE below because holders are reused.
        if (TextUtils.isEmpty(item.getVideoName())) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        VideoInfoViewHolder videoHolder = (VideoInfoViewHolder) holder;
        String iconUrl = getCoverUrl(item.getImageInfos());
        ExternalFeatureProxy2.getInstance().loadPicFromUrl(videoHolder.icon, iconUrl);
        videoHolder.name.setText(item.getVideoName());
        // The number is position + 1, so the first row shows "1". The same string is what a tap
        // submits.
        String subscrptText = String.valueOf(position + 1);
        videoHolder.subscript.setText(subscrptText);

        String playCnt =
            TextUtils.isEmpty(item.getPlayCount()) ? "" : formatPlayCount(item.getPlayCount());
        setTextOrHide(videoHolder.playCount, playCnt);
        setTextOrHide(videoHolder.filmType, item.getFilmType());
        setTextOrHide(videoHolder.time, item.getPremiereDime());

        View linearLayout = videoHolder.itemView.findViewById(R.id.listpattern_linear_layout);
        // Each listener captures its own row's number string at bind time.
        linearLayout.setOnClickListener(view -> onItemClick(subscrptText, view));
    }

    /**
     * Set text to view or hide view when empty
     *
     * @param view View
     * @param text text string
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The small icon is preferred, then the medium, then the large. An empty string is returned
     * when none exists.
     */
    private String getCoverUrl(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return "";
        }
        if (imageInfo.getSmallIcon() != null) {
            return imageInfo.getSmallIcon().getUrl();
        } else if (imageInfo.getMediumIcon() != null) {
            return imageInfo.getMediumIcon().getUrl();
        } else if (imageInfo.getLargeIcon() != null) {
            return imageInfo.getLargeIcon().getUrl();
        }
        return "";
    }

    private String formatPlayCount(String playCount) {
        // A count that cannot be parsed becomes zero and takes the short path, which shows the
        // original string unchanged.
        int parsedCount = StringUtils2.parseIntOrZero(playCount);
        // Counts below 10000 are shown as given, for example "9876". Larger counts are expressed
        // in ten-thousands, truncated to two decimals: 123456 becomes 12.3456, shown as "12.34".
        if (parsedCount < 10000) {
            return String.format(
                Locale.ROOT, VoiceStringUtil.getString(R.string.video_play_count_all), playCount);
        }
        BigDecimal countInTenThousands = BigDecimal.valueOf(parsedCount).movePointLeft(4);
        return String.format(
            Locale.ROOT,
            VoiceStringUtil.getString(R.string.video_play_count_probably),
            String.valueOf(countInTenThousands.setScale(2, BigDecimal.ROUND_DOWN)));
    }

    /**
     * Item click handle
     *
     * @param subscrptText item number
     * @param view VideoInfo item view
     */
    private static void onItemClick(String subscrptText, View view) {
        // Pending speech callbacks are cleared before the selection is submitted as recognised
        // text.
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        String text =
            String.format(
                Locale.ROOT,
                AppContext.getAppContext().getString(R.string.voice_number),
                subscrptText);
        // The row number, formatted through the voice_number string, is passed on as if it were a
        // speech result. Then the chips are cleared, the video list data is recycled and the voice
        // mask is recycled, in that order.
        FloatWindowManager.getInstance().onAsrResult(text);
        FloatWindowManager.getInstance().clearChipsSafely();
        VideoInfoList.getInstance().recycleDataList();
        VoiceMaskManager.getInstance().recycleVoiceMask();
    }

    @Override
    public int getItemCount() {
        if (videoInfo != null) {
            return videoInfo.size();
        }
        return 0;
    }

    /**
     * Video info view holder
     */
    private static class VideoInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon = null;

        TextView name = null;

        TextView playCount = null;

        TextView filmType = null;

        TextView time = null;

        TextView subscript = null;

        VideoInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            // This null check runs only after the super constructor has received the view. When it
            // returns early, every field stays null.
            if (itemView == null) {
                return;
            }

            this.icon = itemView.findViewById(R.id.listpattern_icon_shape);

            this.name = itemView.findViewById(R.id.video_name);

            this.playCount = itemView.findViewById(R.id.play_count);

            this.filmType = itemView.findViewById(R.id.video_type);

            this.time = itemView.findViewById(R.id.video_time);

            this.subscript = itemView.findViewById(R.id.subscript_text);
        }
    }
}
