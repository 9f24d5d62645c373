/*
 * Lets the user set a nickname and an avatar, then sends both to the profile endpoint. Tapping the
 * avatar opens a two-item menu. The camera or gallery result goes to the system crop activity,
 * whose 300x300 bitmap comes back to onActivityResult, is written as head.png under the working
 * folder and is uploaded with xUtils. The upload's returned id is kept in imageId and sent with
 * the nickname through Volley when commit is pressed. The isSuccess flag is false only while an
 * upload runs, and it blocks committing, reopening the menu and closing the screen until that
 * upload ends.
 */
package com.norririx.norririx.panel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.CircleImageView;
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
 * 完善信息
 */
public class PanelUserPerfectInformation extends BaseSimpleActivity implements
		OnClickListener {
	/* 请求识别码 */
	private static final int PHOTO_REQUEST = 1;
	private static final int CAMERA_REQUEST = 2;
	private static final int CROP_REQUEST = 3;
	/**
	 * Folder for the saved avatar, set in init from the working directory plus a fixed subfolder
	 * and ending in "/", so "head.png" can be appended directly; being static, it is shared by all
	 * instances.
	 */
	private static String path;
	private CircleImageView mCivHead;
	private EditText mEtNickName;
	/**
	 * Last cropped bitmap; it is shown in the avatar view only after the server accepts its
	 * upload.
	 */
	private Bitmap head;
	private ProgressBar mProgressBar;
	/**
	 * True when no upload is running; updateFile sets it false, and each upload callback outcome
	 * (success, server error, parse error, network failure) sets it back to true.
	 */
	private boolean isSuccess;
	/**
	 * Server id of the uploaded image; it stays null until an upload succeeds, and while null
	 * modifyAvatar leaves out the avatar parameter.
	 */
	private String imageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before init fills the nickname field from the stored user info.
		initView();
		init();
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		mCivHead = (CircleImageView) findViewById(R.id.perfect_btn_head);
		mEtNickName = (EditText) findViewById(R.id.user_et_nickname);
		findViewById(R.id.perfect_btn_commit).setOnClickListener(this);
		mCivHead.setOnClickListener(this);
	}

	private void init() {
		mEtNickName.setText(mApplication.getUserInfo().getNickName());
		mProgressBar.setIndeterminate(false);
		// Starts true so commit and avatar taps work before any upload has happened.
		isSuccess = true;
		path = Constant.getWorkingDirectory(mContext) + "hfsjlCHfsfslidl" + "/";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Camera and gallery results both go to cropPhoto; only the crop result is saved and
		// uploaded.
		switch (requestCode) {
		case PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;

		case CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				// The camera intent in onClick wrote its photo to head.png at the storage root, so
				// the file is read back from that same place.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.png");
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case CROP_REQUEST:
			// The crop activity returns the bitmap inline under the "data" extra because cropPhoto
			// asked for return-data.
			if (data != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");
				if (head != null) {
					/**
					 * 上传服务器代码
					 */
					setPicToView(head);
					// With no storage mounted setPicToView saved nothing, so nothing is uploaded.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						updateFile(path + "head.png");
					}
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 1:1, 300x300 crop and returns the bitmap to
	 * onActivityResult under CROP_REQUEST.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_REQUEST);

	}

	/** 保存方法 */
	private void setPicToView(Bitmap data) {
		// Without mounted external storage no file is written, and the caller's matching check
		// then skips the upload.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// Creates the avatar folder on first use; an existing folder is left as it is.
		file.mkdirs();
		String fileName = path + "head.png";
		try {
			out = new FileOutputStream(fileName);
			// PNG is lossless, so Android ignores the quality value and 100 only fills the
			// parameter.
			data.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only logged here, and the method returns normally.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void updateFile(String path) {
		// Cleared before the request is sent so the screen locks at once, not only when onStart
		// fires.
		isSuccess = false;
		RequestParams params = new RequestParams();
		// Multipart form: fixed type and name fields, the user's uid and token, and the file
		// itself under "image".
		params.addBodyParameter("type", "1");
		params.addBodyParameter("name", "image");
		params.addBodyParameter("uid", mApplication.getUserInfo().getuId());
		params.addBodyParameter("token", mApplication.getUserInfo().getToken());
		params.addBodyParameter("image", new File(path));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, GlobalParams.UPLOAD_IMAGE_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressBar.setVisibility(View.VISIBLE);
						isSuccess = false;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The bar's range follows the total byte count reported by the library,
						// and progress follows bytes sent; both are cast to int.
						if (mProgressBar.getMax() != total) {
							mProgressBar.setMax((int) total);
						}
						// Only upload progress moves the bar; progress in the other direction is
						// just logged.
						if (isUploading) {
							mProgressBar.setProgress((int) current);
							LogHelper.d(mContext, "upload: " + current + "/"
									+ total, PanelUserPerfectInformation.class);
						} else {
							LogHelper.d(mContext, "upload: " + current + "/"
									+ total, PanelUserPerfectInformation.class);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonDesc;
						try {
							jsonDesc = new JSONObject(responseInfo.result
									.toString());
							// The reply is read as {code, errdesc, result:{id}}. A missing key
							// throws JSONException, and the catch unlocks the screen without
							// changing the avatar.
							int code = jsonDesc.getInt("code");
							String errdesc = jsonDesc.getString("errdesc");

							// A non-zero code shows the server's message and unlocks the screen
							// again, the same as a network failure.
							if (code == 0) {
								JSONObject jResult = jsonDesc
										.getJSONObject("result");
								String image_id = jResult.getString("id");
								isSuccess = true;
								mProgressBar.setVisibility(View.GONE);
								// The new avatar appears only once the server has given it an id.
								mCivHead.setImageBitmap(head);
								imageId = image_id;
							} else {
								Toast.makeText(mContext, errdesc, Toast.LENGTH_SHORT).show();
								isSuccess = true;
								mProgressBar.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isSuccess = true;
							mProgressBar.setVisibility(View.GONE);
						}

						LogHelper.d(mContext,
								"reply: " + responseInfo.result,
								PanelUserPerfectInformation.class);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT)
								.show();
						isSuccess = true;
						mProgressBar.setVisibility(View.GONE);
					}

				});

	}

	private void showQuitDialog() {
		// Warns only while an upload is running; with isSuccess true it does nothing.
		if (!isSuccess) {
			Constant.showDiaLog(mContext, "提示", "头像正在上传, 请稍后")
					.setNegativeButton("好的",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * @Description 修改个人头像
	 */
	private void modifyAvatar() {
		String url = GlobalParams.UPDATE_PROFILE_URL;
		// Example: with imageId "42" and nickname "Tom" the form holds avatar=42 and nickname=Tom;
		// with no upload, only nickname is sent.
		Map<String, String> params = new HashMap<String, String>();
		if (imageId != null) {
			params.put("avatar", imageId);
		}
		params.put("nickname", mEtNickName.getText().toString());
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response.toString());
						int code = object.getInt("code");
						String errdesc = object.getString("errdesc");
						if (code == 0) {
							JSONObject jResult = object.getJSONObject("result");
							String avatar = jResult.getString("avatar");
							String nickname = jResult.getString("nickname");
							// Stores the avatar and nickname echoed by the server, then calls
							// initUserInfo before closing the screen.
							mApplication.getSettingService()
									.setAvatar(avatar);
							mApplication.getSettingService()
									.setNickName(nickname);
							mApplication.initUserInfo();
							finish();
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT)
									.show();

						} else {
							Toast.makeText(mContext, errdesc,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT)
						.show();
				isSuccess = true;
			}
		};

		Request<JSONObject> jsonObjectRequest = new NetReqManager(mContext, url,
				listener, errorListener, params);

		queue.add(jsonObjectRequest);

	}

	@Override
	public View getMainView() {
		return View.inflate(mContext, R.layout.panel_user_perfect_information,
				null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return R.drawable.nav_close;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_perfect_information;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return null;
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is held back with the warning dialog while an upload is running.
				if (!isSuccess) {
					showQuitDialog();
				} else {
					finish();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perfect_btn_commit:
			// Commit is refused during an upload, and a blank or whitespace-only nickname stops it
			// with a toast.
			if (!isSuccess) {
				showQuitDialog();
				break;
			}
			String nickname = mEtNickName.getText().toString().trim();
			if (nickname.equals("")) {
				Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			modifyAvatar();
			break;
		case R.id.perfect_btn_head:
			// Avatar taps are ignored while an upload runs, so a second upload cannot start.
			if (!isSuccess) {
				break;
			}
			String[] menuItem = new String[] { "拍照", "从相册中选择" };
			DialogMenu mDialogMenu = new DialogMenu(mContext);
			mDialogMenu.setTitleText("更换头像");
			mDialogMenu.addItem(menuItem,
					new DialogMenu.onDialogItemClickListener() {
						@Override
						public void onDialogItemClick(int nIndex) {
							// Index 0 takes a photo into head.png at the storage root, read back
							// under CAMERA_REQUEST; index 1 picks an image from the gallery under
							// PHOTO_REQUEST.
							switch (nIndex) {
							case 0:
								Intent intent1 = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 下面这句指定调用相机拍照后的照片存储的路径
								intent1.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"head.png")));
								startActivityForResult(intent1, CAMERA_REQUEST);
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// 使用startActivityForResult而不是直接启动一个activity是因为当用户选择好一个图片之后还需要你的当前activity来处理这个图片。因此我们需要一个结果回调。
								startActivityForResult(intent, PHOTO_REQUEST);
								break;
							}
						}
					});
			
			mDialogMenu.show();
			break;
		}
	}
}
