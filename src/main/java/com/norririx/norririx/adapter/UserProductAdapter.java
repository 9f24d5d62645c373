package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的秒杀适配器: one row per favourite flash product (PanelUserFlash). The rows carry only id, times,
 * price, title and cover, so a tap on the row or on its button opens the flash detail, which
 * reloads the product and grabs it.
 */
public class UserProductAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductPojo> items;

    public UserProductAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<>();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because the click listener captures it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. Every field is rebound below, so a recycled row fits any
            // position.
            convertView = View.inflate(mContext, R.layout.item_user_product, null);
        }
        final ProductPojo item = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_user_product_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_user_product_title);
        TextView price = (TextView) convertView.findViewById(R.id.item_user_product_price);
        TextView time = (TextView) convertView.findViewById(R.id.item_user_product_time);
        Button button = (Button) convertView.findViewById(R.id.item_user_product_btn);

        if (item.getCover_image() != null) {
            image.setImageURI(Uri.parse(item.getCover_image()));
        }
        title.setText(item.getTitle());
        price.setText("￥" + Constant.formatPrice(item.getPrice()));
        // One listener per bind captures this row's item and position, so a recycled row opens the
        // product it now shows.
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PanelProductDetail.class);
                // The detail gets the whole row item, its list position and the FLASH detail
                // state.
                intent.putExtra("flashProduct", item);
                intent.putExtra("position", position);
                intent.putExtra("detailState", "FLASH");
                mContext.startActivity(intent);
            }
        };
        convertView.setOnClickListener(openDetail);
        // Set before favoureState, which makes the button clickable only while it can be grabbed.
        button.setOnClickListener(openDetail);
        // Sets the time text and the button's state from the product state and its first available
        // time.
        Constant.favoureState(mContext, item.getState(), item.getFirst_available_time(), time, button);
        return convertView;
    }

    /**
     * Does not notify observers; the caller calls notifyDataSetChanged.
     */
    public void addItem(ProductPojo item) {
        items.add(item);
    }

    /**
     * Does not notify observers either; the caller calls notifyDataSetChanged.
     */
    public void clear() {
        items.clear();
    }
}
