package com.huawei.draleria;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.draleria.settings.notice.PhoneHtmlBaseActivity;

import java.util.Optional;

/**
 * The open source notice of the about page: the open source libraries the app ships and their
 * licences.
 */
public class OpenSourceActivity extends PhoneHtmlBaseActivity {
    private static final String[] LIBRARIES = {
        "AndroidX - Apache License 2.0",
        "Glide - BSD, part MIT and Apache License 2.0",
        "Lottie - Apache License 2.0",
        "EventBus - Apache License 2.0",
        "greenDAO - Apache License 2.0",
        "Gson - Apache License 2.0",
        "fastjson - Apache License 2.0",
        "OkHttp - Apache License 2.0",
        "Retrofit - Apache License 2.0",
        "RxJava - Apache License 2.0",
        "Apache Commons - Apache License 2.0"
    };

    private ScrollView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_open_source);
        TextView textView = new TextView(this);
        textView.setText(String.join("\n\n", LIBRARIES));
        contentView = new ScrollView(this);
        contentView.addView(textView);
        setContentView(contentView);
        applyContentPadding(contentView);
    }

    @Override
    protected Optional<View> provideContentView() {
        return Optional.ofNullable(contentView);
    }
}
