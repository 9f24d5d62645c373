package com.norririx.norririx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;

import java.util.ArrayList;
import java.util.List;

/**
 * 求同款图片适配器: the images of one show in the same-style picker grid. One image is the chosen
 * one (the first until another cell is tapped); getData() is it, the image PanelSendDemand asks
 * for, and null while there are no images.
 */
public class DemandImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<CoverImagePoJo> images;
    /**
     * Index of the chosen image. In getView the parameter of the same name is the row index, hence
     * this.position there.
     */
    private int position;

    public DemandImageAdapter(Context context) {
        this.mContext = context;
        this.images = new ArrayList<CoverImagePoJo>();
    }

    /**
     * Shows these images in place of the ones before, the first one chosen; the caller calls
     * notifyDataSetChanged.
     */
    public void addItem(List<CoverImagePoJo> coverImages) {
        images.clear();
        // A null list leaves the grid empty and getData returning null.
        if (coverImages != null) {
            images.addAll(coverImages);
        }
        // Reset so the choice stays in range. With image 3 chosen and a new list of 2 images,
        // getData would otherwise throw IndexOutOfBoundsException.
        position = 0;
    }

    /**
     * The chosen image, null while there is none.
     */
    public CoverImagePoJo getData() {
        // getPosition still returns 0 in this case, which indexes nothing.
        if (images.isEmpty()) {
            return null;
        }
        return images.get(position);
    }

    /**
     * Index of the chosen image.
     */
    public int getPosition() {
        return position;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_demand_image, parent, false);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.demand_iv_image);
        ImageView check = (ImageView) convertView.findViewById(R.id.demand_iv_check);

        CoverImagePoJo item = images.get(position);
        // The thumbnail is preferred and the full image is the fallback. With both null, the cell
        // is cleared.
        String url = item.getThumb_image() != null ? item.getThumb_image() : item.getImage();
        image.setImageURI(url == null ? null : Uri.parse(url));
        check.setVisibility(position == this.position ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole grid is redrawn so the tick leaves the previous cell. Exactly one cell
                // is ticked at a time.
                DemandImageAdapter.this.position = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
