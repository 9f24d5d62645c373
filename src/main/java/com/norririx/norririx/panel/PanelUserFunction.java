/*
 * Offers a cache-clearing row: a tap shows a progress dialog, clears Picasso's memory cache and
 * the compressed image files, then deletes the app cache directory recursively. A result dialog
 * follows; the cache directory itself is removed too, since deleteDir deletes its argument last.
 */
package com.norririx.norririx.panel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtil;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.util.Constant;

import java.io.File;

public class PanelUserFunction extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.function_rl_cache).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final false makes the dialog determinate; it stays until a branch below
				// dismisses it.
				final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "请等待", false);
				PicassoUtil.clearPicassoCache(Picasso.with(mContext)); // 清除PICASSO 缓存
				Constant.deleteCompressFiles();  // 清除 图片压缩缓存文件 
				try{
					File cacheDirectory = mContext.getCacheDir();
					// If there is no cache directory, or the path is not a directory, the progress
					// dialog is closed only when the user taps the button.
					if(cacheDirectory != null && cacheDirectory.isDirectory()){
						// When deleteDir returns false, the progress dialog closes and a failure
						// message appears.
						boolean deleted = PanelUserFunction.this.deleteDir(cacheDirectory);
						if(deleted){ // 清除成功时
							progressDialog.dismiss();
							// Success means every file, each subdirectory and the cache directory
							// itself were deleted.
							Constant.showDiaLog(mContext, null, "清除成功")
							.setNegativeButton("好的", new android.content.DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}else{ // 清除失败时
							progressDialog.dismiss();
							Constant.showDiaLog(mContext, null, "清除失败").setNegativeButton("好的", null).show();
						}
					}else{
						Constant.showDiaLog(mContext, null, "没有可清除缓存")
						.setNegativeButton("好的", new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog.dismiss();
								dialog.dismiss();
							}
						}).show();
					}
				}catch (Exception e) {
					Log.d("exception", e.toString());
				}
			}
		});
	}
	
	// 删除文件夹的方法
	public boolean deleteDir(File file) { 
		// Works depth first: children are deleted before their directory, because File.delete
		// removes only empty directories. The first child that fails stops the walk and returns
		// false, and files already removed stay removed. Example: for dir a holding file b and dir
		// c with file d, it deletes b, d, c, then a, in the order list returns.
		if (file != null && file.isDirectory()) {
		String[] children = file.list();
		for (int i = 0; i < children.length; i++) {
			boolean success = deleteDir(new File(file, children[i]));
			if (!success) { 
				Log.d("faile", children.length+"");
				return false; 
			}
		} 
		} 
		// 目录此时为空，可以删除
		return file.delete();
	}
	
	@Override
	public View getMainView() {
		return View.inflate(this, R.layout.panel_user_function, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_function;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				PanelUserFunction.this.finish();
				PanelUserFunction.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

}
