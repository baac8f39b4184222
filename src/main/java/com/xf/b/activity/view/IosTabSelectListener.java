/*
 * Receives the index, 0 to 2, of the IosTab tab the user tapped.
 */
package com.xf.b.activity.view;

public interface IosTabSelectListener {
	public void onSelected(int index);
}
