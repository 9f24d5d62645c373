/*
 * Shows the tracking history of one parcel. The caller appends ExpressInfoPojo entries, and
 * getView binds each entry's text and time into a recycled item_express row, adding the company
 * and tracking-number header only above the first row.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.order.ExpressInfoPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Logistics tracking entries of one parcel (text and time per row). The first row also shows the
 * express company and the tracking number given to the constructor.
 */
public class ExpressAdapter extends BaseAdapter {
    private Context mContext;
    private String displayName;
    private String number;
    /**
     * Entries are shown in the order they were added, and nothing here sorts them by time.
     */
    private List<ExpressInfoPojo> infos;

    public ExpressAdapter(Context context, String displayName, String number) {
        this.mContext = context;
        this.displayName = displayName;
        this.number = number;
        this.infos = new ArrayList<ExpressInfoPojo>();
    }

    public int getCount() {
        return this.infos.size();
    }

    public Object getItem(int position) {
        return this.infos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent. The ViewHolder in the tag saves the five lookups on
            // recycled rows.
            view = View.inflate(this.mContext, R.layout.item_express, null);
            holder = new ViewHolder();
            holder.head = view.findViewById(R.id.item_express_head);
            holder.company = (TextView) view.findViewById(R.id.item_express_company);
            holder.number = (TextView) view.findViewById(R.id.item_express_number);
            holder.context = (TextView) view.findViewById(R.id.item_express_context);
            holder.time = (TextView) view.findViewById(R.id.item_express_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only index 0 shows the header. With three entries, row 0 shows company, number, text and
        // time, and rows 1 and 2 show only text and time.
        if (position == 0) {
            holder.head.setVisibility(View.VISIBLE);
            holder.company.setText("物流公司: " + this.displayName);
            holder.number.setText("运单号: " + this.number);
        } else {
            // Hiding the header here matters because a view first used for row 0 can be recycled
            // for a later row and would otherwise keep it.
            holder.head.setVisibility(View.GONE);
        }
        ExpressInfoPojo info = this.infos.get(position);
        holder.context.setText(info.getContext());
        holder.time.setText(info.getTime());
        return view;
    }

    public void addItem(ExpressInfoPojo info) {
        this.infos.add(info);
    }

    /**
     * Does not notify, so the caller calls notifyDataSetChanged after clearing or adding.
     */
    public void clear() {
        this.infos.clear();
    }

    static class ViewHolder {
        View head;
        TextView company;
        TextView number;
        TextView context;
        TextView time;
    }
}
