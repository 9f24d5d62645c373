/*
 * Binds products to item_product grid cells, looking up each cell's views on every bind, and lets
 * Constant.flashState fill each cell's time label and button. Once start() is called, a
 * self-reposting Handler redraws the whole grid each second, which keeps those countdowns moving.
 * The grab button runs orderLockFlashProduct, a Volley request queued on the hosting
 * BaseSimpleActivity that either opens PanelNewOrder with the locked product or shows a dialog. A
 * cell tap opens PanelProductDetail for a result through the shared Intent and Bundle, and
 * updateDate writes a returned product back.
 */
package com.norririx.norririx.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.panel.PanelNewOrder;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪购专场商品适配器: one grid cell per product of a session (PanelProductList type 0). A tap on the
 * cell opens the product detail (OpenDetailListener), the button grabs the product (GrabListener).
 */
public class ProductAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductPojo> items;
    /** Shared by every cell tap (OpenDetailListener), so extras of earlier taps carry over. */
    private Intent intent;
    /**
     * Holds only flashProduct; it is copied into intent on every cell tap.
     */
    private Bundle bundle;

    /**
     * Countdown tick: redraws the cells once a second, so Constant.flashState shows the time left
     * before a product opens. Started by start(); PanelProductList drops its messages in onDestroy.
     */
    public Handler handler = new Handler() {
        // The message's what value is ignored. Any message redraws and schedules one more message
        // 0 a second later, so the loop runs until its messages are removed.
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    };

    public ProductAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<>();
        this.intent = new Intent();
        this.bundle = new Bundle();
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

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused without a holder, so the five findViewById lookups below run
        // on every bind, once per cell per second while the countdown runs.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_product, null);
        }
        ProductPojo item = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_product_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_product_title);
        TextView price = (TextView) convertView.findViewById(R.id.item_product_price);
        TextView time = (TextView) convertView.findViewById(R.id.item_product_time);
        Button button = (Button) convertView.findViewById(R.id.item_product_btn);

        // The image is set only when cover_image is non-null.
        if (item.getCover_image() != null) {
            image.setImageURI(Uri.parse(item.getCover_image()));
        }
        title.setText(item.getTitle());
        price.setText("￥" + Constant.formatPrice(item.getPrice()));
        // Both listeners capture the item and position of this bind, replacing those of the
        // product the recycled cell showed before.
        convertView.setOnClickListener(new OpenDetailListener(this, item, position));
        // The listener is set before flashState, which decides whether the button is clickable.
        button.setOnClickListener(new GrabListener(this, item, position));
        Constant.flashState(item, time, button);
        return convertView;
    }

    /**
     * Does not notify observers; the caller calls notifyDataSetChanged.
     */
    public void addItem(ProductPojo item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    /**
     * The id of the last product shown, the cursor for the next page; "" while the list is empty.
     */
    public String lastId() {
        return items.isEmpty() ? "" : items.get(items.size() - 1).getId();
    }

    /** Replaces the product at position with the one the detail screen returned. */
    public void updateDate(int position, ProductPojo item) {
        // position must be in range, since items.set throws otherwise. Nothing is redrawn here,
        // but once start() has run the countdown tick redraws within a second.
        items.set(position, item);
    }

    /** Starts the once-a-second countdown redraw. */
    public void start() {
        // Removing any pending message 0 first keeps a single loop. Without it, each extra start()
        // would add another chain; two calls, for example, would redraw twice a second.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * 闪购商品获取锁定id: locks the flash product; when locked, the order screen opens with it.
     */
    void orderLockFlashProduct(ProductPojo flashProduct, int position) {
        final ProductPojo item = flashProduct;
        // Shown until the response or error callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "抢购中", false);
        Map<String, String> map = new HashMap<>();
        // The only request parameter is the product's id under flash_product_id.
        map.put("flash_product_id", item.getId());
        // The request is added to the hosting activity's queue, so mContext must be a
        // BaseSimpleActivity; both callbacks close the progress dialog first.
        Request<JSONObject> request = new NetReqManager(mContext, GlobalParams.ORDER_LOCK_FLASH_PRODUCT_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                progressDialog.dismiss();
                // A null body, a code other than 0 or a JSONException closes the dialog and shows
                // the user no message.
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            ProductPojo productLock = GsonUtils.getInstance().jsonToObject(jsonObject.getJSONObject("result").toString(), ProductPojo.class);
                            // The parsed result's status decides the outcome: 3 locked, 2 already
                            // grabbed by this user, 1 sold out; any other status shows nothing.
                            int statusCode = productLock.getStatus();
                            if (statusCode == 3) {  //成功锁定
                                if (productLock.getLock_id() != null) {
                                    // The lock id is stored on the list's own product (the item
                                    // this cell bound), and that same object is sent to
                                    // PanelNewOrder. Status 3 without a lock id does nothing.
                                    item.setLock_id(productLock.getLock_id());
                                    // Constant.getCurTime turns next_available_time into the
                                    // pay-by time quoted in the toast.
                                    String time = Constant.getCurTime(productLock.getNext_available_time());
                                    Toast.makeText(mContext, "抢购成功, 请在" + time + "前进行支付", Toast.LENGTH_SHORT).show();
                                    Intent orderIntent = new Intent(mContext, PanelNewOrder.class);
                                    orderIntent.putExtra("buy_state", "FLASH");
                                    orderIntent.putExtra("product", item);
                                    mContext.startActivity(orderIntent);
                                }
                            } else if (statusCode == 2) {
                                showMessage("您已抢购过此商品, 请勿重复抢购");
                            } else if (statusCode == 1) {
                                showMessage("商品已售光");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // A null error message becomes empty, so the toast shows only the fixed text
                // instead of ending in null.
                String errorMessage = volleyError.getMessage() != null ? volleyError.getMessage() : "";
                Toast.makeText(mContext, "网络连接失败, 请重试!" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        }, map);
        ((BaseSimpleActivity) mContext).queue.add(request);
    }

    private void showMessage(String message) {
        // A one-button dialog from Constant.showDiaLog whose 好 button only dismisses it.
        Constant.showDiaLog(mContext, null, message).setPositiveButton("好", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private static class GrabListener
        implements View.OnClickListener
    {
        final ProductAdapter adapter;
        final ProductPojo item;
        final int position;

        GrabListener(ProductAdapter adapter, ProductPojo item, int position)
        {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view)
        {
            this.adapter.orderLockFlashProduct(this.item, this.position);
        }
    }

    private static class OpenDetailListener
        implements View.OnClickListener
    {
        final ProductAdapter adapter;
        final ProductPojo item;
        final int position;

        OpenDetailListener(ProductAdapter adapter, ProductPojo item, int position)
        {
            this.adapter = adapter;
            this.item = item;
            this.position = position;
        }

        public void onClick(View view)
        {
            this.adapter.intent.setClass(this.adapter.mContext, PanelProductDetail.class);
            // Puts this cell's product under flashProduct, then copies it into the shared intent
            // along with position and detailState FLASH. The start below uses request code 2 and
            // also needs a BaseSimpleActivity context.
            this.adapter.bundle.putSerializable("flashProduct", this.item);
            this.adapter.intent.putExtra("position", this.position);
            this.adapter.intent.putExtra("detailState", "FLASH");
            this.adapter.intent.putExtras(this.adapter.bundle);
            ((BaseSimpleActivity)this.adapter.mContext).startActivityForResult(this.adapter.intent, 2);
        }
    }
}
