package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import drivemode.NameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the icon page's menu, one line of text each.
 */
public class PopupMenuAdapter extends BaseAdapter {
    private final Context context;

    private final List<NameBean> items;

    public PopupMenuAdapter(Context context, List<NameBean> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NameBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        textView.setText(items.get(position).getName());
        return textView;
    }
}
