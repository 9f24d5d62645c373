package com.norririx.norririx.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norririx.norririx.R;

/**
 * Menu dialog at the bottom of the screen: an optional title, one row per item and a cancel row.
 * A tap on an item closes the dialog and reports the item's index. Cancelling (cancel row, Back or
 * a tap outside) reports -1, so callers can undo what they did before show() (the main_fuzzy
 * overlay).
 */
public class DialogMenu {

	public interface onDialogItemClickListener {
		void onDialogItemClick(int which);
	}

	private final Context mContext;
	private final Dialog mDialog;
	private final TextView mTvTitle;
	private final LinearLayout mLlItems;
	private onDialogItemClickListener mListener;

	public DialogMenu(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog_menu);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null);
		mTvTitle = (TextView) view.findViewById(R.id.dialog_menu_title);
		mLlItems = (LinearLayout) view.findViewById(R.id.dialog_menu_items);
		view.findViewById(R.id.dialog_menu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDialogItemClick(-1);
				}
			}
		});
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(view);
	}

	public void setTitleText(String title) {
		mTvTitle.setText(title);
		mTvTitle.setVisibility(View.VISIBLE);
	}

	public void addItem(String[] items, onDialogItemClickListener listener) {
		// Each call replaces the listener for every row, including rows from earlier calls, while
		// the indexes restart at 0 on each call.
		mListener = listener;
		for (int i = 0; i < items.length; i++) {
			final int which = i;
			TextView row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.dialog_menu_item, mLlItems, false);
			row.setText(items[i]);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss, not cancel, so the cancel listener does not also report -1 after an
					// item is picked.
					mDialog.dismiss();
					if (mListener != null) {
						mListener.onDialogItemClick(which);
					}
				}
			});
			mLlItems.addView(row);
		}
	}

	public void show() {
		Window window = mDialog.getWindow();
		// Set on each show: the dialog sits on the bottom edge, full width, as tall as its rows.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}
}
