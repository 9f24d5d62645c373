/*
 * Draws the selections feed and routes taps, by each selection's type, to a detail screen, a
 * comment list or the same-style picker. Row views are cached in a ViewHolder. Each bind resets
 * the demand button and installs fresh listeners that capture only the adapter and a position, so
 * they read the selection from the list when clicked. The picker views are found or inflated
 * lazily on first use and then reused, and the single DemandImageAdapter is refilled each time the
 * picker opens. Detail screens are started for a result on the host, which must be a
 * BaseSimpleActivity.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelSendDemand;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选列表适配器: one row per Selection of the selections feed. Selection.type: 1 show, 2
 * experience, 3 seller show. A tap on the row opens the detail (OpenExperienceListener,
 * OpenShowListener, OpenSellerShowListener), on the comment label the comment list
 * (ExperienceCommentsListener for experiences, CommentsListener with the plaza type for shows). A
 * show row also has "求同款": it opens the same-style picker over the host, whose "下一步" is
 * SendDemandListener.
 */
public class ElaborateAdapter extends BaseAdapter {

    /**
     * Umeng share service; PanelHomeCircleElaborate hands SSO results to its handler.
     */
    public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * mContext must be the hosting BaseSimpleActivity, because the listeners and the picker cast
     * it to that type.
     */
    private Context mContext;
    /**
     * Listeners store a position, not the item, and read this list when clicked, so they see
     * whatever sits at that index at that moment.
     */
    private List<Selection> selectionses;
    /**
     * Images of the show whose same-style picker is open; its chosen image goes to PanelSendDemand.
     */
    private DemandImageAdapter demandImageAdapter;

    /**
     * Same-style picker views, looked up in the host (or added to it) the first time it opens.
     */
    private LinearLayout mLlSame;
    /**
     * These stay null until showSameStyle first runs; a null mLlSame means that setup has not
     * happened yet.
     */
    private MyGridView mGvImage;
    private Button mBtnNext;
    private View mIvClose;

