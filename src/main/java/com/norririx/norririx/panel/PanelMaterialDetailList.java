/*
 * Shows the products for one demand, taken from the launching Intent, in two image columns inside
 * a pull-to-refresh scroll view, and lets the user open a product, view the demand or close it.
 * initData wires the pull listeners and starts the first load. Each load goes through
 * materialDetail, whose Volley response merges the page into productList, after which showProducts
 * rebuilds both columns through materialView. The fields lastProductId, isRefresh and hasMore
 * carry paging state from a pull to its response: a pull-down refetches from the start, and a
 * pull-up appends the page after the last shown product. The title bar's right menu leads to
 * closeDemand, which finishes the activity once the server accepts.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.DemandPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DialogMenu;
import com.norririx.norririx.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base activity for mContext, queue, mApplication, mDateFormat,
 * title_center_textView and main_fuzzy, and supplies its content view and title bar through the
 * overridden getters below.
 */
public class PanelMaterialDetailList extends BaseSimpleActivity {
	
	/**
	 * Left and right product columns, which showProducts refills on every successful load.
	 */
	private LinearLayout mLlLeft, mLlRight;
	PullToRefreshScrollView mPullRefreshScrollView;

	private DemandPojo demandPojo;
	/**
	 * Every product loaded since the last pull-down, in server order; it is null until the first
	 * successful response, and its last element supplies last_product_id for the next page.
	 */
	private List<ProductPojo> productList;
	private int mCurIndex;
	/**
	 * Id sent as last_product_id on a pull-up; a pull-down resets it to an empty string.
	 */
	private String lastProductId = "";
	/**
	 * True while the pending load came from a pull-down, so the request sends an empty
	 * last_product_id and the response clears productList first.
	 */
	private boolean isRefresh;
	/**
	 * The server's has_more value from the latest response; 0 switches pulling up off.
	 */
	private int hasMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs first so the column layouts are looked up before initData starts the first
		// request.
		initView();
		initData();
	}


	/**
	 * 初始化定义的变量
	 */
	private void initData() {
		hasMore = 1;
		Intent intent = getIntent();
		// The launching Intent must carry a DemandPojo under demandItem, because materialDetail
		// and the title both call methods on it.
		demandPojo = (DemandPojo) intent.getSerializableExtra("demandItem");
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				lastProductId = "";
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				// Turns pull-up back on, since a has_more of 0 switches it off, so the fresh first
				// page can be paged again.
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				mCurIndex = 7;
				materialDetail(demandPojo);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				String label = "最后更新时间: " + Constant.getTime(mDateFormat);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-up keeps productList, so materialDetail sends the id of its last item and
				// the response appends the new page.
				isRefresh = false;
				mCurIndex = mCurIndex+7;
				materialDetail(demandPojo);
			}
		});

		// The first load runs with isRefresh false and no productList yet, so last_product_id goes
		// out as "".
		materialDetail(demandPojo);
		
		//设置title内容
		title_center_textView.setText(demandPojo.getTitle());
	}
	
	private void initView() {
		mLlLeft = (LinearLayout) findViewById(R.id.materia_ll_left);
		mLlRight = (LinearLayout) findViewById(R.id.materia_ll_right);
	}
	
	
	/**
	 * 从服务器上获取相关材料列表的数据，然后在加载完成的回调函数中加载数据
	 * count：获取数据的条数,7条
	 * demand_id：每一条需求的id
	 * last_product_id：上次最后一个的id
	 */
	private void materialDetail(DemandPojo demandPojo) {
		String url = GlobalParams.PRODUCT_LIST_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("demand_id", demandPojo.getId());
		
		int count = 7;
		// count is sent only when the stored setting asks for it; otherwise the request carries
		// only demand_id and last_product_id.
		if (DataStorageManager.getInstance().getAddCount()){
			params.put("count", String.valueOf(count));
		}
		//取当前列表最后一个商品的id
		if (productList != null){
			lastProductId = "";
			if (productList.size() != 0){
				lastProductId = productList.get(productList.size()-1).getId();
			}
		}
		// A pull-down always sends an empty last_product_id, whatever productList holds, so the
		// server returns the first page.
		params.put("last_product_id", isRefresh ? "" : (lastProductId==null ? "" : lastProductId));
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					
					JSONObject parseJSONObject;
					// A missing code, errdesc, result, has_more or products key throws
					// JSONException, which is only printed, so the rest of this handler,
					// onRefreshComplete included, is skipped.
					try {
						parseJSONObject = new JSONObject(response.toString());
						int rspCode = parseJSONObject.getInt("code");
						String errdesc = parseJSONObject.getString("errdesc");
						// A non-zero code shows errdesc and stops the refresh indicator; the
						// current list is kept.
						if (rspCode == 0){
							JSONObject jsonObject = parseJSONObject.getJSONObject("result");
							hasMore = jsonObject.getInt("has_more");
							JSONArray products = jsonObject.getJSONArray("products");
							
							if (isRefresh){
								if (productList != null){
									productList.clear();
								}
							}
							// A pull-up adds the page to the list (emptied above on a pull-down),
							// and the two columns are rebuilt from the whole list.
							if (productList == null) productList = GsonUtils.getInstance().jsonToObjectList(products.toString(), ProductPojo.class);
							else productList.addAll(GsonUtils.getInstance().jsonToObjectList(products.toString(), ProductPojo.class));
							// The stored count for this demand is the number of products shown.
							mApplication.getSettingService().setFeedSellerCount(demandPojo.getId(), String.valueOf(productList.size()));

							showProducts(productList);
							
							mPullRefreshScrollView.onRefreshComplete();
							// 如果加载不到数据, 不让上拉了, 重新下拉, 就有数据了
							if (hasMore == 0){
								mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPullRefreshScrollView.onRefreshComplete();
							}
						}else{
							Toast.makeText(mContext, errdesc , Toast.LENGTH_SHORT).show();
							mPullRefreshScrollView.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure keeps the current list and only ends the refresh animation.
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
				mPullRefreshScrollView.onRefreshComplete();
			}
		};

		// Adding the request to the inherited Volley queue sends it asynchronously, so the
		// listeners run later and read isRefresh and productList as they stand at that time.
		Request<JSONObject> req = new NetReqManager(mContext, url, listener, errorListener, params);
		queue.add(req);
	}
	
	
	/**
	 * 在初始化所有材料之后，再添加到左右两侧，
	 * @param details
	 */
	private void showProducts(List<ProductPojo> details) {
		// Both columns are emptied first, because they are rebuilt from the whole list on every
		// response.
		mLlLeft.removeAllViews();
		mLlRight.removeAllViews();
		// Items for which Constant.isOdd(i) holds go to the right column and the rest to the left;
		// if it holds at 1 and 3, a five-item list puts 0, 2 and 4 on the left and 1 and 3 on the
		// right.
		for (int i = 0; i < details.size(); i++) {
			ProductPojo item = details.get(i);
			if (Constant.isOdd(i)) {
				mLlRight.addView(materialView(item));
			} else {
				mLlLeft.addView(materialView(item));
			}
		}

	}
	
	/**
	 * Display height in pixels, read from the default display's metrics; materialView uses half of
	 * it as an image height cap.
	 */
	private int getWinHeight(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		return dm.heightPixels;
	}
	
	/**
	 * 初始化每一个材料
	 */
	// 材料详情item
	private View materialView(final ProductPojo item){
		View view = View.inflate(mContext, R.layout.material_item, null);
		TextView name = (TextView) view.findViewById(R.id.materia_tv_name);
		TextView price = (TextView) view.findViewById(R.id.materia_tv_price);
		ImageView image = (ImageView) view
				.findViewById(R.id.material_image);

		//通过MaxHeight限制图片高度，再按材料自身尺寸限制
		image.setMaxHeight(getWinHeight()/2);
		
		name.setText(item.getTitle());
		// This call replaces the half-screen cap set above with the product's own height, and the
		// width is capped at the product's width.
		image.setMaxHeight(item.getHeight());
		image.setMaxWidth(item.getWidth());
		price.setText("￥"+Constant.formatPrice(item.getPrice()));
		// An empty cover_image is swapped for a fixed non-empty string before loading;
		// product_image_middle shows while the image loads and when loading fails.
		Picasso.with(mContext)
				.load(item.getCover_image().equals("") ? "123"
						: item.getCover_image())
				.placeholder(R.drawable.product_image_middle)
				.error(R.drawable.product_image_middle).into(image);

		// Tapping a product opens PanelProductDetails with its ProductPojo under
		// push_product_detail.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PanelProductDetails.class);
				intent.putExtra("push_product_detail", item);
				startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * 以下是title部分
	 * 1.返回activity视图
	 * 2.左侧图片
	 * 3.右侧图片
	 * 4.中间文字
	 * 5.左侧键的点击事件
	 * 6.右侧键的点击事件
	 */
	@Override
	public View getMainView() {
		// Content view for the base activity; it must contain pull_refresh_scrollview and both
		// materia_ll columns that initView and initData look up.
		return View.inflate(mContext, R.layout.panel_material_list, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.string.material_detail_more;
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
				// Closes this screen with the right_in and right_out transition.
				PanelMaterialDetailList.this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出右上角列表
				main_fuzzy.setVisibility(View.VISIBLE);
				// main_fuzzy stays visible while the menu is open and is hidden again when an item
				// is picked.
				String[] menuItem = new String[] { "查看需求", "关闭需求"};
				DialogMenu mDialogMenu = new DialogMenu(mContext);
				mDialogMenu.addItem(menuItem, new DialogMenu.onDialogItemClickListener() {
					@Override
					public void onDialogItemClick(int which) {
						main_fuzzy.setVisibility(View.GONE);
						switch (which){
						case 0:		//查看需求
							Intent intent = new Intent(mContext, PanelMaterialDemandDetail.class);
							Bundle mBundle = new Bundle();   
							// Passes the same DemandPojo on under the key demand.
							mBundle.putSerializable("demand", demandPojo);
							intent.putExtras(mBundle);  
							mContext.startActivity(intent);
							break;
						case 1:		//关闭需求
							// The positive button keeps the demand and only cancels the dialog;
							// the negative button sends the close request.
							Constant.showDiaLog(mContext, null, "关闭此需求?").
							setPositiveButton("暂不关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).
							setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									closeDemand(GlobalParams.PRODUCT_CLOSE_DEMAND_URL, demandPojo);
								}
							}).show();
							break;
							
						}
					}
				});
				mDialogMenu.show();
			}
		};
	}
	
	/**
	 * Posts demand_id to the close URL behind a progress dialog, which is dismissed on each path:
	 * null demand, any response or network error.
	 */
	private void closeDemand(String url, DemandPojo demandItem) {
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "关闭需求中", false);
		// The dialog is already showing here, so this early exit has to dismiss it itself.
		if (demandItem == null){
			Toast.makeText(mContext, "关闭需求失败, 请重试!", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("demand_id", demandItem.getId());
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if (response != null) {
					
					JSONObject parseJSONObject;
					try {
						parseJSONObject = new JSONObject(response.toString());
						int rspCode = parseJSONObject.getInt("code");
						String errdesc = parseJSONObject.getString("errdesc");
						if (rspCode == 0){
							// Reading result also requires that key; without it JSONException is
							// printed and finish() is not reached, so the activity closes only on
							// code 0 with a result object.
							JSONObject jsonObject = parseJSONObject.getJSONObject("result");
							//成功删除之后
							finish();
						}else{
							Toast.makeText(mContext, errdesc , Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
			}
		};

		Request<JSONObject> req = new NetReqManager(mContext, url, listener, errorListener, params);
		queue.add(req);
	}
	
	
}
