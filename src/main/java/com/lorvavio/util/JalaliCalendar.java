/*
 * Converts Gregorian dates to the Solar Hijri calendar and formats the result as year, month and
 * day strings. MiladiToShamsi does the arithmetic from a day-of-year count. perSianMilliSec,
 * currentDate and currentDateNoslash each read a Calendar in the device's default time zone,
 * convert it, and zero-pad the month and day to two digits.
 */
package com.lorvavio.util;

import java.util.Calendar;
import java.util.Date;

public class JalaliCalendar {

	/* Gregorian To Jalali History Converter */

    public boolean MiladiIsLeap(int iMiladiYear) {
        // Gregorian leap rule: a year divisible by 4 but not by 100, or one divisible by 400; 2024
        // and 2000 are leap years, 1900 is not.
        return (iMiladiYear % 4 == 0 && iMiladiYear % 100 != 0)
                || (iMiladiYear % 100 == 0 && iMiladiYear % 400 == 0);
    }

    public SHAMSIDATE MiladiToShamsi(int iMiladiMonth, int iMiladiDay,
                                      int iMiladiYear) {
        int iDay, iYear, iMonth, iSumDay;
        // Each table gives the days in the months before a given month, indexed by month minus 1;
        // the leap table adds one from March on. The month must be 1 to 12, or the index goes out
        // of range.
        int[] iSumDayMiladiMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243,
                273, 304, 334};
        int[] iSumDayMiladiMonthLeap = {0, 31, 60, 91, 121, 152, 182, 213,
                244, 274, 305, 335};
        SHAMSIDATE Converted = new SHAMSIDATE();
        if (MiladiIsLeap(iMiladiYear)) {
            iSumDay = iSumDayMiladiMonthLeap[iMiladiMonth - 1] + iMiladiDay;
        } else {
            iSumDay = iSumDayMiladiMonth[iMiladiMonth - 1] + iMiladiDay;
        }

        int iDeyDayDiff;

        if (MiladiIsLeap(iMiladiYear - 1)) {
            iDeyDayDiff = 11;
        } else {
            iDeyDayDiff = 10;
        }

        // Day 79 splits the year: later days belong to the new year, which begins on day 80. March
        // 21, 2023 gives 59 + 21 = 80, then 80 - 79 = 1, so month 1, day 1, year 2023 - 621 =
        // 1402.
        if (iSumDay > 79) {
            iSumDay = iSumDay - 79;
            if (iSumDay <= 186) {
                // The first six months have 31 days each, which makes 186 days. A remainder of 0
                // means the last day of a month, so a count of 31 gives month 1, day 31.
                switch (iSumDay % 31) {
                    case 0:
                        iMonth = iSumDay / 31;
                        iDay = 31;
                        break;
                    default:
                        iMonth = (iSumDay / 31) + 1;
                        iDay = (iSumDay % 31);
                        break;
                }
                iYear = iMiladiYear - 621;
            } else {
                // Months 7 onward have 30 days, so a count of 187 becomes 1 and gives month 7, day
                // 1.
                iSumDay = iSumDay - 186;
                switch (iSumDay % 30) {
                    case 0:
                        iMonth = (iSumDay / 30) + 6;
                        iDay = 30;
                        break;
                    default:
                        iMonth = (iSumDay / 30) + 7;
                        iDay = (iSumDay % 30);
                        break;
                }
                iYear = iMiladiYear - 621;
            }
        } else {
            // Days up to 79 fall at the end of the previous year, counted from month 10. January
            // 1, 2023 gives 1 + 10 = 11, so month 10, day 11, year 2023 - 622 = 1401.
            iSumDay = iSumDay + iDeyDayDiff;
            switch (iSumDay % 30) {
                case 0:
                    iMonth = (iSumDay / 30) + 9;
                    iDay = 30;
                    break;
                default:
                    iMonth = (iSumDay / 30) + 10;
                    iDay = (iSumDay % 30);
                    break;
            }
            iYear = iMiladiYear - 622;
        }
        Converted.iYear = iYear;
        Converted.iMonth = iMonth;
        Converted.iDay = iDay;
        return Converted;
    }

    /**
     * Plain holder for a converted date; it is a non-static inner class, so it is created from a
     * JalaliCalendar instance.
     */
    public class SHAMSIDATE {
        public int iYear;
        public int iMonth;
        public int iDay;
    }

    /**
     * Takes epoch milliseconds; a result of year 1402, month 1, day 5 is formatted as 1402/01/05.
     */
    public String perSianMilliSec(long miladiDateMilliSeconds) {
        Calendar currentDate = Calendar.getInstance();

        currentDate.setTime(new Date(miladiDateMilliSeconds));

        // Calendar.MONTH is zero-based, hence the + 1 to match the 1-to-12 months that
        // MiladiToShamsi expects.
        SHAMSIDATE jCalendar = MiladiToShamsi(
                currentDate.get(Calendar.MONTH) + 1,
                currentDate.get(Calendar.DAY_OF_MONTH),
                currentDate.get(Calendar.YEAR));
        int iY = jCalendar.iYear;
        int iM = jCalendar.iMonth;
        int iD = jCalendar.iDay;


        String month;
        if ((String.valueOf(iM).length()) < 2)
            month = "0" + String.valueOf(iM);
        else
            month = String.valueOf(iM);

        String day;
        if ((String.valueOf(iD).length()) < 2)
            day = "0" + String.valueOf(iD);
        else
            day = String.valueOf(iD);

        return String.valueOf(iY) + "/" + month + "/" + day;
    }


    /**
     * Same conversion and padding as perSianMilliSec, applied to the current time.
     */
    public String currentDate() {
        Calendar currentDate = Calendar.getInstance();

        currentDate.setTime(new Date());

        SHAMSIDATE jCalendar = MiladiToShamsi(
                currentDate.get(Calendar.MONTH) + 1,
                currentDate.get(Calendar.DAY_OF_MONTH),
                currentDate.get(Calendar.YEAR));
        int iY = jCalendar.iYear;
        int iM = jCalendar.iMonth;
        int iD = jCalendar.iDay;


        String month;
        if ((String.valueOf(iM).length()) < 2)
            month = "0" + String.valueOf(iM);
        else
            month = String.valueOf(iM);

        String day;
        if ((String.valueOf(iD).length()) < 2)
            day = "0" + String.valueOf(iD);
        else
            day = String.valueOf(iD);

        return String.valueOf(iY) + "/" + month + "/" + day;
    }

    /**
     * Like currentDate but without separators, for example 14020105.
     */
    public String currentDateNoslash() {
        Calendar currentDate = Calendar.getInstance();

        currentDate.setTime(new Date());

        SHAMSIDATE jCalendar = MiladiToShamsi(
                currentDate.get(Calendar.MONTH) + 1,
                currentDate.get(Calendar.DAY_OF_MONTH),
                currentDate.get(Calendar.YEAR));
        int iY = jCalendar.iYear;
        int iM = jCalendar.iMonth;
        int iD = jCalendar.iDay;


        String month;
        if ((String.valueOf(iM).length()) < 2)
            month = "0" + String.valueOf(iM);
        else
            month = String.valueOf(iM);

        String day;
        if ((String.valueOf(iD).length()) < 2)
            day = "0" + String.valueOf(iD);
        else
            day = String.valueOf(iD);

        return String.valueOf(iY) + month + day;
    }
}
