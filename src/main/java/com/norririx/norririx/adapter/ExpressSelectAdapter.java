/*
 * Backs a list-style widget with one centered TextView per RefundExpress, showing its company
 * name. The list starts empty and grows only through addItem, in call order.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norririx.norririx.entity.order.RefundExpress;

import java.util.ArrayList;
import java.util.List;

public class ExpressSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<RefundExpress> express;

    public ExpressSelectAdapter(Context context) {
        this.mContext = context;
        this.express = new ArrayList<>();
    }

    public int getCount() {
        return this.express.size();
    }

    public Object getItem(int position) {
        return this.express.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if items are reordered.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A new TextView is built on every call and the recycled view argument is ignored.
        TextView textView = new TextView(this.mContext);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(18.0F);
        textView.setText(this.express.get(position).getCompanyName());
        return textView;
    }

    /**
     * Appending does not call notifyDataSetChanged, so a widget already showing this adapter will
     * not refresh by itself.
     */
    public void addItem(RefundExpress refundExpress) {
        this.express.add(refundExpress);
    }
}
