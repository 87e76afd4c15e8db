// Stand-in for the RecyclerView support library: a small working ViewGroup. At the next layout
// after the adapter is set, and whenever it reports a change, it makes one holder per item
// (onCreateViewHolder, then onBindViewHolder) and adds the item views as children, all of them (no
// recycling, no scrolling). They are laid out in a line (LinearLayoutManager, vertical by default)
// or in rows of spanCount cells (GridLayoutManager), with the ItemDecoration offsets around each
// item; the view wraps its content unless its size is fixed.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
	private Adapter mAdapter;
	private LayoutManager mLayout;
	private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<ItemDecoration>();
	private final State mState = new State();
	private final Rect mTmpRect = new Rect();
	private boolean mFillPending;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 让onDraw执行，以便绘制ItemDecoration
		setWillNotDraw(false);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) mAdapter.mRecyclerView = null;
		mAdapter = adapter;
		if (adapter != null) adapter.mRecyclerView = this;
		// 与真实的RecyclerView一样到下次布局时才创建、绑定子View，之后给适配器设置的监听器也能生效
		removeAllViews();
		mFillPending = true;
		requestLayout();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		requestLayout();
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	/** 尺寸总是按内容计算，这里无需记录 */
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void addItemDecoration(ItemDecoration decor) {
		mItemDecorations.add(decor);
		requestLayout();
		invalidate();
	}

	public int getChildAdapterPosition(View child) {
		// Rebuilds every child at once through fillItems. The library's adapter only tells its
		// observers and leaves rebinding to the next layout pass. The item-level notify methods
		// below also trigger this full rebuild instead of touching just the given positions.
		return ((LayoutParams) child.getLayoutParams()).mViewHolder.mPosition;
	}

	/** 按适配器当前内容重建全部子View */
	@SuppressWarnings("unchecked")
	private void fillItems() {
		mFillPending = false;
		removeAllViews();
		mState.mItemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
		for (int i = 0; i < mState.mItemCount; i++) {
			// Each pass creates a fresh holder for every item and keeps all of them attached. The
			// library's RecyclerView creates views only for what fits on screen and reuses holders
			// through its recycled view pool.
			ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
			holder.mPosition = i;
			mAdapter.onBindViewHolder(holder, i);
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			LayoutParams rlp = lp == null ? generateDefaultLayoutParams()
					: checkLayoutParams(lp) ? (LayoutParams) lp : generateLayoutParams(lp);
			rlp.mViewHolder = holder;
			addView(holder.itemView, rlp);
		}
		requestLayout();
		invalidate();
	}

	private boolean isVertical() {
		return !(mLayout instanceof LinearLayoutManager)
				|| ((LinearLayoutManager) mLayout).getOrientation() == LinearLayoutManager.VERTICAL;
	}

	private int getSpanCount() {
		return mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).getSpanCount() : 1;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mFillPending) fillItems();
		boolean vertical = isVertical();
		int span = getSpanCount();
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		int crossSpec = vertical ? widthSpec : heightSpec;
		int crossMode = MeasureSpec.getMode(crossSpec);
		int cell = Math.max(0, MeasureSpec.getSize(crossSpec) - (vertical ? hPadding : vPadding)) / span;
		// 网格的每格占横向的1/span；线性排列时子View按父View的约束测量
		int cellSpec = crossMode == MeasureSpec.UNSPECIFIED ? crossSpec
				: MeasureSpec.makeMeasureSpec(cell, span > 1 ? MeasureSpec.EXACTLY : crossMode);
		int mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int main = 0, line = 0, lineCross = 0, maxCross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect in = lp.mDecorInsets;
			in.set(0, 0, 0, 0);
			for (ItemDecoration decor : mItemDecorations) {
				mTmpRect.set(0, 0, 0, 0);
				decor.getItemOffsets(mTmpRect, child, this, mState);
				in.set(in.left + mTmpRect.left, in.top + mTmpRect.top, in.right + mTmpRect.right, in.bottom + mTmpRect.bottom);
			}
			int hUsed = in.left + in.right + lp.leftMargin + lp.rightMargin;
			int vUsed = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
			child.measure(getChildMeasureSpec(vertical ? cellSpec : mainSpec, hUsed, lp.width),
					getChildMeasureSpec(vertical ? mainSpec : cellSpec, vUsed, lp.height));
			int w = child.getMeasuredWidth() + hUsed, h = child.getMeasuredHeight() + vUsed;
			if (i % span == 0) {
				main += line;
				line = 0;
				lineCross = 0;
			}
			line = Math.max(line, vertical ? h : w);
			lineCross = span > 1 && crossMode != MeasureSpec.UNSPECIFIED ? (i % span) * cell + (vertical ? w : h)
					: lineCross + (vertical ? w : h);
			maxCross = Math.max(maxCross, lineCross);
		}
		main += line;
		setMeasuredDimension(resolveSize((vertical ? maxCross : main) + hPadding, widthSpec),
				resolveSize((vertical ? main : maxCross) + vPadding, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean vertical = isVertical();
		int span = getSpanCount();
		int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
		int cell = span > 1 ? (vertical ? r - l - getPaddingLeft() - getPaddingRight()
				: b - t - getPaddingTop() - getPaddingBottom()) / span : 0;
		int main = vertical ? getPaddingTop() : getPaddingLeft(), line = 0, cross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect in = lp.mDecorInsets;
			if (i % span == 0) {
				main += line;
				line = 0;
				cross = 0;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int c = crossStart + (cell > 0 ? (i % span) * cell : cross);
			int left = (vertical ? c : main) + in.left + lp.leftMargin;
			int top = (vertical ? main : c) + in.top + lp.topMargin;
			child.layout(left, top, left + w, top + h);
			int outerW = w + in.left + in.right + lp.leftMargin + lp.rightMargin;
			int outerH = h + in.top + in.bottom + lp.topMargin + lp.bottomMargin;
			line = Math.max(line, vertical ? outerH : outerW);
			cross += vertical ? outerW : outerH;
		}
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		for (ItemDecoration decor : mItemDecorations) {
			decor.onDraw(c, this, mState);
		}
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
		for (ItemDecoration decor : mItemDecorations) {
			decor.onDrawOver(c, this, mState);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends MarginLayoutParams {
		ViewHolder mViewHolder;
		final Rect mDecorInsets = new Rect();

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		RecyclerView mRecyclerView;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			// Rebuilds every child at once through fillItems. The library's adapter only tells its
			// observers and leaves rebinding to the next layout pass. The item-level notify
			// methods below also trigger this full rebuild instead of touching just the given
			// positions.
			if (mRecyclerView != null) mRecyclerView.fillItems();
		}

		public final void notifyItemChanged(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemInserted(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRangeChanged(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}
	}

	public static abstract class ViewHolder {
		public final View itemView;
		int mPosition = -1;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		/** 绑定时的位置 */
		@Deprecated
		public final int getPosition() {
			return mPosition;
		}
	}

	/**
	 * Has no behaviour here. RecyclerView's own onMeasure and onLayout do the placing by checking
	 * for LinearLayoutManager and GridLayoutManager, whereas in the library the layout manager
	 * measures and positions the children itself.
	 */
	public static abstract class LayoutManager {
	}

	public static abstract class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
			onDraw(c, parent);
		}

		@Deprecated
		public void onDraw(Canvas c, RecyclerView parent) {
		}

		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
			onDrawOver(c, parent);
		}

		@Deprecated
		public void onDrawOver(Canvas c, RecyclerView parent) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			getItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
		}

		@Deprecated
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			outRect.set(0, 0, 0, 0);
		}
	}

	public static class State {
		int mItemCount;

		public int getItemCount() {
			return mItemCount;
		}
	}
}
