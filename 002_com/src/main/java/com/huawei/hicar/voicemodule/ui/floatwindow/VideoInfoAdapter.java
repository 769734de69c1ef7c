/*
 * Backs the voice video result list, one layout per row with cover image, name, 1-based number,
 * play count, genre and release time. onBindViewHolder checks position, themed context and holder
 * type before binding. It then loads the cover through the module manager using the first
 * available icon URL and hides any empty optional field. Tapping a row cancels the current
 * interaction, stops speech if playing, injects the row number as voice text and closes the video
 * list.
 */
package com.huawei.hicar.voicemodule.ui.floatwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.hicar.base.util.NumberUtil;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.VoiceModuleManager;
import com.huawei.hicar.voicemodule.client.TtsClient;
import com.huawei.hicar.voicemodule.client.interaction.VoiceInteractionClient;
import com.huawei.hicar.voicemodule.input.VoiceTextInput;
import com.huawei.draleria.voicemodule.intent.video.bean.ImageInfo;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 视频信息区域
 */
public class VideoInfoAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference rather than copied, so setData clears and refills the very list passed to
     * the constructor.
     */
    private List<VideoInfo> videos;

    public VideoInfoAdapter(List<VideoInfo> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Guards run before any view changes: an out-of-range position, a missing themed context
        // or a foreign holder type each log and return, leaving the holder as it was.
        if (position >= videos.size() || position < 0) {
            DraleRiaLog.warn("VideoInfoAdapter ", "position: " + position);
            return;
        }
        Optional<Context> optional = VoiceModuleManager.getInstance()
                .getThemedContext(VoiceModuleManager.getInstance().getCarContext(),
                        VoiceModuleManager.getInstance().getThemeId());
        if (!optional.isPresent()) {
            DraleRiaLog.warn("VideoInfoAdapter ", "context is null");
            return;
        }
        if (!(holder instanceof VideoInfoAdapter.VideoViewHolder)) {
            DraleRiaLog.warn("VideoInfoAdapter ", "holder is not VideoInfoViewHolder");
            return;
        }
        VideoInfo videoInfo = videos.get(position);
        // A row without a name is made INVISIBLE, keeping its slot, and the method returns before
        // the text fields or click listener are set; a named row is made VISIBLE again because
        // holders are recycled.
        if (TextUtils.isEmpty(videoInfo.getVideoName())) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // 获取到imageUrl
        String imageUrl = getImageUrl(videoInfo.getImageInfos());
        VoiceModuleManager.getInstance()
                .loadImage(videoViewHolder.iconView, imageUrl);
        // 设置视频名称
        videoViewHolder.nameText.setText(videoInfo.getVideoName());
        // Computed once and captured by the click listener, so the displayed number and the spoken
        // number match, e.g. position 4 shows and sends "5".
        final String subScript = String.valueOf(position + 1);
        videoViewHolder.subscriptText.setText(subScript);
        // 设置热度信息
        String hotNum = videoInfo.getPlayCount();
        // An empty play count hides the view through setTextOrHide; otherwise it is formatted by
        // formatPlayCount.
        String hotText = TextUtils.isEmpty(hotNum) ? "" : formatPlayCount(hotNum);
        setTextOrHide(videoViewHolder.playCountText, hotText);
        // 设置电影类型
        setTextOrHide(videoViewHolder.typeText, videoInfo.getFilmType());
        // 推出时间
        setTextOrHide(videoViewHolder.timeText, videoInfo.getPremiereDime());

        // The listener is attached to the inner linear layout rather than the item view itself,
        // and captures subScript.
        View layout = holder.itemView.findViewById(R.id.listpattern_linear_layout);
        layout.setOnClickListener(view -> {
            VoiceInteractionClient.getInstance().cancelCurrentInteraction();
            // 语音正在播就要停掉
            if (TtsClient.getInstance().isSpeaking()) {
                TtsClient.getInstance().stopSpeak();
            }
            VoiceTextInput.sendText(String.format(Locale.ROOT,
                    com.huawei.hicar.base.AppContextHolder.getContext().getString(R.string.voice_number),
                    subScript));
            FloatWindowManager.getInstance().onListItemSelected();
            VideoFloatWindow.getInstance().dismissList();
            VoiceUiStateManager.getInstance().onItemClicked();
        });
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type; the themed car context is used for inflation when present,
        // else the application context.
        View view = LayoutInflater.from(
                VoiceModuleManager.getInstance().getThemedContext(VoiceModuleManager.getInstance().getCarContext(),
                        VoiceModuleManager.getInstance().getThemeId())
                        .orElseGet(com.huawei.hicar.base.AppContextHolder::getContext))
                .inflate(R.layout.video_listview_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * 该方法的主要目的是设置文本内容或隐藏TextView。
     *
     * @param valueTxt 要设置内容的TextView对象。
     * @param value    需要设置的文本内容。
     */
    private void setTextOrHide(TextView valueTxt, String value) {
        // 1. 判断 String 是否为空或长度为0
        if (TextUtils.isEmpty(value)) {
            // 2. 为空则隐藏 TextView
            valueTxt.setVisibility(View.GONE);
        } else {
            // 3. 非空则设置文本
            valueTxt.setText(value);
            // 4. 同时确保 TextView 可见
            valueTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取ImageInfo信息
     *
     * @param info ImageInfo信息
     * @return 图标URL，依次取小、中、大图标
     */
    private String getImageUrl(ImageInfo info) {
        // A null info gives an empty URL; otherwise the first non-null icon in the order small,
        // medium, large supplies the URL, and with none present the result is empty.
        if (info == null) {
            return "";
        }
        if (info.getSmallIcon() != null) {
            return info.getSmallIcon().getUrl();
        }
        if (info.getMediumIcon() != null) {
            return info.getMediumIcon().getUrl();
        }
        if (info.getLargeIcon() != null) {
            return info.getLargeIcon().getUrl();
        }
        return "";
    }

    /**
     * 格式化热度数据
     *
     * @return 格式化后的热度
     */
    private String formatPlayCount(String playCount) {
        String res;
        // Counts below 10000 put the original string into the full-count phrase. From 10000 up,
        // the number is shifted four decimal places into units of ten thousand and truncated, not
        // rounded, to two decimals: 123456 becomes 12.3456 and then "12.34", and 10000 becomes
        // "1.00".
        int hot = NumberUtil.parseInt(playCount);
        // 万
        if (hot < 10000) {
            res = String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.video_play_count_all), playCount);
        } else {
            BigDecimal value = BigDecimal.valueOf(hot).movePointLeft(4);
            res = String.format(Locale.ROOT, VoiceStringUtil.getString(R.string.video_play_count_probably),
                    String.valueOf(value.setScale(2, BigDecimal.ROUND_DOWN)));
        }
        return res;
    }

    public void setData(List<VideoInfo> list) {
        // Null or empty input is ignored; otherwise the held list is emptied and refilled, then
        // every row is redrawn.
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn("VideoInfoAdapter ", "setData: data is null");
            return;
        }
        videos.clear();
        videos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holder caching the six views of a video row, looked up once so each bind reuses them instead
     * of searching the layout again.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView = null;

        TextView nameText = null;

        TextView playCountText = null;

        TextView typeText = null;

        TextView timeText = null;

        TextView subscriptText = null;

        VideoViewHolder(@NonNull View view) {
            super(view);
            // 图标
            iconView = view.findViewById(R.id.listpattern_icon_shape);
            // 名字
            nameText = view.findViewById(R.id.video_name);
            // 播放次数
            playCountText = view.findViewById(R.id.play_count);
            // 类别
            typeText = view.findViewById(R.id.video_type);
            // 时间
            timeText = view.findViewById(R.id.video_time);
            // 序号
            subscriptText = view.findViewById(R.id.subscript_text);
        }
    }
}
