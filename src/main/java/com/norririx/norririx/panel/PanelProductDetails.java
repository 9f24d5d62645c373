/*
 * Shows one product or feed item, chosen by whichever intent extra initData finds, and first fills
 * the views from that passed object. It then queues a Volley request for full details and lets the
 * response overwrite the shared fields product, otherLikePojo, orderId and chatId, which onClick
 * and the back handlers read later. Favourite and like taps toggle the local model and views
 * first, then send the new state to the server. Leaving through the title back button or a key
 * press hands the current object and position back to the caller. onActivityResult refreshes the
 * buy/order button from a returned order id.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.squareup.picasso.Picasso;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ViewPagerAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.entity.product.SellerPojo;
import com.norririx.norririx.hx.activities.ChatActivity;
import com.norririx.norririx.hx.beans.ChatBean;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;
import com.norririx.norririx.view.TagViewGroup;
import com.norririx.norririx.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 商品详情
 */
public class PanelProductDetails extends BaseSimpleActivity implements OnClickListener {

	private TextView mTvDiscount;
	private TagViewGroup mTvTags;
	private WrapContentHeightViewPager mVpImage;
	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvPlace;
	private ImageView mIvFavourite;
	private TextView mTvDepict;
	private TextView mTvNextTime;
	private Button mBtnCommit;

	private ViewPagerAdapter mVpAdapter;
	/**
	 * Index of the page dot that is currently enabled. onPageSelected enables the new dot and
	 * disables this one. It starts at 0 to match the first dot, which the image loops enable.
	 */
	protected int lastPosition;
	private List<CoverImagePoJo> imageList;
	private List<String> tagList;
	private boolean isFlash; // 是否为秒杀抢购
	/**
	 * Set true only in the otherlike branch of initData. onClick uses it to send favourite taps to
	 * the feed like path instead of the product favourite path.
	 */
	private boolean isLike; // 是否喜欢
	private boolean isChat; // 是否为聊天小圈
	private TextView mTvFavouriteCount;
	private long lastClick;
	private TextView mTvStock;
	private TextView mTvComment;
	private OtherLikePojo otherLikePojo;
	private LinearLayout mLayout;
	private Button mBtnSee;
	/**
	 * Written only by btnState: true when the product has a non-empty order id. The detail_btn_see
	 * click uses it to open the order detail instead of a new order.
	 */
	private boolean isOrder;
	private LinearLayout mLlFavourite;
	private LinearLayout mLlQuick;
	private LinearLayout mLlOtherLike;
	/**
	 * Taken from the product detail response or from a result returned to onActivityResult, then
	 * passed to the order detail screen.
	 */
	private String orderId;
	private String customerAvater;
	private String customerNickName;
	/**
	 * The chat group id from the product response, or one created on a worker thread when that is
	 * empty. The contact button opens a chat only while this is non-empty.
	 */
	private String chatId;
	private String chatUsername;
	/**
	 * The product currently shown. Each product response replaces it, and both back handlers
	 * return it to the caller with result code 2.
	 */
	private ProductPojo product;
	/**
	 * Shown in initData and dismissed by the response or error listener of the detail request that
	 * the chosen branch queues. orderLockFlashProduct uses its own local dialog instead.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read from the extras only in the product and otherlike branches. Otherwise it stays 0, and
	 * it is echoed back in the result either way.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs before initData because initData writes straight into the views it looks
		// up.
		super.onCreate(savedInstanceState);
		// 实例化View
		initView();
		// 实例化数据
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 实例化View
	 */
	private void initView() {
		mTvDiscount = (TextView) findViewById(R.id.detail_tv_discount);
		mTvTags = (TagViewGroup) findViewById(R.id.detail_tag);
		mVpImage = (WrapContentHeightViewPager) findViewById(R.id.detail_vp_image);
		mTvName = (TextView) findViewById(R.id.detail_tv_name);
		mTvPrice = (TextView) findViewById(R.id.detail_tv_price);
		mTvPlace = (TextView) findViewById(R.id.detail_tv_place);
		mIvFavourite = (ImageView) findViewById(R.id.detail_iv_favourite);
		mLlFavourite = (LinearLayout) findViewById(R.id.detail_ll_favourite);
		mTvDepict = (TextView) findViewById(R.id.detail_tv_depict);
		mTvNextTime = (TextView) findViewById(R.id.detail_tv_next_time);
		mBtnCommit = (Button) findViewById(R.id.detail_btn_commit);
		// The activity is the single click handler for these views, and onClick tells them apart
		// by view id.
		mBtnCommit.setOnClickListener(this);
		mTvStock = (TextView) findViewById(R.id.detail_tv_stock);
		mTvComment = (TextView) findViewById(R.id.detail_tv_comment);
		mTvFavouriteCount = (TextView) findViewById(R.id.detail_tv_favourite_count);
		// 正常Btn
		mLayout = (LinearLayout) findViewById(R.id.demand_Ll);
		mBtnSee = (Button) findViewById(R.id.detail_btn_see);
		mBtnSee.setOnClickListener(this);
		// The same layout is made visible only in the otherlike branch, so in practice this tap
		// target exists only for feed items.
		findViewById(R.id.demand_Ll_otherlike).setOnClickListener(this);
		findViewById(R.id.detail_btn_contant).setOnClickListener(this);

		mLlQuick = (LinearLayout) findViewById(R.id.detail_ll_quick);

		mLlOtherLike = (LinearLayout) findViewById(R.id.demand_Ll_otherlike);
		mLlFavourite.setOnClickListener(this);
	}

