// Stand-in for the chat SDK's com.easemob.util.DateUtils: a short time text, "HH:mm" for today,
// "MM-dd HH:mm" for this year, else "yyyy-MM-dd HH:mm".
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static String getTimestampString(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String fmt = c.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd HH:mm"
				: c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
		return new SimpleDateFormat(fmt).format(date);
	}
}
