/*
 * Backs a list of shows. The caller fills an ArrayList through clear, addItem and setShowData, and
 * getView binds each entry into a recycled item_circle_row through CircleRowHolder. Each bind
 * attaches new click handlers that capture that row's item and position, so a reused view always
 * launches for the show it now displays.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示列表适配器 (PanelHomeCircleExhibition, the older show list): one row per show, as in
 * ShowAdapter. A tap on the row opens the detail with onlyTag 1 (the detail then reports back
 * through ShowCallBackManager), on the comment label the comment list with plaza type "1".
 */
public class ExhibtionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ShowListPoJo> shows;

    public ExhibtionAdapter(Context context) {
        this.mContext = context;
        this.shows = new ArrayList<ShowListPoJo>();
    }

    public void clear() {
        shows.clear();
    }

    /**
     * Appends; the caller calls notifyDataSetChanged.
     */
    public void addItem(ShowListPoJo show) {
        shows.add(show);
    }

    public void setShowData(int position, ShowListPoJo show) {
        // Replaces an entry in place without changing the count. An index outside 0..size-1 throws
        // IndexOutOfBoundsException, so this only updates rows already added.
        shows.set(position, show);
    }

    /**
     * The whole list (an ArrayList, so it can be written to the cache).
     */
    public List<ShowListPoJo> getData() {
        // Returns the field itself rather than a copy, so any change made through the returned
        // list alters what the adapter shows.
        return shows;
    }

    @Override
    public int getCount() {
        return shows.size();
    }

    @Override
    public Object getItem(int position) {
        return shows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CircleRowHolder holder;
        // A view is inflated only when none is offered for reuse. The holder is kept in the tag so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_row, parent, false);
            holder = new CircleRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CircleRowHolder) convertView.getTag();
        }

        final ShowListPoJo item = shows.get(position);
        holder.bindAuthor(item.getAuthor(), item.getTime());
        holder.setImage(ShowAdapter.coverOf(item.getCover_image(), item.getImages()));
        holder.introduction.setText(item.getIntroduction());
        // Any is_favourite other than 0 counts as favourited, for both the icon and the label
        // text.
        holder.collectIcon.setImageResource(item.getIs_favourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        holder.collect.setText(CircleRowHolder.countLabel(item.getIs_favourite() == 0 ? "种草" : "已种草", item.getFavourite_count()));
        holder.comment.setText(CircleRowHolder.countLabel("评论", item.getComment_count()));

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PanelCommentList.class);
                intent.putExtra("subject_id", item.getId());
                // Shows use plaza type "1" here and ExperienceAdapter sends "2", so
                // PanelCommentList is told which kind of subject subject_id refers to.
                intent.putExtra("plaza_type", "1");
                mContext.startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PanelHomeCircleDetail.class);
                intent.putExtra("ShowListPoJoItem", item);
                intent.putExtra("onlyTag", 1);
                // The row index travels with the item, so a result can be tied back to this index
                // in the list.
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
