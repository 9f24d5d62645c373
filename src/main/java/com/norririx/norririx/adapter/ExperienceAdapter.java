package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验列表适配器: one row per experience (title, cover, introduction, author, collect state and
 * counts). A tap on the row opens the detail (ExperienceAdapter$4), on the comment label the
 * comment list ($2), on "分享" the share panel ($3).
 */
public class ExperienceAdapter extends BaseAdapter {

    private Context mContext;
    private List<ExperienceListPoJo> experiences;
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public ExperienceAdapter(Context context) {
        this.mContext = context;
        this.experiences = new ArrayList<ExperienceListPoJo>();
    }

    static Context access$1200(ExperienceAdapter adapter) {
        return adapter.mContext;
    }

    static UMSocialService access$1300(ExperienceAdapter adapter) {
        return adapter.mController;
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
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        holder.setImage(item.getCover_image() == null ? null : item.getCover_image().getImage());
        holder.introduction.setText(item.getIntroduction());
        holder.collectIcon.setImageResource(item.getIs_favourite() == 0 ? R.drawable.uncollect : R.drawable.collect);
        holder.collect.setText(CircleRowHolder.countLabel(item.getIs_favourite() == 0 ? "收藏" : "已收藏", item.getFavourite_count()));
        holder.comment.setText(CircleRowHolder.countLabel("评论", item.getComment_count()));

        holder.share.setVisibility(View.VISIBLE);
        holder.share.setOnClickListener(new ExperienceAdapter$3(this, item));
        holder.comment.setOnClickListener(new ExperienceAdapter$2(this, item));
        convertView.setOnClickListener(new ExperienceAdapter$4(this, item, position));
        return convertView;
    }
}
