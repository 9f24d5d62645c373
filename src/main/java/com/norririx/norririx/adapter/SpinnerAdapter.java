/*
 * Keeps its own list of names, which only addItem and clear change. Each row is an item_spinner
 * TextView, reused when the list passes one back.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norririx.norririx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One region list of the province/city/district picker in PanelUserPersonalAddress: a line per
 * name. getItem gives the name, which the picker reads back on a tap.
 */
public class SpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> names;

    public SpinnerAdapter(Context context) {
        this.mContext = context;
        this.names = new ArrayList<String>();
    }

    /**
     * Unlike clear, it does not notify, so a caller adding several names must call
     * notifyDataSetChanged after the last one.
     */
    public void addItem(String name) {
        names.add(name);
    }

    public void clear() {
        names.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast straight to TextView, which holds only while item_spinner's root is
        // a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) View.inflate(mContext, R.layout.item_spinner, null);
        }
        textView.setText(names.get(position));
        return textView;
    }
}
