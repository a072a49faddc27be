/*
 * Adapts a list of strings to a ListView, one platform simple_list_item_1 row per string, reusing
 * recycled rows.
 */
package com.meldenix.tuosheng.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per string.
 */
public class ListAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<String> listItems;

    public ListAdapter(Context context, List<String> items) {
        listContainer = LayoutInflater.from(context);
        // Kept by reference, not copied, so strings the owner adds to the list show after
        // notifyDataSetChanged.
        listItems = items;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a string when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated, and without attaching them, since the ListView adds each row
        // itself.
        if (convertView == null) {
            convertView = listContainer.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(listItems.get(position));
        return convertView;
    }
}
