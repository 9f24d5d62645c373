package com.norririx.norririx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.util.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Products sellers recommended to me (message page PanelHomeMessageFeedProducts). A row opens the
 * product in RECOMMEND mode (FeedProductAdapter$2); the heart flips the favourite flag
 * (FeedProductAdapter$1).
 */
public class FeedProductAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductPojo> products = new ArrayList<ProductPojo>();

    public FeedProductAdapter(Context context) {
        this.mContext = context;
    }

    /** Used by FeedProductAdapter$2. */
    static Context access$800(FeedProductAdapter adapter) {
        return adapter.mContext;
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
            convertView = View.inflate(mContext, R.layout.item_feed_product, null);
        }
        ProductPojo item = products.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.feed_product_image);
        TextView title = (TextView) convertView.findViewById(R.id.feed_product_title);
        TextView price = (TextView) convertView.findViewById(R.id.feed_product_price);
        ImageView favourite = (ImageView) convertView.findViewById(R.id.feed_product_favourite);

        title.setText(item.getTitle());
        price.setText("￥" + Constant.formatPrice(item.getPrice()));
        String cover = item.getCover_image();
        Picasso.with(mContext)
                .load(cover == null || cover.equals("") ? "123" : cover)
                .placeholder(R.drawable.product_image_small)
                .error(R.drawable.product_image_small).into(image);
        favourite.setImageResource(item.getIs_favourite() == 1 ? R.drawable.favourite : R.drawable.unfavourite);

        favourite.setOnClickListener(new FeedProductAdapter$1(this, item));
        convertView.setOnClickListener(new FeedProductAdapter$2(this, item, position));
        return convertView;
    }
}
