package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PanelMyExp: one favourited experience each (cover, title, author). A tap opens the
 * experience in PanelHomeCircleDetail through FavouriteExpAdapter$1.
 */
public class FavouriteExpAdapter extends BaseAdapter {
    Context mContext;
    List<ExperienceListPoJo> items;

    public FavouriteExpAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<ExperienceListPoJo>();
    }

    /** The context the row listeners start their screens from. */
    static Context access$400(FavouriteExpAdapter adapter) {
        return adapter.mContext;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.item_favourite_exp, null);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_favourite_exp_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_favourite_exp_title);
            holder.author = (TextView) convertView.findViewById(R.id.item_favourite_exp_author);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExperienceListPoJo item = this.items.get(position);
        if (item.getCover_image() != null && item.getCover_image().getThumb_image() != null) {
            holder.image.setImageURI(Uri.parse(item.getCover_image().getThumb_image()));
        }
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor() == null ? "" : item.getAuthor().getNickname());
        convertView.setOnClickListener(new FavouriteExpAdapter$1(this, item));
        return convertView;
    }

    public void addItem(ExperienceListPoJo item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView author;
    }
}
