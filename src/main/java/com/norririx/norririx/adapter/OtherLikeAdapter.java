/*
 * Binds feed items to item_other_like rows through a ViewHolder cached in each row's tag, with one
 * pass of view lookups when a row is first inflated. addItem fills the list, clear empties it and
 * setFindData patches it in place. Each bind attaches two listeners that hold the adapter and the
 * row position, not the item. The button checks login and opens PanelSendDemand. The row starts
 * PanelProductDetail for a result through the hosting BaseSimpleActivity, reusing the adapter's
 * single Intent and Bundle.
 */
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
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.product.SellerPojo;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现列表适配器: one row per feed item (seller, picture, title, introduction, demand price, 种草
 * state and count, 已成交 mark). A tap on the row opens the product detail in "FIND" mode
 * (OpenDetailListener), "我想要" posts a demand like it (WantListener).
 */
public class OtherLikeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Package-visible. WantListener and OpenDetailListener read entries from it by position when
     * clicked, so they see whatever is stored at that position at click time.
     */
    List<OtherLikePojo> otherLiskes;
    /**
     * Shared by every row tap (OpenDetailListener), so extras from earlier taps stay in them.
     */
    private Intent intent;
    /**
     * Paired with intent: each row tap puts the tapped item under findEntity here, then copies the
     * bundle into the intent.
     */
    private Bundle bundle;

    public OtherLikeAdapter(Context context) {
        this.mContext = context;
        this.otherLiskes = new ArrayList<OtherLikePojo>();
        this.intent = new Intent();
        this.bundle = new Bundle();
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

    /**
     * Replaces the entry at a position that must already exist; no observers are notified here.
     */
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
        // Avatar and nickname are written only when the item has a seller; a null avatar passes a
        // null Uri to the view.
        if (seller != null) {
            holder.avatar.setImageURI(seller.getAvatar() == null ? null : Uri.parse(seller.getAvatar()));
            holder.nickname.setText(seller.getNickname());
        }
        // The 已成交 mark shows only when is_dealed is exactly "1"; null or any other value hides it.
        holder.dealed.setVisibility("1".equals(item.getIs_dealed()) ? View.VISIBLE : View.GONE);
        String image = item.getCover_image();
        // Falls back to the first image only when cover_image is null; an empty cover string is
        // kept and parsed as it is.
        if (image == null && item.getImages() != null && item.getImages().size() > 0) {
            image = item.getImages().get(0).getImage();
        }
        holder.image.setImageURI(image == null ? null : Uri.parse(image));
        holder.title.setText(item.getTitle());
        holder.introduction.setText(item.getIntroduction());
        String price = item.getDemand_price();
        // A null or empty demand price leaves the text empty; otherwise a ¥ sign is put before
        // Constant.formatPrice's output.
        holder.price.setText(price == null || price.equals("") ? "" : "\u00a5" + Constant.formatPrice(price));
        // The item counts as liked only when is_like equals "1". This one flag picks both the icon
        // and the label that countLabel joins with like_count.
        boolean liked = "1".equals(item.getIs_like());
        holder.likeIcon.setImageResource(liked ? R.drawable.favourite : R.drawable.unfavourite);
        holder.like.setText(CircleRowHolder.countLabel(liked ? "已种草" : "种草", item.getLike_count()));

        // Both listeners capture the position, so each bind replaces the ones left from the row
        // this view showed before.
        holder.want.setOnClickListener(new WantListener(this, position));
        convertView.setOnClickListener(new OpenDetailListener(this, position));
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

    private static class WantListener
        implements View.OnClickListener
    {
        final OtherLikeAdapter adapter;
        final int position;

        WantListener(OtherLikeAdapter adapter, int position)
        {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view)
        {
            // Starts PanelSendDemand only when Constant.isLoginState returns true. The item is
            // read from the list at click time and sent with type 0.
            if (Constant.isLoginState(this.adapter.mContext))
            {
                Intent intent = new Intent(this.adapter.mContext, PanelSendDemand.class);
                intent.putExtra("otherLike", this.adapter.otherLiskes.get(this.position));
                intent.putExtra("type", 0);
                this.adapter.mContext.startActivity(intent);
            }
        }
    }

    private static class OpenDetailListener
        implements View.OnClickListener
    {
        final OtherLikeAdapter adapter;
        final int position;

        OpenDetailListener(OtherLikeAdapter adapter, int position)
        {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view)
        {
            // Mutates the adapter's shared Intent and Bundle; putExtras copies the bundle in, so
            // findEntity reflects this tap.
            this.adapter.intent.setClass(this.adapter.mContext, PanelProductDetail.class);
            this.adapter.bundle.putSerializable("findEntity", this.adapter.otherLiskes.get(this.position));
            this.adapter.intent.putExtra("position", this.position);
            // The start below casts mContext to BaseSimpleActivity, so this adapter must be built
            // with that activity as its context; it asks for a result with request code 0.
            this.adapter.intent.putExtra("detailState", "FIND");
            this.adapter.intent.putExtras(this.adapter.bundle);
            ((BaseSimpleActivity)this.adapter.mContext).startActivityForResult(this.adapter.intent, 0);
        }
    }
}
