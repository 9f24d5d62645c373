/*
 * Runs the screen where a user places an order for one product passed in the launching intent,
 * optionally adds the zsb charge and then pays through Alipay. onCreate binds the views, computes
 * the shown prices and requests the user's addresses; the first address returned wires the address
 * row and the submit button. Submit sends one of three order requests chosen by the buy_state
 * extra. A successful response stores orderPojo, sets the activity result and starts payment, and
 * the next onResume then swaps this screen for the order detail screen. Leaving a FLASH purchase
 * through the title back button or the Back key asks for confirmation and releases the reserved
 * flash product on the server.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.alipay.AlipayPay;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelNewOrder extends BaseSimpleActivity implements View.OnClickListener {
    /**
     * Product to order, read from the "product" extra; initData, initProduct and every order
     * request dereference it, so the extra must be present.
     */
    private ProductPojo product;

    /**
     * Result code an address screen returns to report how many addresses remain; handled in
     * onActivityResult, where a count of zero switches back to the no-address state.
     */
    private static final int ADDRESS_STATE = 90;
    private TextView mTvName;
    private TextView mTvPrice;

    private SimpleDraweeView mImage;
    private TextView mTvZsbDescription;
    private TextView mTvZsbPrice;
    private EditText mEtRemarks;
    private Button mBtnSend;

    /**
     * Stays null until an order request succeeds; onResume uses a non-null value as the signal to
     * leave for the order detail screen.
     */
    private OrderPojo orderPojo;

    private LinearLayout mLlAddressInfo;
    private TextView mTvNoaddress;
    private RelativeLayout mDeliveryAddress;

    private ImageView mBtnBuyZsbSelect;
    private ImageView mBtnZfbSelect;
    private TextView mTvOrderPrice;
    private TextView mTvProductPrice;

    /**
     * One of "FLASH", "RECOMMEND" or "SELLERSHOW"; it picks the order request on submit and
     * whether leaving needs confirmation, and both places call methods on it, so it must not be
     * null.
     */
    private String buyState;

    private LinearLayout mBtnBuyZsb;

    private LinearLayout mBtnZfb;
    /**
     * Integer price string, either the product price or the product price plus zsb_price.
     * getImageState keeps it in step with the checkbox, and newSellerShowOrder passes it to
     * payment as the amount.
     */
    private String sellerShowProductPrice;
    private RelativeLayout mLlAddress;

    /**
     * Shared between the submit handler, which shows it, and the order response listeners, which
     * dismiss it; unlockFlashProduct uses its own local dialog instead.
     */
    private ProgressDialog progressDialog;
    private TextView mTvConsignee;
    private TextView mTvPhone;
    private TextView mTvAddress;
    /**
     * Last address returned by the address screen under request code 2; it is reused when a later
     * result carries no address.
     */
    private AddressPojo addressPojo;
    /**
     * Whether the zsb charge is included; it is sent as "1"/"0" only in seller-show orders.
     */
    private boolean isBuyZsb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获得数据
        Intent intent    = getIntent();
        product = (ProductPojo) intent.getSerializableExtra("product");
        buyState = intent.getStringExtra("buy_state");
        initView();

        initData();
        addressList();
        initProduct();
    }

    /**
     * Fills in the zsb row and the order total. Prices are parsed with Long.valueOf, so price and
     * zsb_price must be decimal integer strings; anything else throws NumberFormatException.
     */
    private void initData() {

        String orderPrice = product.getPrice();
        if (product.getSupport_zsb() == 1) {
            String zsbPrice = product.getZsb_price();
            // Example: price "1000" and zsb_price "200" give "1200". This value is overwritten by
            // the getImageState(false) call at the end of this method, so the total first shown is
            // the product price alone, "1000".
            orderPrice = String.valueOf(Long.valueOf(zsbPrice) + Long.valueOf(orderPrice));
            String zsbDescription = product.getZsb_description();
            mTvZsbDescription.setText(zsbDescription);
            mTvZsbPrice.setText("¥" + Constant.formatPrice("0") + "元");
        } else {
            // Without zsb support the toggle row and its price row are hidden, so the toggle can
            // never be clicked and getImageState never has to parse zsb_price.
            mBtnBuyZsb.setVisibility(View.GONE);
            findViewById(R.id.order_buy_zsb_line).setVisibility(View.GONE);
            findViewById(R.id.order_rl_zsb_price).setVisibility(View.GONE);
            // The round trip through Long checks that the price is an integer and strips leading
            // zeros, so "0500" becomes "500".
            orderPrice = String.valueOf(Long.valueOf(orderPrice));
        }

        isBuyZsb = false;

        sellerShowProductPrice = orderPrice;

        mTvOrderPrice.setText("¥" + Constant.formatPrice(orderPrice) + "元");
        mTvProductPrice.setText("¥" + Constant.formatPrice(product.getPrice()) + "元");
        // Called for its side effects as well: it resets the zsb price to 0, the total to the
        // product price and sellerShowProductPrice, and it returns the unchecked icon.
        mBtnBuyZsbSelect.setImageDrawable(getResources().getDrawable(getImageState(isBuyZsb)));
    }

    private void initView() {
        findViewById(R.id.order_btn_zsbweb).setOnClickListener(this);
        mBtnBuyZsbSelect = (ImageView) findViewById(R.id.order_iv_buy_zsb_select);
        mBtnZfbSelect = (ImageView) findViewById(R.id.order_btn_zfb_select);
        mBtnBuyZsb = (LinearLayout) findViewById(R.id.order_btn_buy_zsb);
        mBtnZfb = (LinearLayout) findViewById(R.id.order_btn_zfb);
        mTvOrderPrice = (TextView) findViewById(R.id.order_tv_order_price);
        mTvProductPrice = (TextView) findViewById(R.id.order_tv_product_price);
        mTvConsignee = (TextView) findViewById(R.id.order_consignee);
        mTvPhone = (TextView) findViewById(R.id.order_phone);
        mTvAddress = (TextView) findViewById(R.id.order_tv_delivery_address);
        mLlAddress = (RelativeLayout) findViewById(R.id.order_delivery_address);
        mEtRemarks = (EditText) findViewById(R.id.order_et_remarks);
        mTvName = (TextView) findViewById(R.id.order_tv_name);
        mTvPrice = (TextView) findViewById(R.id.order_tv_price);
        // 商品图片
        mImage = (SimpleDraweeView) findViewById(R.id.order_iv_image);
        mTvZsbDescription = (TextView) findViewById(R.id.order_zsb_description);
        mTvZsbPrice = (TextView) findViewById(R.id.order_zsb_price);
        mBtnSend = (Button) findViewById(R.id.order_btncommit);
        mLlAddressInfo = (LinearLayout) findViewById(R.id.order_ll_addressinfo);
        mTvNoaddress = (TextView) findViewById(R.id.order_tv_noaddress);
        // Bound to the same id as mLlAddress, so both fields refer to one view, and a click
        // listener set through either one replaces the listener set through the other.
        mDeliveryAddress = (RelativeLayout) findViewById(R.id.order_delivery_address);

        mBtnBuyZsb.setOnClickListener(this);
        mBtnZfb.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a successful order response sets orderPojo, so any later resume (for example after
        // payment) closes this screen and opens the detail view for that order.
        if (orderPojo != null) {
            Intent intent = new Intent(mContext, PanelUserOrderStateDetail.class);
            intent.putExtra("order", orderPojo);
            finish();
            mContext.startActivity(intent);
        }

    }

    private void initProduct() {
        // An empty cover image is replaced by a fixed non-empty string before parsing, so the
        // image view gets a URI that does not match a real image instead of an empty one.
        Uri uri = Uri.parse(product.getCover_image().equals("") ? "123" : product.getCover_image());
        mImage.setImageURI(uri);
        mTvName.setText(product.getTitle());
        mTvPrice.setText("￥" + Constant.formatPrice(product.getPrice()));
    }

    /**
     * Does nothing for null, which leaves the submit button without a listener, so no order can be
     * sent until an address is shown. Each call replaces both listeners, so submit always uses the
     * address most recently passed in.
     */
    private void initAddressDate(final AddressPojo addressPojo) {
        if (addressPojo != null) {
            mTvConsignee.setText("收货人: " + addressPojo.getReceiver_name());
            mTvPhone.setText(addressPojo.getMobile());
            // City, state, district and street address are joined in that order with no
            // separators.
            String address = "收货人地址: " + addressPojo.getLocation().getCity() + addressPojo.getLocation().getState() +
                    addressPojo.getLocation().getDistrict() + addressPojo.getAddress();
            mTvAddress.setText(address);

            mLlAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PanelUserPersonalModify.class);
                    intent.putExtra("addressPojo", addressPojo);
                    intent.putExtra("address", 1);
                    // Request code 2 sends the edited address back through the requestCode 2 /
                    // resultCode 2 branch of onActivityResult.
                    startActivityForResult(intent, 2);
                }
            });

            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog cannot be cancelled, so it stays until a response listener or the
                    // default branch dismisses it.
                    progressDialog = ProgressDialog.show(mContext, null, "操作中", false);
                    switch (buyState) {
                        case "FLASH":
                            newFlashOrder(addressPojo.getId(), product, mEtRemarks.getText().toString());
                            break;
                        case "RECOMMEND":
                            newOrder(addressPojo.getId(), mEtRemarks.getText().toString());
                            break;
                        case "SELLERSHOW":
                            newSellerShowOrder(addressPojo.getId(), mEtRemarks.getText().toString());
                            break;
                        default:
                            progressDialog.dismiss();
                            Toast.makeText(mContext, "请重新下单", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * @param productPojo ProductPojo请求
     */
    private void newFlashOrder(String addressId, ProductPojo productPojo, String comment) {
        String url = GlobalParams.ORDER_NEW_FLASH_ORDER_URL;
        Map<String, String> params = new HashMap<>();
        params.put("address_id", addressId);
        params.put("flash_product_id", productPojo.getId());
        params.put("lock_id", productPojo.getLock_id());
        params.put("comment", comment);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a JSONException below leaves no dialog behind but
                // also shows nothing to the user.
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        // getString throws JSONException when "errdesc" is missing, and in that
                        // case the success branch is skipped as well.
                        String errdesc = jsonObject.getString("errdesc");
                        if (code == 0) {
                            Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                            // Adds one to the stored order count, then stores the parsed order and
                            // sets the activity result before payment starts, so onResume and the
                            // caller both see the new order.
                            mApplication.getSettingService().setOrderSize(mApplication.getSettingService().getOrderSize() + 1);
                            JSONObject result = jsonObject.getJSONObject("result");
                            orderPojo = GsonUtils.getInstance().jsonToObject(result.toString(), OrderPojo.class);
                            resetPrderId();
                            AlipayPay alipayPay = new AlipayPay(mContext);
                            // The payment item is the first product of the order, and the amount
                            // is that product's formatted price; an order with no products would
                            // throw here.
                            alipayPay.pay(orderPojo, Constant.getPayTime(orderPojo.getExpire_time()), orderPojo.getProducts().get(0).getId(), "",
                                    Constant.formatPrice(orderPojo.getProducts().get(0).getPrice()));

                        } else {
                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        Response.ErrorListener errLisener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        };
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errLisener, params);
        queue.add(request);
    }

    /**
     * Releases the flash product reservation on the server. Only a zero code finishes the
     * activity; a non-zero code leaves the user on this screen with the server's message.
     */
    private void unlockFlashProduct() {
        // Local dialog that shadows the field, so a pending order dialog is not affected.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, null, false);
        Map<String, String> params = new HashMap<>();
        params.put("flash_product_id", product.getId());
        params.put("lock_id", product.getLock_id());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String errdesc = jsonObject.getString("errdesc");

                        progressDialog.dismiss();
                        if (code == 0) {
                            finish();
                            Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        Response.ErrorListener errLisener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        };

        // 使用引入的封装好的请求
        Request<JSONObject> request = new NetReqManager(mContext,
                GlobalParams.ORDER_UNLOCK_FLASH_PRODUCT_URL, listener, errLisener, params);
        queue.add(request);
    }

    /**
     * 地址相关信息
     */
    private void addressList() {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(10));
        String url = GlobalParams.ADDRESSES_URL;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String errdesc = jsonObject.getString("errdesc");
                        if (code == 0) {
                            JSONArray results = jsonObject.getJSONArray("result");
                            List<AddressPojo> list = GsonUtils.getInstance().jsonToObjectList(results.toString(), AddressPojo.class);
                            // With no address the info block is hidden, and clicking the row opens
                            // the address list with "neworderadd" set; the new address comes back
                            // under request code 2.
                            if (list.size() == 0) {
                                mLlAddressInfo.setVisibility(View.INVISIBLE);
                                mTvNoaddress.setVisibility(View.VISIBLE);

                                mDeliveryAddress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mContext, PanelUserPersonalAddress.class);
                                        intent.putExtra("neworderadd", true);
                                        startActivityForResult(intent, 2);
                                    }
                                });

                            } else {
                                mLlAddressInfo.setVisibility(View.VISIBLE);
                                mTvNoaddress.setVisibility(View.INVISIBLE);
                                initAddressDate(list.get(0));
                            }

                        } else {
                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // 使用引入的封装好的请求
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, volleyErrorListener, params);
        queue.add(request);
    }

    @Override
    public View getMainView() {
        // Layout inflated by the base activity as this screen's content, which has to happen
        // before initView looks up its views.
        return View.inflate(mContext, R.layout.panel_new_order, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        // 0 here and the null listener below leave the title's right button without an image or a
        // click handler.
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.new_order;

    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        // Same handling as the Back key: confirm or finish, then set the activity result if an
        // order exists.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockFalsh();
                resetPrderId();
            }
        };
    }

    /**
     * FLASH purchases ask for confirmation, because leaving releases the reserved product; the
     * other states finish at once.
     */
    private void unlockFalsh() {
        if (buyState.equals("FLASH")) {
            // The positive button ("继续下单") only closes the dialog; the negative button ("放弃抢购")
            // sends the unlock request, which finishes the activity when it succeeds.
            Constant.showDiaLog(mContext, null, "你确定放弃抢购该商品").setPositiveButton("继续下单",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("放弃抢购",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unlockFlashProduct();
                            overridePendingTransition(R.anim.right_in,
                                    R.anim.right_out);
                        }
                    }).show();
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Seller-show order; the only request that sends the zsb choice. The payment amount is
     * sellerShowProductPrice rather than the product price in the response, so it includes
     * zsb_price whenever the toggle is checked.
     */
    public void newSellerShowOrder(String addressId, String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("address_id", addressId);
        params.put("show_id", product.getShowId());
        params.put("comment", comment);
        params.put("zsb", isBuyZsb ? "1" : "0");

        String url = GlobalParams.NEW_SELLER_SHOW_ORDER_URL;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String errdesc = jsonObject.getString("errdesc");
                        if (code == 0) {
                            mApplication.getSettingService().setOrderSize(mApplication.getSettingService().getOrderSize() + 1);
                            JSONObject result = jsonObject.getJSONObject("result");
                            orderPojo = GsonUtils.getInstance().jsonToObject(result.toString(), OrderPojo.class);
                            resetPrderId();
                            AlipayPay alipayPay = new AlipayPay(mContext);
                            // Example: price "1000", zsb_price "200" and the toggle checked give
                            // an amount of formatPrice("1200"); with the toggle unchecked it is
                            // formatPrice("1000").
                            alipayPay.pay(orderPojo, Constant.getPayTime(orderPojo.getExpire_time()), orderPojo.getProducts().get(0).getId(), "", Constant.formatPrice(sellerShowProductPrice));
                            Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        Response.ErrorListener errLisener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showDialog("下单失败", false);
            }
        };
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errLisener, params);
        queue.add(request);
    }

    /**
     * Order for a RECOMMEND product, sent as feed_product_id with no zsb flag; payment uses the
     * first product's price from the response.
     */
    public void newOrder(String addressId, String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("address_id", addressId);
        params.put("feed_product_id", product.getId());
        params.put("comment", comment);

        String url = GlobalParams.ORDER_NEW_ORDER_URL;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        int code = jsonObject.getInt("code");
                        String errdesc = jsonObject.getString("errdesc");
                        if (code == 0) {
                            mApplication.getSettingService().setOrderSize(mApplication.getSettingService().getOrderSize() + 1);

                            JSONObject result = jsonObject.getJSONObject("result");
                            orderPojo = GsonUtils.getInstance().jsonToObject(result.toString(), OrderPojo.class);
                            resetPrderId();
                            AlipayPay alipayPay = new AlipayPay(mContext);
                            alipayPay.pay(orderPojo, Constant.getPayTime(orderPojo.getExpire_time()), orderPojo.getProducts().get(0).getId(), "",
                                    Constant.formatPrice(orderPojo.getProducts().get(0).getPrice()));
                            Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        Response.ErrorListener errLisener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showDialog("下单失败", false);
            }
        };
        Request<JSONObject> request = new NetReqManager(mContext, url, listener, errLisener, params);
        queue.add(request);
    }

    /**
     * Sets result code 0 with the order id so the launching screen can learn the new order. It
     * does nothing while no order exists, so leaving before ordering keeps the default result.
     */
    private void resetPrderId() {
        if (orderPojo != null) {
            Intent intent = new Intent();
            // 把返回数据存入Intent
            intent.putExtra("orderId", orderPojo.getId());
            // 设置返回数据
            this.setResult(0, intent);
        }
    }

    // 监听返回键Back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is intercepted; repeat events from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            unlockFalsh();
            resetPrderId();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 80 carries a "backAddress" extra; reading the extras assumes data is
        // non-null for this code.
        if (getIntent() != null && resultCode == 80) {
            Bundle bundle = data.getExtras();
            AddressPojo addressPojo = (AddressPojo) bundle.getSerializable("backAddress");
            if (addressPojo != null) {
                initAddressDate(addressPojo);
            }
        }


        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Bundle bundle = data.getExtras();
            // A returned "addressPojo" replaces the stored address, and a missing one keeps the
            // previous address. If both are null, the info block is still made visible but
            // initAddressDate leaves it unfilled.
            if (requestCode == 2 && resultCode == 2) {
                AddressPojo address = (AddressPojo) bundle.getSerializable("addressPojo");
                if (address != null) {
                    this.addressPojo = address;
                }

                mLlAddressInfo.setVisibility(View.VISIBLE);
                mTvNoaddress.setVisibility(View.INVISIBLE);

                initAddressDate(this.addressPojo);

            } else if (resultCode == ADDRESS_STATE) {
                long addressSize = bundle.getLong("addressSize", 0);

                if (addressSize == 0) {
                    mLlAddressInfo.setVisibility(View.INVISIBLE);
                    mTvNoaddress.setVisibility(View.VISIBLE);

                    mDeliveryAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PanelUserPersonalAddress.class);
                            intent.putExtra("neworderadd", true);
                            startActivityForResult(intent, 2);
                        }
                    });
                }

            }
        }


    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.order_btn_buy_zsb:
                // Toggling recomputes the zsb price, the total and sellerShowProductPrice inside
                // getImageState, and the returned drawable updates the checkbox.
                isBuyZsb = !isBuyZsb;
                mBtnBuyZsbSelect.setImageDrawable(getResources().getDrawable(getImageState(isBuyZsb)));
                break;

            case R.id.order_btn_zsbweb:
                Intent intent = new Intent(mContext, PanelWebView.class);
                intent.putExtra("title", "证书宝条款");
                intent.putExtra("url", GlobalParams.ZSB_URL);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the checkbox drawable for the given state and, as side effects, sets
     * sellerShowProductPrice, the zsb price text and the total text. Checked gives zsb price plus
     * product price (200 + 1000 = 1200, zsb shown as 200); unchecked gives the product price alone
     * with zsb shown as 0.
     */
    @SuppressWarnings("deprecation")
    public int getImageState(boolean bool) {
        int drawable = R.drawable.checked_gray;
        String zsbPrice = product.getZsb_price();
        String productPrice = product.getPrice();
        String orderPrice = null;

        if (bool) {
            drawable = R.drawable.checked_green;

            orderPrice = String.valueOf(Long.valueOf(zsbPrice) + Long.valueOf(productPrice));
        } else {

            orderPrice = String.valueOf(Long.valueOf(productPrice));

            zsbPrice = "0";

        }
        sellerShowProductPrice = orderPrice;
        mTvZsbPrice.setText("¥" + Constant.formatPrice(zsbPrice) + "元");

        mTvOrderPrice.setText("¥" + Constant.formatPrice(orderPrice) + "元");

        return drawable;

    }

}
