/*
 * Lists tracking entries for the shipment passed in the "express" extra, in a pull-to-refresh list
 * with only pull-down enabled. Every pull-down clears the adapter and calls netWork, which queries
 * the server with the shipment's company name and number and appends the parsed entries. The first
 * load is the pull started from code at the end of onCreate. Both the success and the error
 * callbacks end the refresh so the indicator stops.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ExpressAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.order.ExpressInfoPojo;
import com.norririx.norririx.entity.order.RefundExpress;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.PullToRefreshBase;
import com.norririx.norririx.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelUserOrderExpres extends BaseSimpleActivity {
	
	private ExpressAdapter expressAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final RefundExpress express = (RefundExpress) intent.getSerializableExtra("express");
		// The intent must carry a non-null "express" extra. Its display name and number go to the
		// adapter, while netWork sends the company name instead.
		expressAdapter=new ExpressAdapter(mContext,express.getDisplayName(),express.getNumber());
		
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.listview);
		// Pull-up and scroll loading are turned off, so onPullUpToRefresh below stays empty and
		// each refresh reloads the whole list.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing first keeps a refresh from adding a second copy of the entries
						// already shown.
						expressAdapter.clear();
						netWork(express);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// The label starts at the current time formatted with mDateFormat and is set again after
		// each successful load.
		mPullToRefreshListView.setLastUpdatedLabel(Constant.getTime(mDateFormat));	
		ListView listView=mPullToRefreshListView.getRefreshableView();
		listView.setAdapter(expressAdapter);
		// doPullRefreshing loads the entries through onPullDownToRefresh, once.
		mPullToRefreshListView.doPullRefreshing(true, 500);
	}
	private void netWork(RefundExpress express) {
		String url=GlobalParams.ORDER_EXPRESS_URL;
		Map<String, String> params=new HashMap<String, String>();
		params.put("express_company", express.getCompanyName());
		params.put("express_num", express.getNumber());
		NetReqManager request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {

		@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						JSONObject json =new JSONObject(jsonObject.toString());
						int code = json.getInt("code");
						json.getString("errdesc");
						if (0 == code) {					
							JSONArray result= json.getJSONArray("result");
							// Gson turns the result array into ExpressInfoPojo objects. Each one
							// is added in server order, and then a single notifyDataSetChanged
							// redraws the list.
							List<ExpressInfoPojo> expressInfos= GsonUtils.getInstance().jsonToObjectList(result.toString(), ExpressInfoPojo.class);
							
							for (int i = 0; i < expressInfos.size(); i++) {
								expressAdapter.addItem(expressInfos.get(i));
							}
							expressAdapter.notifyDataSetChanged();
							mPullToRefreshListView.setPullLoadEnabled(false);
							// Without paging, the list reports that it has no more data after
							// every load.
							mPullToRefreshListView.setHasMoreData(false);
							mPullToRefreshListView.setLastUpdatedLabel(Constant.getTime(mDateFormat));
						} 
						// These two calls run for any code, so a non-zero reply still stops the
						// indicator, only without new rows. A JSONException skips them.
						mPullToRefreshListView.onPullDownRefreshComplete();
						mPullToRefreshListView.onPullUpRefreshComplete();	
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}				
			}
		}, new Response.ErrorListener() {		
			@Override
			public void onErrorResponse(VolleyError e) {	
				// A network failure also stops the indicator and leaves the list as the pull
				// cleared it.
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
			}
		}, params);
		queue.add(request);	
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_listview, null);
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
		return R.string.user_my_order_detail_logistic;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
