/*
 * Fetches the user's favourite experiences from the server page by page and shows them in a
 * pull-to-refresh list. onCreate builds the views and sends the first request. Pulling down clears
 * the adapter and the cursor and fetches from the start. Pulling up sends the id of the last row
 * already shown, so the new page is appended after it. Each response's has_more flag decides
 * whether pull-up stays enabled. The refresh listeners and netWork share last_experience_id and
 * isRefresh, so each listener sets both before it calls netWork.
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
import com.norririx.norririx.adapter.FavouriteExpAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的体验
 */
public class PanelMyExp extends BaseSimpleActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private FavouriteExpAdapter favouriteExpAdapter;
	private ListView listView;
	private View mNoDataLayout;
	private boolean isNull;
	/**
	 * Paging cursor: the id of the last experience appended so far, or empty to start from the
	 * first page.
	 */
	private String last_experience_id;
	private int mCurIndex;
	/**
	 * True after a pull-down, and it stays true until the next pull-up; while true, netWork sends
	 * an empty cursor whatever last_experience_id holds.
	 */
	private boolean isRefresh;
	/**
	 * has_more from the last successful response; a value of 0 limits the list to pull-down.
	 */
	private int hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		netWork();
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_home_circle_list, null);
	}

	private void initView() {
		mNoDataLayout = View.inflate(mContext, R.layout.no_data, null);
		favouriteExpAdapter = new FavouriteExpAdapter(mContext);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.elaborate_listview);
		listView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setAdapter(favouriteExpAdapter);
		// BOTH lets the user pull down to refresh and pull up for more, until a response reports
		// has_more 0.
		mPullToRefreshListView.setMode(Mode.BOTH);

		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cursor and rows are reset first so the first page rebuilds the list instead of
				// being appended after stale rows.
				last_experience_id = "";
				favouriteExpAdapter.clear();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间: " + Constant.getTime(mDateFormat));
				isRefresh = true;
				// Pull-up is re-enabled here because an earlier has_more of 0 may have limited the
				// list to PULL_FROM_START.
				mPullToRefreshListView.setMode(Mode.BOTH);
				mCurIndex = 7;
				netWork();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间: " + Constant.getTime(mDateFormat));
				isRefresh = false;
				mCurIndex += 7;
				netWork();
			}
		});
	}

	/**
	 * 加载体验列表
	 */
	private void netWork() {
		String netUrl = GlobalParams.MY_FAVOURITE_EXPERIENCE_LIST_URL; 					// 网络URL
		Map<String, String> params = new HashMap<String, String>();
		// When the flag is off, no count key is sent.
		if (DataStorageManager.getInstance().getAddCount())								// 如果可以添加Count信息, 则添加
			params.put("count", String.valueOf(7));
		// On the first request, from onCreate, the cursor is still null, so it becomes "" and the
		// first page is asked for.
		if (last_experience_id == null) 												// 如果为空, 则置空String
			last_experience_id = "";
		// Example: if the last row shown has id "42", a pull-up sends last_experience_id=42 and a
		// pull-down sends "".
		params.put("last_experience_id", isRefresh ? "" : last_experience_id); 			// id 如果为刷新, 则last_experience_id置空, 否则

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Stopping the spinner before parsing means it also stops when the code is
				// non-zero or parsing throws.
				mPullToRefreshListView.onRefreshComplete(); 							// 下拉刷新完成
				if (response != null) {
					try {
						JSONObject mJsonObject = new JSONObject(response.toString()); 	// 网络返回数据成功
						int errorCode = mJsonObject.getInt("code"); 					// 错误号码
						String errorDesc = mJsonObject.getString("errdesc"); 			// 错误描述
						// Any non-zero code adds no rows and leaves the cursor and mode unchanged.
						if (errorCode == 0) {
							JSONObject result = mJsonObject.getJSONObject("result");

							hasMore = result.getInt("has_more"); 						// 是否有数据
							JSONArray experienceList = result.getJSONArray("experience_list");
							List<ExperienceListPoJo> experiences = GsonUtils.getInstance()
									.jsonToObjectList(experienceList.toString(), ExperienceListPoJo.class);
							for (int i = 0; i < experiences.size(); i++) {
								favouriteExpAdapter.addItem(experiences.get(i));
							}
							favouriteExpAdapter.notifyDataSetChanged();

							/** 如果取到的数据为空 */
							if (experiences.size() > 0) {
								// An empty page leaves the cursor as it was, so another pull-up
								// asks again after the same id.
								last_experience_id = experiences.get(experiences.size() - 1).getId();
							} else {
								if (!isNull) {

								}
								isNull = true;
							}

							/** 设置模式 */
							if (hasMore == 0) {
								mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
								mPullToRefreshListView.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						// A malformed response is only logged, and the list keeps the rows it
						// already had.
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络出错, 请重试", Toast.LENGTH_SHORT).show();
				// The cursor is untouched, so pulling up again asks for the same page.
				mPullToRefreshListView.onRefreshComplete();
			}
		};

		NetReqManager jsonRequestPost = new NetReqManager(mContext, netUrl, listener, errorListener, params);
		// The request runs on the queue, and one of the two listeners above is called when it
		// finishes.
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
		return R.string.my_exp;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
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
