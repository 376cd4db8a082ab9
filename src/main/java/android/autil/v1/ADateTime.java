/*
 * Static helpers for clock text, duration text and date strings. The duration formatters split a
 * millisecond count into hours, minutes and seconds and pad each field with toTwoDigits. Every
 * getStrDate overload ends in the (format, Date) version, supplying the current time or
 * DATE_FORMAT_DEFAULT where an argument is omitted.
 */
package android.autil.v1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 날짜 클래스
 */
public class ADateTime {
	
	/**
	 * 현재 시간과 분 정보를 "(AM) hh:mm" 형태로 반환.
	 */
	public static String getTime() {

		Date nowDate = new Date(System.currentTimeMillis());
		// The 24-hour clock is read as text and split on ":", so times[0] holds "00".."23" and
		// times[1] holds the minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
		String temp = sdf.format(nowDate);
		String times[] = temp.split(":");
		int nHour = Integer.parseInt(times[0]);
		int nMinute = Integer.parseInt(times[1]);

		String timeResult = times[0];
		String ampmResult = "(AM) ";

		// Hours 0 to 11 keep their text and AM. Hour 12 stays "12" with PM, 13 to 21 become a
		// "0"-padded digit, and 22 and 23 become "10" and "11". For 15:07 the result is "(PM)
		// 03:07".
		if (nHour == 24) {

			timeResult = "00";
		} else if (nHour > 11) {

			if (nHour > 21) {

				timeResult = String.valueOf(nHour - 12);
			} else if (nHour > 12) {
				timeResult = "0" + String.valueOf(nHour - 12);
			}

			ampmResult = "(PM) ";
		}

		return ampmResult + timeResult + ":" + times[1];
	}
	
	public static String convertTime(int time) {
		// Hours do not wrap at 24. For 3,725,000 ms the parts are 1 h, 62 min and 3725 s, which
		// trim to "01:02:05".
		int nSec = time / 1000;
		int nMin = time / 60000;
		int nHour = time / 3600000;

		int returnMin = nMin % 60;
		int returnSec = nSec % 60;

		StringBuilder sb = new StringBuilder();

		sb.append(toTwoDigits(nHour));
		sb.append(":");
		sb.append(toTwoDigits(returnMin));
		sb.append(":");
		sb.append(toTwoDigits(returnSec));

		return sb.toString();
	}

	/**
	 * The sign is dropped and a zero is added below 10. Larger values keep all their digits: 7
	 * gives "07" and 123 gives "123".
	 */
	public static String toTwoDigits(int nGigit) {
		nGigit = Math.abs(nGigit);

		String digit = String.valueOf(nGigit);

		if (nGigit < 10) {
			digit = "0" + digit;
		}

		return digit;
	}
	
	public static boolean isContainDate(String dateFormat, String start, String end)
    {

        // Both bounds use the same pattern in the default locale, and a parse failure on either
        // one returns false.
        SimpleDateFormat f = new SimpleDateFormat(dateFormat);

        Date startDate;
        Date endDate;

        try
        {
            startDate = f.parse(start);
            endDate = f.parse(end);
        }
        catch (ParseException e)
        {
            e.printStackTrace();

            return false;
        }

        boolean isContatin;

        try
        {
            Calendar cal = Calendar.getInstance();

            long today = cal.getTimeInMillis();

            cal.setTime(startDate);
            long longSDate = cal.getTimeInMillis();

            cal.setTime(endDate);
            long longEDate = cal.getTimeInMillis();

            // True when the current time lies between start and end, with both ends included.
            isContatin = !(longSDate > today || today > longEDate);

        }
        catch (Exception e)
        {
            isContatin = false;

        }

        return isContatin;
    }
	
	public static String convertDate(long mills) {
		
		long nSec = mills / 1000;
		long nMin = mills / 60000;
		long nHour = mills / 3600000;
		
		int returnSec = (int)(nSec % 60);
		int returnMin = (int)(nMin % 60);
		int returnHour = (int)(nHour % 24);
		// Whole days are split off the hours and shown as a prefix only when positive: 90,061,000
		// ms gives "1일 01:01:01".
		int returnDay = (int)(nHour / 24);

		String result = toTwoDigits(returnHour) + ":" + toTwoDigits(returnMin) + ":" + toTwoDigits(returnSec);
		if (returnDay > 0) result = String.valueOf(returnDay) + "일 " + result;
		// Negative input comes out of toTwoDigits unsigned, so one "-" is put in front: -3,661,000
		// ms gives "-01:01:01".
		if (mills < 0) result = "-" + result.replace("-", "");
		return result;
	}
	
	public static Date runDate(String format, String runDate) {
		
		SimpleDateFormat f = new SimpleDateFormat(format);
		
		Date d;
		
		try {
			d = f.parse(runDate);
		}
		catch (ParseException e) {
			return null;
		}
		
		Date end = new Date(System.currentTimeMillis());
		// The returned Date holds the time elapsed since the parsed moment as its millisecond
		// value. An unparsable string yields null.
		long diff = end.getTime() - d.getTime();
		
		return new Date(diff);
	}
	
	public static long getLongAtDate(Date date) {

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		return c.getTimeInMillis();
	}
	
	public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	
	public static String getStrDate(String dateFormat, Date date) {
		
		// A null or blank pattern falls back to the default pattern, and formatting uses the
		// device's default locale.
		if (AString.isEmpty(dateFormat)) dateFormat = DATE_FORMAT_DEFAULT;
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
		return sdf.format(date);
	}
	
	public static String getStrDate(String dateFormat, long milliSecond) {
		
		Date date = new Date(milliSecond);
		return getStrDate(dateFormat, date);
	}
	
	public static String getStrDate(String dateFormat) {
		
		return getStrDate(dateFormat, System.currentTimeMillis());
	}
	
	public static String getStrDate(Date date) {
		
		return getStrDate(DATE_FORMAT_DEFAULT, date);
	}
	
	public static String getStrDate(long milliSecond) {
		
		return getStrDate(DATE_FORMAT_DEFAULT, milliSecond);
	}
	
	public static String getStrDate() {
		
		return getStrDate(DATE_FORMAT_DEFAULT, System.currentTimeMillis());
	}
}
