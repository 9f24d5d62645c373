/*
 * Shows either the products of one flash-sale session (type 0) or a list of past sessions (type
 * 1), chosen by the "type" intent extra, in a pull-to-refresh grid or list. getMainView reads the
 * extras into buyType and currentSession and inflates the layout. initeView then binds the
 * matching widget and adapter, installs the pull listeners and calls netWork for the first page.
 * netWork builds a Volley request whose parameters depend on buyType and on cursor state
 * (isRefresh, the adapter's lastId or last_session_id). Its callbacks append results, stop the
 * refresh indicator and turn off pull-up once the server reports has_more as 0, while for type 0 a
 * sliding drawer holds the session description over a dimming overlay.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.CurrentSessionAdapter;
import com.norririx.norririx.adapter.ProductAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelProductList extends BaseSimpleActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Paging cursor for type 1: id of the last session received, sent as last_session_id; empty
	 * asks for the first page, and pull-down restores it to empty.
	 */
	private String last_session_id = "";
	private int mCurIndex;
	/**
	 * Last has_more value from the server; 0 means no further page exists.
	 */
	private int hasMore;
	private PullToRefreshListView mPullToRefreshListView;
	private CurrentSessionAdapter sessionAdapter;

	private PullToRefreshGridView mPullToRefreshGridView;
	private ProductAdapter productAdapter;
	private SlidingDrawer mDrawer;
	private EditText mTvDescription;
	private CurrentSessionPoJo currentSession;
	/**
	 * 0 for one session's products, 1 for past sessions; read from the "type" extra with 3 as
	 * default, which getMainView treats as unsupported.
	 */
	private int buyType;
	private String url;

	/**
	 * True while a pull-down reload runs, so netWork asks for the first page instead of continuing
	 * after the last loaded item.
	 */
	private boolean isRefresh;

	/**
	 * Overlay shown while the drawer is open; clicking it closes the drawer through onClick.
	 */
	private View fuzzy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initeView reads buyType and currentSession, which only getMainView assigns, so
		// getMainView must have run before this point.
		initeView();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data the call goes to the base class. With data, only requestCode 2 with
		// resultCode 2 is handled: the product at the returned position is replaced by the
		// returned copy and the grid is redrawn.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 2:
				switch (resultCode) {
				case 2:
					int position = bundle.getInt("position");
					ProductPojo productPojo = (ProductPojo) bundle
							.getSerializable("product");
					this.productAdapter.updateDate(position, productPojo);
					this.productAdapter.notifyDataSetChanged();
					break;
				}
				break;
			}
		}
	}

	/**
	 * Binds the widgets for the mode in buyType and starts the first load; for any other value it
	 * binds nothing and sends no request.
	 */
	private void initeView() {
		switch (buyType) {
		case 0:
			url = GlobalParams.SESSION_URL;

			fuzzy = findViewById(R.id.main_fuzzy);

			mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
			mDrawer.setVisibility(View.VISIBLE);

			// While the drawer is open the overlay is visible and the handle shows the hide icon;
			// closing reverses both.
			mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {

					fuzzy.setVisibility(View.VISIBLE);
					ImageView heale = (ImageView) findViewById(R.id.handle);
					heale.setImageDrawable(getResources().getDrawable(
							R.drawable.hide_session_introduction));

				}
			});
			mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {

					fuzzy.setVisibility(View.GONE);
					ImageView heale = (ImageView) findViewById(R.id.handle);
					heale.setImageDrawable(getResources().getDrawable(
							R.drawable.show_session_introduction));

				}
			});
			fuzzy.setOnClickListener(this);

			productAdapter = new ProductAdapter(this.mContext);
			mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.quickbuy_gv_gridview);
			mPullToRefreshGridView.setVisibility(View.VISIBLE);

			GridView gridView = mPullToRefreshGridView.getRefreshableView();
			gridView.setVisibility(View.VISIBLE);
			gridView.setNumColumns(2);
			mPullToRefreshGridView.setAdapter(productAdapter);

			// BOTH enables pull-down reload and pull-up paging; netWork narrows it to
			// PULL_FROM_START when no more pages exist, and a pull-down sets BOTH again.
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);

			// Set a listener to be invoked when the list should be refreshed.

			mPullToRefreshGridView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<GridView> refreshView) {

							String label = "最后更新时间: "
									+ Constant.getTime(mDateFormat);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// isRefresh makes netWork send an empty last_product_id, and the
							// adapter is cleared first so the reply replaces the grid rather than
							// adding to old items.
							isRefresh = true;
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
							mCurIndex = 7;
							productAdapter.clear();
							netWork();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<GridView> refreshView) {

							// Do work to refresh the list here.
							String label = "最后更新时间: "
									+ Constant.getTime(mDateFormat);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Pull-up continues from the adapter's lastId, so returned products
							// are appended to those already shown.
							isRefresh = false;
							mCurIndex += 7;
							netWork();
						}
					});
			netWork();
			break;
		case 1:
			url = GlobalParams.SESSIONS_URL;
			sessionAdapter = new CurrentSessionAdapter(this.mContext);
			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.quickbuy_lv_listview);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			ListView lv = mPullToRefreshListView.getRefreshableView();
			lv.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setAdapter(sessionAdapter);

			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

			// Set a listener to be invoked when the list should be refreshed.
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = "最后更新时间: "
									+ Constant.getTime(mDateFormat);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							isRefresh = true;
							sessionAdapter.clear();
							// Resetting the cursor makes the next request return the first page of
							// sessions.
							last_session_id = "";
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							mCurIndex = 7;
							netWork();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {

							String label = "最后更新时间: "
									+ Constant.getTime(mDateFormat);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							isRefresh = false;
							mCurIndex += 7;
							netWork();
						}
					});
			netWork();
			break;
		}

	}

	/**
	 * Sends one page request for the current mode and feeds the reply to the matching adapter.
	 * Each success and error callback calls onRefreshComplete so the pull indicator stops, and an
	 * error only shows a toast without changing the list. For a buyType other than 0, 1 or 2 it
	 * shows a toast and closes the activity before anything is queued.
	 */
	private void netWork() {
		Request<JSONObject> request = null;
		Map<String, String> map = new HashMap<String, String>();
		switch (buyType) {
		case 0:

			map.clear();
			map.put("id", currentSession.getId());
			map.put("subtitle", "1");
			// The page size of 7 is sent only when DataStorageManager's getAddCount flag is set.
			if (DataStorageManager.getInstance().getAddCount()) {
				map.put("count", String.valueOf(7));
			}
			// Empty on refresh to start from the first page, otherwise the adapter's lastId so the
			// server continues after what is already shown.
			map.put("last_product_id",
					isRefresh ? "" : String.valueOf(productAdapter.lastId()));
			request = new NetReqManager(
					mContext,
					this.url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mPullToRefreshGridView.onRefreshComplete();
							if (response != null) {
								try {
									JSONObject resultJson = new JSONObject(
											response.toString());
									int code = resultJson.getInt("code");
									resultJson.getString("errdesc");
									if (code == 0) {
										boolean isStartTime = false;
										long currentTime = DataStorageManager
												.getInstance().getCurTime();

										JSONObject result = resultJson
												.getJSONObject("result");
										JSONArray products = result
												.getJSONArray("products");
										List<ProductPojo> productPojos = GsonUtils
												.getInstance()
												.jsonToObjectList(
														products.toString(),
														ProductPojo.class);
										// A product whose first_available_time lies ahead of the
										// current time by less than 1800 makes
										// productAdapter.start() run after the loop. Example:
										// currentTime 1000 and a start of 2500 differ by 1500, so
										// it counts; a start of 2900 (difference 1900) or 900
										// (already past) does not.
										for (int i = 0; i < productPojos.size(); i++) {
											if (currentTime < productPojos.get(
													i).getFirst_available_time()
													&& productPojos.get(i)
															.getFirst_available_time()
															- currentTime < 1800) {
												isStartTime = true;
											}
											productAdapter.addItem(productPojos
													.get(i));

										}
										productAdapter.notifyDataSetChanged();
										if (isStartTime) {
											productAdapter.start();
										}
										hasMore = result.getInt("has_more");
										// has_more 0 leaves only pull-down enabled, so no further
										// page requests are made until a refresh sets BOTH again.
										if (hasMore == 0) {
											mPullToRefreshGridView
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											mPullToRefreshGridView
													.onRefreshComplete();
										}

										// The drawer slides open by itself only when the stored
										// flag for this session id is empty, and the flag is then
										// set to "yes", so each session's description opens
										// automatically once.
										if (mApplication.getSettingService()
												.getFlashSee(currentSession.getId()).equals("")) {
											Animation mBigAnimation = AnimationUtils
													.loadAnimation(mContext,
															R.anim.slide_in_top);
											mDrawer.setAnimation(mBigAnimation);

											mDrawer.animateOpen();
											mApplication.getSettingService().setFlashSee(currentSession.getId(), "yes");
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT)
									.show();
							mPullToRefreshGridView.onRefreshComplete();
						}
					}, map);
			break;
		case 1:
			map.clear();
			if (DataStorageManager.getInstance().getAddCount()) {
				map.put("count", String.valueOf(7));
			}
			map.put("last_session_id", last_session_id);
			map.put("version", "2");
			request = new NetReqManager(mContext, this.url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mPullToRefreshListView.onRefreshComplete();
							if (response != null) {
								try {
									JSONObject resultJson = new JSONObject(
											response.toString());
									int code = resultJson.getInt("code");
									resultJson.getString("errdesc");
									if (code == 0) {
										JSONObject result = resultJson
												.getJSONObject("result");
										hasMore = result.getInt("has_more");

										JSONArray sessionsArray = result
												.getJSONArray("sessions");

										List<CurrentSessionPoJo> currentSessionPoJo = GsonUtils.getInstance().jsonToObjectList(sessionsArray.toString(), CurrentSessionPoJo.class);
										for (int i = 0; i < currentSessionPoJo.size(); i++) {
											sessionAdapter.addItem(currentSessionPoJo.get(i));
										}
									    // The last session's id becomes the cursor for the next
									    // pull-up; an empty page sets it back to empty.
									    last_session_id = currentSessionPoJo.size() == 0 ? "" : currentSessionPoJo.get(currentSessionPoJo.size()-1).getId();
										sessionAdapter.notifyDataSetChanged();
										if (hasMore == 0) {
											mPullToRefreshListView
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											mPullToRefreshListView
													.onRefreshComplete();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT)
									.show();
							mPullToRefreshListView.onRefreshComplete();
						}
					}, map);
			break;
		case 2:

			break;
		default:
			Toast.makeText(mContext, "尚未开发完成，请耐心等待！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		queue.add(request);
	}

	@Override
	public View getMainView() {
		Intent intent = getIntent();

		this.currentSession = (CurrentSessionPoJo) intent
				.getSerializableExtra("currentSession");
		// A missing "type" extra gives 3, which lands in the default branch below: a toast,
		// finish, and a null view.
		this.buyType = intent.getIntExtra("type", 3);
		View view = null;
		switch (buyType) {
		case 0:
			view = View.inflate(mContext, R.layout.panel_product_list, null);
			this.title_center_textView.setText(currentSession.getTitle());
			mTvDescription = (EditText) view
					.findViewById(R.id.product_tv_description);
			// A null or empty description is replaced by a fixed placeholder text before filling
			// the field.
			String description = currentSession.getDescription() == null ? "本专场暂无介绍"
					: currentSession.getDescription();
			if (description != null && description.equals(""))
				description = "本专场暂无介绍";
			mTvDescription.setText(description);
			break;
		case 1:
			view = View.inflate(mContext, R.layout.panel_product_list, null);
			this.title_center_textView.setText("往期闪购");

			break;
		case 2:
			break;
		default:
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		return view;
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {

		return R.string.product_btn_rule;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return 2;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelProductList.this.finish();
				// Applies the right-side slide animations to the closing transition.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);

			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PanelProductRule.class);
				startActivity(intent);
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.slidingdrawer
				&& view.getId() == R.id.content) {
			return false;
		} else {
			mDrawer.close();
			return false;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(productAdapter != null){
			// Drops every pending callback and message on the adapter's handler so nothing queued
			// runs against the destroyed activity.
			productAdapter.handler.removeCallbacksAndMessages(null);
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		// Any click routed here, including one on the overlay, closes the drawer.
		mDrawer.close();
	}
}
