package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验详情适配器: the body of an experience, one row per content block (its text and/or its
 * picture).
 */
public class ExpDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<Content> contents;

    public ExpDetailAdapter(Context context) {
        this.mContext = context;
        this.contents = new ArrayList<Content>();
    }

    /**
     * Shows these blocks in place of the ones before (the detail binds the list entity first, then
     * the server's); the caller calls notifyDataSetChanged.
     */
    public void addItem(List<Content> contentList) {
        // Throws NullPointerException if contentList is null, after the old blocks are already
        // gone.
        contents.clear();
        contents.addAll(contentList);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_detail_block, parent, false);
        }
        Content content = contents.get(position);
        // No title is passed, so this adapter always hides the block title.
        bindBlock(convertView, null, content.getText(), content.getImage());
        return convertView;
    }

    /**
     * Fills one item_circle_detail_block; a null or empty part is hidden.
     */
    static void bindBlock(View block, String title, String text, String image) {
        TextView tvTitle = (TextView) block.findViewById(R.id.detail_block_tv_title);
        TextView tvText = (TextView) block.findViewById(R.id.detail_block_tv_text);
        SimpleDraweeView ivImage = (SimpleDraweeView) block.findViewById(R.id.detail_block_iv_image);
        // Visibility is set both ways on every call because a recycled block may still show an
        // earlier part.
        tvTitle.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        tvText.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
        tvText.setText(text);
        // An image left hidden keeps its earlier URI; it is only replaced when a new non-empty
        // image arrives.
        if (image == null || image.equals("")) {
            ivImage.setVisibility(View.GONE);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            ivImage.setImageURI(Uri.parse(image));
        }
    }
}
