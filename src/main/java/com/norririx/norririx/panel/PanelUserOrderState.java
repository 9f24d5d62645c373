/*
 * Lists the user's orders for one status value, loading them in pages from the order-list URL with
 * Volley into a pull-to-refresh list. onCreateView reads the status from the arguments and
 * inflates the layout, and onActivityCreated then builds the adapter, request queue and list,
 * wires the pull handlers and makes the first request. Every request goes through netWork, which
 * rebuilds the shared parameter map from isRefresh and the adapter's last order id. The response
 * listener turns each order into an OrderPojo and appends it to the adapter. Pulling down clears
 * the list and starts again, and pulling up continues after the last loaded order.
 */
package com.norririx.norririx.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.ApplicationEx;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.OrderStateAdapter;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.order.RefundExpress;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelUserOrderState extends Fragment implements PullToRefreshBase.OnRefreshListener {
    private Context mContext;
    private int mState;
    private View view;

    private RequestQueue queue;
    private String url;
    private ApplicationEx mApplication;
    private OrderStateAdapter orderAdapter;
    private PullToRefreshListView mPullToRefreshListView;

    private boolean isRefresh; // Is Refresh or not Refresh
    private int mCurIndex;

    /**
     * Holds the request parameters. netWork clears and refills it at the start of every call.
     */
    private Map<String, String> map;

    /**
     * Copied from the last successful response. A value of 0 makes the list stop offering pull-up.
     */
    private int hasMore;

    private SimpleDateFormat mDateFormat;
    private String mTime;

    /**
     * For the system, which recreates the fragment (after rotation or a process restore) with
     * this constructor and the arguments the other one saved.
     */
    public PanelUserOrderState() {
        // Starting with isRefresh true makes the first request send an empty last_order_id, so it
        // loads from the top.
        isRefresh = true;
    }

    /**
     * The state is sent as the status parameter and selects which orders this panel lists. It is
     * kept in the arguments too, so a recreated fragment lists the same orders.
     */
    public PanelUserOrderState(Context mContext, int state) {
        // The context is replaced with getActivity() in onCreateView, so a recreated fragment
        // still has one.
        this.mContext = mContext;
        this.mState = state;
        isRefresh = true;
        Bundle arguments = new Bundle();
        arguments.putInt("state", state);
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext was set in onCreateView, which the fragment lifecycle runs before this method.
        mApplication = new ApplicationEx(mContext);

        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // Gives the time field a starting value, which onStart refreshes on each start.
        mTime = Constant.getTime(mDateFormat);

        map = new HashMap<String, String>();
        orderAdapter = new OrderStateAdapter(mContext);

        queue = Volley.newRequestQueue(mContext);
        url = GlobalParams.ORDER_LIST_URL;

        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

        // view is the layout inflated in onCreateView. It must exist here, or this lookup fails.
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.favourite_listview);
        mPullToRefreshListView.setAdapter(orderAdapter);
        // BOTH allows pull-down (reload) and pull-up (next page) until the server reports no more
        // orders.
        mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // Clears the old items first, so the reloaded first page replaces the list instead
                // of being appended to it.
                orderAdapter.clear();
                String mTime = "最后更新时间: " + Constant.getTime(mDateFormat);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mTime);

                isRefresh = true;
                // Restores pull-up, which may have been turned off when an earlier response had
                // has_more equal to 0.
                mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                mCurIndex = 7;
                netWork();
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                String mTime = "最后更新时间: " + Constant.getTime(mDateFormat);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(mTime);

                // With isRefresh false, netWork sends the adapter's last order id, so the server
                // returns the orders after it.
                isRefresh = false;
                mCurIndex += 7;
                netWork();
            }
        });

        // The first load, made with isRefresh still true from the constructor.
        netWork();
    }

    private void netWork() {
        map.clear();
        map.put("status", String.valueOf(mState));
        // The count parameter of 7 is sent only while the storage manager's flag is set. Otherwise
        // the map carries no count at all.
        if(DataStorageManager.getInstance().getAddCount())
            map.put("count", String.valueOf(7));
        // On a refresh this puts "" in the map, and on a load-more it puts the adapter's lastId().
        // For example, if the last loaded order has id 120, the request asks for orders after 120.
        map.put("last_order_id", String.valueOf(isRefresh ? "" : orderAdapter.lastId()));

        Request<JSONObject> mjsonrequest = new NetReqManager(
                mContext,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the spinner on every response, including ones with a non-zero code
                        // or fields that fail to parse.
                        mPullToRefreshListView.onRefreshComplete();
                        if (response != null) {
                            JSONObject json = null;
                            try {
                                String strJson = response.toString();
                                json = new JSONObject(strJson);

                                int code;
                                code = json.getInt("code");
                                String errdesc = json.getString("errdesc");
                                // Only code 0 adds orders. Any other code leaves the list as it
                                // is.
                                if(code == 0) {
                                    JSONObject result = json.getJSONObject("result");
                                    hasMore = result.getInt("has_more");
                                    int count = result.getInt("count");
                                    JSONArray order = result.getJSONArray("orders");
                                    // A missing or mistyped field throws JSONException and jumps
                                    // to the catch. Orders added before the failing one stay in
                                    // the adapter.
                                    for (int i = 0; i < order.length(); i++) {
                                        JSONObject obj = order.getJSONObject(i);
                                        String id = obj.getString("id");
                                        String totalMoney = obj.getString("total_money");
                                        String refund = obj.getString("refund");
                                        long time = obj.getLong("time");
                                        String pay_type = obj.getString("pay_type");
                                        long expire_time = obj.getLong("expire_time");
                                        long auto_complete_time = obj.getLong("auto_complete_time");
                                        String status = obj.getString("status");
                                        // Each order must carry an express object and a products
                                        // array. getJSONObject and getJSONArray throw if either is
                                        // absent.
                                        JSONObject express = obj.getJSONObject("express");
                                        String company_name = express.getString("company_name");
                                        String number = express.getString("number");
                                        String display_name = express.getString("display_name");
                                        JSONArray pro = obj.getJSONArray("products");
                                        List<ProductPojo> list = new ArrayList<ProductPojo>();
                                        for(int j = 0; j < pro.length(); j++) {
                                            JSONObject newobj = pro.getJSONObject(j);
                                            String objId = newobj.getString("id");
                                            String title = newobj.getString("title");
                                            String price = newobj.getString("price");
                                            String cover_image = newobj.getString("cover_image");
                                            String type = newobj.getString("type");
                                            list.add(new ProductPojo(objId, title, price, cover_image, type));
                                        }

                                        // Each order is stored together with its express details
                                        // and the list of its products parsed just above.
                                        orderAdapter.addItem(new OrderPojo(id, totalMoney, refund, time, pay_type, expire_time, auto_complete_time,
                                                status, new RefundExpress(company_name, number, display_name), list));
                                    }
                                    // A single notify after the loop redraws the list once for the
                                    // whole page, not once per order.
                                    orderAdapter.notifyDataSetChanged();

                                    if(hasMore == 0) {
                                        // Switching to PULL_FROM_START turns off pull-up, so no
                                        // request asks for orders past the end. The pull-down
                                        // handler switches it back to BOTH.
                                        mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                                        mPullToRefreshListView.onRefreshComplete();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows a short retry toast for any Volley failure and stops the refresh
                        // spinner, so the list can be pulled again.
                        Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                },
                map
        );
        queue.add(mjsonrequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the stored time each time the fragment becomes visible.
        mTime = Constant.getTime(mDateFormat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Reads the status from the arguments, which the two-argument constructor sets and the
        // system keeps when it recreates the fragment.
        mState = getArguments().getInt("state");
        // Inflates without a parent. The fragment manager attaches the returned view.
        view = View.inflate(mContext, R.layout.panel_user_favourite, null);
        return view;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Handles the project's own refresh interface. Like the inner pull-down handler, it clears
        // the list and reloads from the top, but it leaves the mode and the label unchanged.
        isRefresh = true;
        orderAdapter.clear();
        netWork();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads the page after the adapter's last order, the same way as the inner pull-up
        // handler.
        isRefresh = false;
        netWork();
    }
}
