/*
 * Lists the user's orders so that one can be picked for a show post. getView shows the order id,
 * its state text, the first product's cover, title and price, and the order total. It also gives
 * each row a PickOrderListener that records whether the order is completed. Tapping a completed
 * order returns it as the activity result and closes the picker; any other order gets a dialog
 * instead.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelHomeSendExhibitionShow;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the order picker for a show post: order id, state text, the first product's cover,
 * title and price, and the order total. Tapping a row (PickOrderListener) returns a completed
 * order to the caller; other orders cannot be attached. mContext must be the picking
 * BaseSimpleActivity.
 */
public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * addItem and clear change it without notifying the list, so the caller must refresh after a
     * batch.
     */
    private List<OrderPojo> orders;

    public OrderListAdapter(Context context) {
        this.mContext = context;
        this.orders = new ArrayList<OrderPojo>();
    }

    public int getCount() {
        return this.orders.size();
    }

    public Object getItem(int position) {
        return this.orders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(this.mContext, R.layout.item_order_list, null);
            holder = new ViewHolder();
            holder.id = (TextView) view.findViewById(R.id.item_order_id);
            holder.state = (TextView) view.findViewById(R.id.item_order_state);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.item_order_image);
            holder.title = (TextView) view.findViewById(R.id.item_order_title);
            holder.price = (TextView) view.findViewById(R.id.item_order_price);
            holder.total = (TextView) view.findViewById(R.id.item_order_total);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final OrderPojo item = this.orders.get(position);
        holder.id.setText("订单编号:" + item.getId());
        holder.state.setText(Constant.getProductState(item.getStatus()));
        // Only the first product is shown, so each order must carry at least one product.
        ProductPojo product = item.getProducts().get(0);
        String cover = product.getCover_image();
        // A missing or empty cover is replaced with a fixed non-empty string before parsing.
        holder.image.setImageURI(Uri.parse(cover == null || cover.equals("") ? "123" : cover));
        holder.title.setText(product.getTitle());
        holder.price.setText("￥" + Constant.formatPrice(product.getPrice()));
        holder.total.setText("合计: ￥" + Constant.formatPrice(item.getTotal_money()));

        // Only a completed order (status 100, "已完成") may be attached to a show post.
        final boolean completed = "100".equals(item.getStatus());
        // The completed flag is worked out at bind time, so a later status change takes effect
        // only when the row is bound again.
        view.setOnClickListener(new PickOrderListener(this, completed, item));
        return view;
    }

    public void addItem(OrderPojo item) {
        this.orders.add(item);
    }

    public void clear() {
        this.orders.clear();
    }

    static class ViewHolder {
        TextView id;
        TextView state;
        SimpleDraweeView image;
        TextView title;
        TextView price;
        TextView total;
    }

    private static class PickOrderListener
        implements View.OnClickListener
    {
        final OrderListAdapter adapter;
        final boolean completed;
        final OrderPojo item;

        PickOrderListener(OrderListAdapter adapter, boolean completed, OrderPojo item)
        {
            this.adapter = adapter;
            this.completed = completed;
            this.item = item;
        }

        public void onClick(View view)
        {
            // For a completed order, the intent serves only as result data with code 0; finishing
            // the activity delivers it to whatever started the picker for a result.
            if (this.completed)
            {
                Intent intent = new Intent(this.adapter.mContext, PanelHomeSendExhibitionShow.class);
                intent.putExtra("order", this.item);
                ((BaseSimpleActivity)this.adapter.mContext).setResult(0, intent);
                ((BaseSimpleActivity)this.adapter.mContext).finish();
                return;
            }
            ((BaseSimpleActivity)this.adapter.mContext).showDialog("未完成的订单不能关联", false);
        }
    }
}
