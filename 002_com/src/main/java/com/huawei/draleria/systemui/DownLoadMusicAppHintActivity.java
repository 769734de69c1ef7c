package com.huawei.draleria.systemui;

import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.common.app.tip.TipActivity;

/**
 * 车机侧音乐应用下载引导页：提示在手机上安装音乐应用
 */
public class DownLoadMusicAppHintActivity extends TipActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The guide texts are put in before TipActivity reads its extras.
        getIntent().putExtra("titleTextId", R.string.push_title_music_install)
                .putExtra("contentTextId", R.string.push_message_music_install)
                .putExtra("buttonTextId", R.string.cs_i_know);
        super.onCreate(savedInstanceState);
    }
}
