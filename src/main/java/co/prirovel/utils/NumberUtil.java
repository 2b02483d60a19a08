/*
 * Formats a number in thousands groups with no fraction, for example 1234567.6 as 1,234,568, and
 * parses such text back after removing the commas.
 */
package co.prirovel.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtil {

	public static String formatNumberWithComma(double number) {
		NumberFormat formatter = new DecimalFormat("#,###,###");
		return formatter.format(number);
	}
	
	public static double formatNumberToRemoveComma(String number) {
		return Double.parseDouble(number.replace(",", ""));
	}

}
