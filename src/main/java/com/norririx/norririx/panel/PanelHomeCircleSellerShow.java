/*
 * Shows a pull-to-refresh list of seller show posts, restored from the "SELLER_SHOW" cache and
 * then fetched from the seller show list endpoint. initView wires the list and its pull handlers,
 * loads the cache, sends the first request, then registers a row updater with
 * ShowSellerCallBackManager. sellerShowNetWork pages by last_show_id and hands each parsed page to
 * loadData, which clears on refresh, appends otherwise and turns off pull-up once has_more is 0.
 * The fields isRefresh, hasMore, last_show_id and showListPojo are shared by the pull handlers,
 * the response listener and loadData.
 */
package com.norririx.norririx.panel;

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
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.SellerShowAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.instance.ShowSellerCallBackManager;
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

public class PanelHomeCircleSellerShow extends Fragment {

	private View view;
	/**
	 * 秀场
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private SellerShowAdapter sellerShowAdapter;
	/**
	 * The has_more value from the last good response; loadData turns off pull-up when it is 0.
	 */
	private int hasMore;
	private int mCurIndex;
	/**
	 * Holds the cached list after initView, then the most recently parsed page.
	 */
	private List<SellerShowListPojo> showListPojo;
	/**
	 * Paging cursor sent as last_show_id on pull-up; a refresh sends an empty string instead.
	 */
	private String last_show_id;
	/**
	 * True for the first load and for pull-down, false for pull-up; it decides whether loadData
	 * clears rows and whether a page is cached.
	 */
	private boolean isRefresh;
	private SimpleDateFormat mDateFormat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isRefresh = true;
		hasMore = 1;
		view = View.inflate(getActivity(), R.layout.panel_home_circle_list, null);
		initView();
		return view;
	}

	@SuppressWarnings("unchecked")
	private void initView(){
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		/* 秀场*/
		sellerShowAdapter = new SellerShowAdapter(getActivity());
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.elaborate_listview);
		mPullToRefreshListView.setAdapter(sellerShowAdapter);
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_show_id = "";
				// loadData clears the list when the first page arrives, so a failed refresh keeps
				// the rows shown.
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				mPullToRefreshListView.setMode(Mode.BOTH);
				mCurIndex = 7;
				sellerShowNetWork();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = false;
				mCurIndex = mCurIndex + 7;
				sellerShowNetWork();
			}
		});
		// With isRefresh true and hasMore 1, the cached rows fill the list without turning off
		// pull-up, and the first network page later replaces them.
		showListPojo = (List<SellerShowListPojo>) Constant.antiSerializableClass(Constant.getDataPath(getActivity().getApplicationContext(), "SELLER_SHOW"));
        if (showListPojo != null) loadData(showListPojo);
		sellerShowNetWork();
		// Registered after the first request is queued; resetData copies favourite_count,
		// comment_count and is_favourite from the passed SellerShowListPojo into the adapter row
		// at that position.
		ShowSellerCallBackManager.getInstance().setOnShowSellerListener(new DataInterFace() {
			@Override
			public void resetData(int position, Object object) {
				SellerShowListPojo entity = null;
				if (object instanceof SellerShowListPojo) {
					entity = (SellerShowListPojo) object;
				}
				// Position 404 means there is no row to update, so nothing is read or changed.
				if (entity != null && position != 404) {
					SellerShowListPojo show = (SellerShowListPojo) sellerShowAdapter.getItem(position);
					show.setFavourite_count(entity.getFavourite_count());
					show.setComment_count(entity.getComment_count());
					show.setIs_favourite(entity.getIs_favourite());
					if(position!= 404){
						sellerShowAdapter.setShowData(position, show);
					}
					sellerShowAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 晒单网络请求
	 */
	private void sellerShowNetWork() {
		String url = GlobalParams.SELLER_SHOW_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		// Example: after a page ending with id "s5", a pull-up sends last_show_id "s5"; a refresh
		// sends an empty string.
		params.put("last_show_id", isRefresh ? "" : (last_show_id == null ? "" : last_show_id));
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The spinner stops before parsing, so it also stops on a non-zero code or bad
				// JSON.
				mPullToRefreshListView.onRefreshComplete();
				if(response != null){
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						int code = jsonObject.getInt("code");
						// getString throws JSONException when errdesc is absent, so that response
						// is dropped by the catch below even with code 0.
						jsonObject.getString("errdesc");
						if(code == 0){
							JSONObject result = jsonObject.getJSONObject("result");
							hasMore = result.getInt("has_more");
							// The server's cursor survives only when the page is empty; otherwise
							// loadData overwrites it with the last row's id.
							last_show_id = result.getString("last_show_id");
							JSONArray showList = result.getJSONArray("show_list");
							showListPojo = GsonUtils.getInstance().jsonToObjectList(showList.toString(),SellerShowListPojo.class);
							// Read here on the main thread, as a later pull changes the fields; the
							// view keeps its context when the screen has gone.
							final boolean refresh = isRefresh;
							final List<SellerShowListPojo> page = showListPojo;
							final String path = Constant.getDataPath(view.getContext().getApplicationContext(), "SELLER_SHOW");
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									if(refresh){
										Constant.serializableClass(page, path);
									}
								}
							};
							new Thread(runnable).start();
							loadData(showListPojo);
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
				// Transport failures show a retry toast and stop the spinner; rows and paging
				// state stay as they were.
				Toast.makeText(view.getContext(), "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		// The cast needs the host activity to be a BaseActivity; its shared queue sends the
		// request and calls the listeners above.
		NetReqManager netReqManager = new NetReqManager(getActivity(), url,listener, errorListener, params);
		((BaseActivity)getActivity()).queue.add(netReqManager);
	}


	/**
	 * 加载数据
	 * 
	 * @param showListPojos
	 */
	private void loadData(List<SellerShowListPojo> showListPojos) {
		// Clearing happens only here, after a page has arrived, so a pull-up appends to the rows
		// already shown.
		if (isRefresh) {
			sellerShowAdapter.clear();
		}
		for(int i =0;i<showListPojos.size();i++){
			sellerShowAdapter.addItem(showListPojos.get(i));
		}
		sellerShowAdapter.notifyDataSetChanged();
		// An empty page keeps the previous cursor, so the next pull-up sends the same
		// last_show_id.
		if (showListPojos.size() != 0) {
			last_show_id = showListPojos.get(showListPojos.size()-1).getId();
		}
		// Only pull-down stays enabled when the server reports no more rows; onPullDownToRefresh
		// sets Mode.BOTH again.
		if (hasMore == 0) {
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullToRefreshListView.onRefreshComplete();
		}
	}

}
