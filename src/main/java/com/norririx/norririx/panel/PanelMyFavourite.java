/*
 * Fetches the user's favourites from the server page by page and shows them in a pull-to-refresh
 * list. initView sets up the adapter, date format and refresh listeners, then sends the first
 * request. Pulling down clears the rows and the cursor and fetches the first page. Pulling up
 * sends the stored last_favourite_id so the next page is appended. The server returns the cursor
 * in each response, and its has_more flag decides whether pull-up stays enabled. The listeners and
 * netWork share last_favourite_id and isRefresh, which each listener sets before calling netWork.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.MyFavouriteAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.FavouriteEntity;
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
 * 我的收藏
 */
public class PanelMyFavourite extends BaseSimpleActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private MyFavouriteAdapter favouriteAdapter;
	/**
	 * Paging cursor copied from the server's last_favourite_id; empty means start from the first
	 * page.
	 */
	private String last_favourite_id;
	private int mCurIndex;
	/**
	 * Set by the pull listeners; while true, netWork sends an empty cursor.
	 */
	private boolean isRefresh;
	private int hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_user_favourite, null);
	}

	private void initView() {
		favouriteAdapter = new MyFavouriteAdapter(mContext);

		// The format is set here because the refresh labels in the pull listeners below use it to
		// show the last update time.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.favourite_listview);

		/** 准备数据 */
		mPullToRefreshListView.setAdapter(favouriteAdapter);
		// Both directions stay enabled until a response reports has_more 0.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the rows before the request keeps the first page from being appended
				// after old favourites.
				last_favourite_id = "";
				favouriteAdapter.clear();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间: " + Constant.getTime(mDateFormat));
				isRefresh = true;
				mPullToRefreshListView.setMode(Mode.BOTH);
				mCurIndex = 7;
				netWork();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间: " + Constant.getTime(mDateFormat));
				// With isRefresh false, the stored cursor is sent and the next page is appended to
				// the list.
				isRefresh = false;
				mCurIndex += 7;
				netWork();
			}
		});

		// The first load runs only after the adapter and listeners are in place, with a null
		// cursor that netWork turns into "".
		netWork();
	}

	/** 网络加载 */
	private void netWork() {
		Map<String, String> params = new HashMap<String, String>();
		String netUrl = GlobalParams.MY_FAVOURITE_LIST_URL;
		if (DataStorageManager.getInstance().getAddCount()) // 如果可以添加Count信息, 则添加
			params.put("count", String.valueOf(7));
		if (last_favourite_id == null) // 如果为空, 则置空String
			last_favourite_id = "";
		// Example: after a response with last_favourite_id "42", a pull-up sends 42 and a
		// pull-down sends "".
		params.put("last_favourite_id", isRefresh ? "" : last_favourite_id);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Stopped first so the spinner ends even when the code is non-zero or parsing
				// throws.
				mPullToRefreshListView.onRefreshComplete();
				if (response != null) {
					try {
						JSONObject mJsonObject = new JSONObject(response.toString()); // 网络返回数据成功
						int errorCode = mJsonObject.getInt("code"); // 错误号码
						String errorDesc = mJsonObject.getString("errdesc"); // 错误描述
						// Any non-zero code adds nothing and keeps the previous cursor and mode.
						if (errorCode == 0) {
							JSONObject result = mJsonObject.getJSONObject("result"); // 解析数据
							JSONArray favouriteList = result.getJSONArray("favourite_list");
							hasMore = result.getInt("has_more"); // 是否有数据
							List<FavouriteEntity> favourites = GsonUtils.getInstance().jsonToObjectList(
									favouriteList.toString(), FavouriteEntity.class);
							for (int i = 0; i < favourites.size(); i++) {
								favouriteAdapter.addItem(favourites.get(i));
							}
							favouriteAdapter.notifyDataSetChanged();
							// The cursor comes from the server rather than from the last parsed
							// row. It is updated even when the page is empty, and getString throws
							// if the key is missing, which skips the mode check below.
							last_favourite_id = result.getString("last_favourite_id");
							// A has_more of 0 leaves only pull-down enabled. Pull-down restores
							// BOTH in onPullDownToRefresh.
							if (hasMore == 0) {
								mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						// Parse failures are only logged; rows already added in this call stay in
						// the list.
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				// The cursor is untouched, so pulling up again retries the same page.
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		NetReqManager jsonRequestPost = new NetReqManager(mContext, netUrl, listener, errorListener, params);
		queue.add(jsonRequestPost);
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
		return R.string.user_my_favourite;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen with a slide-out animation instead of the default transition.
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
