package ru.garbetor.cash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.garbetor.cash.db.TransactionsTable;

/**
 * Conditions of a transaction list: type, account, the dates and the period chosen in
 * R.array.action_list. Serializable so it travels in a Bundle and in saved state.
 */
public class Filter implements Serializable {

    /**
     * The fixed periods of R.array.action_list, named as its entries; the free period at
     * position 0 has none.
     */
    public enum FilterInterval {
        DAY("День", Calendar.DATE),
        WEEK("Неделя", Calendar.WEEK_OF_YEAR),
        MONTH("Месяц", Calendar.MONTH),
        YEAR("Год", Calendar.YEAR);

        private final String mName;
        // Поле Calendar, на которое отступает начало периода
        public final int mInterval;

        FilterInterval(String name, int interval) {
            mName = name;
            mInterval = interval;
        }

        /**
         * Returns null for any text that is not one of the four names, such as the entry of the
         * free period.
         */
        public static FilterInterval getValue(String name) {
            for (FilterInterval interval : values()) {
                if (interval.mName.equals(name))
                    return interval;
            }
            return null;
        }
    }

    /**
     * A null type or account adds no condition on that column.
     */
    private Integer mTypeTransaction;
    private Integer mAccountId;
    private Date mDateFrom;
    private Date mDateOn;
    // Позиция в R.array.action_list; 0 - не фиксированный период
    private int mPeriod;

    public Integer getTypeTransaction() {
        return mTypeTransaction;
    }

    public void setTypeTransaction(Integer typeTransaction) {
        mTypeTransaction = typeTransaction;
    }

    public void setAccountId(Integer accountId) {
        mAccountId = accountId;
    }

    public Date getDateFrom() {
        return mDateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        mDateFrom = dateFrom;
    }

    public Date getDateOn() {
        return mDateOn;
    }

    public void setDateOn(Date dateOn) {
        mDateOn = dateOn;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    /**
     * Drops the dates and the period; type and account belong to the screen and stay.
     */
    public void clear() {
        mDateFrom = null;
        mDateOn = null;
        mPeriod = 0;
    }

    /**
     * WHERE text with ? for each value of getSelectionArgs, or null when nothing narrows the list.
     */
    public String getStringSelection() {
        // The args list is built and then discarded; only the WHERE text is kept.
        return buildSelection(new ArrayList<String>());
    }

    public String[] getSelectionArgs() {
        ArrayList<String> args = new ArrayList<>();
        buildSelection(args);
        return args.toArray(new String[args.size()]);
    }

    /**
     * Conditions and args are appended in one pass, so each "?" lines up with its value by
     * position. Both public methods call this builder, so they always agree.
     */
    private String buildSelection(ArrayList<String> args) {
        String where = null;
        if (mTypeTransaction != null)
            where = and(where, TransactionsTable.TYPE_TRANSACTION_ID + " = ?", args, mTypeTransaction);
        if (mAccountId != null)
            where = and(where, TransactionsTable.ACCOUNT_ID + " = ?", args, mAccountId);
        // Dates are passed as millisecond values from getTime().
        if (mDateFrom != null)
            where = and(where, TransactionsTable.DATE_TRANS + " >= ?", args, mDateFrom.getTime());
        if (mDateOn != null) {
            // Дата "по" входит целиком: граница - начало следующего дня
            Calendar c = Calendar.getInstance();
            c.setTime(mDateOn);
            // GregorianCalendar is lenient, so day + 1 rolls over the month. For example, mDateOn
            // 31 Jan 15:30 gives the bound 1 Feb 00:00, and every row of 31 Jan passes "<".
            Date nextDay = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH) + 1).getTime();
            where = and(where, TransactionsTable.DATE_TRANS + " < ?", args, nextDay.getTime());
        }
        return where;
    }

    private static String and(String where, String condition, ArrayList<String> args, Object value) {
        // Each call adds exactly one value, matching the single "?" in its condition.
        args.add(String.valueOf(value));
        // The column is prefixed with the table name so it stays unambiguous if the query joins
        // other tables.
        condition = TransactionsTable.TABLE_NAME + "." + condition;
        return where == null ? condition : where + " AND " + condition;
    }
}
