package asia.ivity.android.tiledscrollview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container of a page's tiles inside a TiledScrollViewWorker. Zooming resizes it (and its
 * tiles) through its layout params; the scroll view scrolls over it.
 */
public class ZoomingFrameLayout extends FrameLayout {

	/**
	 * With only a Context constructor, this view is built in code and cannot be inflated from XML.
	 */
	public ZoomingFrameLayout(Context context) {
		super(context);
	}
}
