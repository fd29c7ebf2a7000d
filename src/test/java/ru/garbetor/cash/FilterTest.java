/*
 * Tests of Filter, run under Robolectric, that check how it turns the type, account and date
 * bounds it holds into an SQL selection string and a matching argument array. They also check that
 * clear drops the dates and the period but keeps the type and account. Each test builds a fresh
 * Filter, sets some bounds, then reads getStringSelection and getSelectionArgs. A last test maps
 * every entry of the period list resource to its calendar interval.
 */
package ru.garbetor.cash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules of Filter that the transaction lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void noConditionSelectsAll() {
        Filter filter = new Filter();
        // With no bound set, the selection is null, so every row is selected, and there are no
        // arguments.
        assertNull(filter.getStringSelection());
        assertEquals(0, filter.getSelectionArgs().length);
    }

    @Test
    public void eachBoundIsBoundInOrderAndTheOnDayIsWhole() {
        Filter filter = new Filter();
        filter.setTypeTransaction(1);
        filter.setAccountId(2);
        filter.setDateFrom(new GregorianCalendar(2026, Calendar.MARCH, 1).getTime());
        // The on-date carries an 18:00 time, but the expected upper bound is midnight of April 1
        // with a strict "<". So the whole last day is included whatever its time. The arguments
        // are millisecond strings in the same order as the placeholders.
        filter.setDateOn(new GregorianCalendar(2026, Calendar.MARCH, 31, 18, 0).getTime());
        assertEquals("transactions.type_transaction_id = ? AND transactions.account_id = ?"
                + " AND transactions.date_trans >= ? AND transactions.date_trans < ?",
                filter.getStringSelection());
        assertArrayEquals(new String[]{"1", "2",
                        String.valueOf(new GregorianCalendar(2026, Calendar.MARCH, 1).getTimeInMillis()),
                        String.valueOf(new GregorianCalendar(2026, Calendar.APRIL, 1).getTimeInMillis())},
                filter.getSelectionArgs());
    }

    @Test
    public void clearKeepsTypeAndAccount() {
        Filter filter = new Filter();
        // Type 0 still produces a type condition in the expected selection, so zero counts as a
        // set value here.
        filter.setTypeTransaction(0);
        filter.setAccountId(2);
        filter.setDateFrom(new GregorianCalendar(2026, Calendar.MARCH, 1).getTime());
        filter.setDateOn(new GregorianCalendar(2026, Calendar.MARCH, 31).getTime());
        filter.setPeriod(3);
        filter.clear();
        assertEquals("transactions.type_transaction_id = ? AND transactions.account_id = ?",
                filter.getStringSelection());
        assertEquals(0, filter.getPeriod());
    }

    @Test
    public void eachPeriodOfTheListHasItsInterval() {
        String[] periods = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.action_list);
        // The first entry of the list maps to no interval. Entries one to four map to day, week,
        // month and year, in that order.
        assertNull(Filter.FilterInterval.getValue(periods[0]));
        int[] intervals = {Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        for (int i = 0; i < intervals.length; i++) {
            assertEquals(intervals[i], Filter.FilterInterval.getValue(periods[i + 1]).mInterval);
        }
    }
}
