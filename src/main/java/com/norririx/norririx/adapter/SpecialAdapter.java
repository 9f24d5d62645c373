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

import java.util.List;

/**
 * 专场列表适配器: one row per flash session; a tap opens the session's products (SpecialAdapter$1).
 * Nothing in the app creates it; the rows are the list given to the constructor.
 */
public class SpecialAdapter extends BaseAdapter {
    private Context mContext;
    private List<CurrentSessionPoJo> items;

    public SpecialAdapter(Context context, List<CurrentSessionPoJo> items) {
        this.mContext = context;
        this.items = items;
    }

    static Context access$100(SpecialAdapter adapter) {
        return adapter.mContext;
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
        time.setText(Constant.getNextTime(quickBuyItem.getBegin_time()) + "开抢");
        convertView.setOnClickListener(new SpecialAdapter$1(this, quickBuyItem));
        return convertView;
    }
}
