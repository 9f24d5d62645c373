/*
 * Backs the experience list. The caller fills the rows, getView binds each into the shared
 * item_circle_row layout through CircleRowHolder, and three static listener classes act on the
 * item bound to the row. Each bind builds new listener objects that hold the adapter and that
 * row's item (and, for the detail, its position), so recycled views act for whatever experience
 * they now show. The one UMSocialService held by the adapter is reused by every share click, and
 * each click resets its platform list before opening the panel.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.panel.PanelCommentList;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验列表适配器: one row per experience (title, cover, introduction, author, collect state and
 * counts). A tap on the row opens the detail (OpenDetailListener), on the comment label the
 * comment list (CommentsListener), on "分享" the share panel (ShareListener).
 */
public class ExperienceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExperienceListPoJo> experiences;
    /**
     * Created once per adapter from the "com.umeng.share" descriptor and shared by all
     * ShareListener instances.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public ExperienceAdapter(Context context) {
        this.mContext = context;
        this.experiences = new ArrayList<ExperienceListPoJo>();
    }

    public void clear() {
        experiences.clear();
    }

    /**
     * Appends; the caller calls notifyDataSetChanged.
     */
    public void addItem(ExperienceListPoJo experience) {
        experiences.add(experience);
    }

    public void setExpData(int position, ExperienceListPoJo experience) {
        // Replaces the entry at an existing index without changing the count. An out-of-range
        // index throws IndexOutOfBoundsException.
        experiences.set(position, experience);
    }

    @Override
    public int getCount() {
        return experiences.size();
    }

    @Override
    public Object getItem(int position) {
        return experiences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list is cleared or refilled.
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

        ExperienceListPoJo item = experiences.get(position);
        holder.bindAuthor(item.getAuthor(), item.getTime());
        // The same row layout is used by ExhibtionAdapter, which never touches title or share, so
        // both are made visible here on every bind.
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        // A missing cover object passes null to setImage instead of being dereferenced.
        holder.setImage(item.getCover_image() == null ? null : item.getCover_image().getImage());
        holder.introduction.setText(item.getIntroduction());
        // Experiences use the collect icons and 收藏 labels, while shows use the favourite icons and
        // 种草 labels. Any is_favourite other than 0 counts as collected.
        holder.collectIcon.setImageResource(item.getIs_favourite() == 0 ? R.drawable.uncollect : R.drawable.collect);
        holder.collect.setText(CircleRowHolder.countLabel(item.getIs_favourite() == 0 ? "收藏" : "已收藏", item.getFavourite_count()));
        holder.comment.setText(CircleRowHolder.countLabel("评论", item.getComment_count()));

        holder.share.setVisibility(View.VISIBLE);
        holder.share.setOnClickListener(new ShareListener(this, item));
        holder.comment.setOnClickListener(new CommentsListener(this, item));
        convertView.setOnClickListener(new OpenDetailListener(this, item, position));
        return convertView;
    }

    /**
     * The static nested listeners reach the context through the adapter they are given, not
     * through an implicit outer reference.
     */
    private static class CommentsListener implements View.OnClickListener {
        final ExperienceAdapter adapter;
        final ExperienceListPoJo item;

        CommentsListener(ExperienceAdapter adapter, ExperienceListPoJo item) {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelCommentList.class);
            intent.putExtra("subject_id", this.item.getId());
            // Plaza type "2" tells PanelCommentList that subject_id is an experience. Shows send
            // "1".
            intent.putExtra("plaza_type", "2");
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class ShareListener implements View.OnClickListener {
        final ExperienceAdapter adapter;
        final ExperienceListPoJo item;

        ShareListener(ExperienceAdapter adapter, ExperienceListPoJo item) {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view) {
            // Loads this experience's share URL, cover, title and introduction into the shared
            // controller. The cover object must be non-null here, unlike in getView.
            ShareUtil.init(this.adapter.mContext, this.adapter.mController, this.item.getShare_url(), this.item.getCover_image().getImage(), this.item.getTitle(), this.item.getIntroduction());
            // QQ is offered as a share target only when DataStorageManager reports it
            if (DataStorageManager.getInstance().isExistQQ()) {
                this.adapter.mController.getConfig().setPlatforms(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ});
            } else {
                this.adapter.mController.getConfig().setPlatforms(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE});
            }
            // mContext must be a BaseSimpleActivity for this cast. Any other Context throws
            // ClassCastException when share is tapped.
            this.adapter.mController.openShare((BaseSimpleActivity) this.adapter.mContext, false);
        }
    }

    private static class OpenDetailListener implements View.OnClickListener {
        final ExperienceAdapter adapter;
        final ExperienceListPoJo item;
        final int position;

        OpenDetailListener(ExperienceAdapter adapter, ExperienceListPoJo item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            intent.putExtra("ExperienceListItem", this.item);
            // onlyTag 2 marks the item as an experience for PanelHomeCircleDetail. The show list
            // sends 1 under its own extra key.
            intent.putExtra("onlyTag", 2);
            intent.putExtra("position", this.position);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
