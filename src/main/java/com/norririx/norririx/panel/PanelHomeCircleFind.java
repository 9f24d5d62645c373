/*
 * Shows a pull-to-refresh feed list of OtherLikePojo rows, first from a serialized "FIND" cache
 * and then from the discovery list endpoint. initView wires the list, restores the cache and calls
 * netWork. Pull-down and pull-up both call netWork, which pages by the last loaded feed id and
 * passes each parsed page to loadData. The fields isRefresh, hasMore and last_other_feed_id are
 * shared by the pull handlers, the response listener and loadData, so isRefresh must be set before
 * netWork runs. A callback registered in onCreate lets other screens push like and seek counts
 * back into a shown row.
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.ApplicationEx;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.OtherLikeAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.instance.FindCallBackManager;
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

public class PanelHomeCircleFind extends Fragment {

	private static final int UPDATE = 0;
	
	private View view;
	private Context mContext;
	private ApplicationEx mApplication;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private OtherLikeAdapter otherLikeAdapter;
	private int mCurIndex;
	/**
	 * True for the first load and for pull-down, false for pull-up; it decides whether loadData
	 * clears the rows and whether a page is cached.
	 */
	private boolean isRefresh;
	/**
	 * The has_more value from the last good response; 0 makes loadData turn off pull-up.
	 */
	private int hasMore;
	/**
	 * Id of the last row loaded, sent as last_feed_id on pull-up so the server returns the rows
	 * after it.
	 */
	private String last_other_feed_id;

	private SimpleDateFormat mDateFormat;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = new ApplicationEx(mContext);
        // Registered with the FindCallBackManager singleton; resetData copies is_like, like_count
        // and seek_count from the passed OtherLikePojo into the adapter row at that position.
        FindCallBackManager.getInstance().setOnFindListener(new DataInterFace() {
			@Override 
			public void resetData(int position,Object object) {
				OtherLikePojo entity = null;
				if (object instanceof OtherLikePojo) {
					entity = (OtherLikePojo) object;
				}
				// Position 404 means there is no row to update, so nothing is read or changed.
				if (entity != null && position != 404) {
					OtherLikePojo otherLike = (OtherLikePojo) otherLikeAdapter.getItem(position);
					otherLike.setIs_like(entity.getIs_like());
					otherLike.setLike_count(entity.getLike_count());
					otherLike.setSeek_count(entity.getSeek_count());
					if(position != 404){
						otherLikeAdapter.setFindData(position, otherLike);
					}
					otherLikeAdapter.notifyDataSetChanged();
				}
			}
		});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mContext = getActivity();
        // The first load counts as a refresh: it asks for the newest page, replaces the cached
        // rows and is cached; pull-up stays on until the server says there is no more.
        isRefresh = true;
        hasMore = 1;
        view = View.inflate(mContext, R.layout.panel_home_circle_list, null);
        initView();
        return view;
    }
    


    private void netWork(){
		String url = GlobalParams.DISCOVERY_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		// count=7 is added only when getAddCount returns true; otherwise no count is sent.
		if(DataStorageManager.getInstance().getAddCount()){
			params.put("count", String.valueOf(7));
		}
		// Example: after a page whose last row has id "a9", a pull-up sends last_feed_id "a9"; a
		// refresh, or a pull-up before any row has loaded, sends an empty string.
		params.put("last_feed_id", isRefresh ? "" : (last_other_feed_id == null ? "" : last_other_feed_id));
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The spinner stops before parsing, so it also stops when the code is non-zero or
				// the JSON is bad.
				mPullToRefreshListView.onRefreshComplete();
				if(response != null){
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						int code = jsonObject.getInt("code");
						// getString throws JSONException when errdesc is absent, so such a
						// response is dropped by the catch below even with code 0.
						jsonObject.getString("errdesc");
						if(code == 0){
							JSONObject result = jsonObject.getJSONObject("result");
							hasMore = result.getInt("has_more");
							JSONArray feeds = result.getJSONArray("feeds");
							final List<OtherLikePojo> otherLikePojo = GsonUtils.getInstance().jsonToObjectList(feeds.toString(),OtherLikePojo.class);
							// Copied into a final local because isRefresh may change before the
							// background thread runs.
							final boolean refresh = isRefresh;
							Runnable runnable = new Runnable() {
								
								@Override	
								public void run() {
									// Only the first page goes into the "FIND" cache, so a pull-up
									// page never replaces it.
									if (refresh) {
										Constant.serializableClass(otherLikePojo, Constant.getDataPath(mContext.getApplicationContext(), "FIND"));
									}
								}
							};
							// The cache is written off the main thread, and loadData below does
							// not wait for it.
							new Thread(runnable).start();
							// loadData replaces the rows on a refresh and appends a pull-up page.
							loadData(otherLikePojo);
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
				// Transport failures only show a short retry toast and stop the spinner; rows,
				// cursor and hasMore stay as they were.
				Toast.makeText(mContext, "网络出错, 请重试", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		// The cast needs the host activity to be a BaseActivity, whose shared queue sends the
		// request and calls the listeners above.
		NetReqManager netReqManager = new NetReqManager(mContext, url, listener,errorListener, params);
		((BaseActivity)getActivity()).queue.add(netReqManager);
	}

	/**
	 * Used both for the cached list and for each network page; besides filling the adapter it
	 * moves the paging cursor and applies hasMore.
	 */
	private void loadData(List<OtherLikePojo> otherLikes) {
		if (isRefresh) {
			otherLikeAdapter.clear();
		}
		for(int i = 0 ; i < otherLikes.size(); i ++){
			otherLikeAdapter.addItem(otherLikes.get(i));
		}
		otherLikeAdapter.notifyDataSetChanged();
		if (otherLikes.size() != 0) {
			// An empty page leaves the cursor unchanged, so the next pull-up sends the same
			// last_feed_id again.
			last_other_feed_id = otherLikes.get(otherLikes.size()-1).getId();
		}
		// Once the server reports no more rows only pull-down stays enabled, and
		// onPullDownToRefresh sets Mode.BOTH again. The cached load runs while hasMore is still 1,
		// so it never turns off pull-up.
		if (hasMore == 0) {
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullToRefreshListView.onRefreshComplete();
		}
	}


	private void initView(){
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		otherLikeAdapter = new OtherLikeAdapter(mContext);
		
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.elaborate_listview);
		mPullToRefreshListView.setAdapter(otherLikeAdapter);
		// Both directions start enabled; loadData narrows this once has_more is 0.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_other_feed_id = "";
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				mPullToRefreshListView.setMode(Mode.BOTH);
				mCurIndex = 7;
				netWork();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = false;
				mCurIndex = mCurIndex + 7;
				netWork();
			}
		});
        @SuppressWarnings("unchecked")
		final
		List<OtherLikePojo> otherLikes = (List<OtherLikePojo>) Constant.antiSerializableClass(Constant.getDataPath(mContext.getApplicationContext(), "FIND"));
        // Cached rows go in first and the network's first page then replaces them.
        if (otherLikes != null) loadData(otherLikes);
        netWork();
	}
	
}
