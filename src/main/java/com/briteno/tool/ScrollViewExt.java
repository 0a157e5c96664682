/*
 * Passes every change of scroll position to one optional listener, after the ScrollView has
 * handled it.
 */
package com.briteno.tool;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each time it scrolls.
 */
public class ScrollViewExt extends ScrollView {
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The base call runs first, so the view's own scroll handling is done before the listener
		// sees the new position.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
