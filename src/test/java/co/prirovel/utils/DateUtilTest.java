/*
 * Checks DateUtil's date conversions. A noon timestamp on 7 March 2016 shows as "7/3/2016",
 * without zero padding, and reaches the server as "2016-3-7". A full ISO time string gives
 * day/month/year, while a date without a time part gives an empty string. A plan end date three
 * days after 31 January crosses the month end to 3 February.
 */
package co.prirovel.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void enteredDateReachesTheServerAsYearMonthDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(2016, Calendar.MARCH, 7, 12, 0, 0);
        String entered = DateUtil.getDateStringEntered(cal.getTimeInMillis());
        assertEquals("7/3/2016", entered);
        assertEquals("2016-3-7", DateUtil.convertDateToServerFormat(entered));
        assertEquals("31/12/2015", DateUtil.getDateStringFromZero("2015-12-31T00:00:00.000Z"));
        assertEquals("", DateUtil.getDateStringFromZero("2015-12-31"));
    }

    @Test
    public void planEndDateCountsDaysFromTheServersDate() {
        assertEquals("3/2/2016", DateUtil.convertDateToFuturePlan("2016-01-31T00:00:00.000Z", 3));
    }
}
