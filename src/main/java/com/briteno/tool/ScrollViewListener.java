/*
 * Receives a ScrollViewExt's new scroll offset x, y together with its previous offset oldx, oldy.
 */
package com.briteno.tool;

public interface ScrollViewListener {
	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
