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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ExhibtionAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.instance.ShowCallBackManager;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelHomeCircleExhibition extends Fragment{
	private Context mContext;
	private View view;  
	private int mCurIndex; 
	private ExhibtionAdapter exhibtionAdapter;
	private boolean isRefresh;
	
	private SimpleDateFormat mDateFormat;
	private int hasMore;
	private String last_show_id; 
	
	private PullToRefreshListView mPullToRefreshListView;

	private List<ShowListPoJo> showListPojo;
	
	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		exhibtionAdapter=new ExhibtionAdapter(mContext);
		showListPojo = new ArrayList<ShowListPoJo>();
		// The first load counts as a refresh: it asks for the newest page and replaces the cached
		// list.
		isRefresh = true;
		// Starts with more pages assumed, so pull-up stays enabled until a reply says has_more is
		// 0.
		hasMore = 1;
		view = View.inflate(mContext, R.layout.panel_home_circle_list,
				null);
		initView();
		return view;
	}
	
	private void initView() {
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.elaborate_listview);
		mPullToRefreshListView.setAdapter(exhibtionAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the cursor so the reply is the first page; loadData then replaces the list
				// with it rather than adding to it.
				last_show_id = "";
				
				String label = "最后更新时间: "
						+ Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				
				// Restores pull-up in case loadData turned it off when the last page was reached.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				mCurIndex = 7;
				exhibition();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最后更新时间: "
						+ Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = false;
				
				mCurIndex += 7;
				exhibition();
				
			}
		});
		
		// Shows the cached list from the last session at once, before the network reply arrives;
		// null means no cache was read.
		showListPojo =  (List<ShowListPoJo>) Constant.antiSerializableClass(Constant.getDataPath(mContext, "SHOW"));
		if(showListPojo!=null){
			loadData(showListPojo);
		}
		
		exhibition();
		
		ShowCallBackManager.getInstance().setOnShowListener(new DataInterFace() {
			
			@Override
			public void resetData(int index, Object data) {
				ShowListPoJo mData=null;
				if(data instanceof ShowListPoJo)
					mData=(ShowListPoJo) data;
				// 404 means there is no row to update, so nothing is read or changed.
				if(mData!=null && index!=404){
					ShowListPoJo tmp=(ShowListPoJo) exhibtionAdapter.getItem(index);
					tmp.setSeek_count(mData.getSeek_count());
					tmp.setFavourite_count(mData.getFavourite_count());
					tmp.setComment_count(mData.getComment_count());
					tmp.setIs_favourite(mData.getIs_favourite());
					if(index!=404)
					exhibtionAdapter.setShowData(index, tmp);
					exhibtionAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	

	/**
	 * Posts one page of the show list, using last_show_id as the paging cursor, on the screen's
	 * request queue.
	 */
	private void exhibition(){
		RequestQueue requestQueue=((BaseActivity) getActivity()).queue;
		String url=GlobalParams.SHOW_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		// An empty cursor asks for the first page, so a pull-down refresh always starts from the
		// top, whatever cursor is stored.
		params.put("last_show_id", isRefresh ? "": (last_show_id==null?"":last_show_id));
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(final JSONObject response) {
				mPullToRefreshListView.onRefreshComplete();
				if (null != response) {
	        		try {
						JSONObject jsonObject = new JSONObject(response.toString());
						// A nonzero code is ignored and the list stays as it was; a missing field
						// throws JSONException, which is only logged.
						int code = jsonObject.getInt("code");
						jsonObject.getString("errdesc");
						if(code == 0) {
							JSONObject jObject = jsonObject.getJSONObject("result");
							hasMore = jObject.getInt("has_more");
							last_show_id = jObject.getString("last_show_id");
							
							JSONArray jArray = jObject.getJSONArray("show_list");
							showListPojo = (List<ShowListPoJo>) GsonUtils.getInstance().jsonToObjectList(jArray.toString(), ShowListPoJo.class);
							// A copy, made here on the main thread, of the list the adapter holds
							// once loadData below has taken this page: the page alone on a
							// refresh, else the rows shown and the page after them.
							final List<ShowListPoJo> cacheList = new ArrayList<ShowListPoJo>();
							if (!isRefresh) {
								cacheList.addAll(exhibtionAdapter.getData());
							}
							cacheList.addAll(showListPojo);
							
							//保存序列化
							Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									// Runs off the main thread and caches the full list; the cache
									// is what initView reads back on the next start.
									Constant.serializableClass(cacheList, Constant.getDataPath(mContext, "SHOW"));
								}
							};	
							new Thread(runnable).start();
							// New items are appended to whatever the adapter holds, except on a
							// refresh, which replaces them.
							loadData(showListPojo);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
				
			}
		};
		
		Response.ErrorListener errorListener  = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				
			}
		};
		
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, params);
		requestQueue.add(request);	
	}
	
	
	private void loadData(List<ShowListPoJo> listPojo){
		if (isRefresh) {
			exhibtionAdapter.clear();
		}
		for (int i = 0; i < listPojo.size(); i++) {
			exhibtionAdapter.addItem(listPojo.get(i));
		}
		exhibtionAdapter.notifyDataSetChanged();
		if(listPojo.size()!=0){
			// The cursor is taken from the last item in the list, overriding the last_show_id the
			// response supplied; an empty page leaves the cursor as it was.
			last_show_id = listPojo.get(listPojo.size()-1).getId();
		}
		
		// Once the server reports has_more as 0, pull-up is switched off; a later pull-down turns
		// both directions back on.
		if(hasMore == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
	}
		
}
