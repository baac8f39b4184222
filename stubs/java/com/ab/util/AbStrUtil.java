/*
 * Stands in for AndBase's AbStrUtil (a small replacement written for this project).
 */
package com.ab.util;

public class AbStrUtil {

	/** True for null or blank text. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True for null, blank text or the JSON word null. */
	public static boolean isEmptyJsonStr(String str) {
		return isEmpty(str) || str.trim().equalsIgnoreCase("null");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNo(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A non-negative amount with at most two decimals. */
	public static boolean isMoney(String str) {
		return str != null && str.matches("\\d+(\\.\\d{1,2})?");
	}

	/** True when the text holds none of the symbols that are not allowed in notes: < > ' " \ & % # ; */
	public static boolean isPassfuhao(String str) {
		return !str.matches("(?s).*[<>'\"\\\\&%#;].*");
	}

	/** Removes spaces, tabs and line breaks. */
	public static String replaceBlank(String str) {
		return str.replaceAll("\\s", "");
	}
}