    public ElaborateAdapter(Context context) {
        this.mContext = context;
        this.selectionses = new ArrayList<Selection>();
        // One image adapter serves every show, and each opening of the picker replaces its
        // contents.
        this.demandImageAdapter = new DemandImageAdapter(context);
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

    /**
     * Replaces the row at position without notifying observers. The index must already exist, or
     * List.set throws IndexOutOfBoundsException.
     */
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
        // A holder is created only when a new row is inflated; recycled rows reuse the cached view
        // references through the tag.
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

        // The selection is read by position on each bind, and nothing about it is stored in the
        // holder.
        Selection selection = selectionses.get(position);
        AuthorPoJo author = selection.getAuthor();
        // The header is updated only when an author is present.
        if (author != null) {
            holder.avatar.setImageURI(author.getAvatar() == null ? null : Uri.parse(author.getAvatar()));
            holder.nickname.setText(author.getNickname());
            holder.seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        }
        if (selection.getTime() != null) {
            holder.time.setVisibility(View.VISIBLE);
            // Long.valueOf needs the time as a numeric string.
            Constant.getRulesTime(holder.time, Long.valueOf(selection.getTime()));
        }
        holder.title.setText(selection.getTitle());
        // Both null and the empty string hide the title entirely.
        holder.title.setVisibility(selection.getTitle() == null || selection.getTitle().equals("") ? View.GONE : View.VISIBLE);
        // The cover image comes first. Without one, the first of the images is used, and with
        // neither the view is cleared with a null URI.
        String image = null;
        if (selection.getCover_image() != null) {
            image = selection.getCover_image().getImage();
        } else if (selection.getImages() != null && selection.getImages().size() > 0) {
            image = selection.getImages().get(0).getImage();
        }
        holder.image.setImageURI(image == null ? null : Uri.parse(image));
        holder.introduction.setText(selection.getIntroduction());
        // A comment count of "0" or null shows the bare label; see CircleRowHolder.countLabel.
        holder.comment.setText(CircleRowHolder.countLabel("评论", selection.getComment_count()));

        // Experiences are collected (收藏), shows and seller shows are "planted" (种草).
        String favourite;
        // Type 2 gets the 收藏 labels, and every other type, unknown ones included, gets the 种草
        // labels. An is_favourite of 0 means not yet, and any other value means done. For example,
        // type 1 with is_favourite 1 and count "5" gives "已种草5".
        if (selection.getType() == 2) {
            favourite = selection.getIs_favourite() == 0 ? "收藏" : "已收藏";
        } else {
            favourite = selection.getIs_favourite() == 0 ? "种草" : "已种草";
        }
        holder.collect.setText(CircleRowHolder.countLabel(favourite, selection.getFavourite_count()));

        // The demand button is hidden and its listener cleared first because the row may be
        // recycled from a show; only case 1 turns it back on.
        holder.demand.setVisibility(View.GONE);
        holder.demand.setOnClickListener(null);
        switch (selection.getType()) {
            case 1:
                convertView.setOnClickListener(new OpenShowListener(this, position));
                // The plaza type passed to the comment list is the selection type as a string: "1"
                // here and "3" for seller shows. Experiences use ExperienceCommentsListener, which
                // sends "2".
                holder.comment.setOnClickListener(new CommentsListener(this, position, "1"));
                holder.demand.setVisibility(View.VISIBLE);
                holder.demand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final so the anonymous listener can capture it. The picker
                        // is filled when the button is tapped, not when the row is bound.
                        showSameStyle(position);
                    }
                });
                break;
            case 2:
                convertView.setOnClickListener(new OpenExperienceListener(this, position));
                holder.comment.setOnClickListener(new ExperienceCommentsListener(this, position));
                break;
            case 3:
                convertView.setOnClickListener(new OpenSellerShowListener(this, position));
                holder.comment.setOnClickListener(new CommentsListener(this, position, "3"));
                break;
            // Unknown types get no click handling, so a recycled row loses any listener from its
            // earlier type.
            default:
                convertView.setOnClickListener(null);
                holder.comment.setOnClickListener(null);
                break;
        }
        return convertView;
    }

    /**
     * Opens the same-style picker with the images of the show at position, over a dim main_fuzzy;
     * "下一步" then opens PanelSendDemand for that show (SendDemandListener).
     */
    private void showSameStyle(int position) {
        // The cast throws ClassCastException if the adapter was built with any other context.
        final BaseSimpleActivity activity = (BaseSimpleActivity) mContext;
        // Setup runs once: the views and close listener found here are kept for every later
        // opening.
        if (mLlSame == null) {
            // A host layout that already holds home_ll_bottom supplies the picker. It must also
            // contain the grid, next button and close view looked up below.
            mLlSame = (LinearLayout) activity.findViewById(R.id.home_ll_bottom);
            if (mLlSame == null) {
                // The host has no picker of its own: add one over its whole content.
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                mLlSame = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.circle_same_style, content, false);
                // It is added as the last child of the content view, so it is drawn after the
                // host's own views and appears above them.
                content.addView(mLlSame);
            }
            mGvImage = (MyGridView) mLlSame.findViewById(R.id.home_gv_image);
            mBtnNext = (Button) mLlSame.findViewById(R.id.home_btn_next);
            mIvClose = mLlSame.findViewById(R.id.home_btn_close);
            mGvImage.setAdapter(demandImageAdapter);
            // One listener closes the picker from both the dim backdrop and the close view.
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing starts the slide animation on the picker, then hides the backdrop
                    // and the picker together.
                    mLlSame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_buttom));
                    activity.main_fuzzy.setVisibility(View.GONE);
                    mLlSame.setVisibility(View.GONE);
                }
            };
            activity.main_fuzzy.setOnClickListener(close);
            mIvClose.setOnClickListener(close);
        }
        // Refilling resets the chosen image to the first one, so each opening starts from index 0.
        demandImageAdapter.addItem(selectionses.get(position).getImages());
        demandImageAdapter.notifyDataSetChanged();
        // The next button's listener is replaced on each opening, so it sends the show now
        // displayed and not the one from the previous opening.
        mBtnNext.setOnClickListener(new SendDemandListener(this, position));
        mLlSame.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top));
        // The backdrop field main_fuzzy belongs to BaseSimpleActivity and is shown together with
        // the picker.
        activity.main_fuzzy.setVisibility(View.VISIBLE);
        mLlSame.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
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

    /**
     * The listeners are static nested classes that hold the adapter explicitly, which lets them
     * reach its private list and context.
     */
    private static class OpenExperienceListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;

        OpenExperienceListener(ElaborateAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // Copies into a new ExperienceListPoJo only some fields of the Selection. Unlike for
            // shows, is_favourite, images and seek_count are not copied here.
            ExperienceListPoJo experienceListPoJo = new ExperienceListPoJo();
            experienceListPoJo.setId(this.adapter.selectionses.get(this.position).getId());
            experienceListPoJo.setTitle(this.adapter.selectionses.get(this.position).getTitle());
            experienceListPoJo.setFavourite_count(this.adapter.selectionses.get(this.position).getFavourite_count());
            experienceListPoJo.setComment_count(this.adapter.selectionses.get(this.position).getComment_count());
            experienceListPoJo.setTime(this.adapter.selectionses.get(this.position).getTime());
            experienceListPoJo.setIntroduction(this.adapter.selectionses.get(this.position).getIntroduction());
            experienceListPoJo.setCover_image(this.adapter.selectionses.get(this.position).getCover_image());
            experienceListPoJo.setShare_url(this.adapter.selectionses.get(this.position).getShare_url());
            experienceListPoJo.setAuthor(this.adapter.selectionses.get(this.position).getAuthor());
            intent.putExtra("position", this.position);
            intent.putExtra("ExperienceListItem", experienceListPoJo);
            // tag 2 marks an experience, matching Selection.type. Request code 1 separates its
            // result from the show and seller show requests, which both use 0.
            intent.putExtra("onlyTag", 0);
            intent.putExtra("tag", 2);
            ((BaseSimpleActivity) this.adapter.mContext).startActivityForResult(intent, 1);
        }
    }

    private static class ExperienceCommentsListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;

        ExperienceCommentsListener(ElaborateAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelCommentList.class);
            intent.putExtra("subject_id", this.adapter.selectionses.get(this.position).getId());
            // Always "2", because this listener is bound only to experience rows.
            intent.putExtra("plaza_type", "2");
            this.adapter.mContext.startActivity(intent);
        }
    }

    /**
     * Reads the selection at click time, so a row replaced through setSelectionses opens with its
     * new data.
     */
    private static class OpenShowListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;

        OpenShowListener(ElaborateAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view) {
            // Shows carry seek_count, is_favourite and images in addition to the fields copied for
            // experiences, but no title.
            ShowListPoJo showListPoJo = new ShowListPoJo();
            showListPoJo.setId(this.adapter.selectionses.get(this.position).getId());
            showListPoJo.setSeek_count(this.adapter.selectionses.get(this.position).getSeek_count());
            showListPoJo.setFavourite_count(this.adapter.selectionses.get(this.position).getFavourite_count());
            showListPoJo.setComment_count(this.adapter.selectionses.get(this.position).getComment_count());
            showListPoJo.setTime(this.adapter.selectionses.get(this.position).getTime());
            showListPoJo.setIntroduction(this.adapter.selectionses.get(this.position).getIntroduction());
            showListPoJo.setIs_favourite(this.adapter.selectionses.get(this.position).getIs_favourite());
            showListPoJo.setCover_image(this.adapter.selectionses.get(this.position).getCover_image());
            showListPoJo.setImages(this.adapter.selectionses.get(this.position).getImages());
            showListPoJo.setShare_url(this.adapter.selectionses.get(this.position).getShare_url());
            showListPoJo.setAuthor(this.adapter.selectionses.get(this.position).getAuthor());
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            intent.putExtra("ShowListPoJoItem", showListPoJo);
            intent.putExtra("position", this.position);
            // tag follows Selection.type: 1 here, 2 for experiences and 3 for seller shows.
            intent.putExtra("tag", 1);
            intent.putExtra("onlyTag", 0);
            ((BaseSimpleActivity) this.adapter.mContext).startActivityForResult(intent, 0);
        }
    }

    private static class OpenSellerShowListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;

        OpenSellerShowListener(ElaborateAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view) {
            // Seller shows copy the same fields as shows, except seek_count.
            SellerShowListPojo sellerShowListPojo = new SellerShowListPojo();
            sellerShowListPojo.setId(this.adapter.selectionses.get(this.position).getId());
            sellerShowListPojo.setFavourite_count(this.adapter.selectionses.get(this.position).getFavourite_count());
            sellerShowListPojo.setComment_count(this.adapter.selectionses.get(this.position).getComment_count());
            sellerShowListPojo.setTime(this.adapter.selectionses.get(this.position).getTime());
            sellerShowListPojo.setIntroduction(this.adapter.selectionses.get(this.position).getIntroduction());
            sellerShowListPojo.setIs_favourite(this.adapter.selectionses.get(this.position).getIs_favourite());
            sellerShowListPojo.setCover_image(this.adapter.selectionses.get(this.position).getCover_image());
            sellerShowListPojo.setImages(this.adapter.selectionses.get(this.position).getImages());
            sellerShowListPojo.setShare_url(this.adapter.selectionses.get(this.position).getShare_url());
            sellerShowListPojo.setAuthor(this.adapter.selectionses.get(this.position).getAuthor());
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            intent.putExtra("SellerShowListPoJoItem", sellerShowListPojo);
            intent.putExtra("position", this.position);
            intent.putExtra("tag", 3);
            intent.putExtra("onlyTag", 0);
            ((BaseSimpleActivity) this.adapter.mContext).startActivityForResult(intent, 0);
        }
    }

    /**
     * Shared by show and seller show rows; it passes the plaza type next to the subject id.
     */
    private static class CommentsListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;
        /**
         * "1" for shows and "3" for seller shows, as set in getView.
         */
        final String plazaType;

        CommentsListener(ElaborateAdapter adapter, int position, String plazaType) {
            this.adapter = adapter;
            this.position = position;
            this.plazaType = plazaType;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelCommentList.class);
            intent.putExtra("subject_id", this.adapter.selectionses.get(this.position).getId());
            intent.putExtra("plaza_type", this.plazaType);
            this.adapter.mContext.startActivity(intent);
        }
    }

    /**
     * Built fresh on each opening of the picker, with the position of the show whose images fill
     * it.
     */
    private static class SendDemandListener implements View.OnClickListener {
        final ElaborateAdapter adapter;
        final int position;

        SendDemandListener(ElaborateAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view) {
            // Nothing happens while the show has no images, since getData() is then null.
            if (this.adapter.demandImageAdapter.getData() != null) {
                Intent intent = new Intent(this.adapter.mContext, PanelSendDemand.class);
                // The chosen image, its index and the whole selection go to PanelSendDemand. The
                // type extra is 2 when the selection reports an order (isHas_order) and 1
                // otherwise.
                intent.putExtra("caverImage", this.adapter.demandImageAdapter.getData());
                intent.putExtra("selection", this.adapter.selectionses.get(this.position));
                intent.putExtra("imageId", this.adapter.demandImageAdapter.getPosition());
                intent.putExtra("type", this.adapter.selectionses.get(this.position).isHas_order() ? 2 : 1);
                this.adapter.mContext.startActivity(intent);
            }
        }
    }
}
