/*
 * An ImageView that delegates pinch, double-tap and drag zoom to a PhotoViewAttacher and
 * recomputes the fit whenever the drawable or view size changes, which also resets zoom.
 */
package com.albevel.app.widget.photozoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 支持双指缩放、双击缩放的ImageView
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public float getScale() {
		// Zoom relative to the fitted size, where 1 is the fit.
		return mAttacher.getScale();
	}

	public void zoomTo(float scale, float focalX, float focalY) {
		mAttacher.zoomTo(scale, focalX, focalY);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时（xml设置了src）mAttacher 还未创建
		if (mAttacher != null) {
			// update skips the work while the view has no size; onSizeChanged repeats it once laid
			// out.
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAttacher.update();
	}
}
