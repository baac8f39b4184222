/*
 * Stands in for AndBase's AbDateUtil (a small replacement written for this project).
 */
package com.ab.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	/** The same without separators, for file names. */
	public static final String dateFormatYMDHMS2 = "yyyyMMddHHmmss";
	public static final String dateFormatMDHM = "MM-dd HH:mm";

	/** Parses the text with the format; null when it does not match. */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Rewrites a yyyy-MM-dd HH:mm:ss time in the format; null when it does not parse. */
	public static String getStringByFormat(String strDate, String format) {
		Date d = getDateByFormat(strDate, dateFormatYMDHMS);
		return d == null ? null : new SimpleDateFormat(format).format(d);
	}

	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** How long ago a yyyy-MM-dd HH:mm:ss time was: 刚刚, N分钟前, N小时前, N天前, else its date. */
	public static String getRelativeBefore(String time) {
		Date d = getDateByFormat(time, dateFormatYMDHMS);
		if (d == null) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
