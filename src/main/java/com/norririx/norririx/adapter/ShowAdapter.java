/*
 * Binds shows to item_circle_row rows through a CircleRowHolder stored in each row's tag. It also
 * supplies the static coverOf that SellerShowAdapter uses to choose a picture. The list changes
 * only through addItem, clear and setShowData, and redraws are left to the caller. Each bind
 * replaces two listeners that hold the bound item. The comment label opens PanelCommentList with
 * plaza_type "1", and the row opens PanelHomeCircleDetail with onlyTag 1 and the row position.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒宝列表适配器: one row per show (author, picture, introduction, 种草 state and counts). A tap on
 * the row opens the detail (OpenDetailListener), on the comment label the comment list
 * (CommentsListener).
 */
public class ShowAdapter extends BaseAdapter {

    private Context mContext;
    private List<ShowListPoJo> shows;

    public ShowAdapter(Context context) {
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

    /**
     * Replaces the entry at an existing position; nothing is redrawn here.
     */
    public void setShowData(int position, ShowListPoJo show) {
        shows.set(position, show);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleRowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_row, parent, false);
            holder = new CircleRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CircleRowHolder) convertView.getTag();
        }

        ShowListPoJo item = shows.get(position);
        holder.bindAuthor(item.getAuthor(), item.getTime());
        // Unlike SellerShowAdapter, this adapter binds no title or price; the row gets the author,
        // picture, introduction and counts.
        holder.setImage(coverOf(item.getCover_image(), item.getImages()));
        holder.introduction.setText(item.getIntroduction());
        // An is_favourite of 0 selects the empty icon and 种草; every other value counts as
        // favourited.
        holder.collectIcon.setImageResource(item.getIs_favourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        holder.collect.setText(CircleRowHolder.countLabel(item.getIs_favourite() == 0 ? "种草" : "已种草", item.getFavourite_count()));
        holder.comment.setText(CircleRowHolder.countLabel("评论", item.getComment_count()));

        holder.comment.setOnClickListener(new CommentsListener(this, item));
        convertView.setOnClickListener(new OpenDetailListener(this, item, position));
        return convertView;
    }

    /**
     * The cover's image, else the first image, else null.
     */
    static String coverOf(CoverImagePoJo cover, List<CoverImagePoJo> images) {
        // A present cover wins even when its own image is null, and the list is then not
        // consulted. For example, cover null with images [A, B] gives A's image, and cover null
        // with images null or empty gives null.
        if (cover != null) {
            return cover.getImage();
        }
        if (images != null && images.size() > 0) {
            return images.get(0).getImage();
        }
        return null;
    }

    private static class CommentsListener
        implements View.OnClickListener
    {
        final ShowAdapter adapter;
        final ShowListPoJo item;

        CommentsListener(ShowAdapter adapter, ShowListPoJo item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelCommentList.class);
            // The show's id and plaza_type "1" select its comments.
            intent.putExtra("subject_id", this.item.getId());
            intent.putExtra("plaza_type", "1");
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenDetailListener
        implements View.OnClickListener
    {
        final ShowAdapter adapter;
        final ShowListPoJo item;
        final int position;

        OpenDetailListener(ShowAdapter adapter, ShowListPoJo item, int position)
        {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // Sends the whole item under ShowListPoJoItem with onlyTag 1 and the row position; the
            // detail is started without a result.
            intent.putExtra("ShowListPoJoItem", this.item);
            intent.putExtra("onlyTag", 1);
            intent.putExtra("position", this.position);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
