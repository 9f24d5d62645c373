/*
 * Shows a feed of selections in a pull-to-refresh list whose header is an auto-advancing image
 * carousel with one indicator point per page. On creation it first shows the two lists cached on
 * disk, if both exist, and then asks the server for the first page. Pull-down repeats that
 * request, and pull-up asks for the next page with the last_selection_id cursor from the previous
 * reply. isRefresh is set before each request and decides whether loadData rebuilds the carousel
 * and replaces the rows or only appends rows. A Handler moves the carousel every four seconds, and
 * a plaza callback copies counts changed on other screens back into list rows.
 */
package com.norririx.norririx.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.sso.UMSsoHandler;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ElaborateAdapter;
import com.norririx.norririx.adapter.ViewPagerAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.HotSelectionsPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.instance.CallBackManager;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.WrapContentHeightViewPager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a BaseActivity, since elaborate casts getActivity() to it to reach its request
 * queue.
 */
public class PanelHomeCircleElaborate extends Fragment {
   
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds the list rows; onActivityResult also reaches its mController for share sign-in
	 * results.
	 */
	private ElaborateAdapter elaborateAdapter;
	private WrapContentHeightViewPager mViewPager;
	private int mCurIndex;
	private ViewPagerAdapter viewPagerAdapter;
	private Context mContext;
	private SimpleDateFormat mDateFormat;
	/**
	 * Index of the indicator point now enabled; onPageSelected disables it when another page is
	 * selected, and loadData resets it whenever it rebuilds the points.
	 */
	private int lastPosition;
	private LinearLayout mLlPoint;
	private View view;
	/**
	 * Starts at 1; each successful reply overwrites it with has_more, and 0 makes loadData turn
	 * off pull-up.
	 */
	private int hasMore;		//是否还有下一页,加载更多
	/**
	 * Paging cursor from the last successful reply; it is sent only by pull-up requests.
	 */
	private String last_selection_id;
	/**
	 * True for the first load and pull-down, false for pull-up; read when a request is built and
	 * again when its reply is handled.
	 */
	private boolean isRefresh;
	/**
	 * Carousel list from the latest refresh reply; pull-up replies leave it unchanged and loadData
	 * ignores it then.
	 */
	private List<HotSelectionsPoJo> hotSelection;
	/**
	 * Next carousel page the timer will show.
	 */
	private int pageIndex;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		isRefresh = true;
		// Assumes more pages until a reply says otherwise, so cached rows shown first still allow
		// pull-up.
		hasMore = 1;
		elaborateAdapter = new ElaborateAdapter(mContext);
		view = inflater.inflate(R.layout.panel_home_circle_list, null);
		initView();
		return view;
	}


	@SuppressLint("SimpleDateFormat")
	private void initView() {
		// Format for the last-updated label shown while pulling.
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.elaborate_listview);
		mPullToRefreshListView.setAdapter(elaborateAdapter);
		// BOTH allows pull-down refresh and pull-up loading; loadData narrows it to
		// PULL_FROM_START when no page remains.
		mPullToRefreshListView.setMode(Mode.BOTH);
		ListView listView = mPullToRefreshListView.getRefreshableView();
		viewPagerAdapter = new ViewPagerAdapter();
		View mViewHead = View.inflate(mContext, R.layout.panel_home_circle_elaborate_head, null);
		mViewPager = (WrapContentHeightViewPager) mViewHead.findViewById(R.id.elaboratehead_viewpager);
		mLlPoint = (LinearLayout) mViewHead.findViewById(R.id.elaboratehead_ll_point);
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// loadData adds pages and points in pairs, so a page position is also a valid
				// point index.
				mLlPoint.getChildAt(position).setEnabled(true);
				mLlPoint.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;
				// Keeps the timer in step with the page shown, so after a swipe it continues from
				// there.
				pageIndex = mViewPager.getCurrentItem();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The carousel becomes the first list row and scrolls away with the feed.
		listView.addHeaderView(mViewHead);

		// The scroll listener is attached only if getCount is not zero at this moment; otherwise
		// the row buttons are never hidden or shown on scroll.
		if(listView.getCount() != 0) {
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滚动时点赞按钮隐藏,停止时显示
					switch (scrollState) {
						// Hide the Buttons in the first elaborate_rl_image found under the list while
						// the finger drags.
						case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							// findViewById returns null when no visible row holds this id, and
							// then there is nothing to hide.
							RelativeLayout mRlImage = (RelativeLayout) view.findViewById(R.id.elaborate_rl_image);
							for (int i = 0; mRlImage != null && i < mRlImage.getChildCount(); i++) {
								if (mRlImage.getChildAt(i) instanceof Button) {
									mRlImage.getChildAt(i).setVisibility(View.GONE);
								}
							}
							break;
						// Show the Buttons again once scrolling stops.
						case OnScrollListener.SCROLL_STATE_IDLE:
							mRlImage = (RelativeLayout) view.findViewById(R.id.elaborate_rl_image);
							for (int i = 0; mRlImage != null && i < mRlImage.getChildCount(); i++) {
								if (mRlImage.getChildAt(i) instanceof Button) {
									mRlImage.getChildAt(i).setVisibility(View.VISIBLE);
								}
							}
							break;
						default:
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Runs on every scroll callback and makes visible any Button that is a direct
					// child of the list.
					for (int i = 0; i < view.getChildCount(); i++) {
						if (view.getChildAt(i) instanceof Button) {
							view.getChildAt(i).setVisibility(View.VISIBLE);
						}

					}
				}
			});
		}
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts paging from the first page, so the cursor is dropped before
				// the request; loadData replaces the items when the first page arrives.
				last_selection_id = "";
				// The time text comes from Constant.getTime with the MM-dd HH:mm format.
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				// Restores pull-up, which loadData turns off once has_more was 0.
				mPullToRefreshListView.setMode(Mode.BOTH);
				mCurIndex = 7;
				elaborate();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// false makes the request send the stored cursor and makes the reply append rows
				// rather than replace them.
				isRefresh = false;
				mCurIndex = mCurIndex + 7;
				elaborate();
			}
		});

		// Cached data counts as a first page, so loadData below rebuilds the carousel and fills
		// the list.
		isRefresh = true;
		//从缓存中找出SELECTED
		List<HotSelectionsPoJo> hotSelectionPoJos = (List<HotSelectionsPoJo>) Constant
				.antiSerializableClass(Constant.getDataPath(mContext
						.getApplicationContext(), "HOT_SELECTED"));
		List<Selection> selectionPoJos = (List<Selection>) Constant
				.antiSerializableClass(Constant.getDataPath(mContext
						.getApplicationContext(), "SELECTED"));

		// Both caches are needed; with either one missing the screen stays empty until the network
		// reply.
		if (hotSelectionPoJos != null && selectionPoJos != null) {
			//本地存在缓存时先加载缓存
			loadData(hotSelectionPoJos,selectionPoJos);
		}
		// Runs even when the cache was shown, so the server's first page then replaces the cached
		// rows.
		elaborate();


		// Registered with the shared CallBackManager; other screens report changed counts through
		// resetData with the row's adapter index.
		CallBackManager.getInstance().setOnPlazaListener(new DataInterFace() {
			@Override
			public void resetData(int index, Object data) {
				ShowListPoJo mShowListPoJo = null;
				ExperienceListPoJo mExperienceListPoJo = null;
				SellerShowListPojo mSellerShowListPojo = null;
				// A null data matches no instanceof and reaches the last cast, which yields null,
				// so no branch below runs.
				if (data instanceof ShowListPoJo) {
					mShowListPoJo = (ShowListPoJo) data;
				} else if (data instanceof ExperienceListPoJo) {
					mExperienceListPoJo = (ExperienceListPoJo) data;
				} else {
					mSellerShowListPojo = (SellerShowListPojo) data;
				}
				// 404 is an index value with no row behind it, so nothing is read or written back.
				if (mShowListPoJo != null && index != 404) {
					// The Selection is changed in place and then stored back at the same index.
					Selection selection = (Selection) elaborateAdapter.getItem(index);
					// Only the show type carries a seek count; the other two types update
					// favourite count, comment count and favourite flag.
					selection.setSeek_count(mShowListPoJo.getSeek_count());
					selection.setFavourite_count(mShowListPoJo.getFavourite_count());
					selection.setComment_count(mShowListPoJo.getComment_count());
					selection.setIs_favourite(mShowListPoJo.getIs_favourite());
					if (index != 404) {
						elaborateAdapter.setSelectionses(index, selection);
					}
					elaborateAdapter.notifyDataSetChanged();
				} else if (mExperienceListPoJo != null && index != 404) {
					Selection selection = (Selection) elaborateAdapter.getItem(index);
					selection.setFavourite_count(mExperienceListPoJo.getFavourite_count());
					selection.setComment_count(mExperienceListPoJo.getComment_count());
					selection.setIs_favourite(mExperienceListPoJo.getIs_favourite());
					if (index != 404) {
						elaborateAdapter.setSelectionses(index, selection);
					}
					elaborateAdapter.notifyDataSetChanged();
				} else if (mSellerShowListPojo != null && index != 404) {
					Selection selection = (Selection) elaborateAdapter.getItem(index);
					selection.setFavourite_count(mSellerShowListPojo.getFavourite_count());
					selection.setComment_count(mSellerShowListPojo.getComment_count());
					selection.setIs_favourite(mSellerShowListPojo.getIs_favourite());
					if (index != 404) {
						elaborateAdapter.setSelectionses(index, selection);
					}
					elaborateAdapter.notifyDataSetChanged();
				}
			}

		});


	}

	private void elaborate() {
		String url = GlobalParams.SELECTION_URL;
		Map<String,String> para = new HashMap<String,String>();
		// Example: after a reply whose cursor was saved, a pull-up sends that cursor, while the
		// first load and pull-down send an empty string; a null cursor is also sent as empty.
		para.put("last_selection_id", isRefresh ? "" : last_selection_id == null ? "" :last_selection_id);
		para.put("version", "2");

		Request<JSONObject> request = new NetReqManager(mContext, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Ends the pull spinner before parsing, so it stops even when the reply is
				// malformed or code is not 0.
				mPullToRefreshListView.onRefreshComplete();
				if(response != null){
					try {
						JSONObject json = new JSONObject(response.toString());
						int code = json.getInt("code");
						// getString throws JSONException when errdesc is absent, so such a reply
						// ends in the catch block and nothing is loaded.
						json.getString("errdesc");
						// Any other code leaves rows, carousel and cursor as they were.
						if(code == 0) {
							JSONObject mResult = json.getJSONObject("result");
							hasMore = mResult.getInt("has_more");
							// Stored before loadData so the next pull-up continues after this
							// page.
							last_selection_id = mResult.getString("last_selection_id");

							// Pull-up replies are not read for hot_selections, so the carousel
							// keeps its previous pages.
							if(isRefresh) {
								JSONArray hot_selections = mResult.getJSONArray("hot_selections");
								hotSelection = GsonUtils.getInstance().jsonToObjectList(hot_selections.toString(), HotSelectionsPoJo.class);
							}

							JSONArray selections = mResult.getJSONArray("selections");
							final List<Selection> selectionPoJos = GsonUtils.getInstance().jsonToObjectList(selections.toString(), Selection.class);

							// Writes the first page and the carousel to disk off the UI thread so
							// the next launch can show them before the network replies. Pull-up
							// pages are never cached. The fields are read here, as a later pull
							// changes them.
							final boolean refresh = isRefresh;
							final List<HotSelectionsPoJo> hot = hotSelection;
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									if (refresh) {
										Constant.serializableClass(selectionPoJos,
												Constant.getDataPath(mContext.getApplicationContext(), "SELECTED"));
										Constant.serializableClass(hot,
												Constant.getDataPath(mContext.getApplicationContext(), "HOT_SELECTED"));
									}
								}
							};
							new Thread(runnable).start();
							loadData(hotSelection,selectionPoJos);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the toast and the spinner change; the cursor, isRefresh and rows stay as
				// before.
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}
		}, para);

		((BaseActivity) getActivity()).queue.add(request);
	}

	/**
	 * Carousel timer: each message shows pageIndex and queues the next message 4000 ms later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			int pointSize = viewPagerAdapter.getCount();
			// Example with three pages: pageIndex runs 0, 1, 2, 3; 3 is not greater than 3, and
			// ViewPager clamps it to the last page; then 4 resets to 0.
			if(pageIndex > pointSize){
				pageIndex = 0;
			}
			mViewPager.setCurrentItem(pageIndex);
			pageIndex ++;
			// Removing pending messages first keeps a single tick queued, so loadData and
			// handleMessage never stack timers; new Message() has what 0.
			mHandler.removeMessages(0);
			mHandler.sendMessageDelayed(new Message(),4000);
		}
	};

	/**
	 * Called with cached lists at start and with each successful reply; the carousel is rebuilt
	 * only on refresh with a non-null hot list.
	 */
	private void loadData(List<HotSelectionsPoJo> hotSelectionPoJos,List<Selection> selectionPoJos){
		if(hotSelectionPoJos != null && isRefresh){
			viewPagerAdapter.clear();
			mLlPoint.removeAllViews();
			// The old points are gone; the last selected point counts again from the first page.
			lastPosition = 0;
			// Points stay hidden while pages are rebuilt; the page count below sets their final
			// visibility.
			mLlPoint.setVisibility(View.GONE);
			for (int j = 0; j < hotSelectionPoJos.size(); j++) {
				final Intent intent = new Intent();
				HotSelectionsPoJo mHotSelectionsPoJo = hotSelectionPoJos.get(j);
				String imageUrl = mHotSelectionsPoJo.getImage();
				SimpleDraweeView mViewImage = (SimpleDraweeView)
						SimpleDraweeView.inflate(mContext, R.layout.panel_home_circle_elaborate_head_item, null);

				Uri uri = Uri.parse(imageUrl);
				mViewImage.setImageURI(uri);
				// Types 1 and 2 open the detail screen with tag equal to the type, 3 opens the
				// product list with a session built from the hot selection, and 99 opens the web
				// view with its title and url.
				switch (hotSelectionPoJos.get(j).getType()){
					case 1:
						intent.setClass(mContext, PanelHomeCircleDetail.class);
						intent.putExtra("id",mHotSelectionsPoJo.getId());
						intent.putExtra("tag",1);
						break;
					case 2:
						intent.setClass(mContext, PanelHomeCircleDetail.class);
						intent.putExtra("id",mHotSelectionsPoJo.getId());
						intent.putExtra("tag",2);
						break;
					case 3:
						CurrentSessionPoJo currentSession = new CurrentSessionPoJo();
						currentSession.setId(mHotSelectionsPoJo.getId());
						currentSession.setTitle(mHotSelectionsPoJo.getTitle());
						currentSession.setShare_url(mHotSelectionsPoJo.getShare_url());
						currentSession.setShare_image(mHotSelectionsPoJo.getShare_image());
						currentSession.setBegin_time(mHotSelectionsPoJo.getBegin_time());
						currentSession.setDescription(mHotSelectionsPoJo.getDescription());
						currentSession.setImage(mHotSelectionsPoJo.getImage());
						 intent.setClass(mContext, PanelProductList.class);
						 intent.putExtra("currentSession",currentSession);
						 intent.putExtra("type",0);
						break;
					case 99:
						intent.setClass(mContext, PanelWebView.class);
						intent.putExtra("title",mHotSelectionsPoJo.getTitle());
						intent.putExtra("url",mHotSelectionsPoJo.getUrl());
						break;
					default:
						// Unknown types add neither a page nor a point, keeping the two paired.
						mViewImage = null;
						break;
				}
				if(mViewImage != null){
					mViewImage.setOnClickListener(new OnClickListener() {
						@Override
							public void onClick(View v) {
							// Each iteration builds its own final Intent, so every page opens its
							// own target.
							startActivity(intent);
						}
					});
					viewPagerAdapter.addItem(mViewImage);
					mLlPoint.addView(Constant.pointView(mContext,R.drawable.point_blue_selecter));
				}
			}
			// Example: one page makes the points INVISIBLE, keeping their space; zero, two or more
			// pages make them VISIBLE, which for zero is an empty row.
			if(viewPagerAdapter.getCount() != 1){
				mLlPoint.setVisibility(View.VISIBLE);
			}else {
				mLlPoint.setVisibility(View.INVISIBLE);
			}
			// Restarts the four-second timer for the new pages.
			mHandler.removeMessages(0);
			mHandler.sendMessageDelayed(new Message(),4000);
			viewPagerAdapter.notifyDataSetChanged();
			// With no page (none sent, or only unknown types) there is no point to mark.
			lastPosition = mViewPager.getCurrentItem();
			if (mLlPoint.getChildCount() != 0) {
				mLlPoint.getChildAt(lastPosition).setEnabled(true);
			}

		}

		if (isRefresh) {
			elaborateAdapter.clear();
		}
		// On pull-up the new rows go after the existing ones, in reply order.
		for(int i = 0;i < selectionPoJos.size();i++){
			elaborateAdapter.addItem(selectionPoJos.get(i));
		}
		elaborateAdapter.notifyDataSetChanged();
		// On the cache path hasMore is still 1 from onCreateView, so pull-up stays on until a
		// reply reports 0.
		if(hasMore == 0) {
			mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every pending tick, so the timer stops touching the pager after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter's Umeng controller looks up the SSO handler for this request code; codes
		// with no handler are passed over.
		UMSsoHandler ssoHandler = elaborateAdapter.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

}
