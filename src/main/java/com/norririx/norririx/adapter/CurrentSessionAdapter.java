/*
 * Keeps a list of flash sessions, which the caller fills with addItem and then refreshes, and
 * draws each session as image, title and start time. Each row's click listener receives the
 * adapter and the session bound to that row.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期闪购专场适配器: one row per flash session (PanelProductList type 1); a tap opens the session's
 * products (CurrentSessionClickListener).
 */
public class CurrentSessionAdapter extends BaseAdapter {
    private Context mContext;
    private List<CurrentSessionPoJo> items;

    public CurrentSessionAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<>();
    }

    public Context getContext() {
        return mContext;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are found again on each bind; there is no holder.
            convertView = View.inflate(mContext, R.layout.item_current_session, null);
        }
        CurrentSessionPoJo item = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_session_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_session_title);
        TextView time = (TextView) convertView.findViewById(R.id.item_session_time);
        // Only a non-null image URL is loaded; a null one leaves the view as it is.
        if (item.getImage() != null) {
            image.setImageURI(Uri.parse(item.getImage()));
        }
        title.setText(item.getTitle());
        // Constant.getNextTime formats the session's begin time, and the fixed suffix is appended
        // after it.
        time.setText(Constant.getNextTime(item.getBegin_time()) + "开抢");
        // A fresh listener on every bind keeps the click tied to the session now in this row.
        convertView.setOnClickListener(new CurrentSessionClickListener(this, item));
        return convertView;
    }

    /**
     * Does not notify observers; the caller calls notifyDataSetChanged.
     */
    public void addItem(CurrentSessionPoJo item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }
}
