/*
 * Static helpers shared across screens: network checks and prompts, one reusable bottom toast, hex
 * and MD5 conversion, password and phone checks, drawing flash-sale, favourite and order states
 * onto a TextView and Button, formatting seconds-based timestamps, keyboard and focus control,
 * storage paths, object serialization and a few view utilities. Four static fields hold shared
 * state: the current custom toast, a cached WindowManager, the time of the last click check, and
 * whether external storage was picked on the latest working-directory lookup. Several helpers
 * build on each other. getImageCachePath relies on getWorkingDirectory having created the base
 * folder, and saveBitmap writes into that folder. serializableClass and antiSerializableClass work
 * as a pair around paths from getDataPath, and deleteIfFile clears any old file before a write.
 * Every timestamp formatter except getTime(SimpleDateFormat) takes seconds and multiplies them by
 * 1000 before building a Date.
 */
package com.norririx.norririx.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.norririx.norririx.ApplicationEx;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：用于存放静态方法的类
 */
public class Constant {
	
	/**
	 * Holds the last toast made by showToast, so the next call can cancel it instead of letting
	 * toasts queue up.
	 */
	private static Toast mToast;

	/**
	 * Filled lazily by getWindowManager from the first context passed in, then reused for every
	 * later call.
	 */
	private static WindowManager wm;

