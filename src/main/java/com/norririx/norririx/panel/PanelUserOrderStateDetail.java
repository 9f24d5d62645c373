/*
 * Shows one order to the user and drives the actions on it. onCreate reads the OrderPojo from the
 * "order" intent extra, binds the views and draws it at once when it already has a status.
 * onStart, pull-to-refresh and each successful action then reload the order by id from the server
 * and redraw it through initData. initData fills the text views and binds the click handlers, and
 * orderState picks which of the three action buttons show and what they say from the refund and
 * order status codes, then attaches confirmation dialogs that post to the server. The load
 * response also stores the order type and chat details in fields that the chat button and addChat
 * read later.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.alipay.AlipayPay;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.entity.Location;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.order.RefundExpress;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, queue and mDateFormat are used here but not declared here, so they come from
 * BaseSimpleActivity, which also calls the title and main-view methods at the end of this class.
 */
public class PanelUserOrderStateDetail extends BaseSimpleActivity {

    private TextView mTvAutoTime;
    private TextView mTvId;
    private TextView mTvState;
    private TextView mTvPrice;
    private TextView mTvTime;
    private TextView mTvPayType;
    private TextView mTvRemarks;
    private LinearLayout mLlRefundState;
    private TextView mTvRefunState;

    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvUserAddress;

    private SimpleDraweeView mIvProductImage;
    private TextView mTvProductName;
    private TextView mTvProductPrice;

    private Button mBtnLeft;
    private Button mBtnMiddle;
    private Button mBtnRight;
    private Button mBtnLogistic;
    private Button mBtnCall;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private LinearLayout mLlItem;

    /**
     * The order type from the latest server load. Types 1, 2 and 4 choose the extras for the
     * product and chat screens, and type 2 chooses a one-to-one chat. It stays 0 until the first
     * load succeeds, and 0 matches no switch case, so both switches send empty strings.
     */
    private int productState;
    /**
     * The order received in the intent. Every reload sends this object's id, and the loaded copy
     * is never stored back here, so reloads always start from the original extra.
     */
    private OrderPojo resetOrder;
    /**
     * Group chat id for orders other than type 2. It comes from the server's chat_id, or is
     * assigned on the worker thread in network when a new group is created.
     */
    private String chatId;
    private String customerAvater;
    private String customerNickName;
    private String productId;
    /**
     * Chat user name from the server. The left button needs it to be non-empty for types 2 and 4.
     */
    private String chatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Precondition: the caller must put a Serializable OrderPojo under "order". Without it
        // resetOrder is null, and both this method and onStart throw a NullPointerException.
        resetOrder = (OrderPojo) intent.getSerializableExtra("order");
        initView();
        // The order is drawn right away only when it carries a status, because initData parses
        // getStatus with Integer.valueOf. Otherwise the screen stays empty until the network load
        // in onStart.
        if (resetOrder.getStatus() != null) initData(resetOrder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the user comes back from a started
        // screen (chat, product, express or payment), so the order is reloaded from the server
        // every time.
        network(resetOrder);
    }

