/*
 * Collects a courier and a tracking number for the order passed in the "order" extra and posts
 * them to the server. The courier list comes from DataStorageManager when the screen opens.
 * Tapping the company field shows that list, tapping express_view hides it, and choosing a row
 * fills the field and records expressKey. The title bar's right button checks the input and then
 * calls saveExpressInfo, whose success reply closes the screen.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ExpressSelectAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.entity.order.RefundExpress;
import com.norririx.norririx.net.NetReqManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanelUserOrderAddExpressInfo extends BaseSimpleActivity {

	private EditText mEtCompanyname;
	private EditText mEtNumber;
	private ListView mLvExpress;

	private ExpressSelectAdapter mExpressAdapter;
	/**
	 * Holds the display name of the chosen courier. It stays null until a row is picked, and it,
	 * not the field text, is what gets sent.
	 */
	private String expressKey;

	private OrderPojo order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is null if the extra is missing, and the save check then shows the retry toast
		// instead of sending.
		order = (OrderPojo) getIntent().getSerializableExtra("order");

		mExpressAdapter = new ExpressSelectAdapter(mContext);
		mLvExpress = (ListView) findViewById(R.id.express_lv);
		mEtCompanyname = (EditText) findViewById(R.id.express_et_companyname);
		mEtNumber = (EditText) findViewById(R.id.express_et_number);

		mLvExpress.setAdapter(mExpressAdapter);

		// 加载所有物流信息
		final List<RefundExpress> express = DataStorageManager.getInstance()
				.getExpressInfo(queue, mContext);

		// Rows are added in list order, so adapter position i is express.get(i); the item click
		// below relies on this match.
		for (int i = 0; i < express.size(); i++) {
			mExpressAdapter.addItem(express.get(i));
		}

		final LinearLayout mLlList = (LinearLayout) findViewById(R.id.express_ll_list);

		mEtCompanyname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLlList.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.express_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLlList.setVisibility(View.GONE);
					}
				});

		mLvExpress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast assumes each row view is a TextView. The field shows that row's text,
				// while expressKey takes the display name from the list at the same position.
				expressKey = express.get(position).getDisplayName();
				mEtCompanyname.setText(((TextView) view).getText().toString());
				mLlList.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_add_express_info, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.string.save;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_my_order_detail_express_info;
	}

	@Override
	public View.OnClickListener setLeftOnClickListener() {
		return null;
	}

	@Override
	public View.OnClickListener setRightOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: company text, tracking number, then order and selected key.
				if (mEtCompanyname.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "请选择物流公司!", Toast.LENGTH_SHORT)
							.show();
				} else if (mEtNumber.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "请输入物流单号!", Toast.LENGTH_SHORT)
							.show();
				} else if (order == null || expressKey == null) {
					// A filled company field without a picked row still ends here, because
					// expressKey is null.
					Toast.makeText(mContext, "请重试!", Toast.LENGTH_SHORT).show();
				} else {
					saveExpressInfo();
				}
			}
		};
	}

	/**
	 * 保存物流信息
	 */
	private void saveExpressInfo() {
		String url = GlobalParams.ORDER_ADD_EXPRESS_RECEIPT_URL;
		Map<String, String> params = new HashMap<String, String>();
		// order_id comes from the intent's order, express_name is the picked display name, and
		// express_number is the field text.
		params.put("order_id", order.getId());
		params.put("express_name", expressKey);
		params.put("express_number", mEtNumber.getText().toString());
		NetReqManager request = new NetReqManager(mContext, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (jsonObject != null) {
							try {
								JSONObject json = new JSONObject(jsonObject
										.toString());
								int code = json.getInt("code");
								// errdesc is read before code is tested, so a reply without it
								// goes to the catch and the screen stays open even when code is 0.
								String errdesc = json.getString("errdesc");
								if (code == 0) {
									// finish runs before the toast, which uses mContext and
									// appears as the screen closes.
									finish();
									Toast.makeText(mContext, "操作成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, errdesc,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		queue.add(request);
	}
}
