/*
 * Turns a date into text by pattern; building a new SimpleDateFormat per call keeps threads from
 * sharing one formatter.
 */
package net.beldelix;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 按 pattern 格式化日期，null 时为空串
	 */
	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
