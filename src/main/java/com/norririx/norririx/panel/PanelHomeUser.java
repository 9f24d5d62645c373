/*
 * Shows the user's account page: nickname, a badge count from Constant.getNoTreatmentOrderSize,
 * the avatar, and rows that each open another screen. Tapping the avatar starts a chain of
 * activity results. A camera shot or gallery pick goes to the system crop at 300x300. The cropped
 * bitmap is written as a JPEG under the working directory's cache/image folder. That file is
 * posted to the upload URL with the user's uid and token, the returned image id is sent to the
 * profile update, and the new avatar URL is stored in settings. The isSuccess flag, shared by
 * these callbacks, gates the avatar picker while an upload is in flight.
 */
package com.norririx.norririx.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norririx.norririx.ApplicationEx;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.DialogMenu;
import com.norririx.norririx.util.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class PanelHomeUser extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onCreateView; its main_fuzzy overlay is shown while the avatar menu
	 * opens and hidden once an item is picked.
	 */
	private BaseSimpleActivity activity;

	private View view;

	/**
	 * Avatar image; it loads the stored avatar URI in onStart and shows the cropped bitmap after a
	 * successful profile update.
	 */
	private SimpleDraweeView mCivHead;

	private ApplicationEx mApplication;
	private Context mContext;

	/* 头像文件 */
	private static String path;// sd路径
	/**
	 * Last cropped bitmap, kept so modifyAvatar can show it once the server accepts the new
	 * avatar.
	 */
	private Bitmap head;// 头像Bitmap
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; camera and
	 * gallery results both feed cropPhoto, whose result returns as CROP_REQUEST.
	 */
	private static final int PHOTO_REQUEST = 1;// 相册
	private static final int CAMERA_REQUEST = 2;// 拍照
	private static final int CROP_REQUEST = 3;// 结果

	private TextView mTvNickName;// nickname

	private TextView mTvNoTreatment;

	private ProgressBar mProgressBar;

	/**
	 * True when no avatar upload is running; init sets it, the upload's onStart clears it, and the
	 * failure and success branches of the two requests set it back.
	 */
	private boolean isSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mApplication = new ApplicationEx(mContext);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The count is read before initUserInfo; 0 hides the badge and any other count is shown as
		// text, e.g. 3 shows "3".
		int size = Constant.getNoTreatmentOrderSize(mApplication);
		mApplication.initUserInfo();
		if (size == 0) {
			mTvNoTreatment.setVisibility(View.GONE);
		} else {
			mTvNoTreatment.setVisibility(View.VISIBLE);
			mTvNoTreatment.setText(String.valueOf(size));
		}
		// onStart runs after onCreateView, so the views found in initView exist here; nickname and
		// avatar refresh each time the fragment starts again.
		mTvNickName.setText(mApplication.getUserInfo().getNickName());
		String avatarStr = mApplication.getSettingService().getAvatar();
		// The stored avatar string is parsed as a URI and loaded by the drawee view.
		Uri avatarUrl = Uri.parse(avatarStr);
		mCivHead.setImageURI(avatarUrl);
	}

	// 自定义初始化
	private void init() {
		mTvNickName.setText(mApplication.getUserInfo().getNickName());
		mProgressBar.setIndeterminate(false);

		/* 头像存储路径：文件目录/图片/ */
		isSuccess = true;
		// Cropped avatars are saved under this folder; setPicToView creates it and builds file
		// names from it, so init must run before any crop result arrives.
		path = Constant.getWorkingDirectory(mContext) + "cache/image/";
	}

	// viewId
	private void initView() {
		mProgressBar = (ProgressBar) view.findViewById(R.id.ProgressBar01);
		mCivHead = (SimpleDraweeView) view.findViewById(R.id.user_btn_head);
		mTvNickName = (TextView) view.findViewById(R.id.user_tv_username);
		mTvNoTreatment = (TextView) view
				.findViewById(R.id.user_tv_no_treatment_size);
		// 设置监听
		view.findViewById(R.id.user_rl_order).setOnClickListener(this);
		view.findViewById(R.id.user_rl_usersetting).setOnClickListener(this);
		view.findViewById(R.id.user_rl_about).setOnClickListener(this);
		view.findViewById(R.id.user_rl_function).setOnClickListener(this);
		view.findViewById(R.id.user_rl_quickbuy).setOnClickListener(this);
		view.findViewById(R.id.user_rl_favourite).setOnClickListener(this);
		view.findViewById(R.id.user_rl_show).setOnClickListener(this);
		view.findViewById(R.id.user_rl_favourite_experience)
				.setOnClickListener(this);
		mCivHead.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		activity = (BaseSimpleActivity) mContext;
		view = inflater.inflate(R.layout.panel_user, null);
		// initView must run before init, because init writes to the nickname view and progress bar
		// that initView looks up.
		initView();
		init();
		return view;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// btn处理
		case R.id.user_btn_head:
			// While an upload is running the tap does nothing.
			if (isSuccess) {
				activity.main_fuzzy.setVisibility(View.VISIBLE);
				// Index 0 takes a photo and index 1 picks from the gallery; the listener receives
				// this index as which.
				String[] menuItem = { "拍照", "从相册中选择" };
				DialogMenu mDialogMenu = new DialogMenu(mContext);
				mDialogMenu.setTitleText("更换头像");
				mDialogMenu.addItem(menuItem,
						new DialogMenu.onDialogItemClickListener() {

							@Override
							public void onDialogItemClick(int which) {
								activity.main_fuzzy.setVisibility(
										View.GONE);
								switch (which) {
								case 0:
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes its photo to head.jpg at the external
									// storage root, and onActivityResult reads that same path back
									// for cropping.
									intentFromCapture
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															"head.jpg")));
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST);
									break;
								case 1:
									// ACTION_PICK over external images returns the chosen image's
									// URI in the result data, which goes straight to cropPhoto.
									Intent intentFromGallery = new Intent(
											Intent.ACTION_PICK, null);
									intentFromGallery
											.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
									startActivityForResult(intentFromGallery,
											PHOTO_REQUEST);
									break;
								}
							}
						});
				mDialogMenu.show();
			}
			break;

		// Each row only builds an Intent; the shared startActivity after the switch launches it,
		// and the avatar case leaves it null so nothing starts.
		case R.id.user_rl_order:// 进入订单列表
			intent = new Intent(mContext, PanelUserOrder.class);
			break;
		case R.id.user_rl_favourite:// 进入收藏列表
			intent = new Intent();
			intent.setClass(mContext, PanelMyFavourite.class);
			break;
		case R.id.user_rl_show:// 我的晒单
			intent = new Intent(mContext, PanelMyShow.class);
			break;
		case R.id.user_rl_favourite_experience://体验
			intent = new Intent(mContext, PanelMyExp.class);
			break;
		case R.id.user_rl_quickbuy:// 秒杀
			intent = new Intent();
			intent.setClass(mContext, PanelUserFlash.class);
			break;
		case R.id.user_rl_usersetting:// 用户信息设置
			intent = new Intent();
			intent.setClass(mContext, PanelUserPersonal.class);
			break;
		case R.id.user_rl_function:// 用户功能设置
			intent = new Intent();
			intent.setClass(mContext, PanelUserFunction.class);
			break;
		case R.id.user_rl_about:// 关于
			intent = new Intent();
			intent.setClass(mContext, PanelUserAbout.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results are cropped only on RESULT_OK; the crop result is checked
		// only for non-null data.
		switch (requestCode) {
		case PHOTO_REQUEST:
			if (resultCode == activity.RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}
			break;
		case CAMERA_REQUEST:
			if (resultCode == activity.RESULT_OK) {
				File tempFile = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				cropPhoto(Uri.fromFile(tempFile));// 裁剪图片
			}
			break;
		case CROP_REQUEST:
			if (data != null) {
				Bundle extras = data.getExtras();
				// return-data was requested in cropPhoto, so the cropped bitmap comes back in the
				// extras under "data".
				head = extras.getParcelable("data");
				if (head != null) {
					// Cleared so a name left over from an earlier crop cannot be uploaded when
					// this save is skipped.
					fileName = null;
					setPicToView(head);// 保存在SD卡中
					// setPicToView only assigns fileName when external storage is mounted; without
					// it nothing was saved and nothing is uploaded.
					if (fileName != null) {
						updateFile(fileName);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统裁剪
	 * 
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// Requests a square 1:1 selection scaled to 300x300, returned in the result extras as a
		// bitmap; the result comes back under CROP_REQUEST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // X方向上的比例
		intent.putExtra("aspectY", 1); // Y方向上的比例
		intent.putExtra("outputX", 300); // 裁剪区的宽
		intent.putExtra("outputY", 300); // 裁剪区的高
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUEST);
	}

	/** 选择照片地址 */
	private String fileName;


	/**
	 * Writes the bitmap as JPEG at quality 100 to path plus a 10-character random name plus
	 * ".jpg", and records that name in fileName for the upload.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File file = new File(path);
			// mkdirs creates cache/image and any missing parents; its result is not checked, so a
			// failed open lands in the FileNotFoundException branch.
			file.mkdirs();
			// 照片以随机字符串命名，保存在目标文件夹下
			fileName = path + Constant.randomString(10) + ".jpg";
			try {
				fos = new FileOutputStream(fileName);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is flushed and closed only if it was opened.
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Multipart POST of the image file plus type, name, uid and token; the callbacks drive the
	 * progress bar and, on code 0, pass the returned image id to modifyAvatar.
	 */
	private void updateFile(final String filePath) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "1");// 1 为头像
		params.addBodyParameter("name", "image");
		params.addBodyParameter("uid", mApplication.getUserInfo().getuId());
		params.addBodyParameter("token", mApplication.getUserInfo().getToken());
		params.addBodyParameter("image", new File(filePath));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, GlobalParams.UPLOAD_IMAGE_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressBar.setVisibility(View.VISIBLE);
						// isSuccess stays false from the start of the upload until either request
						// fails or is refused or the profile update succeeds, and while it is false
						// a tap on the avatar opens no picker.
						isSuccess = false;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The bar's max follows the reported total, e.g. a 48000-byte upload sets
						// max to 48000 and progress climbs toward it.
						if (mProgressBar.getMax() != total) {
							mProgressBar.setMax((int) total);
						}
						// Progress moves only while uploading; other reports are just logged.
						if (isUploading) {
							mProgressBar.setProgress((int) current);
							LogHelper.d(mContext, "upload: " + current + "/"
									+ total, PanelHomeUser.class);
						} else {
							LogHelper.d(mContext, "upload: " + current + "/"
									+ total, PanelHomeUser.class);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject result = new JSONObject(
									responseInfo.result.toString());
							int code = result.getInt("code");
							// Reading errdesc here means a reply without it throws and takes the
							// JSONException branch.
							result.getString("errdesc");
							if (code == 0) {
								JSONObject imageId = result
										.getJSONObject("result");
								String id = imageId.getString("id");
								// Two steps: the server first stores the image and returns its id,
								// then modifyAvatar links that id to the profile; a non-zero code
								// stops here, says so and lets the user pick again.
								modifyAvatar(id);
							} else {
								Toast.makeText(mContext, result.getString("errdesc"),
										Toast.LENGTH_SHORT).show();
								isSuccess = true;
								mProgressBar.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isSuccess = true;
							mProgressBar.setVisibility(View.GONE);
						}

						// The raw reply is logged after every success callback, including after a
						// parse error.
						LogHelper.d(mContext, "reply: " + responseInfo.result,
								PanelHomeUser.class);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "网络错误, 请重试",
								Toast.LENGTH_SHORT).show();
						isSuccess = true;
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Sends the image id as "avatar" to the profile update through the activity's Volley queue. On
	 * code 0 the returned avatar URL is saved to settings, user info is reloaded and the cropped
	 * bitmap is shown at once.
	 */
	private void modifyAvatar(String id) {
		Map<String, String> map = new HashMap<>();
		map.put("avatar", id);
		NetReqManager request = new NetReqManager(mContext,
				GlobalParams.UPDATE_PROFILE_URL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The progress bar left visible by the upload is hidden here whatever the
						// reply holds.
						mProgressBar.setVisibility(View.GONE);
						if (response != null) {
							try {
								JSONObject result = new JSONObject(response
										.toString());
								int code = result.getInt("code");
								result.getString("errdesc"); // 回应提示
								if (code == 0) {
									JSONObject resultObj = result
											.getJSONObject("result");
									String avatar = resultObj
											.getString("avatar");
									// 重置客户端头像地址
									isSuccess = true;
									mApplication.getSettingService().setAvatar(
											avatar);
									mApplication.initUserInfo();
									// The local bitmap is shown directly; the saved URL is loaded
									// on the next onStart.
									mCivHead.setImageBitmap(head);
									Toast.makeText(mContext, "操作成功",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											mContext, result.getString("errdesc"),
											Toast.LENGTH_SHORT).show();
									isSuccess = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								isSuccess = true;
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(mContext, "网络错误, 请重试",
								Toast.LENGTH_SHORT).show();
						isSuccess = true;
					}
				}, map);
		((BaseActivity) mContext).queue.add(request);
	}
	/**
	 * When an upload is running, asks whether to cancel it; "是" starts quitIntent if it is
	 * non-null and "否" closes the dialog. Nothing is shown when no upload is running.
	 */
	private void showQuitDialog(final Intent quitIntent){
		if(!isSuccess){
            Constant.showDiaLog(mContext, "提示", "头像正在上传, 是否取消")
            .setNegativeButton("是", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(quitIntent != null){
                        startActivity(quitIntent);
                    }
                }
            })
            .setPositiveButton("否", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .show();
        }
	}

	/**
	 * Opens the new-order screen with the ProductPojo stored under "product" in the message's
	 * bundle.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(mContext, PanelNewOrder.class);
			ProductPojo data = (ProductPojo) msg.getData().getSerializable(
					"product");
			intent.putExtra("product", data);
			mContext.startActivity(intent);
		}
	};

}
