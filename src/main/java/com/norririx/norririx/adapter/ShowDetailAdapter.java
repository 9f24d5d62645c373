package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;

/**
 * 晒宝详情适配器: the body of one show, its introduction then one row per image.
 */
public class ShowDetailAdapter extends BaseAdapter {

    private Context mContext;
    private ShowListPoJo show;

    public ShowDetailAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Shows this show in place of the one before (the detail binds the list entity first, then the
     * server's); the caller calls notifyDataSetChanged.
     */
    public void addItem(ShowListPoJo show) {
        this.show = show;
    }

    @Override
    public int getCount() {
        if (show == null) {
            return 0;
        }
        // Row 0 is the introduction and rows 1..n are the images, so a show with 3 images gives 4
        // rows. A null image list gives only the introduction row.
        return 1 + (show.getImages() == null ? 0 : show.getImages().size());
    }

    @Override
    public Object getItem(int position) {
        // Row 1 maps to image 0. Only called while getCount() > 0, so show is never null here.
        return position == 0 ? show : show.getImages().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row, introduction or image, uses the same block layout, so a recycled view
            // fits any position.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_detail_block, parent, false);
        }
        if (position == 0) {
            ExpDetailAdapter.bindBlock(convertView, null, show.getIntroduction(), null);
        } else {
            CoverImagePoJo image = show.getImages().get(position - 1);
            ExpDetailAdapter.bindBlock(convertView, null, null, image.getImage());
        }
        return convertView;
    }
}