	/**
	 * 实例化数据
	 */
	private void initData() {
		// Starts empty, and each branch sets the endpoint that matches the kind of object it
		// received.
		String url = "";
		mVpAdapter = new ViewPagerAdapter();
		// 用户保存图片
		imageList = new ArrayList<CoverImagePoJo>();
		tagList = new ArrayList<String>();

		// 获得前一页数据
		Intent intent = getIntent();
		ProductPojo product = (ProductPojo) intent.getSerializableExtra("product");
		OtherLikePojo otherLikePojo = (OtherLikePojo) intent.getSerializableExtra("otherlike");

		ProductPojo pushCartificationProduct = (ProductPojo) intent.getSerializableExtra("push_product_detail");

		// Read from the extra here, but the product branch overrides it to true, so a "product"
		// extra is always treated as a flash sale.
		isFlash = intent.getBooleanExtra("isFlash", false);
		isChat = intent.getBooleanExtra("chat", false);
		ChatBean chatBase = (ChatBean) intent.getSerializableExtra("chatBase");

		ProductPojo chatProduct = (ProductPojo) intent.getSerializableExtra("chatProduct");

		// Created before any branch runs, so every detail request can dismiss it from its
		// listeners.
		progressDialog = ProgressDialog.show(mContext, null, "请等待", false);

		// The first matching extra wins: product, then otherlike, then push_product_detail, then
		// chatBase, then chatProduct. The local product shadows the field, so each branch sets
		// the field itself, and loadData runs for every branch but otherlike.
		String productId = null;
		if (product != null) {
			// Forcing the flash flag makes the commit button lock the flash product and sends
			// favourite taps to favouriteFlash.
			isFlash = true;
			url = GlobalParams.SESSION_PRODUCT_URL;
			productId = product.getId();
			this.product = product;
			mLlQuick.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
			// getExtras is non-null here because the product extra was just read from it. A
			// missing position reads as 0.
			position = intent.getExtras().getInt("position");
			// Computes the sale state from the cached current time before the network answers. Any
			// exception is swallowed so the screen still opens, and the same computation runs
			// again once the response arrives.
			try {
				Long curTime = DataStorageManager.getInstance().getCurTime();
				int time = Constant.countToTime(curTime, product.getFirst_available_time(), product.getNext_available_time());
				product.setState(time);
				Constant.flashState(product, mTvNextTime, mBtnCommit);
			} catch (Exception e) {
			}
			productDetailNetWork(url, productId);
		} else if (otherLikePojo != null) {
			isLike = true;
			this.otherLikePojo = otherLikePojo;
			// The icon starts unfavourited until the response sets it from is_like.
			mIvFavourite.setImageResource(R.drawable.unfavourite);
			url = GlobalParams.OTHER_FEED_URL;
			productId = otherLikePojo.getId();
			position = intent.getExtras().getInt("position");
			mLlOtherLike.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
			// The request is queued first and the passed-in data is shown at once. The response
			// later overwrites those views.
			otherLikeDetailNetWork(url, productId);
			otherLikeLoadData(otherLikePojo);
		} else if (pushCartificationProduct != null) {
			url = GlobalParams.PRODUCT_URL;
			this.product = pushCartificationProduct;
			// The label comes from the is_favourite flag of the pushed object, and the product
			// response sets it again.
			mTvFavouriteCount.setText(pushCartificationProduct.getIs_favourite() == 0 ? "种草" : "已种草");
			product(url, pushCartificationProduct.getId());
		} else if (chatBase != null) {
			url = GlobalParams.PRODUCT_URL;
			this.product = chatBase.getProduct();
			product(url, chatBase.getProduct().getId());
		} else if (chatProduct != null) {
			url = GlobalParams.PRODUCT_URL;
			this.product = chatProduct;
			product(url, chatProduct.getId());
		}
		// The adapter is attached once here. The image loaders later clear it, refill it and
		// notify it.
		mVpImage.setAdapter(mVpAdapter);
		// Fills price, name, stock and button from the passed object so the screen is not blank
		// while the request is in flight.
		if (this.product != null) {
			loadData(this.product);
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param product
	 */
	private void loadData(ProductPojo product) {

		if (product.getFavourite_count() != null) {
			// The count string must parse as an integer, or Integer.valueOf throws. For example,
			// "12" shows "12" and "0" shows an empty label.
			mTvFavouriteCount.setText(Integer.valueOf(product.getFavourite_count()) > 0 ? product.getFavourite_count() : "");
		}
		// The order id decides whether the button reads as buy now or as view order.
		btnState(product.getOrder_id());
		mTvPrice.setText("￥" + Constant.formatPrice(product.getPrice()));
		mTvName.setText(product.getTitle());
		mTvStock.setText(String.valueOf("(剩余" + product.getAmount() + "件)"));
	}

	/**
	 * 根据状态设置显示
	 * 
	 * @param isOrder
	 */
	private void btnState(String isOrder) {
		// Any non-empty id keeps the default "查看订单" with isOrder true. A null or "" id, for
		// example a product with no order yet, switches to "立即购买" with isOrder false. Either way
		// the button is made visible.
		String text = "查看订单";
		this.isOrder = true;
		if (isOrder == null || isOrder.equals("")) {
			text = "立即购买";
			this.isOrder = false;
		}
		mBtnSee.setVisibility(View.VISIBLE);
		mBtnSee.setText(text);
	}

	/**
	 * 加载页面数据
	 * 
	 * @param otherLikePojo
	 */
	private void otherLikeLoadData(OtherLikePojo otherLikePojo) {

		// The label depends on the count, not on is_like. A like_count of "3" shows "已种草3", and
		// "0" shows "种草".
		mTvFavouriteCount.setText(Integer.valueOf(otherLikePojo.getLike_count()) > 0 ? "已种草" + otherLikePojo.getLike_count() : "种草");
		mTvPrice.setText("￥" + Constant.formatPrice(otherLikePojo.getDemand_price()));
		mTvName.setText(otherLikePojo.getTitle());
	}

	/**
	 * Fetches a product by product_id for the push, chatBase and chatProduct branches, and maps
	 * the result object with Gson. A non-zero code or a JSON error leaves the preview data in
	 * place. Only the dialog is closed.
	 */
	private void product(String url, String productId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", productId);
		map.put("subtitle", "1");
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed before parsing, so it closes even when the code is
				// non-zero or parsing throws.
				progressDialog.dismiss();
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						// getInt and getString throw JSONException if a key is missing. The catch
						// below then skips the whole update.
						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
							//json 转对象
							product = GsonUtils.getInstance().jsonToObject(jresult.toString(), ProductPojo.class);

							orderId = product.getOrder_id();
							SellerPojo seller = product.getSeller();
							
							mTvName.setText(product.getTitle());
							
							mTvDiscount.setVisibility(View.GONE);
							
							mTvPrice.setText("￥" + Constant.formatPrice(product.getPrice()));
							
							mTvStock.setVisibility(View.GONE);
							
							mTvPlace.setText(seller.getCity());
							
							mTvDepict.setText(product.getIntroduction());
							
							mTvStock.setText(String.valueOf("(剩余" + product.getAmount() + "件)"));
							
							String express_average_time = seller.getExpress_average_time();
							// Rebuilds the pager pages and dots from the response images.
							productImages(product);
							//标签
							List<String> mTags = seller.getTags();
							// The old tags are removed first, so a later response replaces the
							// tags instead of appending to them.
							mTvTags.removeAllViews();
							for (int i = 0; i < mTags.size(); i++) {
								View tag = View.inflate(mContext, R.layout.tag, null);
								TextView tvTag = (TextView) tag.findViewById(R.id.tag_tv);
								tvTag.setText(mTags.get(i));
								mTvTags.addView(tag);
							}
							findViewById(R.id.detail_ll_comment).setVisibility(View.VISIBLE);
							TextView tvComment = (TextView) findViewById(R.id.detail_tv_comment);
							String comment = product.getComment();
							// A missing or empty comment shows the placeholder.
							tvComment.setText(comment == null || comment.equals("") ? "卖家没有什么要说的了" : comment);
							//种草
							mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
							mTvFavouriteCount.setText(product.getIs_favourite() == 0 ? "种草" : "已种草");
							//修改订单按钮状态
							btnState(product.getOrder_id());
							//=====聊天大圈======
							customerNickName = product.getTitle();
							chatId = product.getChat_id();
							customerAvater = product.getCover_image();
							chatUsername = seller.getChat_username();
							// With no chat id on the product, a private group is created whose
							// listed member is the seller's chat username. The new id is then
							// registered with the server through addChat.
							if (chatId == null || chatId.equals("")) {
								final String groupName = "groupChat";
								final String desc = "test";
								final String[] members = { chatUsername };
								// This call blocks, so it runs on a worker thread. It throws
								// EaseMobException on failure. That exception skips addChat and
								// leaves chatId empty.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											EMGroup group = EMGroupManager.getInstance().createPrivateGroup(groupName, desc, members);
											// chatId is written on the worker thread and read by
											// the contact button on the UI thread. Until it is
											// set, the button shows the no-permission toast.
											chatId = group.getGroupId();
											addChat(chatId);
										} catch (EaseMobException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		// On a network error only the dialog closes, and the screen keeps whatever the preview
		// filled in.
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
			}
		};
		// The parameter map goes to NetReqManager, and the request runs on the queue that the base
		// activity provides.
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * Registers a newly created chat group id against the current product with type "1". It reads
	 * the product field, which holds the parsed response by the time the group exists. The reply
	 * code is read but nothing acts on it, and errors are ignored.
	 */
	private void addChat(String chatId) {
		String url = GlobalParams.ADD_CHAT_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("chat_id", chatId);
		map.put("product_id", product.getId());
		map.put("subtitle", "1");
		map.put("type", "1");
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * 网络请求
	 * 
	 * @param url
	 * @param productId
	 */
	private void otherLikeDetailNetWork(String url, String productId) {
		// Fetches a feed item by feed_id and maps it with Gson into otherLikePojo. The back
		// handler then returns that object. Price and stock are hidden for this kind of item.
		Map<String, String> map = new HashMap<String, String>();
		map.put("subtitle", "1");
		map.put("feed_id", productId);
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
							//json 转对象
							otherLikePojo = GsonUtils.getInstance().jsonToObject(jresult.toString(), OtherLikePojo.class);

							SellerPojo seller = otherLikePojo.getSeller();
							mTvName.setText(otherLikePojo.getTitle());
							mTvDiscount.setVisibility(View.GONE);
							mTvPrice.setVisibility(View.GONE);
							mTvStock.setVisibility(View.GONE);
							mTvPlace.setText(seller.getCity());
							mTvDepict.setText(otherLikePojo.getIntroduction());
							String express_average_time = seller.getExpress_average_time();
							// An is_like of "0" shows the unfavourited icon, and any other value
							// shows the favourited one.
							mIvFavourite.setImageResource(otherLikePojo.getIs_like().equals("0") ? R.drawable.unfavourite : R.drawable.favourite);
							mTvFavouriteCount.setText(Integer.valueOf(otherLikePojo.getLike_count()) > 0 ? "已种草" + otherLikePojo.getLike_count() : "种草");
							// Rebuilds the pager from the feed images. Tapping an image opens the
							// full viewer on the current page.
							otherlikeImages(otherLikePojo);
							//标签
							List<String> mTags = seller.getTags();
							// Each seller tag is inflated from the tag layout and added to the tag
							// group.
							for (int i = 0; i < mTags.size(); i++) {
								View tag = View.inflate(mContext, R.layout.tag, null);
								TextView tvTag = (TextView) tag.findViewById(R.id.tag_tv);
								tvTag.setText(mTags.get(i));
								mTvTags.addView(tag);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * 点赞图片
	 * 
	 * @param otherLikePojo
	 */
	private void otherlikeImages(final OtherLikePojo otherLikePojo) {
		// Page i of the pager and dot i of the dot row are built in the same loop iteration, so
		// index-based lookups in onPageSelected line up.
		LinearLayout mLlPoint = (LinearLayout) findViewById(R.id.detail_ll_point);
		// Clearing both the pages and the dots keeps their counts equal when a response refills
		// them.
		mVpAdapter.clear();
		mLlPoint.removeAllViews();
		for (int i = 0; i < otherLikePojo.getImages().size(); i++) {
			View viewItem = View.inflate(mContext, R.layout.adapter_detail_item, null);
			ImageView mIvImage = (ImageView) viewItem.findViewById(R.id.detail_iv_image);
			// The listener captures the whole item and passes the pager's current index, as a
			// string, so the viewer can open on the page being shown.
			mIvImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PanelSeeImage.class);
					intent.putExtra("otherLikePojo", otherLikePojo);
					intent.putExtra("count", String.valueOf(mVpImage.getCurrentItem()));
					startActivity(intent);
				}
			});
			String thumbImage = otherLikePojo.getImages().get(i).getThumb_image();

			// A null or empty thumbnail is swapped for a fixed non-empty string before being
			// handed to Picasso. The placeholder drawable shows while loading, and the error
			// drawable shows if loading fails.
			String temp = thumbImage == null ? "123" : thumbImage.equals("") ? "123" : thumbImage;
			Picasso.with(mContext).load(temp).placeholder(R.drawable.product_image_big).error(R.drawable.product_image_big).into(mIvImage);
			mVpAdapter.addItem(viewItem);
			View point = Constant.pointView(mContext, R.drawable.point_white_selecter);
			mLlPoint.addView(point);
			// Only the first dot starts enabled, marking page 0 as selected.
			if (i == 0) {
				mLlPoint.getChildAt(0).setEnabled(true);
			}
		}
		// With a single image the dots are hidden. INVISIBLE keeps their space in the layout.
		if (otherLikePojo.getImages().size() == 1) {
			mLlPoint.setVisibility(View.INVISIBLE);
		}
		// Replaces any earlier listener. Moving from page 0 to page 2 enables dot 2, disables dot
		// 0 and stores 2 in lastPosition.
		mVpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mLlPoint.getChildAt(arg0).setEnabled(true);
				mLlPoint.getChildAt(lastPosition).setEnabled(false);
				lastPosition = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Notifying once after the loop lets the pager see all the new pages together.
		mVpAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加图片
	 * 
	 * @param product
	 */
	private void productImages(final ProductPojo product) {
		LinearLayout mLlPoint = (LinearLayout) findViewById(R.id.detail_ll_point);
		mVpAdapter.clear();
		mLlPoint.removeAllViews();
		for (int i = 0; i < product.getImages().size(); i++) {
			// The inflated root is cast straight to ImageView, so this path needs the
			// adapter_detail_item root to be an ImageView. otherlikeImages instead looks up
			// detail_iv_image inside the same layout.
			ImageView mIvImage = (ImageView) ImageView.inflate(mContext, R.layout.adapter_detail_item, null);
			mIvImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PanelSeeImage.class);
					intent.putExtra("product", product);
					intent.putExtra("count", String.valueOf(mVpImage.getCurrentItem()));
					startActivity(intent);
				}
			});
			String thumbImage = product.getImages().get(i).getThumb_image();

