/*
 * Static helpers with no shared state: date string and epoch conversion, day gaps, size and
 * seconds formatting, draining streams, reading manifest meta-data, and two string checks. Each
 * date method builds its own SimpleDateFormat per call.
 */
package com.pelneren.girlsprotection.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilHelper {
	/**
	 * Parses in the default time zone and locale and returns epoch milliseconds; a string not
	 * matching the format throws ParseException.
	 */
	public static long timeStringToLong(String timeString,String format) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = formatter.parse(timeString);
		return date.getTime();
	}

	public static String currentTimeString() {
		return longToTimeStr(System.currentTimeMillis(), "HH:mm:ss.SSS");
	}

	public static String longToTimeStr(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(time);
		String timeStr = formatter.format(curDate);
		return timeStr;
	}
	
	/**
	 * Formats now with a time part, then reparses with "yyyy-MM-dd"; parse reads only the leading
	 * date, so the clock time is dropped. The result is today minus sd, e.g. sd ten days ago gives
	 * 10.
	 */
	public static long getIntervalDaysNow(String sd) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dd = formatter.format(curDate);
		return getIntervalDays(dd, sd, "yyyy-MM-dd");
	}
	
	/**
	 * Returns -1 for an empty argument or a parse failure.
	 */
	public static long getIntervalDays(String sd, String ed, String format) {
		if (TextUtils.isEmpty(sd) || TextUtils.isEmpty(ed) || TextUtils.isEmpty(format)) {
			return -1;
		}

		long between_days = -1;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			// Read in UTC, which has no daylight saving shift, so whole days stay whole.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// 转换为标准时间
			long start = formatter.parse(sd).getTime();
			long end = formatter.parse(ed).getTime();
			
			// Integer division truncates toward zero: start 36 hours after end gives 1, 36 hours
			// before gives -1.
			between_days = (start - end) / (1000 * 60 * 60 * 24);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return between_days;
	}

	/**
	 * Negative sizes give an empty string. The unit comes from bit shifts: below 2^20 stays K,
	 * below 2^30 becomes M, else G. E.g. 1536 gives "1.5K", 3145728 gives "3M", 0 gives "0K";
	 * "#.##" rounds to two decimals and drops trailing zeros.
	 */
	public static String sizeToStr(long size) {
		String result = "";
		if (size < 0) {
			return result;
		}
		long k = 1024;
		DecimalFormat df = new DecimalFormat("#.##");

		double result_f = (double) size / k;
		String rStr = "K";

		if (size >> 30 == 0) {
			if (size >> 20 != 0) {
				result_f = result_f / k;
				rStr = "M";
			}
		} else {
			result_f = result_f / k / k;
			rStr = "G";
		}
		result = df.format(result_f) + rStr;
		return result;
	}
	
	/**
	 * num is seconds; each part is padded to two digits, but hours can run longer. E.g. 3725 gives
	 * "01时02分05秒".
	 */
	public static String formatTimer(long num)
	{
		String timeStr = "";

		long h = num / 3600;//时
		long m = num % 3600 / 60;//分
		long s = num % 3600 % 60;//秒
		
		if (h > 9) {
			timeStr += h+"时";
		}
		else {
			timeStr += "0" + h +"时";
		}
		if (m > 9) {
			timeStr += m+"分";
		}
		else {
			timeStr += "0" + m +"分";
		}
		if (s > 9) {
			timeStr += s+"秒";
		}
		else {
			timeStr += "0" + s +"秒";
		}
		
		return timeStr;
	}

	/**
	 * Same split as formatTimer with colons: 3725 gives "01:02:05".
	 */
	public static String formatTimer2(long num)
	{
		String timeStr = "";

		long h = num / 3600;//时
		long m = num % 3600 / 60;//分
		long s = num % 3600 % 60;//秒
		
		if (h > 9) {
			timeStr += h+":";
		}
		else {
			timeStr += "0" + h +":";
		}
		if (m > 9) {
			timeStr += m+":";
		}
		else {
			timeStr += "0" + m +":";
		}
		if (s > 9) {
			timeStr += s;
		}
		else {
			timeStr += "0" + s;
		}
		
		return timeStr;
	}
	
	/**
	 * Reads in 4096-byte chunks until end of stream; the stream is not closed, so the caller still
	 * owns it.
	 */
	public static byte[] readDataFromStream(InputStream in) throws IOException {
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int count = -1;
		while ((count = in.read(data, 0, data.length)) != -1) {
			outStream.write(data, 0, count);
		}
		data = null;
		return outStream.toByteArray();
	}
	
	public static String inputstreamToString(InputStream in) throws IOException {
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int count = -1;
		while ((count = in.read(data, 0, data.length)) != -1) {
			outStream.write(data, 0, count);
		}
		data = null;
		// Decodes with the platform default charset.
		return outStream.toString();
	}
	
	public static InputStream readDatafromByte(byte[] bytes){
		return new ByteArrayInputStream(bytes);
	}
	
    /**
     * Returns null for a null argument, an unknown package, missing meta-data or an absent key;
     * Bundle.getString also yields null when the stored value is not a string.
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        String metaValue = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
            	Bundle metaData = ai.metaData;
                if (null != metaData) {
                    metaValue = metaData.getString(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaValue;
    }
    
    /**  
     * 手机号验证  
     * @param  num  
     * @return 验证通过返回true  
     */   
    public static boolean isPhoneNum(String num) {   
        // Accepts exactly 11 digits starting with 13, 15 or 18; a null num throws in matcher.
        String str = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";//电话号码  
         Pattern p = Pattern.compile(str);   
         Matcher m = p.matcher(num);   
         return m.matches();   
    }   
    
    /**
     * 检查字符串中是否有中文
     * @param str
     * @return true 有中文
     * @return false 无中文
     */
    public static boolean isHaveChina(String str) {
    	boolean result = false;
    	// Tests each char against the CJK range U+4E00 to U+9FA5 and stops at the first hit; an
    	// empty string gives false.
    	for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean isChinese = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (isChinese) {
				result = true;
				break;
			}
		}
    	return result;
    }
 
}
