package com.norririx.norririx.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norririx.norririx.entity.order.OrderPojo;

/**
 * Pays an order with the Alipay client: builds the order info, runs PayTask.pay off the main
 * thread (it blocks until the payment ends) and tells the user the outcome on the main thread.
 * The server learns of the payment from Alipay, not from here.
 */
public class AlipayPay {

	/**
	 * resultStatus codes from the Alipay client. Only these two get their own message; any other
	 * code, or none, is reported as failure.
	 */
	private static final String RESULT_PAID = "9000";
	private static final String RESULT_CONFIRMING = "8000";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param context the screen paying (an Activity)
	 */
	public AlipayPay(Context context) {
		this.mContext = context;
	}

	/**
	 * @param order the order to pay (its id is the trade number)
	 * @param payTime when the order stops taking payment, "yyyy-MM-dd HH:mm:ss"
	 * @param productId the product bought, used as the payment subject
	 * @param body payment description
	 * @param price amount in yuan, "0.00"
	 */
	public void pay(OrderPojo order, String payTime, String productId, String body, String price) {
		final String orderInfo = getOrderInfo(order.getId(), productId, body, price, payTime);
		// PayTask.pay blocks, so it must not run on the main thread. The result is posted back
		// because Toast needs the main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// mContext must be an Activity, or the cast throws on this worker thread.
				PayTask payTask = new PayTask((Activity) mContext);
				final String result = payTask.pay(orderInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	private String getOrderInfo(String tradeNo, String subject, String body, String price, String payTime) {
		// Each value goes in as given, inside double quotes, joined with &. price must already be
		// in yuan, e.g. "12.50".
		String orderInfo = "out_trade_no=\"" + tradeNo + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"" + payTime + "\"";
		return orderInfo;
	}

	private void showResult(String result) {
		String resultStatus = resultStatus(result);
		if (RESULT_PAID.equals(resultStatus)) {
			Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
		} else if (RESULT_CONFIRMING.equals(resultStatus)) {
			Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The value of resultStatus={...} in the client's answer, or null.
	 */
	private static String resultStatus(String result) {
		if (result == null) {
			return null;
		}
		// "resultStatus={8000};memo={}" gives "8000". A null result, or no such part, gives null,
		// which showResult reports as failure.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return null;
	}
}
