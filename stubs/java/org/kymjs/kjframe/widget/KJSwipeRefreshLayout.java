// Stand-in for org.kymjs.kjframe's KJSwipeRefreshLayout: only the members this app calls.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class KJSwipeRefreshLayout extends SwipeRefreshLayout {
	public KJSwipeRefreshLayout(Context context) {
		super(context);
	}

	public KJSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
