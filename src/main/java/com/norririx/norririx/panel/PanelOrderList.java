/*
 * Loads order entries page by page from the orders endpoint into a pull-to-refresh list backed by
 * OrderListAdapter, with row dividers removed. onCreate sets up the list and requests the first
 * page. Pulling down clears the rows and restarts from the first page; pulling up requests the
 * page after the stored last_order_id. Each response appends its orders and moves the cursor to
 * the last order's id. A has_more of 0 leaves only pull-down enabled until the list is refreshed.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.OrderListAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelOrderList extends BaseSimpleActivity {

	private OrderListAdapter orderListAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private int mCurIndex;
	/**
	 * Paging cursor holding the id of the last order received; it is null until the first page and
	 * empty after a pull-down.
	 */
	private String last_order_id;
	/**
	 * has_more from the latest successful response; 0 turns off pull-up.
	 */
	private int hasMore;
	/**
	 * While true (from a pull-down until the next pull-up), requests send an empty cursor.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and adapter are created before the first request, because its listener uses them.
		initView();
		netWork();
	}

	private void initView() {
		orderListAdapter = new OrderListAdapter(mContext);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.elaborate_listview);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		// A divider height of 0 removes the separator lines between order rows.
		listView.setDividerHeight(0);
		
		mPullToRefreshListView.setAdapter(orderListAdapter);
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
			.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Resetting before the fetch means the refreshed first page replaces the old
					// rows instead of duplicating them.
					last_order_id = "";
					orderListAdapter.clear();
					String label = "最后更新时间: "
							+ Constant.getTime(mDateFormat);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					isRefresh = true;
					// Re-enables pull-up if a previous has_more of 0 had disabled it.
					mPullToRefreshListView.setMode(Mode.BOTH);
					mCurIndex = 7;
					netWork();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = "最后更新时间: "
							+ Constant.getTime(mDateFormat);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// With the flag cleared, the stored cursor is sent and the next page is
					// requested.
					isRefresh = false;
					mCurIndex = mCurIndex + 7;
					netWork();
				}
			});

		
	}

	private void netWork() {
		String url = GlobalParams.SHOW_REFERENCE_ORDERS_URL;
		Map<String, String> params = new HashMap<String, String>();
		// Only the cursor is sent, with no count. It is empty on refresh and on the first load,
		// while last_order_id is still null.
		params.put("last_order_id",isRefresh ? "" : (last_order_id == null ? "" : last_order_id));
		
		Listener listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 释放refreshView
				mPullToRefreshListView.onRefreshComplete();
				if (null != response) {
					try {
						JSONObject object = new JSONObject(response.toString());
						int code = object.getInt("code");
						// The value is not used, but a missing errdesc throws JSONException, so
						// that page is dropped.
						object.getString("errdesc");
						// Any non-zero code is ignored silently, leaving the current rows as they
						// are.
						if (code == 0) {
							JSONObject result = object.getJSONObject("result");
							hasMore = result.getInt("has_more");
							JSONArray orders = result.getJSONArray("orders");
							List<OrderPojo> orderList = GsonUtils
									.getInstance().jsonToObjectList(orders.toString(),
											OrderPojo.class);
							// Orders are added after the existing rows, keeping the server's
							// order.
							for (int i = 0; i < orderList.size(); i++) {
								orderListAdapter.addItem(orderList.get(i));
							}
							orderListAdapter.notifyDataSetChanged();
							// If the page is empty the cursor stays put, so another pull-up
							// repeats the same request.
							if(orderList.size()!=0){
								last_order_id = orderList.get(orderList.size()-1).getId();
							}
							// When the server reports no further pages, pull-up is disabled until
							// the next pull-down.
							if (hasMore == 0) {
								mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						// A parse failure is only printed; the list and cursor keep their previous
						// state.
						e.printStackTrace();
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failed request leaves the cursor unchanged, so pulling up again retries the
				// same page.
				Toast.makeText(mContext, "网络出错, 请重试", Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		Request<JSONObject> jsonObjectRequest = new NetReqManager(mContext,
				url, listener, errorListener, params);
		
		// The request is queued asynchronously; the listeners run when it finishes.
		queue.add(jsonObjectRequest);
	}

	@Override
	public View getMainView() {
		// The same list layout is used here, and it must include elaborate_listview.
		return View.inflate(mContext, R.layout.panel_home_circle_list, null);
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
		return R.string.order_list;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		// The back button finishes the activity with a right-slide animation.
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

}
