/*
 * Lets the user compose and publish a show post made of a cover image, up to nine more images, a
 * text and an optional linked order. The cover path comes from DataStorageManager and its tag
 * entity from the intent. Each time the activity starts, onStart takes a bitmap, file path and
 * SendShowEntity left in DataStorageManager and places them in the next free thumbnail slot.
 * Tapping a thumbnail offers to delete it or swap it with the cover, while the text and the order
 * come back through onActivityResult. Publishing posts the text, a JSON array of tag entities with
 * the cover first, and the order id, then closes the activity a second after success.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.SendShowEntity;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DialogMenu;
import com.norririx.norririx.util.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布晒宝内容, 编辑图片
 *
 */
public class PanelHomeSendExhibitionShow extends BaseSimpleActivity
		implements View.OnClickListener {

	private EditText mEtContent;
	private LinearLayout mLlOrder;
	private RelativeLayout mBtnOrder;
	private ImageView mIvProductImage;
	private TextView mTvId;
	private TextView mTvTitle;
	private TextView mTvPrice;
	private TextView mTvState;
	private ProgressDialog mProgressDialog;
	/**
	 * Stays null until an order comes back from PanelOrderList, and order_id is sent only after
	 * that.
	 */
	private String orderId;	// 关联的订单id

	/**
	 * Maps a slot index to an image file path; deleting a slot removes its key, so the keys can
	 * have gaps.
	 */
	private Map<Integer, String> mImgPathList = new HashMap<>();
	/**
	 * Maps a slot index to its tag entity and is kept in step with mImgPathList; publishing sends
	 * these in key order after mainTagData.
	 */
	private Map<Integer, SendShowEntity> subTagData = new HashMap<>();
	/**
	 * Reused buffer that is rebuilt on every publish attempt.
	 */
	private List<SendShowEntity> sendShowEntities = new ArrayList<>();

	private String mainImagePath;
	private SendShowEntity mainTagData;
	/**
	 * Slots 0 to 8 hold added images and the last id is the add button, so at most nine images
	 * join the cover.
	 */
	private int[] mImgId = new int[] { R.id.image, R.id.image1, R.id.image2, R.id.image3,
			R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8,
			R.id.image9, };
	private ImageView mImageViews[];
	private ImageView mIvImage;
	/**
	 * Slot of the most recently tapped thumbnail, which the dialog callback reads later.
	 */
	private int position;
	/**
	 * Next slot to fill; starts at 0.
	 */
	private int imgIdx;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because initData writes into mIvImage.
		initView();
		initData();
	}

	private void initData() {
		mainImagePath = DataStorageManager.getInstance().getFilePath();
		mainTagData = (SendShowEntity) getIntent().getSerializableExtra("SendShowEntity");

		mIvImage.setImageURI(Uri.fromFile(new File(mainImagePath)));

		// The bitmap is cleared because onStart runs right after onCreate and would otherwise
		// place the cover image into slot 0 as a sub image.
		DataStorageManager.getInstance().setBitmap(null);
		DataStorageManager.getInstance().setTagData(null);
	}

	private void initView() {
		int tagCount = mImgId.length;
		mImageViews = new ImageView[tagCount];

		for (int i = 0; i < tagCount; i++) {
			mImageViews[i] = (ImageView) findViewById(mImgId[i]);
			mImageViews[i].setOnClickListener(this);
		}

		mEtContent = (EditText) findViewById(R.id.show_et_content);
		// With touch focus off, a tap reaches onClick and opens PanelEditShowContent instead of
		// the keyboard.
		mEtContent.setFocusableInTouchMode(false);

		mTvId = (TextView) findViewById(R.id.order_tv_id);
		mTvState = (TextView) findViewById(R.id.show_tv_state);
		mTvTitle = (TextView) findViewById(R.id.product_tv_name);
		mTvPrice = (TextView) findViewById(R.id.product_tv_price);
		mIvProductImage = (ImageView) findViewById(R.id.product_iv_image);
		mLlOrder = (LinearLayout) findViewById(R.id.show_ll_order);
		mIvImage = (ImageView) findViewById(R.id.show_image);
		mBtnOrder = (RelativeLayout) findViewById(R.id.show_btn_order);

		mBtnOrder.setOnClickListener(this);
		mEtContent.setOnClickListener(this);
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_send_show, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_close;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		// Turns the right title slot into a blue text button.
		title_right_textView.setText("发布");
		title_right_textView.setTextColor(getResources().getColor(R.color.blue));
		return 2;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.edit_show;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty text blocks publishing and shows a prompt instead.
				if (!mEtContent.getText().toString()
						.equals("")) {
					mProgressDialog = ProgressDialog.show(mContext, null, "正在发布晒宝内容", false);

					// Clearing first keeps a repeated publish tap from duplicating entries.
					sendShowEntities.clear();
					// The cover's entity always goes first, so it is element 0 of the JSON array.
					sendShowEntities.add(mainTagData);
					// The sub tags in slot order; deleted slots have no key and are skipped.
					for (SendShowEntity subTag : new java.util.TreeMap<>(subTagData).values()) {
						sendShowEntities.add(subTag);
					}

					String imageJson = GsonUtils.getInstance().objectToJsonStr(sendShowEntities);
					netWorkSendShow(imageJson);
				} else {
					((BaseSimpleActivity) mContext).showDialog("分享您的玩宝心得吧", false);
				}
			}
		};
	}

	private void netWorkSendShow(String imageJson) {
		Map<String, String> params = new HashMap<>();
		String url = GlobalParams.POST_SHOW_URL;

		params.put("content", mEtContent.getText().toString());
		params.put("images", imageJson);
		if (orderId != null) {
			params.put("order_id", orderId);
		}

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before parsing, so the dialog closes on every outcome, including a
				// JSON error.
				mProgressDialog.dismiss();
				if(response != null){
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						// Only code 0 counts as success; any other value shows the failure dialog.
						int code = jsonObject.getInt("code");
						jsonObject.getString("errdesc");
						if (code == 0) { // 成功
							jsonObject.getJSONObject("result");

							((BaseSimpleActivity) mContext).showDialog("发布晒宝成功", true);
							// The delayed message closes the activity once the success dialog has
							// shown; onDestroy drops it if the activity goes earlier.
							mHandler.sendEmptyMessageDelayed(RESET_ORDER, 1000);
						} else {
							((BaseSimpleActivity) mContext).showDialog("发布晒宝失败, 请稍后再试", false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				((BaseSimpleActivity) mContext).showDialog("发布晒宝失败, 请稍后再试", false);
				mProgressDialog.dismiss();
			}
		};
		Request<JSONObject> postShowRequest = new NetReqManager(

				mContext, url, successListener, errorListener, params);

		queue.add(postShowRequest);
	}

	/**
	 * RESET_ORDER is used both as the handler message and as the order request and result code.
	 */
	private static final int RESET_ORDER = 0;
	private static final int RESET_CONTENT = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the activity, whatever its what value.
			finish();
			removeMessages(RESET_ORDER);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Bitmap bitmap = DataStorageManager.getInstance().getBitmap();
		if (bitmap != null) {
			// imgIdx is the next free slot among mImageViews. It grows by one per image returned
			// from the editor; the add button (the last view) is hidden once imgIdx reaches it.
			mImageViews[imgIdx].setImageBitmap(bitmap);
			mImageViews[imgIdx].setOnClickListener(this);
			mImageViews[imgIdx].setVisibility(View.VISIBLE);
			SendShowEntity showEntity = DataStorageManager.getInstance().getSendShowEntity();
			mImgPathList.put(imgIdx, DataStorageManager.getInstance()
					.getFilePath());
			subTagData.put(imgIdx, showEntity);

			// Cleared so that the next onStart does not add the same image a second time.
			DataStorageManager.getInstance().setBitmap(null);
			DataStorageManager.getInstance().setTagData(null);
			DataStorageManager.getInstance().setSendShowEntity(null);
			imgIdx++;
			// With imgIdx at 9 after the ninth image, 9 < 9 is false and the add button hides.
			mImageViews[mImgId.length - 1].setVisibility(imgIdx < mImgId.length - 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the thumbnail views; the switch below handles the text field and the order
		// button, whose ids never match this loop.
		for (int i = 0; i < mImgId.length; i++) {
			if (v.getId() == mImgId[i]) {
				position = i;
				// The last id is the add button, which opens the image editor instead of the menu.
				if (v.getId() == mImgId[mImgId.length - 1]) {
					Intent intent = new Intent(mContext, PanelHomeSendExhibition.class);
					intent.putExtra("isExistShow", true);
					startActivity(intent);
				} else {
					main_fuzzy.setVisibility(View.VISIBLE);
					final String[] menuItem = { "删除图片", "设为封面" };
					DialogMenu mDialogMenu = new DialogMenu(mContext);
					mDialogMenu.setTitleText("编辑图片");
					mDialogMenu.addItem(menuItem,
							new DialogMenu.onDialogItemClickListener() {

								@Override
								public void onDialogItemClick(int which) {
									main_fuzzy.setVisibility(View.GONE);
									switch (which) {
										case 0: {
											mImageViews[position].setVisibility(View.GONE);
											mImgPathList.remove(position);
											subTagData.remove(position);
											// The next added image goes to the slot after the last
											// filled one, so it never lands on a filled slot; the add
											// button shows while such a slot is left.
											imgIdx = mImgPathList.isEmpty() ? 0 : java.util.Collections.max(mImgPathList.keySet()) + 1;
											// With slots 0, 1 and 2 filled, deleting 2 gives
											// imgIdx 2; deleting 1 instead gives 3, and slot 1
											// stays hidden and unused.
											mImageViews[mImgId.length - 1].setVisibility(imgIdx < mImgId.length - 1 ? View.VISIBLE : View.GONE);
											break;
										}
										case 1: {
											// Swaps the cover and this slot: with cover A and slot
											// 2 holding B, the cover becomes B and slot 2 shows A,
											// with their tag entities following them.
											String img = mainImagePath;
											SendShowEntity showEntity = mainTagData;

											mainImagePath = mImgPathList.get(position);
											mainTagData = subTagData.get(position);

											mImgPathList.remove(position);
											subTagData.remove(position);

											mImgPathList.put(position, img);
											subTagData.put(position, showEntity);

											mImageViews[position].setImageURI(Uri.fromFile(new File(img)));
											mIvImage.setImageURI(Uri.fromFile(new File(mainImagePath)));
											break;
										}
										default:
											break;
									}
								}
							});
					mDialogMenu.show();
				}
			}
		}

		// Both targets return through onActivityResult, where the request code picks the branch.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.show_et_content: {
				intent.setClass(mContext, PanelEditShowContent.class);
				intent.putExtra("content", mEtContent.getText().toString());
				startActivityForResult(intent, RESET_CONTENT);
				break;
			}
			case R.id.show_btn_order: {
				intent.setClass(mContext, PanelOrderList.class);
				startActivityForResult(intent, RESET_ORDER);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No returned data means nothing changes, so only the base handling runs.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Bundle bundle = data.getExtras();
		// The returned result code must equal the request code for the order to be applied.
		if (requestCode == RESET_ORDER && resultCode == RESET_ORDER) {
			mLlOrder.setVisibility(View.VISIBLE);
			OrderPojo orderInfo = (OrderPojo) bundle.getSerializable("order");
			mTvId.setText("订单编号:" + orderInfo.getId());
			// Assumes the order has at least one product and shows only the first one.
			mTvPrice.setText("¥" + Constant.formatPrice(orderInfo.getProducts().get(0).getPrice()));
			mTvState.setText(Constant.getProductState(String.valueOf(orderInfo.getStatus())));
			mTvTitle.setText(orderInfo.getProducts().get(0).getTitle());

			String logoUrl = orderInfo.getProducts().get(0).getCover_image();
			// A null or empty cover URL is replaced with a fixed non-empty string so the load
			// still runs and falls back to the error drawable.
			Picasso.with(mContext)
					.load((logoUrl == null ?
							"123" : (logoUrl.equals("") ?
							"123" : logoUrl)))
					.placeholder(R.drawable.product_image_small)
					.error(R.drawable.product_image_small)
					.into(mIvProductImage);

			orderId = orderInfo.getId();
		} else if (requestCode == RESET_CONTENT && resultCode == RESET_CONTENT) {
			// A missing content extra leaves the current text unchanged.
			String content = bundle.getString("content");
			if (content != null) {
				mEtContent.setText(content);
			}
		}
	}

}
