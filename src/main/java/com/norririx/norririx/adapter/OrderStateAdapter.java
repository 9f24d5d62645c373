/*
 * Backs a list of orders for one status page. Callers append orders with addItem or reset the list
 * with clear. getView binds each order to a recycled row through a ViewHolder kept in the view's
 * tag, and only the order's first product is drawn. lastId gives the paging cursor taken from the
 * last appended order, and a row tap starts PanelUserOrderStateDetail with the whole order as a
 * serializable extra.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelUserOrderStateDetail;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one order-status page of "my orders": order id, state text, the first product's
 * cover, title and price, and the order total. Tapping a row opens the order detail
 * (OpenDetailListener).
 */
public class OrderStateAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept in append order. getView, getItem and lastId all index this list, and nothing here
     * notifies observers after it changes.
     */
    private List<OrderPojo> orders;

    public OrderStateAdapter(Context context) {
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
        // Ids are positions, not order ids, so they shift when the list is cleared and refilled.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its six child
        // lookups are cached in a holder; later binds then skip findViewById.
        if (view == null) {
            view = View.inflate(this.mContext, R.layout.item_order_state, null);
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
        holder.id.setText("订单号: " + item.getId());
        // Constant.getProductState turns the numeric status into the display text.
        holder.state.setText(Constant.getProductState(item.getStatus()));
        // The order must carry at least one product, because get(0) on an empty list throws; any
        // further products are not shown on the row.
        ProductPojo product = item.getProducts().get(0);
        String cover = product.getCover_image();
        // A null or empty cover is replaced by a fixed non-empty string before parsing, so
        // Uri.parse never receives null.
        holder.image.setImageURI(Uri.parse(cover == null || cover.equals("") ? "123" : cover));
        holder.title.setText(product.getTitle());
        holder.price.setText("￥" + Constant.formatPrice(product.getPrice()));
        holder.total.setText("合计: ￥" + Constant.formatPrice(item.getTotal_money()));

        // The listener holds this row's order, so a new one is set on every bind; otherwise a
        // recycled view would keep the listener of the order it showed before.
        view.setOnClickListener(new OpenDetailListener(this, item));
        return view;
    }

    public void addItem(OrderPojo item) {
        this.orders.add(item);
    }

    public void clear() {
        this.orders.clear();
    }

    /**
     * Id of the last order held, sent as last_order_id to fetch the next page; "" when empty.
     */
    public String lastId() {
        if (this.orders.isEmpty()) {
            return "";
        }
        return this.orders.get(this.orders.size() - 1).getId();
    }

    static class ViewHolder {
        TextView id;
        TextView state;
        SimpleDraweeView image;
        TextView title;
        TextView price;
        TextView total;
    }

    private static class OpenDetailListener
        implements View.OnClickListener
    {
        final OrderStateAdapter adapter;
        final OrderPojo item;

        OpenDetailListener(OrderStateAdapter adapter, OrderPojo item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent();
            intent.setClass(this.adapter.mContext, PanelUserOrderStateDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", this.item);
            intent.putExtras(bundle);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
