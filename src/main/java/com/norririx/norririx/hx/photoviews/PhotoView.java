package com.norririx.norririx.hx.photoviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView for the full-screen image viewer; a single tap is reported to the
 * OnPhotoTapListener with the tap's position relative to the view (0..1).
 */
public class PhotoView extends ImageView {

	private final GestureDetector mGestureDetector;
	private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
					mPhotoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPhotoTapListener == null) {
			return super.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
