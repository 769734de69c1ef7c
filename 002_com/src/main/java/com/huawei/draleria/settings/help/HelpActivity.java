/*
 * Hosts the help screen layout under a toolbar that serves as the action bar, with an up arrow and
 * a fixed title; menu selections are passed to handleHomeItem.
 */
package com.huawei.draleria.settings.help;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

/**
 * 车机设置帮助界面
 *
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity_layout);
        portraitInsetsEnabled = true;
        // The toolbar must be installed as the action bar before getActionBar is used on the
        // following lines.
        setActionBar((Toolbar) findViewById(R.id.base_activity_toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.help_activity_string);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }
}
