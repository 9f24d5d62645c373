/*
 * Backs the list of favourited experiences. The caller appends entries, getView binds each into a
 * recycled item_favourite_exp row, and a new OpenExperienceListener per bind opens the tapped
 * experience in PanelHomeCircleDetail. The fields are package-private, so code in the same package
 * can reach the context and the list directly.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PanelMyExp: one favourited experience each (cover, title, author). A tap opens the
 * experience in PanelHomeCircleDetail through OpenExperienceListener.
 */
public class FavouriteExpAdapter extends BaseAdapter {
    Context mContext;
    List<ExperienceListPoJo> items;

    public FavouriteExpAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<ExperienceListPoJo>();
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
            // Inflated without a parent view. The holder in the tag limits the three lookups to
            // the first bind of each view.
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
        // The thumbnail, not the full image, is loaded, and only when both the cover object and
        // its thumb path exist.
        if (item.getCover_image() != null && item.getCover_image().getThumb_image() != null) {
            holder.image.setImageURI(Uri.parse(item.getCover_image().getThumb_image()));
        }
        holder.title.setText(item.getTitle());
        // A missing author shows an empty name rather than throwing.
        holder.author.setText(item.getAuthor() == null ? "" : item.getAuthor().getNickname());
        // Rebound on every call so that a recycled row opens the experience it now shows.
        convertView.setOnClickListener(new OpenExperienceListener(this, item));
        return convertView;
    }

    public void addItem(ExperienceListPoJo item) {
        this.items.add(item);
    }

    /**
     * Unlike addItem, clearing refreshes the list itself by calling notifyDataSetChanged.
     */
    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView author;
    }

    private static class OpenExperienceListener implements View.OnClickListener {
        final FavouriteExpAdapter adapter;
        final ExperienceListPoJo item;

        OpenExperienceListener(FavouriteExpAdapter adapter, ExperienceListPoJo item) {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // Only the item is sent, with no onlyTag or position extra, unlike ExperienceAdapter's
            // detail launch.
            intent.putExtra("ExperienceListItem", this.item);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
