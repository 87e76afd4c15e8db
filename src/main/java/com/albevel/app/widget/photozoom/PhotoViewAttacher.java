/*
 * Zooms and pans an ImageView by drawing through a fit-to-view base matrix followed by a user
 * matrix. A scale detector handles pinches and a gesture detector handles double-taps, taps and
 * drags; each updates the user matrix, then checkAndDisplayMatrix corrects it against the view
 * edges and pushes the product to the view. update needs both drawable and size, and resets any
 * zoom.
 */
package com.albevel.app.widget.photozoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 图片缩放：双指缩放、双击在1倍和中间倍数之间切换、放大后拖动
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	/**
	 * Pinch and double-tap zoom is clamped between MIN_SCALE and MAX_SCALE; MID_SCALE is the
	 * double-tap target.
	 */
	static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	// 图片适应View的基础矩阵
	private final Matrix mBaseMatrix = new Matrix();
	// 用户缩放、拖动的矩阵
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public interface OnPhotoTapListener {
		/**
		 * 点击图片区域，x、y为点击位置占图片宽高的比例(0~1)
		 */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		/**
		 * 点击View（图片区域外或未设置OnPhotoTapListener时），x、y为View内坐标
		 */
		void onViewTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Factors multiply: at 1.5 a factor of 3 asks for 4.5, which zoomTo clamps
						// to 3.
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below MID_SCALE goes to MID_SCALE, anything else back to 1.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Converts to fractions of the drawn image: left 100, width 400, tap x 300
					// gives 0.5.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// 拖到图片左右边缘时交给父控件（如ViewPager）翻页
				RectF rect = getDisplayRect();
				ViewParent parent = mImageView.getParent();
				// distanceX below 0 means the finger moves right; if the image's left edge is
				// already in view, or the right edge for a leftward move, the parent may take over
				// the gesture.
				if (parent != null && (rect == null || (distanceX < 0 && rect.left >= 0)
						|| (distanceX > 0 && rect.right <= mImageView.getWidth()))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// Blocks parent interception from the start of each gesture; onScroll releases it at
			// the image edges.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reads the user matrix only, so scale is relative to the fitted size.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 以(focalX, focalY)为中心缩放到scale倍，限制在最小、最大倍数之间
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		// Scales by the ratio to the current value: going from 1.5 to 3 posts a factor of 2 around
		// the focal point.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, focalX, focalY);
		checkAndDisplayMatrix();
	}

	/**
	 * 图片或View大小变化后重新计算适应矩阵，缩放复位
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		// Corrects the user matrix before building the draw matrix, so the view never shows an
		// out-of-bounds frame.
		checkBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	// 图片小于View时居中，大于View时不留空白
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		float dx = 0, dy = 0;
		if (rect.height() <= viewHeight) {
			// Smaller than the view: centered, e.g. a 600 px tall image at top 100 in a 1000 px
			// view moves down by 100.
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			// Larger: a gap at the top or bottom is closed by moving that edge flush with the
			// view.
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(dx, dy);
	}
}
