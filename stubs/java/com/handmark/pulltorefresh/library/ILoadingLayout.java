/* Stand-in for the pull-to-refresh library's ILoadingLayout: the texts and icon of a pull label. */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLoadingDrawable(Drawable drawable);
}
