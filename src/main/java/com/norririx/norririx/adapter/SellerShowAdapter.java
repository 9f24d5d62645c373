/*
 * Binds seller shows to the item_circle_row layout through a CircleRowHolder kept in each row's
 * tag. The holder's helpers draw the author and count labels, and ShowAdapter.coverOf picks the
 * picture. Items arrive through addItem, clear and setShowData, none of which notify observers. A
 * row tap starts PanelHomeCircleDetail with the item, onlyTag 3 and its position. A tap on the
 * comment label starts PanelCommentList with the show's id and plaza_type "3".
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家秀列表适配器: one row per seller show (author, title, picture, introduction, price, 种草 state
 * and counts). A tap on the row opens the detail (OpenDetailListener), on the comment label the
 * comment list (CommentsListener).
 */
public class SellerShowAdapter extends BaseAdapter {

    private Context mContext;
    private List<SellerShowListPojo> shows;

    public SellerShowAdapter(Context context) {
        this.mContext = context;
        this.shows = new ArrayList<SellerShowListPojo>();
    }

    public void clear() {
        shows.clear();
    }

    /**
     * Appends; the caller calls notifyDataSetChanged.
     */
    public void addItem(SellerShowListPojo show) {
        shows.add(show);
    }

    /**
     * Overwrites an existing position in place; the index must already be in the list.
     */
    public void setShowData(int position, SellerShowListPojo show) {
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

        SellerShowListPojo item = shows.get(position);
        holder.bindAuthor(item.getAuthor(), item.getTime());
        // Visibility is set on every bind rather than left to however the row was inflated.
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        holder.setImage(ShowAdapter.coverOf(item.getCover_image(), item.getImages()));
        holder.introduction.setText(item.getIntroduction());
        String price = item.getPrice();
        // The price is shown only when it is non-null and non-empty, and is GONE otherwise;
        // setting GONE also hides a price left on a recycled row.
        if (price != null && !price.equals("")) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("\u00a5" + Constant.formatPrice(price));
        } else {
            holder.price.setVisibility(View.GONE);
        }
        // An is_favourite of 0 means not yet favourited; any other value picks the filled icon and
        // the 已种草 label.
        holder.collectIcon.setImageResource(item.getIs_favourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
        holder.collect.setText(CircleRowHolder.countLabel(item.getIs_favourite() == 0 ? "种草" : "已种草", item.getFavourite_count()));
        holder.comment.setText(CircleRowHolder.countLabel("评论", item.getComment_count()));

        // Listeners are replaced on every bind and capture the item itself, so a tap reaches the
        // show this row currently displays.
        holder.comment.setOnClickListener(new CommentsListener(this, item));
        convertView.setOnClickListener(new OpenDetailListener(this, item, position));
        return convertView;
    }

    private static class CommentsListener
        implements View.OnClickListener
    {
        final SellerShowAdapter adapter;
        final SellerShowListPojo item;

        CommentsListener(SellerShowAdapter adapter, SellerShowListPojo item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelCommentList.class);
            // The comment list is keyed by the show's id; this adapter sends plaza_type "3", where
            // ShowAdapter sends "1".
            intent.putExtra("subject_id", this.item.getId());
            intent.putExtra("plaza_type", "3");
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenDetailListener
        implements View.OnClickListener
    {
        final SellerShowAdapter adapter;
        final SellerShowListPojo item;
        final int position;

        OpenDetailListener(SellerShowAdapter adapter, SellerShowListPojo item, int position)
        {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // The detail gets the full item under SellerShowListPoJoItem, together with onlyTag 3
            // and the row position; it is started without a result.
            intent.putExtra("SellerShowListPoJoItem", this.item);
            intent.putExtra("onlyTag", 3);
            intent.putExtra("position", this.position);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
