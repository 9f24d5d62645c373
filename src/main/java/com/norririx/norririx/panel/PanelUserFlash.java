/*
 * Loads a paged product list from the favourite-products address into a pull-to-refresh list. A
 * pull-down clears the adapter and the cursor, and each request sends the cursor lastProductId.
 * Each successful response appends its products, stores the next cursor and the has_more flag, and
 * ends both pull states. A later pull-up uses that stored cursor to fetch the following page. When
 * has_more is 0, pull-up loading is switched off. initView must run before initData because
 * initData configures the list it finds.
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
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.UserProductAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.view.PullToRefreshBase;
import com.norririx.norririx.view.PullToRefreshBase.OnRefreshListener;
import com.norririx.norririx.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪购商品处理函数
 */
public class PanelUserFlash extends BaseSimpleActivity {
	private PullToRefreshListView mListView;
	private UserProductAdapter productAdapter; // 列表数据适配器
	/**
	 * Copied from the response's has_more; 0 means the server reported no further page.
	 */
	private int hasMore; // 是否还有商品
	/**
	 * Reset to 7 on pull-down and raised by 7 on each pull-up.
	 */
	private int mCurIndex; // 当前数据条数
	private boolean mIsStart; // 是否开始
	private String requestLastProductId = ""; // 客户端请求的最后一个商品的ID
	/**
	 * Paging cursor sent as last_favourite_id; empty on the first page, then replaced by each
	 * successful response's last_product_id.
	 */
	private String lastProductId = ""; // 服务器返回的最后一个商品的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * 初始化加载
	 */
	private void initData(){
		productAdapter = new UserProductAdapter(mContext);
		mListView.setPullLoadEnabled(true);
		mListView.setScrollLoadEnabled(false);
		mListView.setVisibility(View.VISIBLE);
		
		//上拉与下拉刷新时间通知
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the cursor and the adapter makes the request start from the first page
				// and replace the rows instead of appending to stale ones.
				mIsStart = true;
				lastProductId = "";
				mCurIndex = 7;
				productAdapter.clear(); //清空数据 
				netWork();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurIndex += 7;
				// hasMore still holds the last response's flag, so after a final page pull-up
				// loading is switched off and a toast reports that nothing more remains.
				if(hasMore == 0){
					mIsStart = false;
					mListView.setPullLoadEnabled(mIsStart);
					Toast.makeText(mContext, "没有更多了！", Toast.LENGTH_SHORT).show();
				}
				netWork();
			}
		});
		//刷新时间标签
		mListView.setLastUpdatedLabel(Constant.getTime(mDateFormat));
		ListView actualListView = mListView.getRefreshableView();
		actualListView.setAdapter(productAdapter);
		// Starts a pull-down refresh, with a delay argument of 500, so the first page loads
		// without a user gesture.
		mListView.doPullRefreshing(true, 500);
	}

	/**
	 * 网络请求
	 */
	private void netWork() {
		Map<String,String> params = new HashMap<String, String>();
		String request_url = GlobalParams.FAVOURITE_PRODUCTS_URL;
		// The count parameter of 7 is sent only when the stored add-count flag is true; otherwise
		// the server chooses the page size.
		if(DataStorageManager.getInstance().getAddCount()){
			params.put("count", String.valueOf(7));
		}
		params.put("last_favourite_id", lastProductId);
		Listener<JSONObject> listener = new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				int code;
				// A null response changes nothing, so both pull indicators stay open.
				if(null != response){
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						code = jsonObject.getInt("code");
						// Its value is unused, but a missing errdesc throws JSONException here
						// even when code is 0, sending control to the catch.
						jsonObject.getString("errdesc");
						if(code == 0){
							JSONObject result = jsonObject.getJSONObject("result");
							hasMore = result.getInt("has_more");
							// Example: a response with last_product_id p42 and has_more 1 makes
							// the next pull-up send last_favourite_id=p42 and append that page
							// after the current rows.
							lastProductId = result.getString("last_product_id");
							requestLastProductId = result.getString("request_last_product_id");
							JSONArray array = result.getJSONArray("products");
							for(int i = 0; i < array.length(); i++){
								JSONObject data = array.getJSONObject(i);
								String id =  data.getString("id");
								Long first_available_time = data.getLong("first_available_time");
								String price = data.getString("price");
								String title = data.getString("title");
								String cover_image = data.getString("cover_image");
								Long next_available_time = data.getLong("next_available_time");
								// Each product's state is computed from the stored current time
								// and its first and next available times.
								int state = Constant.countToTime(DataStorageManager.getInstance().getCurTime(),first_available_time,next_available_time);
								productAdapter.addItem(new ProductPojo(id, first_available_time, price, 
										title, cover_image, next_available_time, state));
							}
							
							productAdapter.notifyDataSetChanged();
							mListView.onPullDownRefreshComplete();
							mListView.onPullUpRefreshComplete();
							// Pull-load is re-enabled first and then turned off below when
							// has_more is 0, so the final setting follows the latest response.
							mListView.setPullLoadEnabled(true);
							mListView.setHasMoreData(true);
							mListView.setLastUpdatedLabel(Constant.getTime(mDateFormat));
							if(hasMore == 0){
								mListView.setPullLoadEnabled(false);
								mListView.setHasMoreData(false);
							}
						} else {
							// A refused request, an expired session for example, ends both pull
							// states and shows the server's message.
							Toast.makeText(mContext, jsonObject.getString("errdesc"), Toast.LENGTH_SHORT).show();
							mListView.onPullDownRefreshComplete();
							mListView.onPullUpRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Rows added before the bad entry are shown, and both pull states end.
						productAdapter.notifyDataSetChanged();
						mListView.onPullDownRefreshComplete();
						mListView.onPullUpRefreshComplete();
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure leaves the rows and the cursor unchanged, so the same page
				// can be requested again.
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				mListView.onPullDownRefreshComplete();
				mListView.onPullUpRefreshComplete();
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, request_url, listener, errorListener, params);
		queue.add(request);
	}
	
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.quickbuy_lv_listview);
		mListView.setVisibility(View.VISIBLE);
	}
	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_user_flash, null);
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
		return R.string.user_quickbuy;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				PanelUserFlash.this.finish();
				PanelUserFlash.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

}
