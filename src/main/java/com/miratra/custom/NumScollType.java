package com.miratra.custom;

/**
 * @description 数值动画分类
 */

public enum NumScollType {
	/**
	 * Sets how many decimals NumberTextView.setNumber shows.
	 */
	FLoatNone,// 整数
	FLoatOne,// 一位小数
	FloatTwo// 两位小数
}
