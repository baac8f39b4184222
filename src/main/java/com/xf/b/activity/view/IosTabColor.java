/*
 * Selects which of IosTab's four colour themes styles its tabs.
 */
package com.xf.b.activity.view;

public enum IosTabColor {
	KM, KCAL, TIME, SPEED
};
