/*
 * Loads show entries page by page from the show-list endpoint into a pull-to-refresh list backed
 * by ShowAdapter. onCreate builds the list and fetches the first page. Pulling down clears the
 * adapter and fetches again from the start; pulling up fetches the next page. Paging uses a
 * cursor: netWork sends last_show_id, and the response listener appends the page and stores the id
 * of its last entry. A has_more of 0 turns off pull-up until the next pull-down.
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
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ShowAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的晒图
 */
public class PanelMyShow extends BaseSimpleActivity {
	private ShowAdapter buyerShowAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private int mCurIndex;
	/**
	 * Paging cursor: the id of the last entry received so far. It is null before any page arrives
	 * and emptied by a pull-down.
	 */
	private String last_show_id;
	/**
	 * has_more from the last successful response; 0 switches the list to pull-down only.
	 */
	private int hasMore;
	/**
	 * Set by pull-down and cleared by pull-up. While true, netWork sends an empty cursor, so the
	 * first page is requested.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because the response listener uses the list view and adapter it
		// creates.
		initView();
		netWork();
	}

	private void initView() {
		// Month-day hour:minute pattern used for the last-updated label of both pull directions.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		buyerShowAdapter = new ShowAdapter(mContext);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.elaborate_listview);
		mPullToRefreshListView.setAdapter(buyerShowAdapter);
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The cursor and rows are reset before fetching, so the new first page
						// replaces the old list instead of being appended to it.
						last_show_id = "";
						buyerShowAdapter.clear();
						String label = "最后更新时间: "
								+ Constant.getTime(mDateFormat);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						isRefresh = true;
						// Restores pull-up in case an earlier has_more of 0 had disabled it.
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
						// Clearing the flag makes netWork send the stored cursor, so the next page
						// is requested.
						isRefresh = false;
						mCurIndex = mCurIndex + 7;
						netWork();
					}

				});
	}

	private void netWork() {
		String url = GlobalParams.MY_SHOW_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		// The count of 7 is sent only when the stored flag is true; otherwise the parameter is
		// left out.
		if (DataStorageManager.getInstance().getAddCount()) {
			params.put("count", String.valueOf(7));
		}
		// An empty string is sent on refresh, and also on the very first load, when isRefresh is
		// false but last_show_id is still null. After that, the last received id is sent.
		params.put("last_show_id",isRefresh ? "" : (last_show_id == null ? "" : last_show_id));
		Listener listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 释放refreshView
				mPullToRefreshListView.onRefreshComplete();
				if (null != response) {
					try {
						JSONObject object = new JSONObject(response.toString());
						int code = object.getInt("code");
						// The value is discarded, but a response without errdesc throws here and
						// its page is not added.
						object.getString("errdesc");
						// A non-zero code leaves the list unchanged and shows no message.
						if (code == 0) {
							JSONObject result = object.getJSONObject("result");
							hasMore = result.getInt("has_more");
							JSONArray show_list = result.getJSONArray("show_list");
							
							List<ShowListPoJo> showEntityLists = GsonUtils
									.getInstance().jsonToObjectList(show_list.toString(),
											ShowListPoJo.class);
							// New entries are appended after the rows already shown, in response
							// order.
							for (int i = 0; i < showEntityLists.size(); i++) {
								buyerShowAdapter.addItem(showEntityLists.get(i));
							}
							buyerShowAdapter.notifyDataSetChanged();
							// An empty page leaves the cursor as it was, so the next pull-up
							// resends the same cursor.
							if(showEntityLists.size()!=0){
								last_show_id = showEntityLists.get(showEntityLists.size()-1).getId();
							}
							
							if (hasMore == 0) {
								mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On network failure the cursor is kept, so a later pull-up asks for the same page
				// again.
				Toast.makeText(mContext, "网络出错, 请重试", Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		Request<JSONObject> jsonObjectRequest = new NetReqManager(mContext,
				url, listener, errorListener, params);

		// The request runs asynchronously; both listeners are called later, when it completes.
		queue.add(jsonObjectRequest);
	}

	@Override
	public View getMainView() {
		// The inflated layout must contain the elaborate_listview that initView looks up.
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
		return R.string.my_show;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		// The back button closes the screen and plays the right-slide transition.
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
