/*
 * Converts dates and times between three forms: the fixed server strings "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd" and "HH:mm:ss", Date objects, and the user's localized date and time styles taken
 * from Android's DateFormat. Most methods build new SimpleDateFormat objects on each call, parse
 * with one and format with another. On a parse failure they print the stack trace and return null
 * or an empty string. Parsing mostly uses the default zone, while several outputs for the server
 * are formatted in the Asia/Jerusalem or Israel zone, which can move the calendar day.
 */
package com.evdelix.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.evdelix.ui.DatePicker;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {


	/**
	 * The month goes straight to Calendar.set, whose months count from 0. The time of day stays
	 * the current one but is not formatted, so the result is a "yyyy-MM-dd" string.
	 */
	public static String getDateFromDatePicker(DatePicker datePicker){
	  int day = datePicker.getDayOfMonth();
	  int month = datePicker.getMonth();
	  int year =  datePicker.getYear();
	
	  Calendar calendar = Calendar.getInstance();
	  calendar.set(year, month, day);
	 
	  return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	
	 public static String getTimeFromTimePicker(TimePicker timePicker){
		  // Seconds are never set, so they come from the current clock: picking 9:05 at second 42
		  // returns "09:05:42".
		  int hour = timePicker.getCurrentHour();
		  int minutes = timePicker.getCurrentMinute();
		 
		  Calendar calendar = Calendar.getInstance();
		  // the picker gives the hour in 24-hour form
		  calendar.set(Calendar.HOUR_OF_DAY, hour);
		  calendar.set(Calendar.MINUTE, minutes);		 
		  return new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
	 }
	 
	/**
	 * Parses a full server timestamp in the default zone. On failure the trace is printed and null
	 * is returned, so callers must check for null.
	 */
	public static Date getDateFromServer(String sdate){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
			    date = sdf.parse(sdate);
			} catch (ParseException e) {
			    e.printStackTrace();
			}
		   return date;
	}
	
	/**
	 * Date-only form of getDateFromServer: "2015-03-14" becomes midnight of that day in the
	 * default zone, or null if parsing fails.
	 */
	public static Date getDateFromServer2(String sdate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
		    date = sdf.parse(sdate);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
	   return date;
}
	
	
	/**
	 * Returns the parsed instant cut down to its local day. The value is formatted with the user's
	 * medium date pattern and parsed back, and since that pattern has no time, "2015-03-14
	 * 18:20:00" comes back as midnight on 14 March in the default zone.
	 */
	public static Date getDateObjInUserFormat(Context ctx, String date){
		Date result = null;
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			destFormat.setTimeZone(tz);
			result = destFormat.parse(destFormat.format(parsed));

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}


	/**
	 * Unlike getDateObjInUserFormat, this keeps the time of day; ctx is not used.
	 */
	public static Date getDateForReference(Context ctx, String date){
		Date result = null;
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			result = sourceFormat.parse(date);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}

	/**
	 * The date is read as midnight in the Israel zone, not the device zone. On a device at UTC-5,
	 * "2015-03-14" is midnight at UTC+2, which is 22:00 UTC and so 17:00 on 13 March local time.
	 */
	public static Date getDateForReference2(Context ctx, String date){
		Date result = null;
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
			sourceFormat.setTimeZone(TimeZone.getTimeZone("Israel"));

		    // parse the string into Date object
			result = sourceFormat.parse(date);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}

	   /**
	    * Shifts the instant by the difference between the two zones' offsets at that moment, so
	    * its clock reading in the from zone becomes the reading it had in the to zone. From UTC
	    * (offset 0) to a zone at +2 hours (7,200,000 ms): converted = t - (0 - 7,200,000) = t + 2
	    * hours. Unknown zone IDs resolve to GMT.
	    */
	   public static Date convertFromOneTimeZoneToOhter(Date dt, String from, String to){
			TimeZone fromTimezone = TimeZone.getTimeZone(from);
			TimeZone toTimezone = TimeZone.getTimeZone(to);
			long fromOffset = fromTimezone.getOffset(dt.getTime());
			long toOffset = toTimezone.getOffset(dt.getTime());
			long convertedTime = dt.getTime() - (fromOffset - toOffset);
			Date d2 = new Date(convertedTime);
			return d2;
	    }
		

	 /**
	  * Turns a millisecond timestamp into a Date shifted from the device zone to the Israel zone
	  * through convertFromOneTimeZoneToOhter. Any exception leaves null.
	  */
	 public static Date getDateForReference(Context ctx, long now){
	    	Date result= null;
		    try {
		    	Calendar cal = Calendar.getInstance();
		    	cal.setTimeZone(TimeZone.getDefault());
		    	cal.setTimeInMillis(now);
		    	result = DateUtils.convertFromOneTimeZoneToOhter(cal.getTime(), TimeZone.getDefault().getID(),"Israel");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	   return result;
	    }
	

	/**
	 * Rewrites a server date such as "2015-03-14" in the user's medium date style, for example
	 * "Mar 14, 2015" on a US English device. Input that cannot be parsed yields the empty string.
	 */
	public static String getDateInUserFormat(Context ctx, String date){
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			destFormat.setTimeZone(tz);
			result = destFormat.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only the time formatter produces the result, and it follows the user's 12- or 24-hour
	 * setting: "13:05:00" becomes "1:05 PM" or "13:05".
	 */
	public static String getOnlyTimeInUserFormat(Context ctx, String time){
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm:ss");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(time);
		    
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    Format timeFormat = DateFormat.getTimeFormat(ctx);
		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    String pattern2 = ((SimpleDateFormat) timeFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat destFormat2 = new SimpleDateFormat(pattern2);
			destFormat.setTimeZone(tz);
			destFormat2.setTimeZone(tz);
			result = destFormat2.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}

	
	// 2000-10-31 01:30:00 
	public static String getTimeInUserFormat(Context ctx, String date){
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    Format timeFormat = DateFormat.getTimeFormat(ctx);
		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    String pattern2 = ((SimpleDateFormat) timeFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat destFormat2 = new SimpleDateFormat(pattern2);
			destFormat.setTimeZone(tz);
			destFormat2.setTimeZone(tz);
			result = destFormat2.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}

	
	// 2000-10-31 01:30:00 
	public static String getDateTimeInUserFormat(Context ctx, String date){
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    Format timeFormat = DateFormat.getTimeFormat(ctx);
		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    String pattern2 = ((SimpleDateFormat) timeFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat destFormat2 = new SimpleDateFormat(pattern2);
			destFormat.setTimeZone(tz);
			destFormat2.setTimeZone(tz);
			result = destFormat.format(parsed) + " " + destFormat2.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Gives the same output as the String overload, for a Date already in hand. Any exception,
	 * such as a formatter that is not a SimpleDateFormat, leaves the empty string.
	 */
	public static String getDateTimeInUserFormat(Context ctx, Date parsed){
		String result = "";
		try {
		    // create SimpleDateFormat object with desired date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    Format timeFormat = DateFormat.getTimeFormat(ctx);
		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    String pattern2 = ((SimpleDateFormat) timeFormat).toLocalizedPattern();

		    TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat destFormat = new SimpleDateFormat(pattern);
			SimpleDateFormat destFormat2 = new SimpleDateFormat(pattern2);
			destFormat.setTimeZone(tz);
			destFormat2.setTimeZone(tz);
			result = destFormat.format(parsed) + " " + destFormat2.format(parsed);

		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}


	/**
	 * Parses text in the user's medium date style back to a Date at midnight in the default zone,
	 * or returns null when the text does not match.
	 */
	public static Date getLocalDate(Context context, String localDateStr){
		Date result = null;
		try {
		       Format dateFormat = DateFormat.getMediumDateFormat(context);
		       String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		       SimpleDateFormat format = new SimpleDateFormat(pattern);
		       result = format.parse(localDateStr);
		} catch (ParseException e) {
		     e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The no-argument SimpleDateFormat uses the default locale's default pattern, so only strings
	 * in that shape parse. The parsed value is also printed to standard output.
	 */
	public static Date getDate(String dateStr){
		Date date = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat();
			date = format.parse(dateStr);
			System.out.println(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/*
	 * Date format given in Locale format ( Date obtained from the DatePicker) to be sent to the Server
	 */
	public static String getBDInPHPFormat(Context ctx, String date){
		// Reads the user's medium date style and writes "yyyy-MM-dd". Both steps use the default
		// zone, so the calendar day stays the same: "Mar 14, 2015" gives "2015-03-14".
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		 
			SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
			destFormat.setTimeZone(TimeZone.getDefault());
			result = destFormat.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * Works like getBDInPHPFormat, but the output is formatted in Asia/Jerusalem, so a local
	 * midnight can land on another day there. On a device at UTC+10, midnight on 14 March is 16:00
	 * on 13 March in Jerusalem (UTC+2), giving "2015-03-13".
	 */
	public static String getDateInPHPFormat2(Context ctx, String date){
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
		    Format dateFormat = DateFormat.getMediumDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
			destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
			result = destFormat.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}
	
	
	/*
	 * Date format given in Locale format ( Date obtained from the DatePicker) to be sent to the Server
	 */
	public static String getDateInPHPFormat(Context ctx, String date){
		// Reads the user's short, mostly numeric date style instead of the medium one. Under an
		// M/d/yyyy pattern, "3/14/2015" gives "2015-03-14", with the same Jerusalem day shift as
		// getDateInPHPFormat2.
		String result = "";
		try {
		    // create SimpleDateFormat object with source string date format
		    Format dateFormat = DateFormat.getDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    // create SimpleDateFormat object with desired date format
		    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
			destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
			result = destFormat.format(parsed);

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}
	

	
	
	/**
	 * Parses the user's short date style and returns the parsed Date itself, which is midnight in
	 * the default zone, or null on a parse failure.
	 */
	public static Date getDateObjInPHPFormat(Context ctx, String date){
		Date result = null;
		try {
		    // create SimpleDateFormat object with source string date format
		    Format dateFormat = DateFormat.getDateFormat(ctx);

		    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
		    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
			sourceFormat.setTimeZone(TimeZone.getDefault());
		    // parse the string into Date object
			Date parsed = sourceFormat.parse(date);
		    
		    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
			destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
			result = parsed;

		} catch (ParseException e) {
		    e.printStackTrace();
		}
		return result;
	}
	
	
    /**
     * Formats an existing Date as "yyyy-MM-dd" as seen in Asia/Jerusalem. Any exception leaves the
     * empty string.
     */
    public static String getDateInPHPFormat(Context ctx, Date date){
        	String result = "";
        	try {
        	    Format dateFormat = DateFormat.getDateFormat(ctx);

        	    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
        	    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
        		sourceFormat.setTimeZone(TimeZone.getDefault());
        	    
        	    // create SimpleDateFormat object with desired date format
        	    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
        		destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
        		result = destFormat.format(date);

        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
        	return result;
        }
        

	
	
    /**
     * Gives the full server timestamp of the instant as seen in Asia/Jerusalem, so 22:30 UTC on 13
     * March 2015 gives "2015-03-14 00:30:00".
     */
    public static String getDateTimeInPHPFormat(Context ctx, Date date){
    	String result = "";
    	try {
    	    Format dateFormat = DateFormat.getDateFormat(ctx);

    	    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
    	    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
    		sourceFormat.setTimeZone(TimeZone.getDefault());
    	    
    	    // create SimpleDateFormat object with desired date format
    	    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
    		result = destFormat.format(date);

    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return result;
    }
    
    
    /**
     * Produces the same shape as getDateTimeInPHPFormat, but in the device's default zone, so the
     * digits match the local clock.
     */
    public static String getDateTimeInPHPFormatDefaultTZ(Context ctx, Date date){
    	String result = "";
    	try {
    	    Format dateFormat = DateFormat.getDateFormat(ctx);

    	    String pattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
    	    SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern);
    		sourceFormat.setTimeZone(TimeZone.getDefault());
    	    
    	    // create SimpleDateFormat object with desired date format
    	    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		destFormat.setTimeZone(TimeZone.getDefault());
    		result = destFormat.format(date);

    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return result;
    }

    

    /**
     * Strips the time from a server timestamp. Parsing and formatting share the Asia/Jerusalem
     * zone, so the day is kept: "2015-03-14 23:30:00" gives "2015-03-14". Any failure returns the
     * empty string.
     */
    public static String removePhpDateTime(Context ctx, String date){
    	String result = "";
    	try {
    	    // create SimpleDateFormat object with source string date format
    	    SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    srcFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
    	    // parse the string into Date object
    	    Date dateSrc = srcFormat.parse(date);
    	    SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
    	    destFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
    		result = destFormat.format(dateSrc);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return result;
    }
    
    //2013-08-14
    public static int getAge(String birthdate) throws ParseException {
    	// Treats the absolute gap between now and the birthdate as a time since 1970 and reads its
    	// year, so a gap of about 30.4 years lands in mid-2000 and 30 is returned. Because of the
    	// abs, a future date also gives a positive count. A string that cannot be parsed throws
    	// ParseException to the caller.
    	SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd");
        Date bd = tf.parse(birthdate);
        Date today = new Date(System.currentTimeMillis());
        Calendar agec = Calendar.getInstance(Locale.getDefault());
        agec.setTime(new Date(Math.abs(today.getTime() - bd.getTime())));
        return agec.get(Calendar.YEAR)-1970;
    }
}
