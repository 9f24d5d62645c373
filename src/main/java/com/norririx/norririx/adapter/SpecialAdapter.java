/*
 * Binds each CurrentSessionPoJo of the constructor's list to an item_current_session row and gives
 * the row a listener that starts PanelProductList for that session. The list is held by reference,
 * so later changes to it show once notifyDataSetChanged is called, and a null list fails at the
 * first getCount.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.panel.PanelProductList;
import com.norririx.norririx.util.Constant;

import java.util.List;

/**
 * 专场列表适配器: one row per flash session; a tap opens the session's products (OpenSessionListener).
 * Nothing in the app creates it; the rows are the list given to the constructor.
 */
public class SpecialAdapter extends BaseAdapter {
    private Context mContext;
    private List<CurrentSessionPoJo> items;

    public SpecialAdapter(Context context, List<CurrentSessionPoJo> items) {
        this.mContext = context;
        this.items = items;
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
            // Inflated with a null root, so layout params declared on the row's root element are
            // dropped.
            convertView = View.inflate(mContext, R.layout.item_current_session, null);
        }
        CurrentSessionPoJo quickBuyItem = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_session_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_session_title);
        TextView time = (TextView) convertView.findViewById(R.id.item_session_time);
        if (quickBuyItem.getImage() != null) {
            image.setImageURI(Uri.parse(quickBuyItem.getImage()));
        }
        title.setText(quickBuyItem.getTitle());
        // The label is whatever Constant.getNextTime returns for begin_time, followed by "开抢".
        time.setText(Constant.getNextTime(quickBuyItem.getBegin_time()) + "开抢");
        // A fresh listener is set on every bind and replaces the one left on a recycled row, so a
        // tap always opens the session now shown there.
        convertView.setOnClickListener(new OpenSessionListener(this, quickBuyItem));
        return convertView;
    }

    /**
     * Static, so it holds the adapter explicitly to reach mContext, together with the session
     * bound when the row was last filled.
     */
    private static class OpenSessionListener
        implements View.OnClickListener
    {
        final SpecialAdapter adapter;
        final CurrentSessionPoJo quickBuyItem;

        OpenSessionListener(SpecialAdapter adapter, CurrentSessionPoJo quickBuyItem)
        {
            this.adapter = adapter;
            this.quickBuyItem = quickBuyItem;
        }

        public void onClick(View view)
        {
            // Starting an activity from mContext without FLAG_ACTIVITY_NEW_TASK needs an Activity
            // context.
            Intent intent = new Intent(this.adapter.mContext, PanelProductList.class);
            Bundle bundle = new Bundle();
            // The session goes as a Serializable extra under "currentSession", with "type" set to
            // 0.
            bundle.putSerializable("currentSession", this.quickBuyItem);
            bundle.putInt("type", 0);
            intent.putExtras(bundle);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
