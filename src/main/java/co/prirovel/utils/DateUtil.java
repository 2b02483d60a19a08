package co.prirovel.utils;

import java.util.Calendar;

public class DateUtil {

	/**
	 * Expects server format such as 2015-12-31T00:00:00.000Z; a null value or one without "T"
	 * makes the parse below fail.
	 */
	public static String convertDateToFuturePlan(String date, int days_to_add) {
		String[] dateParts = null;
		if (date != null) {
			String[] dateArr = date.split("T");
			if (dateArr.length > 1) {
				String dateServer = dateArr[0];
				dateParts = dateServer.split("-");
			} // if dateArr.size > 1
		} // date != null

		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so the server month is set less 1 and printed plus 1; for
		// example, 2015-12-31 plus 1 day gives 1/1/2016.
		cal.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
		cal.add(Calendar.DATE, days_to_add);
		return cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
	}

	public static String getDateStringEntered(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Adds 1 because Calendar months start at 0; for example, a time in January prints as
		// d/1/yyyy.
		return cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
	}

	/**
	 * Change date format from 31/12/2015 to 2015-12-31.
	 * 
	 * @param date
	 *            - 31/12/2015.
	 * @return 2015-12-31.
	 */
	public static String convertDateToServerFormat(String date) {
		String dateStr = "";
		// Needs at least three parts separated by "/", otherwise this throws.
		String[] dateArr = date.split("/");
		dateStr = dateArr[2] + "-" + dateArr[1] + "-" + dateArr[0];
		return dateStr;
	}

	/**
	 * Convert date from 2015-12-31T00:00:00.000Z to 31/12/2015.
	 */
	public static String getDateStringFromZero(String date) {
		String dateStr = "";
		if (date != null) {
			String[] dateArr = date.split("T");
			if (dateArr.length > 1) {
				String dateServer = dateArr[0];
				String dateParts[] = dateServer.split("-");
				// Returns an empty string for null input or input without "T".
				dateStr = dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];
			} // if length > 1
		} // if date != null
		return dateStr;
	}

	/**
	 * Return date and time from 2015-12-31T00:00:00.000Z to 00:00:00.000
	 * 2015-12-31.
	 */
	public static String getDateAndTimeFromServerFormat(String date) {
		String dateStr = "";
		if (date != null) {
			String[] dateArr = date.split("T");
			if (dateArr.length > 1) {
				String timeServer = dateArr[1].replace("Z", "");  
				String dateServer = dateArr[0];
				dateStr = timeServer + " " + dateServer;
			} // if length > 1
		} // if date != null
		return dateStr;
	}

}
