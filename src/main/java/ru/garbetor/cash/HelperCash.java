/*
 * Formats sums with two decimals and dates as day.month.year text, showing 00.00.0000 when the
 * date is null.
 */
package ru.garbetor.cash;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HelperCash {
    public static String formatSum(Float sum) {
        return String.format("%.2f", sum);
    }

    public static String formatDate(Date date) {
        String stringFormatDate = "00.00.0000";

        if (date != null) {
            stringFormatDate = new SimpleDateFormat("dd.MM.yyyy").format(date);
        }

        return stringFormatDate;
    }
}
