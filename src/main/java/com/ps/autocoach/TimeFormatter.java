/*
 * Splits a millisecond count into clock fields and builds zero-padded strings from them. Every
 * getter first truncates to whole seconds (ms / 1000), so parts of a second matter only to
 * getHundredths. The clock and hms formatters clamp negative input to zero. formatDuration and
 * formatDurationShort switch to a day-prefixed form once the total hours reach 24.
 */
package com.ps.autocoach;

public class TimeFormatter {
	public int getSeconds(long ms) {
        final long seconds = ms / 1000;
        // seconds_hours is the count rounded down to a whole hour, so rest is the seconds within
        // the current hour. For example, 3725000 ms gives 3725 s, seconds_hours 3600, rest 125,
        // and the result is 5.
        final long seconds_hours = seconds - (seconds % 3600);
        final long rest = seconds - seconds_hours;
        return (int)(rest % 60);
	}
	
	
	public int getMinutes(long ms) {
		final long seconds = ms / 1000;
		final long seconds_hours = seconds - (seconds % 3600);
		final long rest = seconds - seconds_hours;
		// With the same 3725000 ms, rest is 125, which gives 2 minutes.
		final long minutes = rest / 60;
		return (int) minutes;
	}
	
	public int getHours(long ms) {
		final long seconds = ms/1000;
		final long seconds_hours = seconds - (seconds % 3600);
		final long hours = seconds_hours / 3600;
		// The cast binds before the %, so the int hour count is wrapped to 0–23. For example,
		// 90000000 ms is 25 h and returns 1.
		return (int)hours % 24;
	}
	
	public int getTotalHours(long ms) {
		final long seconds = ms/1000;
		final long seconds_hours = seconds - (seconds % 3600);
		final long hours = seconds_hours / 3600;
		return (int)hours;
	}
	
	public int getDays(long ms) {
		final long seconds = ms/1000;
		final long seconds_days = seconds - (seconds % (24*3600));
		// Whole days, truncated. For example, 90000000 ms returns 1.
		final long days = seconds_days / (24*3600);
		return (int)days;
	}
	
	public int getHundredths(long ms) {
		// Hundredths within the current second. For example, 12345 ms gives 1234, which returns
		// 34.
		final long hundredths = ms / 10;
        return (int)(hundredths % 100);
	}
	
	public String formatClock(long ms) {
		ms = (ms<0)?0:ms;
		
		int min = getMinutes(ms);
		// getHours wraps at 24, so this shows only the hour of day as "HH:MM".
		int hr  = getHours(ms);
		
		String hrS="", minS="";
		String div = ":";
		
		hrS = (hr <= 9)?(hrS+"0"+hr):(hrS+hr);
		minS  = (min<=9)?"0"+min:""+min;
		return hrS+div+minS;
	}
	
	public String formatDuration(long ms, String sep, String delim) {
		int days = getDays(ms);
		int min = getMinutes(ms);
		int hour  = getHours(ms);
		
		String hrS="", minS="";
		int hours = getTotalHours(ms);
		// Below a day it falls back to "HH:MM:SS". Otherwise it builds days, sep, ":", then hours
		// and minutes. For example, 90060000 ms with sep "d" gives "1d:01:01".
		if(hours<24) {
			return formatHms(ms);
		}
		
		hrS = days+sep+":";
		hrS = (hour<=9)?(hrS+"0"+hour):(hrS+hour);
		minS  =(min<=9)?":0" +min:":"+min;
		return hrS+minS;
	}
	
	public String formatDurationShort(long ms, String sep, String delim) {
		int days = getDays(ms);
		int min = getMinutes(ms);
		int hour  = getHours(ms);
		
		String hrS="", minS="";
		int hours = getTotalHours(ms);
		if(hours<24) {
			// This is the same as formatDuration, except that under a day it gives "HH:MM" with no
			// seconds.
			return formatClock(ms);
		}
		
		hrS = days+sep+":";
		hrS = (hour<=9)?(hrS+"0"+hour):(hrS+hour);
		minS  =(min<=9)?":0" +min:":"+min;
		return hrS+minS;
	}
	
	public String formatMinutesSeconds(int m, int s) {
		// Here ms holds the result string, not milliseconds.
		String ms = "", ss;
		ms += m <= 9? "0"+m: m;
		ss = s <= 9? "0"+s: ""+s;
		ms += ":" + ss;
		return ms;
	}
	
	public String formatHms(long ms) {
		ms = (ms<0)?0:ms;
		
		int sec = getSeconds(ms);
		int min = getMinutes(ms);
		int hr  = getHours(ms);
		
		String hrS="", minS="", secS="";
		String div = ":";
		
		hrS = (hr <= 9)?(hrS+"0"+hr):(hrS+hr);
		minS  = (min<=9)?"0"+min:""+min;
		secS =(sec<=9)?"0"+sec:""+sec;
		return hrS+div+minS+div+secS;
	}
	
	public String formatHmsHundredths(long ms) {
		ms = (ms<0)?0:ms;
		
		int hun = getHundredths(ms);
		int sec = getSeconds(ms);
		int min = getMinutes(ms);
		int hr  = getHours(ms);
		
		String hrS="", minS="", secS="", hunS="";
		String div = ":";
		
		hrS = (hr <= 9)?(hrS+"0"+hr):(hrS+hr);
		minS  = (min<=9)?"0"+min:""+min;
		secS =(sec<=9)?"0"+sec:""+sec;
		hunS =(hun<=9)?"0"+hun:""+hun;
		// The result has four colon-separated fields. For example, 3725340 ms gives "01:02:05:34".
		return hrS+div+minS+div+secS+div+hunS;
	}
}