    /**
     * Loads the order by id from ORDER_DETAILS_URL. On code 0 it refreshes the chat fields and
     * redraws through initData. It is called from onStart, from pull-to-refresh and after each
     * successful cancel, confirm, refund or cancel-refund request.
     */
    private void network(OrderPojo order) {
        // A local dialog, so a second call (onStart again before the first reply) cannot replace
        // the one the first reply has to dismiss.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", order.getId());
        NetReqManager request = new NetReqManager(mContext, GlobalParams.ORDER_DETAILS_URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                // getInt throws JSONException when "code" is missing. The catch
                                // below then dismisses the dialog and skips the redraw.
                                JSONObject responseJson = new JSONObject(response.toString());
                                int code = responseJson.getInt("code");
                                // The value is discarded, but getString still throws JSONException
                                // when "errdesc" is absent, and that skips the rest of this block
                                // just as a missing code does.
                                responseJson.getString("errdesc");
                                if (code == 0) {
                                    // The left button is shown on every successful load.
                                    // orderState may hide it again for order status 99.
                                    mBtnLeft.setVisibility(View.VISIBLE);
                                    JSONObject result = responseJson
                                            .getJSONObject("result");
                                    // This local shadows the parameter. Later handlers capture
                                    // this fresh copy, while resetOrder keeps the original.
                                    OrderPojo order = GsonUtils.getInstance().jsonToObject(result.toString(), OrderPojo.class);
                                    // Assumes at least one product. An empty products list throws
                                    // IndexOutOfBoundsException here, which is not caught, so the
                                    // dialog is already gone but the screen is not redrawn.
                                    productId = order.getProducts().get(0).getId();
                                    // Set before the chat setup below, which branches on it and
                                    // sends it, and before initData, whose click handlers switch
                                    // on it.
                                    productState = order.getType();
                                    // Type 2 chats with the seller as a single user, so it takes
                                    // the seller's avatar and nickname. Every other type chats in
                                    // a group labelled with the first product's title and cover
                                    // image.
                                    if (productState == 2) {
                                        customerAvater = order.getSeller().getAvatar();
                                        customerNickName = order.getSeller().getNickname();
                                        chatUsername = order.getChat_username();
                                    } else {
                                        chatId = order.getChat_id();
                                        chatUsername = order.getChat_username();
                                        customerNickName = order.getProducts().get(0).getTitle();
                                        customerAvater = order.getProducts().get(0).getCover_image();
                                        // The array lists only chatUsername as the member passed
                                        // when the group is created.
                                        final String[] members = new String[]{chatUsername};
                                        // no chat group for this order yet: create one and register it
                                        if (chatId == null || chatId.equals("")) {
                                            // This call blocks, so it runs on a worker thread. It
                                            // may throw EaseMobException, which leaves chatId
                                            // empty and skips addChat.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        chatId = EMGroupManager.getInstance().createPrivateGroup("groupChat", "test", members).getGroupId();
                                                        // Sends the new group id to the server so
                                                        // later loads return it as chat_id, with
                                                        // this order's type.
                                                        addChat(chatId);
                                                    } catch (EaseMobException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                    // initData runs before the worker thread may have finished.
                                    // The left button reads chatId only when it is clicked, so a
                                    // click during that gap finds chatId empty and only logs.
                                    initData(order);
                                }
                                // Ends the pull-to-refresh indicator for code 0 and for every
                                // other code. A JSONException jumps past this line, and the
                                // indicator is then left running.
                                mPullToRefreshScrollView.onRefreshComplete();
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers both listeners on the main thread, which is why they touch views
                // and show toasts directly.
                progressDialog.dismiss();
                mPullToRefreshScrollView.onRefreshComplete();
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT)
                        .show();
            }
        }, map);
        queue.add(request);
    }

    /**
     * Fills every view from the given order and binds every click handler. It runs again on each
     * reload, so each listener is replaced by one that captures the newest order. Views whose data
     * is null (address, comment) keep their earlier contents.
     */
    private void initData(final OrderPojo order) {

        mTvId.setText("订单号: " + order.getId());
        mTvState.setText("订单状态: " + Constant.getProductState(order.getStatus()));
        mTvPrice.setText("订单金额: ￥" + Constant.formatPrice(order.getTotal_money()));
        mTvTime.setText("下单时间: " + Constant.getOrderTime(order.getTime()));
        // pay_type arrives as a string. A value that is not numeric throws NumberFormatException,
        // and that aborts the rest of the drawing.
        mTvPayType.setText("支付方式: " + Constant.getPayType(Integer.valueOf(order.getPay_type())));

        AddressPojo address = order.getCustomer_address();
        // Without an address, the name, phone and address views keep whatever they showed before.
        if (address != null) {
            mTvUserName.setText("收件人: " + address.getReceiver_name());
            mTvUserPhone.setText(address.getMobile());
            Location location = address.getLocation();
            // City, district and street address are joined with no separator. getLocation must not
            // be null when an address exists.
            mTvUserAddress.setText("收货地址: " + location.getCity() + location.getDistrict() + address.getAddress());
        }
        // Every product writes into the same single image, title and price views, so after the
        // loop only the last product stays on screen.
        for (int i = 0; i < order.getProducts().size(); i++) {
            ProductPojo product = order.getProducts().get(i);
            String productImage = product.getCover_image();
            Uri imageUri = Uri.parse(productImage);
            mIvProductImage.setImageURI(imageUri);
            mTvProductName.setText(product.getTitle());
            mTvProductPrice.setText("￥" + Constant.formatPrice(product.getPrice()));
        }
        String remarks = order.getComment();
        // A null comment leaves the view unchanged, and an empty one shows the placeholder
        // "没有订单备注".
        if (remarks != null) {
            mTvRemarks.setText(remarks.isEmpty() ? "没有订单备注" : remarks);
        }
        // auto_complete_time is a string parsed to a long here. The refund and status codes are
        // parsed the same way before being handed to the Constant helper, which sets mTvAutoTime.
        long next_auto_complete_time = Long.valueOf(order.getAuto_complete_time());
        long expire_time = order.getExpire_time();
        Constant.shouldShowAutoConfirmTimeLabelWithOrder(mTvAutoTime,
                next_auto_complete_time, expire_time,
                Integer.valueOf(order.getRefund()),
                Integer.valueOf(order.getStatus()));
        // A null description hides the refund row. INVISIBLE keeps the row's space in the layout,
        // unlike GONE.
        String refundState = Constant.refundStatusDesccriptionForOrder(Integer.valueOf(order.getRefund()));
        if (refundState != null) {
            mLlRefundState.setVisibility(View.VISIBLE);
            mTvRefunState.setText(refundState);
        } else {
            mLlRefundState.setVisibility(View.INVISIBLE);
        }

        final RefundExpress express = order.getExpress();
        // express and its number must be non-null. An empty tracking number hides the logistics
        // button, and the listener is bound only when the button is visible.
        mBtnLogistic.setVisibility(express.getNumber().equals("") ? View.INVISIBLE : View.VISIBLE);
        if (mBtnLogistic.getVisibility() == View.VISIBLE) {
            mBtnLogistic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, PanelUserOrderExpres.class);
                    mIntent.putExtra("express", express);
                    startActivity(mIntent);
                }
            });
        }

        // In this dialog the positive slot, labelled "取消", just closes it, while the negative slot
        // places the call. ACTION_CALL dials directly and needs the CALL_PHONE permission.
        mBtnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.showDiaLog(mContext, null, "确定要拨打挖漏儿客服电话?")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setNegativeButton("拨打电话", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:55501234"));
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        });
        orderState(order);
        mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the product needs the order to have an address. Without one, the click
                // does nothing.
                if (order.getCustomer_address() != null) {
                    Intent intent = new Intent(mContext, PanelProductDetail.class);
                    String intentName = "";
                    String detailState = "";
                    // The type picks both the extra key for the product and the detailState value.
                    // A type other than 1, 2 or 4 puts the product under the empty key "" with an
                    // empty detailState.
                    switch (productState) {
                        case 1 :
                            detailState = "RECOMMEND";
                            intentName = "recommendProduct";
                            break;
                        case 2 :
                            detailState = "FLASH";
                            intentName = "flashProduct";
                            break;
                        case 4 :
                            detailState = "SELLERSHOW";
                            intent.putExtra("isSellerShowNetWork",true);
                            intentName = "sellerProduct";
                            break;
                    }
                    intent.putExtra(intentName, order.getProducts().get(0));
                    intent.putExtra("detailState",detailState);
                    mContext.startActivity(intent);
                }
            }
        });

        // Status 0 is the unpaid state, where the right button reads "付款". Payment uses the first
        // product's id and the order total.
        if (Integer.valueOf(order.getStatus()) == 0) {
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlipayPay alipayPay = new AlipayPay(mContext);
                    // Passes the order, a pay time derived from expire_time, the first product's
                    // id, an empty string and the formatted order total.
                    alipayPay.pay(order, Constant.getPayTime(order.getExpire_time()), order.getProducts().get(0).getId(), "", Constant.formatPrice(order.getTotal_money()));
                }
            });
        }
        // The left button opens chat once the chat client is connected. Its extras follow the same
        // type switch as the product item.
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the chat client is not connected, the click is only logged through
                // LogHelper and no screen opens.
                if (!EMChatManager.getInstance().isConnected()) {
                    LogHelper.d(mContext, "还没有登入聊天服务器，请重启应用或者稍后再试", PanelUserOrderStateDetail.class);
                } else {
                    String intentName = "";
                    String detailState = "";
                    Intent goChat = new Intent(mContext, ChatActivity.class);

                    switch (productState) {
                        case 1:
                            detailState = "RECOMMEND";
                            intentName = "recommendProduct";
                            break;
                        case 2:
                            detailState = "FLASH";
                            intentName = "flashProduct";
                            break;
                        case 4:
                            detailState = "SELLERSHOW";
                            goChat.putExtra("isSellerShowNetWork",true);
                            intentName = "sellerProduct";
                            break;
                    }
                    goChat.putExtra("orderProductType", intentName);
                    goChat.putExtra("detailState", detailState);
                    goChat.putExtra("avater",customerAvater);
                    // Types 2 and 4 open a one-to-one chat (chatType 1) with chatUsername. All
                    // other types open a group chat (chatType 2) with chatId. For type 4 the load
                    // step still takes the group branch and may create a group, but this branch
                    // never reads chatId.
                    if (productState == 2 || productState == 4) {
                        goChat.putExtra("chatType", 1);
                        if (chatUsername != null && !chatUsername.equals("")) {
                            goChat.putExtra("userId", chatUsername);
                            goChat.putExtra("nickName", customerNickName);
                            startActivityForResult(goChat, 0);
                        } else {
                            LogHelper.d(mContext, "信息有误", PanelUserOrderStateDetail.class);
                        }
                    } else {
                        goChat.putExtra("chatType", 2);
                        goChat.putExtra("nickName",customerNickName);
                        goChat.putExtra("avater",customerAvater);
                        goChat.putExtra("demandId",order.getDemand_id());
                        goChat.putExtra("chatProduct", order.getProducts().get(0));
                        if (chatId != null && !chatId.equals("")) {
                            goChat.putExtra("groupId", chatId);
                            startActivityForResult(goChat, 0);
                        } else {
                            LogHelper.d(mContext, "没有联系卖家的权限", PanelUserOrderStateDetail.class);
                        }
                    }

                }
            }
        });
    }

    /**
     * Binds every view from the layout and sets up pull-to-refresh. It must run before initData,
     * which writes into these fields.
     */
    private void initView() {

        // Views are looked up in the content supplied through getMainView, so these ids must exist
        // in panel_user_order_details. A missing id gives null and a crash on first use.
        mLlRefundState = (LinearLayout) findViewById(R.id.order_ll_refundstate);
        mTvRefunState = (TextView) findViewById(R.id.order_tv_refundstate);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.orderdetali_scrollview);
        // Pull-to-refresh stamps the last-updated label with the current time, formatted by
        // mDateFormat, then reloads through network. network clears the indicator on every path
        // except a JSONException.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                network(resetOrder);
            }
        });
        mTvId = (TextView) findViewById(R.id.order_tv_id);
        mTvState = (TextView) findViewById(R.id.order_tv_state);
        mTvPrice = (TextView) findViewById(R.id.order_tv_price);
        mTvTime = (TextView) findViewById(R.id.order_tv_time);
        mTvPayType = (TextView) findViewById(R.id.order_tv_pay_type);

        mTvUserName = (TextView) findViewById(R.id.user_tv_name);
        mTvUserPhone = (TextView) findViewById(R.id.user_tv_phone);
        mTvUserAddress = (TextView) findViewById(R.id.user_tv_address);

        mIvProductImage = (SimpleDraweeView) findViewById(R.id.product_iv_image);
        mTvProductName = (TextView) findViewById(R.id.product_tv_name);
        mTvProductPrice = (TextView) findViewById(R.id.product_tv_price);

        mTvRemarks = (TextView) findViewById(R.id.order_tv_remarks);
        mTvAutoTime = (TextView) findViewById(R.id.order_tv_auto_time);

        mBtnLeft = (Button) findViewById(R.id.order_btn_left);
        mBtnMiddle = (Button) findViewById(R.id.order_btn_middle);
        mBtnRight = (Button) findViewById(R.id.order_btn_right);
        mBtnLogistic = (Button) findViewById(R.id.order_btn_logistics);
        mBtnCall = (Button) findViewById(R.id.order_btn_call);
        findViewById(R.id.order_btn_commit);
        mLlItem = (LinearLayout) findViewById(R.id.product_ll_item);

    }

    /**
     * Tells the server which chat group belongs to this order's product. It is called from the
     * worker thread in network once the group is created, and Volley still delivers its listeners
     * on the main thread. The reply is parsed but its code and errdesc are not acted on, and
     * network errors are ignored.
     */
    private void addChat(String chatId) {
        String url = GlobalParams.ADD_CHAT_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("chat_id", chatId);
        // productId was set in network before the worker thread started, so it holds the first
        // product of the same load.
        map.put("product_id", productId);
        // productState here is the type of the order just loaded.
        map.put("type", String.valueOf(productState));
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.toString());
                                responseJson.getInt("code");
                                responseJson.getString("errdesc");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, map);
        queue.add(request);
    }

    /**
     * Sets how the three action buttons look and which are visible, from two parsed codes, then
     * binds their actions. All three are first reset to the white and red style, with only the
     * left one visible, because initData runs again on every reload and a button would otherwise
     * keep its earlier colours and visibility.
     */
    public void orderState(OrderPojo order) {
        int refundStatus = Integer.valueOf(order.getRefund());
        int orderState = Integer.valueOf(order.getStatus());
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnMiddle.setVisibility(View.INVISIBLE);
        mBtnRight.setVisibility(View.INVISIBLE);

        mBtnLeft.setBackgroundResource(R.drawable.btn_white_red_selecter);
        mBtnLeft.setTextColor(getResources().getColorStateList(R.color.red_white));
        mBtnMiddle.setBackgroundResource(R.drawable.btn_white_red_selecter);
        mBtnMiddle.setTextColor(getResources().getColorStateList(R.color.red_white));
        mBtnRight.setBackgroundResource(R.drawable.btn_white_red_selecter);
        mBtnRight.setTextColor(getResources().getColorStateList(R.color.red_white));

        // Example: refund 0 and status 2 show the middle button as a highlighted "申请退款" and the
        // right button as "确认收货". orderBtnMiddleIntent then binds the refund dialog to the middle
        // button and orderBtnRightIntent binds the confirm dialog to the right one. A refund code
        // outside 0, 1, 2, 3, 98 and 99 leaves only the left button.
        switch (refundStatus) {
            case 0:
            case 98:
            case 99:
                // Refund codes 0, 98 and 99 behave alike here, so the order status alone decides
                // the buttons. A status other than 0, 1, 2 or 99 keeps the reset state, with only
                // the left button shown.
                switch (orderState) {
                    case 0:
                        mBtnMiddle.setText("取消订单");
                        mBtnRight.setText("付款");
                        mBtnMiddle.setVisibility(View.VISIBLE);
                        mBtnRight.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mBtnRight.setText("申请退款");
                        mBtnRight.setBackgroundResource(R.drawable.btn1_red_bright_selecter);
                        mBtnRight.setTextColor(getResources().getColor(R.color.white));
                        mBtnRight.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mBtnMiddle.setText("申请退款");
                        mBtnMiddle.setBackgroundResource(R.drawable.btn1_red_bright_selecter);
                        mBtnMiddle.setTextColor(getResources().getColor(R.color.white));
                        mBtnRight.setText("确认收货");
                        mBtnMiddle.setVisibility(View.VISIBLE);
                        mBtnRight.setVisibility(View.VISIBLE);
                        break;
                    case 99:
                        // Status 99 hides every button, including the chat button that network
                        // made visible.
                        mBtnLeft.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
            case 1:
                mBtnRight.setText("取消退款申请");
                mBtnRight.setBackgroundResource(R.drawable.btn1_red_bright_selecter);
                mBtnRight.setTextColor(getResources().getColor(R.color.white));
                mBtnRight.setVisibility(View.VISIBLE);
                break;
            case 2:
                mBtnMiddle.setText("取消退款申请");
                mBtnMiddle.setBackgroundResource(R.drawable.btn1_red_bright_selecter);
                mBtnMiddle.setTextColor(getResources().getColor(R.color.white));
                // With refund status 2 the right button reads "发货", and orderBtnRightIntent opens
                // the express entry screen for it.
                mBtnRight.setText("发货");
                mBtnMiddle.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
                break;
            case 3:
                mBtnRight.setText("取消退款申请");
                mBtnRight.setBackgroundResource(R.drawable.btn1_red_bright_selecter);
                mBtnRight.setTextColor(getResources().getColor(R.color.white));
                mBtnRight.setVisibility(View.VISIBLE);
                break;
        }

        // Both binders run after the visibility pass. Text left over on a hidden button does not
        // matter, because a hidden button cannot be clicked.
        orderBtnMiddleIntent(order, refundStatus, orderState);
        orderBtnRightIntent(order, refundStatus, orderState);
    }

    /**
     * Binds the middle button using the same cases as orderState: cancel for status 0, and the
     * refund request for status 1 or 2 under refund codes 0, 98 and 99, plus cancel-refund for
     * refund code 2. For status 1 orderState hides the middle button, so only the right button's
     * refund dialog can be reached.
     */
    public void orderBtnMiddleIntent(OrderPojo order, int refundStatus, int orderState) {
        switch (refundStatus) {
            case 0:
            case 98:
            case 99:
                switch (orderState) {
                    case 0:
                        cancelOrderDialog(mBtnMiddle, order);
                        break;
                    case 1:
                    case 2:
                        refundOrderDialig(mBtnMiddle, order);
                        break;
                }
                break;
            case 2:
                cancelRefundOrderDialog(mBtnMiddle, order);
                break;
        }
    }

    /**
     * Binds the right button. Refund status 2 opens the express entry screen, and refund status 1
     * or 3 cancels the refund request. Under refund status 0, 98 or 99, the order status picks
     * refund for 1 and confirm for 2; status 0 falls through to the pay listener bound in
     * initData.
     */
    public void orderBtnRightIntent(final OrderPojo order, int refundStatus, int orderState) {
        switch (refundStatus) {
            case 0:
            case 98:
            case 99:
                switch (orderState) {
                    case 1:
                        refundOrderDialig(mBtnRight, order);
                        break;
                    case 2:
                        confirmOrderDialog(mBtnRight, order);
                        break;
                }
                break;
            case 2:
                // The listener captures the order passed in, which is the copy from the latest
                // load, and sends it whole to the express entry screen.
                mBtnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, PanelUserOrderAddExpressInfo.class);
                        mIntent.putExtra("order", order);
                        startActivity(mIntent);
                    }
                });
                break;
            case 1:
            case 3:
                cancelRefundOrderDialog(mBtnRight, order);
                break;
        }
    }

    /**
     * Each of the four dialog helpers replaces the button's click listener with one that opens a
     * confirm dialog built by Constant.showDiaLog. The positive slot only closes the dialog, and
     * the negative slot sends the request.
     */
    private void confirmOrderDialog(Button button, final OrderPojo order) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Constant.showDiaLog(mContext, null, "确认收货?")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                confirmOrder(order);
                            }
                        })
                        .show();
            }
        });
    }

    private void cancelOrderDialog(Button button, final OrderPojo order) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Constant.showDiaLog(mContext, null, "确定取消订单?")
                        .setPositiveButton("暂不取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setNegativeButton("取消订单", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cancelOrder(order);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The dialog's negative slot, "取消申请", sends the cancel request, and the positive slot, "暂不申请",
     * just closes the dialog.
     */
    public void cancelRefundOrderDialog(Button button, final OrderPojo order) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Constant.showDiaLog(mContext, null, "确定取消退款申请?")
                        .setPositiveButton("暂不申请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setNegativeButton("取消申请", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cancelRefundOrder(order);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Confirming sends refundOrder for the order captured when the button was bound.
     */
    public void refundOrderDialig(Button button, final OrderPojo order) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Constant.showDiaLog(mContext, null, "确定申请退款?")
                        .setPositiveButton("暂不申请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setNegativeButton("马上申请", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                refundOrder(order);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Posts the order id under the key "id", as confirmOrder does, while the refund and
     * cancel-refund requests use "order_id". On code 0 it reloads the order so the buttons match
     * the new state, then shows a success toast. Any other code shows the server's errdesc.
     */
    private void cancelOrder(OrderPojo order) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", order.getId());
        String url = GlobalParams.ORDER_CANCEL_ORDER_URL;
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.toString());
                                // A reply missing "code" or "errdesc" throws JSONException, which
                                // is only printed, so the user gets no toast.
                                int code = responseJson.getInt("code");
                                String errdesc = responseJson.getString("errdesc");
                                if (code == 0) {
                                    network(resetOrder);
                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and changes nothing. The same order can be
                // retried from the same button.
                Toast.makeText(mContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        }, map);
        queue.add(request);
    }

    private void confirmOrder(OrderPojo order) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", order.getId());
        // Same request flow as cancelOrder, sent to the confirm-receipt URL. The reload that
        // follows redraws the buttons from the status the server returns.
        String url = GlobalParams.ORDER_CONFIRM_ORDER_URL;
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.toString());
                                int code = responseJson.getInt("code");
                                String errdesc = responseJson.getString("errdesc");
                                if (code == 0) {
                                    network(resetOrder);
                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        }, map);
        queue.add(request);
    }

    private void cancelRefundOrder(OrderPojo order) {
        Map<String, String> map = new HashMap<String, String>();
        // The refund endpoints take the id under "order_id", not "id".
        map.put("order_id", order.getId());
        String url = GlobalParams.ORDER_CANCEL_REFUND_URL;
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.toString());
                                int code = responseJson.getInt("code");
                                String errdesc = responseJson.getString("errdesc");
                                if (code == 0) {
                                    // The reload runs before the toast, and the toast appears at
                                    // once while the detail request is still pending.
                                    network(resetOrder);
                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        }, map);
        queue.add(request);
    }

    /**
     * Same flow as cancelRefundOrder, sent to ORDER_REFUND_URL. It is public but is reached here
     * only through refundOrderDialig.
     */
    public void refundOrder(OrderPojo order) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", order.getId());
        String url = GlobalParams.ORDER_REFUND_URL;
        NetReqManager request = new NetReqManager(mContext, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response.toString());
                                int code = responseJson.getInt("code");
                                String errdesc = responseJson.getString("errdesc");
                                if (code == 0) {
                                    network(resetOrder);
                                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "网络连接失败, 请重试!", Toast.LENGTH_SHORT).show();
            }
        }, map);
        queue.add(request);
    }

    @Override
    public View getMainView() {
        // Inflated with no parent. initView looks up the ids in this layout.
        return View.inflate(mContext, R.layout.panel_user_order_details, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_back;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.user_my_order_detail;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first, then overridePendingTransition, so the slide animation is
                // used for this exit.
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }
}
