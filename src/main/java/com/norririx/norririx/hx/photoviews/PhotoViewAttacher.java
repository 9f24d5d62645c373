package com.norririx.norririx.hx.photoviews;

import android.view.View;

/**
 * Holds the tap callback type used with PhotoView (no zoom handling here).
 */
public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/**
		 * @param view the PhotoView
		 * @param x    tap position across the view, 0..1
		 * @param y    tap position down the view, 0..1
		 */
		void onPhotoTap(View view, float x, float y);
	}
}
