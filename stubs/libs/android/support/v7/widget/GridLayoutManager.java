// Stand-in for the RecyclerView support library: RecyclerView lays its items out in rows of
// spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
	private final int mSpanCount;

	public GridLayoutManager(Context context, int spanCount) {
		super(context);
		// Any span count is kept here; the library throws for one below 1.
		mSpanCount = spanCount;
	}

	public int getSpanCount() {
		return mSpanCount;
	}
}
