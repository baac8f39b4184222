/*
 * Stand-in for the slide-to-delete list's ListViewCompat (com.duguang...deletelistview), which no
 * registry serves: the list that holds SlideView rows. BAddress's rows are plain layouts, so it is a
 * plain ListView.
 */
package com.duguang.baseanimation.ui.listivew.deletelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewCompat extends ListView {

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
