// Stand-in for the RecyclerView support library: says whether RecyclerView lays its items out
// in a column (VERTICAL, the default) or a row (HORIZONTAL).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = VERTICAL;

	public LinearLayoutManager(Context context) {
	}

	public void setOrientation(int orientation) {
		// Any value is kept here; the library throws for other than HORIZONTAL or VERTICAL.
		mOrientation = orientation;
	}

	public int getOrientation() {
		return mOrientation;
	}
}