	/**
	 * 是否有网络的方法isNetToast
	 * @param context 上下文
	 */
	public static void isNetToast(Context context) {

		// Only the failure case reaches the user; a connected network is just logged.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// 创建连接类
		// getActiveNetworkInfo returns null when there is no active network, and the check below
		// treats that the same as disconnected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();//获取网络信息
		//判断网络是否已连接
		if (networkInfo != null && networkInfo.isConnected()) {
			LogHelper.i(context, "有网络", Constant.class);
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}

	/** 用于判断的网络状态 */
	public static boolean isNet(Context context) {

		// Same test as isNetToast, but it returns the result instead of showing a toast.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//创建连接类
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();//获取网络信息
		//判断网络是否已连接
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 在屏幕底部弹出一个横向铺满的提示
	 */
	public static void showToast(Context context, String msg, boolean isError) {

		// Cancelling the previous toast first means rapid calls replace the message at once rather
		// than showing each one in turn.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = new Toast(context);
		// A bare TextView is the toast's whole view, so its padding, background and text settings
		// define how the bar looks.
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 45, 0, 45);

		// Green marks a normal message; red replaces it when isError is true.
		int color = Color.rgb(73, 155, 42);
		if (isError) {
			color =  Color.rgb(255, 58, 77);
		}

		view.setBackgroundColor(color);

		view.setTextColor(Color.WHITE);
		view.setText(msg);
		view.setTextSize(18);
		// BOTTOM combined with FILL_HORIZONTAL stretches the bar across the full screen width at
		// the bottom edge.
		mToast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
		mToast.setDuration(Toast.LENGTH_LONG);

		mToast.setView(view);
		mToast.show();
	}

	/**
	 * 弹出一个对话框提示是否设置网络
	 *
	 * @param context 上下文
	 */
	public static void showNetDialog(Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("开启网络服务");
		builder.setMessage("网络没有连接, 请设置网络连接!");
		// The positive button only closes the dialog; the action that opens settings sits on the
		// negative button.
		builder.setPositiveButton("不去", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 分版本设置进入系统网络设置页面的action
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					// Devices above GINGERBREAD_MR1 (API 10) open the general settings screen;
					// older ones open the wireless settings screen directly.
					context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * 十六进制转字节数组
	 *
	 * @param strhex 要转换的字符串
	 * @return 二进制数组
	 */
	public static byte[] hex2byte(String strhex) {

		// A null input or an odd number of characters gives null, because bytes are read two hex
		// digits at a time; for example "0aff" becomes {10, -1}. A pair that is not hex makes
		// Integer.parseInt throw NumberFormatException.
		if (strhex == null) {
			return null;
		}
		int l = strhex.length();
		if (l % 2 == 1) {
			return null;
		}
		byte[] b = new byte[l / 2];
		for (int i = 0; i != l / 2; i++) {
			// parseInt gives 0 to 255 for each pair, and the byte cast wraps values above 127 to
			// negatives, so "ff" is stored as -1.
			b[i] = (byte) Integer.parseInt(strhex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/**
	 * 将字节数组转成16进制字符串
	 *
	 * @param b 原字节数组
	 * @return 16进制字符串
	 */
	public static String byte2hex(byte[] b) {  //二进制转字符串
		// Builds the result by repeated string concatenation, two lowercase hex digits per byte;
		// an empty array gives "" and a null array throws.
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension of negative bytes, so -1 gives "ff" rather
			// than "ffffffff".
			stmp = (Integer.toHexString(b[n] & 0XFF));
			// Single-digit values get a leading zero, so 10 becomes "0a" and every byte takes
			// exactly two characters.
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs;
	}

	/**
	 * 对密码进行MD5加密
	 *
	 * @param str 要加密的密码
	 * @return 密码的MD5值
	 */
	public static String getMD5(String str) {  //MD5加密，32位

		// Returns 32 lowercase hex characters for the 16-byte digest, or an empty string if the
		// MD5 algorithm is unavailable.
		StringBuffer sb = new StringBuffer();

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII input the hash depends
			// on that charset; a null str throws NullPointerException.
			md.update(str.getBytes());      //从此摘要更新字节
			byte[] byteData = md.digest();
			for (int i = 0; i < byteData.length; i++) {   //将16个字节的字节值转成16进制字符串
				// Adding 0x100 forces a three-digit hex string and substring(1) drops the leading
				// 1. So 0x05 becomes "105" and then "05", keeping two digits per byte.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		str = sb.toString();
		return str;
	}

	/**
	 * 判断手机号的合法性
	 *
	 * @param mobiles 要判断的手机号码
	 * @return 手机号合法性
	 */
	public static boolean isMobileNO(String mobiles) {  //判断是否是合法的手机号
            /*
			判断手机号的位数是不是等于11位，并且第一位是不是为1，如果是返回true
			*/
        return (mobiles.length() == 11)&&("1".charAt(0) == mobiles.charAt(0));
    }

	/**
	 * 判断密码是否过短
	 *
	 * @param password 要判断的密码
	 * @return 密码长度小于6位时为true
	 */
	public static boolean isPWNO(String password) {  //判断密码是否不合法
		// Fewer than 6 characters counts as invalid, so "12345" returns true and "123456" returns
		// false; null throws.
		return password.length() < 6;
	}

	/**
	 * 判断两次密码是否合法且一致
	 *
	 * @param mContext 上下文
	 * @param password 第一次输入密码
	 * @param rePassword 第二次确认密码
	 * @return 输入的两次密码合法与一致性
	 */
	public static boolean isRePWSuccess(Context mContext, String password, String rePassword) {  //判断两次密码合法且一致性
		// isPWSuccess shows its own toast on failure, so each failing path here shows exactly one
		// message.
		if (!isPWSuccess(mContext, password)) {
			return false;
		} else if (isPWNO(password)) {
			Toast.makeText(mContext, "密码输入有误", Toast.LENGTH_SHORT).show();
			return false;
		} else if (isPWNO(rePassword)) {
			// The confirmation is checked for length before equality, so a short confirmation gets
			// the input-error toast rather than the mismatch toast.
			Toast.makeText(mContext, "密码输入有误", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!password.equals(rePassword)) {
			// Only after both lengths pass is the exact, case-sensitive match compared.
			Toast.makeText(mContext, "密码输入不一致", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断密码是否合法
	 *
	 * @param mContext 上下文
	 * @param password 密码
	 * @return 输入的密码是否合法
	 */
	public static boolean isPWSuccess(Context mContext, String password) {
		// Uses the same 6-character rule as isPWNO and adds a toast when the check fails.
		if (isPWNO(password)) {
			Toast.makeText(mContext, "请填写正确的密码", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断String字段是不是空字符串
	 *
	 * @param date 原字符串
	 * @return 判断结果
	 */
	public static boolean isStringNull(String date) {  //判断是不是空
		// Treats both null and "" as empty; a string of spaces counts as non-empty.
		return date == null || date.isEmpty();
	}

	/**
	 * Shared by every caller of isGoToTime, so a call from any screen resets the window for all of
	 * them.
	 */
	private static long lastClick;
	/**
	 * 设置商品的状态
	 * @param item 商品实体
	 * @param tv TextView实体
	 * @param btn Button实体
	 */
	public static boolean flashState(ProductPojo item, TextView tv, Button btn) {

		// Stays true except in the countdown branch, which tells the caller the item cannot be
		// bought yet.
		boolean isPay = true;

		// The button starts disabled, and only the branches that allow buying turn it back on.
		btn.setClickable(false);

		// Uses the smaller of the stored current time and the device clock.
		long currentTime = DataStorageManager.getInstance().getCurTime() < System.currentTimeMillis() ? DataStorageManager.getInstance().getCurTime() : System.currentTimeMillis();

		// The branches follow the same order as countToTime: not started, started with equal first
		// and next times, started with a later next time, then the remaining cases.
		if (currentTime < item.getFirst_available_time()) {
			btn.setText("立即抢购");
			tv.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(R.drawable.circle1_grey);
			// When the gap exceeds 30*60, the label shows the next available time as month, day
			// and time via getNextTime; otherwise a countdown is shown.
			if ((item.getFirst_available_time() - currentTime) > 30 * 60) {
				tv.setText(getNextTime(item.getNext_available_time())+"开抢");
			} else {
				// Here the first available time is treated as seconds and turned into
				// milliseconds, so it can be compared with the device clock.
				Long callTime = item.getFirst_available_time() * 1000L;
				Long currentModuleTime = callTime - System.currentTimeMillis();

				Long hour = currentModuleTime / 1000 / 60 / 60;
				// Minutes and seconds are taken modulo 60. With 90,000 ms left, min is 1 and sec
				// is 30, so the label reads "1:30". Values are not zero-padded, so 5 seconds reads
				// "0:5".
				Long min = currentModuleTime / 1000 / 60 % 60;
				Long sec = currentModuleTime / 1000 % 60;

				String timeM = String.valueOf(min);
				String timeS = String.valueOf(sec);

				// Once both parts reach zero or below, the countdown has run out, so the item is
				// shown as buyable and the button is enabled again.
				if (min <= 0 && sec <= 0) {
					btn.setText("立即抢购");
					btn.setBackgroundResource(R.drawable.btn1_small_red_bright_selecter);
					tv.setVisibility(View.INVISIBLE);
					btn.setClickable(true);
				} else {
					tv.setText("离开抢时间还有" + timeM + ":" + timeS);
					isPay = false;
				}
			}
		} else if (item.getFirst_available_time() == item.getNext_available_time()) {
			btn.setText("立即抢购");
			btn.setBackgroundResource(R.drawable.btn1_small_red_bright_selecter);
			tv.setVisibility(View.INVISIBLE);
			btn.setClickable(true);
		} else if (item.getFirst_available_time() < item.getNext_available_time()) {
			// Adds 15*60 to the chosen current time and formats it with getCurTime, which reads
			// its argument as seconds, giving an hour:minute label.
			long time = currentTime + 15 * 60;
			btn.setBackgroundResource(R.drawable.btn1_small_red_bright_selecter);
			btn.setText("已被抢走");
			tv.setText("预计" + getCurTime(time) + "可再抢");
			tv.setVisibility(View.VISIBLE);
			btn.setClickable(true);
		} else {
			// A next available time of -1 marks the item as taken off sale; any other value here
			// is shown as sold out.
			if (item.getNext_available_time() == -1) {
				btn.setText("已下架");
				btn.setBackgroundResource(R.drawable.circle1_grey);
				tv.setText("宝贝已下架");
				tv.setVisibility(View.VISIBLE);
			} else {
				btn.setText("已售光");
				btn.setBackgroundResource(R.drawable.circle1_grey);
				tv.setText("下次早点来哦");
				tv.setVisibility(View.VISIBLE);
			}
		}

		return isPay;
	}

	/**
	 * 设置商品的状态
	 * @param item 商品实体
	 * @param tv TextView实体
	 * @param btn Button实体
	 */
	public static void setStates(Context context, ProductPojo item, TextView tv, Button btn) {
		// State codes 0 to 4 come from the item itself: 0 not yet open, 1 buyable, 2 taken, 3 sold
		// out, 4 off sale. Any other value shows a network error toast.
		int state = item.getState();
		btn.setClickable(false);
		switch (state) {
			case 0:
				btn.setText("立即抢购");
				// The seconds left until the first available time are compared with 30 minutes;
				// beyond that the label shows the date, within it a countdown.
				if ((item.getFirst_available_time() - System.currentTimeMillis() / 1000) > 30 * 60) {
					tv.setText(getNextTime(item.getNext_available_time())+"开抢");
				} else {
					Long callTime = item.getFirst_available_time() * 1000L;
					Long currentModuleTime = callTime - System.currentTimeMillis();

					// Hours are shown here too, so 3,725,000 ms left gives 1, 2 and 5, and the
					// label ends with "1:2:5".
					Long hour = currentModuleTime / 1000 / 60 / 60;
					Long min = currentModuleTime / 1000 / 60 % 60;
					Long sec = currentModuleTime / 1000 % 60;

					String timeH = String.valueOf(hour);
					String timeM = String.valueOf(min);
					String timeS = String.valueOf(sec);
					tv.setText("离开抢时间还有" + timeH + ":" + timeM + ":" + timeS);
				}
				tv.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.circle1_grey);
				break;
			case 1:
				btn.setText("立即抢购");
				btn.setBackgroundResource(R.drawable.btn1_small_red_bright_selecter);
				tv.setVisibility(View.INVISIBLE);
				btn.setClickable(true);
				break;
			case 2:
				// The stored current time plus 900 seconds is formatted as hour:minute for the
				// expected re-availability label.
				long time = DataStorageManager.getInstance().getCurTime() + 15 * 60;
				btn.setBackgroundResource(R.drawable.btn1_small_red_bright_selecter);
				btn.setText("已被抢走");
				tv.setText("预计" + getCurTime(time) + "可再抢");
				tv.setVisibility(View.VISIBLE);
				btn.setClickable(true);
				break;
			case 3:
				btn.setText("已售光");
				btn.setBackgroundResource(R.drawable.circle1_grey);
				tv.setText("下次早点来哦");
				tv.setVisibility(View.VISIBLE);
				break;
			case 4:
				btn.setText("已下架");
				btn.setBackgroundResource(R.drawable.circle1_grey);
				tv.setText("宝贝已下架");
				tv.setVisibility(View.VISIBLE);
				break;
			default:
				// The unknown-state background uses a colour resource directly, and the button
				// stays unclickable from the reset above.
				btn.setBackgroundResource(R.color.app_blue_icon);
				Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置商品的状态
	 * @param favoureTime 抢购时间
	 * @param state 状态号
	 * @param tv TextView实体
	 * @param btn Button实体
	 */
	public static void favoureState(Context context, int state, long favoureTime, TextView tv, Button btn) {

		// Background, text colours, label visibility and clickability are reset first, so a reused
		// row does not keep the look of an earlier state. Each case then overrides only what
		// differs.
		btn.setBackgroundResource(R.drawable.btn_white_red_selecter);
		btn.setTextColor(context.getResources().getColorStateList(R.color.red_white));
		tv.setVisibility(View.INVISIBLE);
		tv.setTextColor(context.getResources().getColor(R.color.red));
		btn.setClickable(false);
		switch (state) {
			case 0:
				btn.setText("立即抢购");
				// State 0 replaces the red selector with the grey background and white text, and
				// shows favoureTime as the opening time.
				btn.setBackgroundResource(R.drawable.circle1_grey);
				btn.setTextColor(context.getResources().getColor(R.color.white));
				tv.setText(getNextTime(favoureTime) + "开抢");
				tv.setVisibility(View.VISIBLE);
				break;
			case 1:
				// State 1 keeps the base red-on-white look and only enables the button.
				btn.setText("立即抢购");
				btn.setClickable(true);
				break;
			case 2:
				long time = DataStorageManager.getInstance().getCurTime() + 15 * 60;
				btn.setText("已被抢走");
				tv.setText("预计:" + getCurTime(time) + "可再抢购");
				tv.setVisibility(View.VISIBLE);
				btn.setClickable(true);
				break;
			case 3:
				btn.setText("已售光");
				// The sold-out and off-sale states switch to the black-on-white selector and
				// colour list.
				btn.setBackgroundResource(R.drawable.btn_white_black_selecter);
				btn.setTextColor(context.getResources().getColorStateList(R.color.black_white));
				tv.setText("下次早点来哦");
				tv.setVisibility(View.VISIBLE);
				break;
			case 4:
				btn.setText("已下架");
				btn.setBackgroundResource(R.drawable.btn_white_black_selecter);
				btn.setTextColor(context.getResources().getColorStateList(R.color.black_white));
				tv.setText("商品已下架");
				tv.setVisibility(View.VISIBLE);
				break;
			default:
				btn.setBackgroundResource(R.color.app_blue_icon);
				Toast.makeText(context, "网络错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从时间戳中获取时间的方法
	 * @param dateFormat 设定时间显示格式
	 */
	public static String getTime(SimpleDateFormat dateFormat) {

		// Unlike the other formatters, this one works in milliseconds from the device clock.
		return formatDateTime(System.currentTimeMillis(), dateFormat);
	}

	/**
	 * 私有化时间格式的方法
	 * @param time 时间戳
	 * @param mDateFormat 设定时间显示格式
	 */
	private static String formatDateTime(long time, SimpleDateFormat mDateFormat) {

		// A zero timestamp gives an empty string rather than the epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 设定Bitmap 文件生成和保存的文件流操作
     * @param context 上下文
	 * @param b 原图
	 * @param fileName 文件名
	 */
	public static void saveBitmap(Context context, Bitmap b, String fileName){
		// The target folder comes from getImageCachePath, which creates it when missing; an
		// existing file with the same name is overwritten.
		File f = new File(Constant.getImageCachePath(context, "image"), fileName);
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			// Failures are only printed; the caller gets no signal that the file was not written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断图片缓存文件夹是否存在，不存在就创建
	 * @param context 上下文
	 * @param cacheDirectory 文件名
	 */
	public static String getImageCachePath(Context context, String cacheDirectory) {
		// getWorkingDirectory already ends with "/", so this path contains a doubled separator,
		// which java.io.File collapses.
		String _snailCacheDataCatch = getWorkingDirectory(context) + "/" + cacheDirectory + "/";
		File snailCacheDataCatch = new File(_snailCacheDataCatch);
		if (!snailCacheDataCatch.exists()) {
			// mkdir creates only the last level; the parent exists because getWorkingDirectory
			// creates it with mkdirs before returning.
			snailCacheDataCatch.mkdir();
		}
		return snailCacheDataCatch.getPath();
	}

	/**
	 * 自定义收起键盘的方法
	 */
	public static boolean hidSoftInput(EditText editText) {

		InputMethodManager mInputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns the result of hideSoftInputFromWindow, which is true when the keyboard was
		// actually hidden.
		boolean status = mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		return status;

	}

	/**
	 * 获取编辑框获取焦点并唤出键盘的方法
	 */
	public static void showSoftInput(final EditText editText) {

		// The view must be focusable, including in touch mode, before requestFocus can succeed and
		// the keyboard can attach to it.
		editText.setFocusable(true);//这里必须要设置View的聚集为true
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.requestFocusFromTouch();
		// Each call creates a new Timer whose thread runs the task once after 300 ms, so the
		// keyboard request follows the focus calls above.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);

			}
		}, 300);

	}

	/**
	 * 控制编辑框光标在文本后面
	 * @param editText 原编辑框
	 * @return  设置好的编辑框
	 */
	public static EditText focus(EditText editText, Context context) {

		// Moving the selection to the text length puts the cursor after the last character; text
		// that is not Spannable is left as it is.
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.requestFocusFromTouch();

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// When the input method is active the keyboard is toggled; otherwise it is hidden for this
		// field's window.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		return editText;
	}

	/**
	 * Set as a side effect of every getWorkingDirectory call, recording which base folder was
	 * chosen.
	 */
	public static boolean mbExternalStorage = false;

	/**
	 * 获取SD卡工作文件夹
	 * @return 文件夹路径
	 */
	public static String getWorkingDirectory(Context context) {

		String ret;
		// When external storage is mounted, the app's folder under Android/data is used; otherwise
		// the internal files directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mbExternalStorage = true;
			ret = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
		} else {
			mbExternalStorage = false;
			ret = context.getFilesDir().getAbsolutePath() + "/";
		}
		// Makes the result end with "/" so callers can append names directly.
		if (!ret.endsWith("/"))
			ret += "/";
		File file = new File(ret);
		// mkdirs creates every missing parent level, which getImageCachePath relies on.
		if (!file.exists())
			file.mkdirs();
		return ret;
	}

	/**
	 * Has Special Judge Whether It Is A Odd Number
	 * @param i 源数
	 * @return 是否为奇数
	 */
	public static boolean isOdd(int i) {
		boolean flagSubSegment;
		// Any non-zero remainder counts as odd, so negative odd numbers such as -3, whose
		// remainder is -1, also return true.
		flagSubSegment = i % 2 == 0;
		flagSubSegment = !flagSubSegment;
		return flagSubSegment;
	}

	/**
	 * Has Special Calculation Of The Odd Number To Prescribe
	 * @param i 源数
	 * @return 源数的奇数式
	 */
	public static int getOdd(int i) {
		// Integer division truncates toward zero, so 7 gives 3 and -7 gives -3.
		return i / 2;
	}

	/**
	 * 获取前几天的时间戳
	 *
	 * @return 返回前几天的日期
	 */
	public static Date getDateBefore(Date d, int day) {

		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar is lenient by default, so going below day 1 rolls back into the previous month.
		// For example, 1 March minus 1 day sets DATE to 0 and gives the last day of February. A
		// negative day moves the date forward.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	/**
	 * 比较当前时间和抢购结束时间的大小
	 *
	 * @param currentTime 当前时间
	 * @param firstAvailableTime 抢购开始时间
	 * @param nextAvailableTime 抢购结束时间
	 * @return 返回大小值
	 */
	public static int countToTime(long currentTime, long firstAvailableTime, long nextAvailableTime) {

		// The order of the checks decides the result. It is 0 before the start, then 1 or 2 once
		// started, depending on whether next equals or exceeds first. When next is below first, 3
		// means next is 0, 4 means next is -1, and 5 covers any other value.
		if (currentTime < firstAvailableTime) {
			return 0;
		} else if (currentTime >= firstAvailableTime && firstAvailableTime == nextAvailableTime) {
			return 1;
		} else if (currentTime >= firstAvailableTime && firstAvailableTime < nextAvailableTime) {
			return 2;
		} else if (nextAvailableTime == 0) {
			return 3;
		} else if (nextAvailableTime == -1) {
			return 4;
		}
		return 5;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getCurTime(long timeSp) {
		// Like the formatters below, this takes seconds and uses the default time zone; here only
		// hour and minute are kept.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getNextTime(long timeSp) {
		// Gives month and day with Chinese unit characters, followed by hour and minute.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getTime(long timeSp, String timeFormat) {
		// The caller supplies the pattern; an invalid pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getOrderTime(long timeSp) {
		// Full date and time to the second; the order labels and getRulesTime use it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getPayTime(long timeSp) {

		// Fixed at +8 hours, so the result does not depend on the device's time zone setting.
		int zone = 8;
		if (zone > 13 || zone < -12) {
			zone = 0;
		}
		// getAvailableIDs takes the raw offset in milliseconds, 8 * 3,600,000 = 28,800,000. The
		// first matching ID names a SimpleTimeZone with that fixed offset and no daylight saving.
		// The device default is used only if no ID matches.
		String zoneStr[] = TimeZone.getAvailableIDs(zone * 60 * 60 * 1000);

		TimeZone timeZone;
		if (zoneStr.length == 0) {
			timeZone = TimeZone.getDefault();
		} else {
			timeZone = new SimpleTimeZone(zone * 60 * 60 * 1000, zoneStr[0]);
		}
		String timeFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		sdf.setTimeZone(timeZone);
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换时间戳为时间的方法
	 * @param timeSp 时间戳
	 * @return 返回时间戳所代表的时间
	 */
	public static String getWhatTime(long timeSp) {

		// "mm" prints the minute-of-hour of the given instant followed by the label, not a count
		// of elapsed minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("mm分钟前");
		String date = sdf.format(new Date(timeSp * 1000));  //单位为秒
		return date;
	}

	/**
	 * 转换分为元的方法
	 *
	 * @param cents 分
	 * @return 返回元为单位的String
	 */
	public static String formatPrice(String cents) {

		String str = cents;
		// Long.valueOf throws NumberFormatException for null or non-numeric input; "12345" gives
		// "123.45" and "5" gives "0.05".
		long centMethod = Long.valueOf(str);
		double doubleNumber = (double) centMethod / 100;
		// The pattern always keeps two decimals, so 100 cents becomes "1.00".
		DecimalFormat df = new DecimalFormat("0.00");
		str = df.format(doubleNumber);
		return str;
	}

	/**
	 * 转换订单状态码为状态描述
	 *
	 * @param states 状态码
	 * @return 状态描述，未知状态返回null
	 */
	public static String getProductState(String states) {
		String state = null;
		// Integer.valueOf throws for non-numeric text; codes not listed fall through to default
		// and return null.
		switch (Integer.valueOf(states)) {
			case 0:
				state = "待付款";
				break;
			case 1:
				state = "待发货";
				break;
			case 2:
				state = "已发货";
				break;
			case 99:
				state = "已取消";
				break;
			case 100:
				state = "已完成";
				break;
			default:
				break;
		}
		return state;
	}

	/**
	 * 转换支付方式为描述
	 *
	 * @param payType 支付方式
	 * @return 支付方式描述
	 */
	public static String getPayType(int payType) {
		// Codes other than 0 and 1 keep this default description.
		String pay = "未知错误";
		if (payType == 0) {
			pay = "支付宝支付";
		} else if (payType == 1) {
			pay = "微信支付";
		}
		return pay;
	}

	/**
	 * 替换字符串中指定位置的字符
	 *
	 * @param index 位置
	 * @param res 原字符串
	 * @param str 替换内容
	 * @return 替换后的字符串
	 */
	public static String replaceIndex(int index, String res, String str) {
		// Replaces exactly one character with the whole of str, so index 1 of "abcd" with "XY"
		// gives "aXYcd"; an index outside the string throws StringIndexOutOfBoundsException.
		return res.substring(0, index) + str + res.substring(index + 1);
	}

	/**
	 * 判断距离上次点击是否已超过指定间隔
	 *
	 * @param time 间隔（毫秒）
	 * @return 超过间隔返回true
	 */
	public static boolean isGoToTime(long time) {
		// lastClick starts at 0, so the first call returns true. Take a 500 ms window and calls at
		// 0, 300 and 700 ms. The second call returns false. Because rejected calls also reset
		// lastClick, the third call is only 400 ms after the second and returns false too.
		if (System.currentTimeMillis() - lastClick <= time) {
			lastClick = System.currentTimeMillis();
			return false;
		}
		lastClick = System.currentTimeMillis();
		return true;
	}

	/**
	 * 生成指示点
	 *
	 * @param context 上下文
	 * @param drawable 背景资源
	 * @return 指示点View
	 */
	public static ImageView pointView(Context context, int drawable) {
		ImageView point = new ImageView(context);
		// Wrap-content size with a 20 px right margin spaces the dots when they are added to a
		// horizontal LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 20;
		point.setLayoutParams(params);
		point.setBackgroundResource(drawable);
		// Starts disabled, so a state-list background shows its disabled drawable until a caller
		// enables the view.
		point.setEnabled(false);
		return point;
	}

	/**
	 * 获取并缓存WindowManager
	 */
	public static WindowManager getWindowManager(Context context) {
		// Cached after the first call; contexts passed in later calls are ignored.
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wm;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// The context must be a BaseSimpleActivity, or the cast throws ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((BaseSimpleActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		// Uses the cached WindowManager rather than one from the given context.
		return getWindowManager(context).getDefaultDisplay().getHeight();
	}

	/**
	 * 创建带标题和内容的对话框
	 */
	public static AlertDialog.Builder showDiaLog(Context context, String title, String message) {
		// Returns the builder without showing it, so callers can add buttons before calling show.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		return builder;
	}

	/**
	 * 转换退款状态为描述
	 *
	 * @param refundStatu 退款状态
	 * @return 状态描述，未知状态返回null
	 */
	public static String refundStatusDesccriptionForOrder(int refundStatu) {
		// Codes not listed, including 0, return null.
		String state = null;
		switch (refundStatu) {
			case 1:
				state = "等待退款审核";
				break;
			case 2:
				state = "等待买家退货";
				break;
			case 3:
				state = "买家已退货";
				break;
			case 4:
				state = "系统退款中";
				break;
			case 98:
				state = "退款申请已取消";
				break;
			case 99:
				state = "退款申请被拒绝";
				break;
			case 100:
				state = "退款已完成";
				break;
			default:
				break;
		}
		return state;
	}

	/**
	 * 根据订单状态显示自动确认收货时间或支付截止时间
	 */
	public static void shouldShowAutoConfirmTimeLabelWithOrder(TextView mTvAutoTime, long autoTime, long expireTime, int refundStatus, int orderState) {
		// The label is made visible up front and is hidden only in the last branch.
		mTvAutoTime.setVisibility(View.VISIBLE);
		// Order state 2 shows the auto-confirm time unless the refund status is 1 to 4. State 0
		// shows the payment deadline. Every other combination hides the label. Both times are
		// seconds formatted by getOrderTime.
		if (orderState == 2 && refundStatus != 1 && refundStatus != 2 && refundStatus != 3 && refundStatus != 4) {
			mTvAutoTime.setVisibility(View.VISIBLE);
			mTvAutoTime.setText("订单自动确认收货时间:" + getOrderTime(autoTime));
		} else if (orderState == 0) {
			mTvAutoTime.setText("请于" + getOrderTime(expireTime) + "前完成支付");
		} else {
			mTvAutoTime.setVisibility(View.GONE);
		}
	}

    /**
     * 判断当前是否为线上环境
     *
     * @param context 上下文
     * @return 是否为线上环境
     */
    public static boolean isOnLine(Context context){
        boolean isOnline = false;
        // True only when the api string resource exactly equals one fixed base address.
        if (context.getApplicationContext().getResources().getString(R.string.api).equals("https://api.app.example/")){
            isOnline = true;
        }
        return isOnline;
    }

    /**
     * 获取版本号
     *
     * @return Current version name
     */
    public static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException, which passes up through the throws clause.
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

	/**
	 * Delete The Compressed Files
	 */
	public static void deleteCompressFiles(){
		// The folder is created if missing before it is listed, so an absent folder simply has
		// nothing to delete.
		File mediaStorageDir = BaseApplication.getAppContext().getExternalFilesDir("Oddi");

		// Create the storage directory if it does not exist
		//noinspection ResultOfMethodCallIgnored
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			File[] listFiles = mediaStorageDir.listFiles();
			for (File file : listFiles) {
				// Any file whose name contains "compress" anywhere is deleted.
				if (file.getName().contains("compress")){
					//noinspection ResultOfMethodCallIgnored
					file.delete();
				}
			}
		}

	}

    /**
     * 计算尚未处理的订单的数量
     *
     * @param application ApplicationEx
     * @return 订单数量
     */
    public static int getNoTreatmentOrderSize(ApplicationEx application){
            // Resets the stored total to 0, then stores the sum of the four counters and reads it
            // back, so the stored value and the returned value match.
            application.getSettingService().setOrderSize(0);
            int orderSize1 = application.getSettingService().getOrderNoPay();
            int orderSize2 = application.getSettingService().getOrderNogoods();
            int orderSize3 = application.getSettingService().getOrderReceiptGoods();
            int orderSize4 = application.getSettingService().getOrderRefund();
            application.getSettingService().setOrderSize(orderSize1+orderSize2+orderSize3+orderSize4);
            return application.getSettingService().getOrderSize();
    }
    
    /**
     * 获取activity的全路径
     *
     * @param context 上下文
     * @return activity的全路径
     */
    public static String getAbsolutePath(Context context) {
        String absolutePath;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only one task and takes the first entry; the fully qualified class name of its
        // top activity is returned.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = runningTaskInfos.get(0);
        ComponentName component = cinfo.topActivity;
        absolutePath = component.getClassName();
        return absolutePath;
    }

    /**
     * 检查是否已经处于登录状态
     *
     * @param context 上下文
     * @return 返回是否
     */
    public static boolean isLoginState(Context context){

        // When the stored login flag is false, the login screen is started and false is returned,
        // so callers can skip their own action.
        if (!SettingService.getInstance(context.getApplicationContext()).getLoginState()){

            Intent I = new Intent(context, PanelLogin.class);
            context.startActivity(I);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 隐藏键盘
     *
     * @param context  上下文
     */
    public static void hideKeyboard(Context context) {

        // The context must be a BaseSimpleActivity. peekDecorView returns null if the window's
        // decor has not been created yet, and then nothing is done.
        View view = ((BaseSimpleActivity) context).getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * 先加载低分辨率图片，再加载高分辨率图片
     */
    public static void loadImage(View simpleDraweeView, String lowResUrl, String highResUrl) {
        Uri lowResUri = Uri.parse(lowResUrl);
        Uri highResUri = Uri.parse(highResUrl);
        // Fresco shows the low-resolution request first and replaces it when the high-resolution
        // image arrives; passing the old controller lets the view reuse it. The view must be a
        // SimpleDraweeView.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(lowResUri))
                .setImageRequest(ImageRequest.fromUri(highResUri))
                .setOldController(((SimpleDraweeView) simpleDraweeView).getController())
                .build();
        ((SimpleDraweeView) simpleDraweeView).setController(controller);
    }

	/**
	 *
	 * 方法名 : setGridViewHeightBasedOnChildren
	 * 说明   : 根据GridView的item自适应GridView的高度以使之全部显示
	 * @param gridView	需要自适应的GridView
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		
		// Without an adapter the height is left unchanged.
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {

			int numColumns = 0;
			int verticalSpacing = 0;

			Class<?> clazz = GridView.class;
			try {
				// The requested column count and horizontal spacing are read from private GridView
				// fields by reflection. The horizontal spacing is then reused as the gap between
				// rows, and reflection errors are only printed.
				Field column = clazz.getDeclaredField("mRequestedNumColumns");
				column.setAccessible(true);
				numColumns = (Integer) column.get(gridView);
				Field spacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");
				spacing.setAccessible(true);
				verticalSpacing = (Integer) spacing.get(gridView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int totalHeight = 0;
			// Rounds the row count up: 7 items in 3 columns gives 7 % 3 = 1, so 7 / 3 + 1 = 3
			// rows.
			int rows = listAdapter.getCount() % numColumns > 0 ? listAdapter.getCount() / numColumns + 1 : listAdapter.getCount() / numColumns;
			for (int i = 0; i < rows; i++) {
				// Only one item per row is measured, taking the first rows items by position, so
				// each row is assumed to be as tall as that item.
				View listItem = listAdapter.getView(i, null, gridView);
				// measure(0, 0) passes UNSPECIFIED specs, which gives each item its natural
				// height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// Row heights plus the gaps between rows: three 100 px rows with 10 px spacing give
			// 300 + 10 * 2 = 320.
			params.height = totalHeight + verticalSpacing * (rows - 1);
			gridView.setLayoutParams(params);
		}
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		// Looks up the MediaStore row whose DATA column equals the file's absolute path.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{ MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{ filePath }, null);
		// When no row matches, null is returned; the cursor is closed on both paths.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		cursor.close();
		// The row id is appended to the external images base URI, so id 42 gives ".../media/42".
		Uri baseUri = Uri.parse("content://media/external/images/media");
		return Uri.withAppendedPath(baseUri, "" + id);
	}

	public static String getRealFilePath( final Context context, final Uri uri ) {
		// A null URI returns null; a URI with no scheme or with the file scheme returns its path
		// directly.
		if ( null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			// For content URIs the DATA column is queried, and a null cursor, no row or a missing
			// column leaves the result null. Any other scheme also returns null.
			Cursor cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA);
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	public static final String randomString(int length) {
		// Lengths below 1 return null rather than an empty string.
		if (length < 1) {
			return null;
		}
		// Create a char buffer to put random letters and numbers in.
		char [] randBuffer = new char[length];
		Random randGen = new Random();
		char [] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxy" +
				"z0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
		for (int i = 0; i < randBuffer.length; i++) {
			// For each position, nextInt(71) picks an index from 0 to 70 in the combined table of
			// digits and letters.
			randBuffer[i] = numbersAndLetters[randGen.nextInt(71)];
		}
		return new String(randBuffer);
	}

	//view动画放大效果，监听事件在外面定义
	public static void scaleOutAnimation(View target) {

		// Scales from 1x to 2x on both axes around the view's centre.
		ScaleAnimation myAnimation_Scale = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(myAnimation_Scale);
		// Runs for 200 ms; fillAfter is not set, so the view returns to its normal size when the
		// animation ends.
		animationSet.setDuration(200);
		target.startAnimation(animationSet);
	}

	/**
	 * 设置订单更新时间
	 * @param tx_time 属性
	 * @param time 属性值
	 */
	public static void getRulesTime(TextView tx_time,Long time){
		// The seconds value is formatted with getOrderTime and parsed back into a Date with this
		// pattern; the single m and s letters still accept two-digit fields.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
		try {
			Date date = sdf.parse(getOrderTime(time));
			tx_time.setText(RelativeDateFormat.format(date));
		} catch (ParseException e) {
			// If parsing fails, the label is hidden instead of showing text.
			tx_time.setVisibility(View.GONE);
		}

	}

	public static String setTagType(View vTag, EditText etTag, TextView tvTag, TextView tvTagTag, int tagType) {
		vTag.setVisibility(View.VISIBLE);

		String specType;
		String mtag = "";
		String mtvTag = "";
		// Every call clears the field and resets it to phone input; the text-based types then
		// switch it to normal text input.
		etTag.setText("");
		etTag.setInputType(InputType.TYPE_CLASS_PHONE);
		// Tag types map to a spec key plus a label and a unit. 1, 11 and 29 give diameter in mm, 2
		// gives inner diameter, 4 to 6 subject, 7 and 8 shape, 30 to 33 weight, and 43 size. For
		// example, 30 returns "spec_weight".
		if (tagType == 1 || tagType == 11 || tagType == 29) {
			specType = "spec_diameter";
			mtag = "规格";
			mtvTag = "mm";
		} else if (tagType == 2) {
			specType = "spec_inner_diameter";
			mtag = "内径";
			mtvTag = "mm";
		} else if (tagType == 4 || tagType == 5 || tagType == 6) {
			specType = "spec_subject";
			mtag = "题材";
			mtvTag = "";
			etTag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
		} else if (tagType == 7 || tagType == 8) {
			specType = "spec_shape";
			mtag = "形状";
			mtvTag = "";
			etTag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
		} else if (tagType == 30 || tagType == 31 || tagType == 32 || tagType == 33) {
			specType = "spec_weight";
			mtag = "重量";
			mtvTag = "克拉";
		} else if (tagType == 43) {
			specType = "spec_size";
			mtag = "尺码";
			mtvTag = "号";
		} else {
			// Unknown types hide the container and return early, leaving both labels unchanged.
			specType = "spec_undefined";
			vTag.setVisibility(View.GONE);
			return specType;
		}

		tvTag.setText(mtag);
		tvTagTag.setText(mtvTag);
		return specType;
	}

	/**
	 * 获取View的id资源名
	 */
	public static String getViewIdName(View view) {
		// getResourceEntryName throws Resources.NotFoundException when the id names no resource,
		// as with a view whose id is NO_ID.
		return view.getContext().getResources().getResourceEntryName(view.getId());
	}

	/*
	 *@param: 要转换的float数值
	 *@return: 保留两位小数四舍五入后的结果
	 */
	public static float roundHalfUp(float d) {
		int scale = 2;
		int roundingMode = BigDecimal.ROUND_HALF_UP;//表示四舍五入，可以选择其他舍值方式，例如去尾，等等.
		// new BigDecimal(float) widens to the exact binary value, so rounding acts on that value
		// rather than on the decimal shown; 2.346f becomes 2.35.
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(scale, roundingMode);
		// floatValue converts back to the nearest float, which may not print as exactly two
		// decimals.
		d = bd.floatValue();
		bd = null;
		return d;
	}

	/**
	 *
     * @param context 上下文
	 * @return 返回数据的存储路径
	 */
	public static String getDataPath(final Context context, String fileName) {
		String dir = context.getFilesDir().getAbsolutePath();
		if (!dir.endsWith("/"))
			dir += "/";
		// Paths end up under files/cache/data; the folder is not created here but by
		// serializableClass.
		return dir + "cache/data/" + fileName;
	}

	/**
	 * 在文件内序列化存储类的方法
	 * @param object 要存入的类
     * @param dataPath 存储路径
	 */
	public static boolean serializableClass(Object object, String dataPath) {

		// Any old regular file at the path is removed first. A directory at the path is kept, so
		// opening it for writing then fails and false is returned.
		Constant.deleteIfFile(dataPath);
		File file = new File(dataPath);
		// Creates missing parent folders, so a path from getDataPath can be written on first use.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		boolean isSuccess = false;

		try {
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(out);
			// The object and everything it references must be Serializable. Otherwise writeObject
			// throws NotSerializableException, which is an IOException, and false is returned.
			oos.writeObject(object);
			oos.close();
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccess;

	}

	/**
	 * 在文件内反序列化存储类的方法
	 * @param dataPath 存储路径
	 */
	public static Object antiSerializableClass(String dataPath) {
		// Returns null when the file is missing or unreadable or the class cannot be found;
		// callers cast the result.
		Object object = null;
		try {
			File file = new File(dataPath);
			FileInputStream in = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(in);
			object = ois.readObject();
			ois.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * 文件删除的方法
	 * @param sPath 要删除的文件的路径
	 */
	public static boolean deleteIfFile(String sPath) {
		// Returns false for missing paths and for directories; only regular files go on to
		// deleteFile.
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {  // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) {  // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else {  // 为目录时不删除

				return false;
			}
		}
	}

	/**
	 * 文件删除的方法
	 * @param sPath 要删除的文件的路径
	 */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			// A true result reports that a regular file existed here; the return value of delete
			// is not used.
			file.delete();
			flag = true;
		}
		return flag;
	}


	/**
	 * 判断手机内是否有某个软件安装的方法
	 * @param context 上下文
     * @param packageName 要判断的软件的包名
     * @return 检测结果
	 */
	public static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Collects the name of every installed package, then checks for an exact match with
		// packageName.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断是否存在要判断的软件的包名
	}

}
