package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.AuthorPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选列表适配器: one row per Selection of the selections feed. Selection.type: 1 show, 2
 * experience, 3 seller show. A tap on the row opens the detail (ElaborateAdapter$2/$4/$5), on the
 * comment label the comment list ($3 for experiences, $7 with the plaza type for shows). A show
 * row also has "求同款": it opens the same-style picker over the host, whose "下一步" is $8.
 */
public class ElaborateAdapter extends BaseAdapter {

    /**
     * Umeng share service; PanelHomeCircleElaborate hands SSO results to its handler.
     */
    public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private Context mContext;
    private List<Selection> selectionses;
    /**
     * Images of the show whose same-style picker is open; its chosen image goes to PanelSendDemand.
     */
    private DemandImageAdapter demandImageAdapter;

    /**
     * Same-style picker views, looked up in the host (or added to it) the first time it opens.
     */
    private LinearLayout mLlSame;
    private MyGridView mGvImage;
    private Button mBtnNext;
    private View mIvClose;

    public ElaborateAdapter(Context context) {
        this.mContext = context;
        this.selectionses = new ArrayList<Selection>();
        this.demandImageAdapter = new DemandImageAdapter(context);
    }

    static List<Selection> access$2200(ElaborateAdapter adapter) {
        return adapter.selectionses;
    }

    static Context access$2400(ElaborateAdapter adapter) {
        return adapter.mContext;
    }

    static DemandImageAdapter access$2500(ElaborateAdapter adapter) {
        return adapter.demandImageAdapter;
    }

    public void clear() {
        selectionses.clear();
    }

    /**
     * Appends; the caller calls notifyDataSetChanged.
     */
    public void addItem(Selection selection) {
        selectionses.add(selection);
    }

    public void setSelectionses(int position, Selection selection) {
        selectionses.set(position, selection);
    }

    @Override
    public int getCount() {
        return selectionses.size();
    }

    @Override
    public Object getItem(int position) {
        return selectionses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_elaborate, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.elaborate_civ_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.elaborate_tv_nickname);
            holder.seller = (ImageView) convertView.findViewById(R.id.elaborate_iv_seller);
            holder.time = (TextView) convertView.findViewById(R.id.elaborate_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.elaborate_tv_title);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.elaborate_iv_image);
            holder.collect = (Button) convertView.findViewById(R.id.elaborate_btn_collect);
            holder.introduction = (TextView) convertView.findViewById(R.id.elaborate_tv_introduction);
            holder.demand = (TextView) convertView.findViewById(R.id.elaborate_btn_demand);
            holder.comment = (TextView) convertView.findViewById(R.id.elaborate_btn_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Selection selection = selectionses.get(position);
        AuthorPoJo author = selection.getAuthor();
        if (author != null) {
            holder.avatar.setImageURI(author.getAvatar() == null ? null : Uri.parse(author.getAvatar()));
            holder.nickname.setText(author.getNickname());
            holder.seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        }
        if (selection.getTime() != null) {
            holder.time.setVisibility(View.VISIBLE);
            Constant.getRulesTime(holder.time, Long.valueOf(selection.getTime()));
        }
        holder.title.setText(selection.getTitle());
        holder.title.setVisibility(selection.getTitle() == null || selection.getTitle().equals("") ? View.GONE : View.VISIBLE);
        String image = null;
        if (selection.getCover_image() != null) {
            image = selection.getCover_image().getImage();
        } else if (selection.getImages() != null && selection.getImages().size() > 0) {
            image = selection.getImages().get(0).getImage();
        }
        holder.image.setImageURI(image == null ? null : Uri.parse(image));
        holder.introduction.setText(selection.getIntroduction());
        holder.comment.setText(CircleRowHolder.countLabel("评论", selection.getComment_count()));

        // Experiences are collected (收藏), shows and seller shows are "planted" (种草).
        String favourite;
        if (selection.getType() == 2) {
            favourite = selection.getIs_favourite() == 0 ? "收藏" : "已收藏";
        } else {
            favourite = selection.getIs_favourite() == 0 ? "种草" : "已种草";
        }
        holder.collect.setText(CircleRowHolder.countLabel(favourite, selection.getFavourite_count()));

        holder.demand.setVisibility(View.GONE);
        holder.demand.setOnClickListener(null);
        switch (selection.getType()) {
            case 1:
                convertView.setOnClickListener(new ElaborateAdapter$4(this, position));
                holder.comment.setOnClickListener(new ElaborateAdapter$7(this, position, "1"));
                holder.demand.setVisibility(View.VISIBLE);
                holder.demand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSameStyle(position);
                    }
                });
                break;
            case 2:
                convertView.setOnClickListener(new ElaborateAdapter$2(this, position));
                holder.comment.setOnClickListener(new ElaborateAdapter$3(this, position));
                break;
            case 3:
                convertView.setOnClickListener(new ElaborateAdapter$5(this, position));
                holder.comment.setOnClickListener(new ElaborateAdapter$7(this, position, "3"));
                break;
            default:
                convertView.setOnClickListener(null);
                holder.comment.setOnClickListener(null);
                break;
        }
        return convertView;
    }

    /**
     * Opens the same-style picker with the images of the show at position, over a dim main_fuzzy;
     * "下一步" then opens PanelSendDemand for that show (ElaborateAdapter$8).
     */
    private void showSameStyle(int position) {
        final BaseSimpleActivity activity = (BaseSimpleActivity) mContext;
        if (mLlSame == null) {
            mLlSame = (LinearLayout) activity.findViewById(R.id.home_ll_bottom);
            if (mLlSame == null) {
                // The host has no picker of its own: add one over its whole content.
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                mLlSame = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.circle_same_style, content, false);
                content.addView(mLlSame);
            }
            mGvImage = (MyGridView) mLlSame.findViewById(R.id.home_gv_image);
            mBtnNext = (Button) mLlSame.findViewById(R.id.home_btn_next);
            mIvClose = mLlSame.findViewById(R.id.home_btn_close);
            mGvImage.setAdapter(demandImageAdapter);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLlSame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_buttom));
                    activity.main_fuzzy.setVisibility(View.GONE);
                    mLlSame.setVisibility(View.GONE);
                }
            };
            activity.main_fuzzy.setOnClickListener(close);
            mIvClose.setOnClickListener(close);
        }
        demandImageAdapter.addItem(selectionses.get(position).getImages());
        demandImageAdapter.notifyDataSetChanged();
        mBtnNext.setOnClickListener(new ElaborateAdapter$8(this, position));
        mLlSame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top));
        activity.main_fuzzy.setVisibility(View.VISIBLE);
        mLlSame.setVisibility(View.VISIBLE);
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView nickname;
        ImageView seller;
        TextView time;
        TextView title;
        SimpleDraweeView image;
        Button collect;
        TextView introduction;
        TextView demand;
        TextView comment;
    }
}
