package com.huawei.draleria.settings.help;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.huawei.draleria.settings.BaseActivity;

/**
 * 车机设置帮助界面
 *
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558439);
        portraitInsetsEnabled = true;
        // The toolbar becomes the action bar before its up button and title are set.
        setActionBar((Toolbar) findViewById(2131363557));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(2131886604);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of handleHomeItem decides whether the item counts as handled.
        return handleHomeItem(item);
    }
}
