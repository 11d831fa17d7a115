/*
 * Static helpers that format and compare dates with SimpleDateFormat in the default time zone,
 * name weekdays in Chinese, and turn a timestamp string into a relative label.
 */
package cn.norbedor.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 获取当前日期的字串
	 * 
	 * @return 当前日期的字串，格式为"yyyyMMddHHmmss"
	 */
	public static String getNowDateString() {
		Date date = new Date();
		// A new formatter per call, so callers share no formatter state; a time of 14:05:09 ends
		// the string with 140509.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		return df.format(date);
	}

	public static String getStringDate(long milliSecond) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The long is taken as milliseconds since the epoch, shown in the default time zone.
		return formatter.format(milliSecond);
	}

	/**
	 * 返回当前日期是星期几
	 * 
	 * @param date
	 */
	public static String getWeek(Date date) {
		String week = "";
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		// The day as a digit, 1 for Sunday to 7 for Saturday, whatever the locale; getWeekStr names it.
		week = String.valueOf(cd.get(Calendar.DAY_OF_WEEK));
		return week;
	}

	/**
	 * 返回当前日期是星期几
	 * @param date
	 */
	public static String getWeekStr(Date date) {
		// getWeek always yields 1 to 7, so one branch always matches, with 1 giving Sunday.
		String week = getWeek(date);
		if ("1".equals(week)) {
			week = "星期日";
		} else if ("2".equals(week)) {
			week = "星期一";
		} else if ("3".equals(week)) {
			week = "星期二";
		} else if ("4".equals(week)) {
			week = "星期三";
		} else if ("5".equals(week)) {
			week = "星期四";
		} else if ("6".equals(week)) {
			week = "星期五";
		} else if ("7".equals(week)) {
			week = "星期六";
		}
		return week;
	}

	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Integer division truncates, so 36 hours apart gives 1; if sj1 is earlier, the result
			// is negative.
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			// If either string fails to parse, the result stays 0.
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * 这个方法用来格式秒变的时间如： "yyyy-MM-dd HH:mm:ss" 用来比较现在与2过去几时几分把自己格式化好
	 * 
	 * @param date
	 *            需格式化的时间
	 */
	public static String getFormatDate(final String date) {
		if (TextUtils.isEmpty(date))
			return "";
		String ret = date;
		final long time = System.currentTimeMillis();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// t is how long ago the time was; labels go by 3 days, 2 days and 1 day, then hours,
			// minutes and seconds.
			final long _t = sdf.parse(date).getTime();
			final long t = time - _t;
			final Date temp = sdf.parse(date);
			if(t >= 3 * 24 * 60 * 60 * 1000){
				ret =  (temp.getMonth()+1) +"月"+ temp.getDate()+"日 " + temp.getHours() + ":"
						+ temp.getMinutes();
			}else if(t < 3 * 24 * 60 * 60 * 1000 && t >= 2 * 24 * 60 * 60 * 1000){
				ret =  "前天 " + temp.getHours() + ":"
						+ temp.getMinutes();
			}else if(t < 2 * 24 * 60 * 60 * 1000 && t >= 24 * 60 * 60 * 1000){
				ret =  "昨天 " + temp.getHours() + ":"
						+ temp.getMinutes();
			}else if(t < 24 * 60 * 60 * 1000){
				// Example: a t of 90 minutes gives h = 1, so 1小时前; 45 seconds gives 45秒前, and 20
				// seconds or less gives 刚刚.
				int h = (int) (t / (1000 * 60 * 60));
				if(h > 0){
					ret = h + "小时前";
				}else{
					int m = (int) (t / (1000 * 60));
					if(m > 0){
						ret = m + "分钟前";
					}else{
						int s = (int) (t / 1000);
						// A future time makes t negative, so h, m and s are never positive and the
						// label is 刚刚.
						if(s > 20){
							ret = s + "秒前";
						}else{
							ret = "刚刚";
						}
					}
				}
			}
		} catch (final ParseException e) {
			// A parse failure returns the input string unchanged.
			e.printStackTrace();
		}
		return ret;
	}
}
