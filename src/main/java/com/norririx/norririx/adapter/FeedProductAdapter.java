/*
 * Backs the list of recommended products. The caller fills the list, getView looks up and binds
 * the row views on each call, and two static listener classes handle taps. A new FavouriteListener
 * and OpenDetailListener are built per bind, each holding the row's ProductPojo (and its
 * position), so the heart changes that object's is_favourite and a row tap starts
 * PanelProductDetail in RECOMMEND mode with that object.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.util.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Products sellers recommended to me (message page PanelHomeMessageFeedProducts). A row opens the
 * product in RECOMMEND mode (OpenDetailListener); the heart flips the favourite flag
 * (FavouriteListener).
 */
public class FeedProductAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Initialised at declaration, so the list is empty but never null from construction on.
     */
    private List<ProductPojo> products = new ArrayList<ProductPojo>();

    public FeedProductAdapter(Context context) {
        this.mContext = context;
    }

    public void addItem(ProductPojo item) {
        products.add(item);
    }

    public void clear() {
        products.clear();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated. The four findViewById lookups run on every bind
            // because no holder is kept.
            convertView = View.inflate(mContext, R.layout.item_feed_product, null);
        }
        ProductPojo item = products.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.feed_product_image);
        TextView title = (TextView) convertView.findViewById(R.id.feed_product_title);
        TextView price = (TextView) convertView.findViewById(R.id.feed_product_price);
        ImageView favourite = (ImageView) convertView.findViewById(R.id.feed_product_favourite);

        title.setText(item.getTitle());
        // The price is passed through Constant.formatPrice and prefixed with the yuan sign ￥.
        price.setText("￥" + Constant.formatPrice(item.getPrice()));
        String cover = item.getCover_image();
        // Picasso rejects an empty path, so a null or empty cover is swapped for a fixed non-empty
        // string. Placeholder and error are both product_image_small, so that drawable shows while
        // loading and whenever no image loads.
        Picasso.with(mContext)
                .load(cover == null || cover.equals("") ? "123" : cover)
                .placeholder(R.drawable.product_image_small)
                .error(R.drawable.product_image_small).into(image);
        // Only is_favourite 1 shows the filled heart here. Any other value, 0 included, shows the
        // empty one.
        favourite.setImageResource(item.getIs_favourite() == 1 ? R.drawable.favourite : R.drawable.unfavourite);

        favourite.setOnClickListener(new FavouriteListener(this, item));
        convertView.setOnClickListener(new OpenDetailListener(this, item, position));
        return convertView;
    }

    private static class FavouriteListener implements View.OnClickListener {
        final FeedProductAdapter adapter;
        final ProductPojo item;

        FavouriteListener(FeedProductAdapter adapter, ProductPojo item) {
            this.adapter = adapter;
            this.item = item;
        }

        /**
         * Only the in-memory item changes, and the icon follows the flag the next time getView
         * binds this row. Any value other than 0 becomes 0.
         */
        public void onClick(View view) {
            // Toggle the favourite flag between 0 and 1
            if (this.item.getIs_favourite() == 0) {
                this.item.setIs_favourite(1);
                return;
            }
            this.item.setIs_favourite(0);
        }
    }

    private static class OpenDetailListener implements View.OnClickListener {
        final FeedProductAdapter adapter;
        final ProductPojo item;
        final int position;

        OpenDetailListener(FeedProductAdapter adapter, ProductPojo item, int position) {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.adapter.mContext, PanelProductDetail.class);
            intent.putExtra("recommendProduct", this.item);
            // The "RECOMMEND" detailState and the recommendProduct key tell PanelProductDetail how
            // to treat the product, and the row position travels with it.
            intent.putExtra("detailState", "RECOMMEND");
            intent.putExtra("position", this.position);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