			// The thumbnail string is passed through unchanged here, with no substitute for null
			// or empty values.
			Picasso.with(mContext).load(thumbImage).placeholder(R.drawable.product_image_big).error(R.drawable.product_image_big).into(mIvImage);
			mVpAdapter.addItem(mIvImage);
			View point = Constant.pointView(mContext, R.drawable.point_white_selecter);
			mLlPoint.addView(point);
			if (i == 0) {
				mLlPoint.getChildAt(0).setEnabled(true);
			}
		}
		if (product.getImages().size() == 1) {
			mLlPoint.setVisibility(View.INVISIBLE);
		}
		mVpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mLlPoint.getChildAt(arg0).setEnabled(true);
				mLlPoint.getChildAt(lastPosition).setEnabled(false);
				lastPosition = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mVpAdapter.notifyDataSetChanged();
	}

	/**
	 * 网络请求
	 * 
	 * @param url
	 * @param productId
	 */
	private void productDetailNetWork(String url, String productId) {
		// Loads a flash product by reading each field with org.json and building SellerPojo and
		// ProductPojo through their constructors. Any missing key throws JSONException, and the
		// catch then skips every view update.
		Map<String, String> map = new HashMap<String, String>();
		map.put("subtitle", "1");
		map.put("product_id", productId);
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progressDialog.dismiss();
				if (response != null) {
					try {
						String string = response.toString();
						//实例化JSON对象
						JSONObject jobj = new JSONObject(string);

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
							String id = jresult.getString("id");
							String title = jresult.getString("title");
							String subtitle = jresult.getString("subtitle");
							String price = jresult.getString("price");
							String material_id = jresult.getString("material_id");
							String tags = jresult.getString("tags");
							String introduction = jresult.getString("introduction");
							String cover_image = jresult.getString("cover_image");
							Long first_available_time = jresult.getLong("first_available_time");
							String favourite_count = jresult.getString("favourite_count");
							JSONArray jimages = jresult.getJSONArray("images");
							// imageList is a field that is reused across responses, so it is
							// cleared before being refilled to avoid appending duplicates.
							imageList.clear();
							for (int j = 0; j < jimages.length(); j++) {
								JSONObject ji = jimages.getJSONObject(j);
								String image = ji.getString("image");
								String thumb_image = ji.getString("thumb_image");
								CoverImagePoJo pj = new CoverImagePoJo(image, thumb_image);
								imageList.add(pj);
							}
							Long next_available_time = jresult.getLong("next_available_time");
							int amount = jresult.getInt("amount");
							int is_favourite = jresult.getInt("is_favourite");

							JSONObject jseller = jresult.getJSONObject("seller");
							String city = jseller.getString("city");
							String chat_username = jseller.getString("chat_username");
							JSONArray jtags = jseller.getJSONArray("tags");
							// tagList is cleared for the same reason before the seller tags are
							// copied in.
							tagList.clear();
							for (int k = 0; k < jtags.length(); k++) {
								String s = jtags.getString(k);
								tagList.add(s);
							}
							String nickname = jseller.getString("nickname");
							String avatar = jseller.getString("avatar");
							String feed_quantity = jseller.getString("feed_quantity");
							String sale_quantity = jseller.getString("sale_quantity");
							String express_average_time = jseller.getString("express_average_time");

							SellerPojo seller = new SellerPojo(city, chat_username, tagList, nickname, avatar, feed_quantity, sale_quantity,
									express_average_time);
							product = new ProductPojo(id, first_available_time, favourite_count, price, title, subtitle, cover_image,
									next_available_time, amount, material_id, tags, introduction, imageList, is_favourite, seller);
							orderId = product.getOrder_id();
							productImages(product);
							/** 数据初始化显示 */
							mTvDepict.setText(product.getIntroduction() + "");
							mTvName.setText(product.getTitle());
							mTvDiscount.setText(product.getSubtitle());
							mTvPrice.setText("￥" + Constant.formatPrice(product.getPrice()));
							mTvPlace.setText(product.getSeller().getCity());
							// favourite_count must be numeric. For example, "5" shows "5" and "0"
							// shows an empty label.
							mTvFavouriteCount.setText(Integer.valueOf(favourite_count) > 0 ? favourite_count : "");
							mTvStock.setText(String.valueOf("(剩余" + product.getAmount() + "件)"));
							String express_average_time2 = product.getSeller().getExpress_average_time();
							mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
							List<String> mTags = product.getSeller().getTags();
							mTvTags.removeAllViews();
							for (int i = 0; i < mTags.size(); i++) {
								View tag = View.inflate(mContext, R.layout.tag, null);
								TextView tvTag = (TextView) tag.findViewById(R.id.tag_tv);
								tvTag.setText(mTags.get(i));
								mTvTags.addView(tag);
							}

							//闪购时间
							Long curTime = DataStorageManager.getInstance().getCurTime();
							int time = Constant.countToTime(curTime, product.getFirst_available_time(), product.getNext_available_time());
							product.setState(time);
							Constant.flashState(product, mTvNextTime, mBtnCommit);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	@Override
	public View getMainView() {
		// The base activity receives this inflated layout as the main content view.
		View mainView = View.inflate(mContext, R.layout.panel_product_details, null);
		return mainView;
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		// Title bar resources for the base activity: a back icon on the left, 0 for the right
		// icon, and the product details title.
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.product_details;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		// The two checks are independent. When both objects are set, the later setResult(2, ...)
		// wins. A feed item alone returns code 0, and a product returns code 2.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (otherLikePojo != null) {
					Intent intent = new Intent();
					intent.putExtra("otherlike", otherLikePojo);
					intent.putExtra("position", position);
					setResult(0, intent);
				}
				if (product != null) {
					Intent intent = new Intent();
					intent.putExtra("product", product);
					intent.putExtra("position", position);
					setResult(2, intent);
				}
				finish();
				// Slides the screen out to the right to match the back direction.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	/**
	 * Runs for every key, not only back. The result is set before super, so it is already in place
	 * when the back press finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (otherLikePojo != null) {
			Intent intent = new Intent();
			intent.putExtra("otherlike", otherLikePojo);
			intent.putExtra("position", position);
			setResult(0, intent);
		}
		if (product != null) {
			Intent intent = new Intent();
			intent.putExtra("product", product);
			intent.putExtra("position", position);
			setResult(2, intent);
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点赞按钮
		case R.id.detail_ll_favourite:
			// Both Constant checks must pass before anything is toggled or sent.
			if(Constant.isLoginState(mContext)){
				if (Constant.isGoToTime(500)) {
					Constant.scaleOutAnimation(mIvFavourite);
					if (isLike) {
						int likeCount = Integer.valueOf(otherLikePojo.getLike_count());
						int isLike;
						// Toggles the feed like. For example, is_like "0" with count 4 becomes "1"
						// and 5, labelled "已种草5". Going from "1" and 5 gives "0" and 4, labelled
						// "种草4".
						if (otherLikePojo.getIs_like().equals("0")) {
							isLike = 1;
							likeCount += 1;
						} else {
							isLike = 0;
							likeCount -= 1;
						}
						// The model is updated before likeNetWork runs, because that method reads
						// the new is_like to send.
						otherLikePojo.setLike_count(String.valueOf(likeCount));
						otherLikePojo.setIs_like(String.valueOf(isLike));
						mIvFavourite.setImageResource(otherLikePojo.getIs_like().equals("0") ? R.drawable.unfavourite : R.drawable.favourite);
						mTvFavouriteCount.setText(otherLikePojo.getIs_like().equals("1") ? likeCount > 0 ? "已种草" + String.valueOf(likeCount) : "种草"
								: likeCount > 0 ? "种草" + String.valueOf(likeCount) : "种草");
						likeNetWork();
					} else {
						// A null count is treated as 0. Favouriting from that state gives 1.
						int favouriteCount = 0;
						if (product.getFavourite_count() != null) {
							favouriteCount = Integer.valueOf(product.getFavourite_count());
						}
						int isFavourite;
						if (product.getIsFavourite() == 0) {
							isFavourite = 1;
							favouriteCount += 1;
						} else {
							isFavourite = 0;
							favouriteCount -= 1;
						}
						product.setFavourite_count(String.valueOf(favouriteCount));
						product.setIsFavourite(isFavourite);
						// Non-flash products go to favouriteProduct. Flash products also get the
						// count label and go to favouriteFlash. Each request is queued after the
						// local toggle.
						if (!isFlash) {
							mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
							favouriteProduct();
						} else {
							mIvFavourite.setImageResource(product.getIsFavourite() == 0 ? R.drawable.unfavourite : R.drawable.favourite);
							mTvFavouriteCount.setText(favouriteCount > 0 ? String.valueOf(favouriteCount) : "");
							favouriteFlash();
						}
						// The final label depends on which panel is showing. The quick panel shows
						// the bare number, for example 1 gives "1" and 0 gives "". The normal
						// panel shows "种草" or "已种草".
						if (mLlQuick.getVisibility() == View.VISIBLE) {
							mTvFavouriteCount.setText(favouriteCount > 0 ? String.valueOf(favouriteCount) : "");
						} else if (mLayout.getVisibility() == View.VISIBLE) {
							mTvFavouriteCount.setText(product.getIsFavourite() == 0 ? "种草" : "已种草");
						}
					}
				}
			}
			break;
		case R.id.detail_btn_see:
			// product stays null in the otherlike branch, so this button only shows a wait toast
			// there.
			if (product != null){
				if (isOrder) {
					Intent intent = new Intent(mContext, PanelUserOrderStateDetail.class);
					// The order passed to the detail screen carries only its id.
					OrderPojo order = new OrderPojo();
					order.setId(orderId);
					intent.putExtra("order", order);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, PanelNewOrder.class);
					intent.putExtra("buy_state", "RECOMMEND");
					intent.putExtra("product", product);
					// Started with request code 0 so that onActivityResult can pick up a new order
					// id and flip the button.
					this.startActivityForResult(intent, 0);
				}
			}else {
				Toast.makeText(mContext, "请稍后..", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.detail_btn_contant:
			// When opened from a chat, finishing returns to that chat instead of opening another
			// one.
			if(isChat){
				this.finish();
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}else{
				Intent intentChat = new Intent(mContext, ChatActivity.class);
				intentChat.putExtra("avater", customerAvater);
				intentChat.putExtra("chatType", 2);
				intentChat.putExtra("demandId", product.getDemand_id());
				intentChat.putExtra("chatProduct", product);
				intentChat.putExtra("nickName", customerNickName);

				// A chat id is required. It comes from the product response or from the worker
				// thread that creates the group.
				if (chatId != null && !chatId.equals("")) {
					intentChat.putExtra("groupId", chatId);
					this.startActivityForResult(intentChat, 0);
				} else {
					Toast.makeText(mContext, "没有联系卖家的权限", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.demand_Ll_otherlike: // 我想要(Text)
			if (Constant.isLoginState(mContext)) {
				Intent demand = new Intent(mContext, PanelSendDemand.class);
				demand.putExtra("otherLike", otherLikePojo);
				demand.putExtra("type", 0);
				mContext.startActivity(demand);
			}
			break;
		// The flash path first locks the product on the server. Other products go straight to a
		// new order without waiting for a result.
		case R.id.detail_btn_commit: { // 立即抢购
			if (isFlash) {
				orderLockFlashProduct(product);
			} else {
				Intent intent = new Intent(mContext, PanelNewOrder.class);
				intent.putExtra("product", product);
				this.startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 闪购锁定
	 */
	public void orderLockFlashProduct(final ProductPojo item) {
		// This local dialog shadows the field, so the detail-loading dialog is left untouched.
		final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "抢购中", false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flash_product_id", item.getId());
		String url = GlobalParams.ORDER_LOCK_FLASH_PRODUCT_URL;
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						JSONObject jobj = new JSONObject(response.toString());
						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						progressDialog.dismiss();
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
							ProductPojo product = GsonUtils.getInstance().jsonToObject(jresult.toString(), ProductPojo.class);
							// The status text must parse as an integer. Values 1, 2 and 3 are
							// handled below, and any other value does nothing.
							int status = Integer.valueOf(product.getStatus());// 锁定状态
									// 1.无可用商品（售罄） 2.已抢购过 3.抢购锁定成功
							//抢购成功即付款
							if (status == 3) {
								// The server's lock id is copied onto the caller's item, and that
								// item is what the order screen receives. With no lock id, nothing
								// further happens.
								if (product.getLock_id() != null) {
									item.setLock_id(product.getLock_id());
									// 抢购成功弹出吐丝
									Toast.makeText(mContext, "抢购成功, 请在" + Constant.getCurTime(product.getNext_available_time()) + "前进行支付", Toast.LENGTH_SHORT).show();
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("product",  item);
									msg.setData(bundle);
									Intent intent = new Intent(mContext, PanelNewOrder.class);
									intent.putExtra("isFlash", true);
									intent.putExtra("buy_state", "FLASH");
									intent.putExtra("product", item);
									mContext.startActivity(intent);
								}
							} else if (status == 2) {
								// 显示锁定失败的提示
								Constant.showDiaLog(mContext, null, "您已抢购过此商品, 请勿重复抢购").setPositiveButton("好", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							} else if (status == 1) {
								Constant.showDiaLog(mContext, null, "商品已售光").setPositiveButton("好", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				// Appends the Volley error message when it has one.
				Toast.makeText(mContext, "网络连接失败, 请重试!" + (error.getMessage() != null ? error.getMessage() : ""), Toast.LENGTH_SHORT).show();
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * 网络请求
	 */
	public void likeNetWork() {
		// Sends the already-toggled is_like as "like". On code 0 the message follows the new
		// state: "0" shows the removed message, and anything else shows the added one.
		String url = GlobalParams.LIKE_FEED_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("feed_id", otherLikePojo.getId());
		map.put("like", otherLikePojo.getIs_like());
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
							String string = otherLikePojo.getIs_like().equals("0") ? "拔草成功~" : "种草成功~";
							((BaseSimpleActivity) mContext).showDialog(string, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * Sends the product id and its favourite flag to the flash favourite endpoint. On code 0 it
	 * shows the removed or added message depending on that flag.
	 */
	private void favouriteFlash() {
		String url = GlobalParams.FAVOURITE_FLASH_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", product.getId());
		map.put("favourite", String.valueOf(product.getIs_favourite()));
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							String string = product.getIs_favourite() == 0 ? "拔草成功~" : "种草成功~";
							((BaseSimpleActivity) mContext).showDialog(string, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * 点赞
	 */
	private void favouriteProduct() {
		// Sends the product id and favourite flag to the product favourite endpoint. The reply is
		// parsed, but nothing is shown to the user.
		String url = GlobalParams.FAVOURITE_PRODUCT_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", product.getId());
		map.put("favourite", String.valueOf(product.getIs_favourite()));
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						//实例化JSON对象
						JSONObject jobj = new JSONObject(response.toString());

						int code = jobj.getInt("code");
						String errdesc = jobj.getString("errdesc");
						if (code == 0) {
							JSONObject jresult = jobj.getJSONObject("result");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, url, listener, errorListener, map);
		queue.add(request);
	}

	/**
	 * 接收订单id返回回来修改状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data goes to super. A result with data is handled only for request code 0 and
		// result code 0, which both the order screen and the chat screen are started with. A
		// returned "" id resets the button to "立即购买".
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 0 && resultCode == 0) {
			Bundle extras = data.getExtras();
			String orderId = extras.getString("orderId");
			this.orderId = orderId;
			btnState(orderId);
		}
	}
}
