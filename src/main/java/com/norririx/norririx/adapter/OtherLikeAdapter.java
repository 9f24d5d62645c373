package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.product.SellerPojo;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现列表适配器: one row per feed item (seller, picture, title, introduction, demand price, 种草
 * state and count, 已成交 mark). A tap on the row opens the product detail in "FIND" mode
 * (OtherLikeAdapter$3), "我想要" posts a demand like it ($2).
 */
public class OtherLikeAdapter extends BaseAdapter {

    private Context mContext;
    List<OtherLikePojo> otherLiskes;
    /**
     * Shared by every row tap ($3), so extras from earlier taps stay in them.
     */
    private Intent intent;
    private Bundle bundle;

    public OtherLikeAdapter(Context context) {
        this.mContext = context;
        this.otherLiskes = new ArrayList<OtherLikePojo>();
        this.intent = new Intent();
        this.bundle = new Bundle();
    }

    static Context access$1000(OtherLikeAdapter adapter) {
        return adapter.mContext;
    }

    static Intent access$1200(OtherLikeAdapter adapter) {
        return adapter.intent;
    }

    static Bundle access$1300(OtherLikeAdapter adapter) {
        return adapter.bundle;
    }

    public void clear() {
        otherLiskes.clear();
    }

    /**
     * Appends; the caller calls notifyDataSetChanged.
     */
    public void addItem(OtherLikePojo otherLike) {
        otherLiskes.add(otherLike);
    }

    public void setFindData(int position, OtherLikePojo otherLike) {
        otherLiskes.set(position, otherLike);
    }

    @Override
    public int getCount() {
        return otherLiskes.size();
    }

    @Override
    public Object getItem(int position) {
        return otherLiskes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_other_like, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.other_civ_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.other_tv_nickname);
            holder.dealed = (TextView) convertView.findViewById(R.id.other_tv_dealed);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.other_iv_image);
            holder.title = (TextView) convertView.findViewById(R.id.other_tv_title);
            holder.introduction = (TextView) convertView.findViewById(R.id.other_tv_introduction);
            holder.price = (TextView) convertView.findViewById(R.id.other_tv_price);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.other_iv_like);
            holder.like = (TextView) convertView.findViewById(R.id.other_tv_like);
            holder.want = (Button) convertView.findViewById(R.id.other_btn_want);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OtherLikePojo item = otherLiskes.get(position);
        SellerPojo seller = item.getSeller();
        if (seller != null) {
            holder.avatar.setImageURI(seller.getAvatar() == null ? null : Uri.parse(seller.getAvatar()));
            holder.nickname.setText(seller.getNickname());
        }
        holder.dealed.setVisibility("1".equals(item.getIs_dealed()) ? View.VISIBLE : View.GONE);
        String image = item.getCover_image();
        if (image == null && item.getImages() != null && item.getImages().size() > 0) {
            image = item.getImages().get(0).getImage();
        }
        holder.image.setImageURI(image == null ? null : Uri.parse(image));
        holder.title.setText(item.getTitle());
        holder.introduction.setText(item.getIntroduction());
        String price = item.getDemand_price();
        holder.price.setText(price == null || price.equals("") ? "" : "\u00a5" + Constant.formatPrice(price));
        boolean liked = "1".equals(item.getIs_like());
        holder.likeIcon.setImageResource(liked ? R.drawable.favourite : R.drawable.unfavourite);
        holder.like.setText(CircleRowHolder.countLabel(liked ? "已种草" : "种草", item.getLike_count()));

        holder.want.setOnClickListener(new OtherLikeAdapter$2(this, position));
        convertView.setOnClickListener(new OtherLikeAdapter$3(this, position));
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nickname;
        TextView dealed;
        SimpleDraweeView image;
        TextView title;
        TextView introduction;
        TextView price;
        ImageView likeIcon;
        TextView like;
        Button want;
    }
}
