/*
 * UI tests of the drawer's transaction lists: all, incomes and expenses. Each test seeds rows
 * through book or books them through the FAB dialog, then compares rows() with strings built by
 * row(). The tests cover newest-first order, red expense sums, the toast on an empty sum, deletion
 * through the row popup, and the filter header. The header is driven through its period spinner
 * and date pickers, and the tests show that the filter is kept by done and dropped by cancel.
 */
package ru.garbetor.cash;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.garbetor.cash.db.TransactionsTable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 8-11: the transaction lists of the drawer, their FAB, the row popup and the filter.
 */
public class TransactionsTest extends CashTestBase {

    // Ids of the seeded rows: accounts purse 1, bank 2; items food 1 (expense), salary 3 (income)
    private static final int PURSE = 1, BANK = 2, FOOD = 1, SALARY = 3;

    /**
     * Builds a date at the given hour on a day counted back from today. GregorianCalendar is
     * lenient, so a negative day of month rolls back into earlier months; for example, the 5th
     * minus 40 lands in a month or two before.
     */
    private static Date daysAgo(int days, int hour) {
        Calendar c = Calendar.getInstance();
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH) - days, hour, 0).getTime();
    }

    private static String row(int daysAgo, String account, String item, String sum) {
        // The expected row text is the formatted date, account, item and sum, joined by single
        // spaces.
        return HelperCash.formatDate(daysAgo(daysAgo, 0)) + " " + account + " " + item + " " + sum;
    }

    @Test
    public void listsShowAllIncomesAndExpensesNewestFirst() throws Exception {
        // The income is at noon two days ago and the expense at noon yesterday. The expense is
        // expected first.
        book(TransactionsTable.INCOME, PURSE, SALARY, 100f, daysAgo(2, 12));
        book(TransactionsTable.EXPENSE, BANK, FOOD, -30f, daysAgo(1, 12));
        start();

        drawer(R.id.nav_transaction);
        assertEquals(asList(row(1, "Банк", "Продукты", "-30,00"), row(2, "Кошелёк", "Зарплата", "100,00")), rows());
        drawer(R.id.nav_incomes);
        assertEquals(asList(row(2, "Кошелёк", "Зарплата", "100,00")), rows());
        drawer(R.id.nav_expenses);
        assertEquals(asList(row(1, "Банк", "Продукты", "-30,00")), rows());
        // Expense sums are drawn red.
        assertEquals(Color.RED, ((TextView) list().getChildAt(0).findViewById(R.id.sum)).getCurrentTextColor());
    }

    /**
     * Books through the FAB dialog by picking the item and account by their text, typing the sum
     * and confirming. The items offered depend on which list is open.
     */
    private void bookFromFab(String item, String account, String sum) throws Exception {
        fab();
        select(R.id.spinner, item);
        select(R.id.spinnerAccount, account);
        type(R.id.editTextSum, sum);
        ok();
    }

    @Test
    public void fabBooksIncomeAndExpenseButNotAnEmptySum() throws Exception {
        start();
        drawer(R.id.nav_incomes);
        bookFromFab("Зарплата", "Кошелёк", "100");
        // FAB bookings are dated today, hence row(0, ...).
        assertEquals(asList(row(0, "Кошелёк", "Зарплата", "100,00")), rows());

        drawer(R.id.nav_expenses);
        bookFromFab("Продукты", "Банк", "30");
        // The expense is typed as 30 and shown as -30,00, so the expense list applies the negative
        // sign.
        assertEquals(asList(row(0, "Банк", "Продукты", "-30,00")), rows());

        // An empty sum and a lone "." are both rejected with a toast and add no row. The full list
        // therefore still holds only the two bookings.
        bookFromFab("Продукты", "Банк", "");
        bookFromFab("Продукты", "Банк", ".");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Введите сумму", ShadowToast.getTextOfLatestToast());
        drawer(R.id.nav_transaction);
        assertEquals(2, rows().size());
    }

    @Test
    public void popupRemovesTransaction() throws Exception {
        book(TransactionsTable.INCOME, PURSE, SALARY, 100f, daysAgo(0, 12));
        book(TransactionsTable.EXPENSE, PURSE, FOOD, -30f, daysAgo(0, 12));
        start();
        drawer(R.id.nav_transaction);
        popup("Продукты", "Удалить");
        // Deleting the expense row leaves only the income.
        assertEquals(asList(row(0, "Кошелёк", "Зарплата", "100,00")), rows());
    }

    private void pickDate(int buttonId, Date date) throws Exception {
        mActivity.findViewById(buttonId).performClick();
        settle();
        // The picker is the latest dialog, opened by the button click. updateDate followed by the
        // positive button commits the chosen day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void click(int viewId) throws Exception {
        mActivity.findViewById(viewId).performClick();
        settle();
    }

    @Test
    public void filterByPeriodOrDatesIsKeptByApplyAndDroppedByClear() throws Exception {
        // There are three incomes: today at noon, 40 days ago at 18:00, and 400 days ago.
        book(TransactionsTable.INCOME, PURSE, SALARY, 100f, daysAgo(0, 12));
        book(TransactionsTable.INCOME, PURSE, SALARY, 50f, daysAgo(40, 18));
        book(TransactionsTable.INCOME, PURSE, SALARY, 20f, daysAgo(400, 12));
        start();
        drawer(R.id.nav_transaction);
        assertTrue(toolbarItem(R.id.action_filter).isVisible());
        toolbar(R.id.action_filter);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.header_filter_view).getVisibility());

        ((Spinner) mActivity.findViewById(R.id.spinner)).setSelection(3); // Месяц
        settle();
        // The month period keeps only today's row, since the 40-day-old one is outside it.
        assertEquals(asList(row(0, "Кошелёк", "Зарплата", "100,00")), rows());

        // From and on are both midnight of the same day. The on-day counts as whole, so the 18:00
        // row of that day passes.
        pickDate(R.id.buttonDateFrom, daysAgo(40, 0));
        pickDate(R.id.buttonDateOn, daysAgo(40, 0));
        assertEquals(asList(row(40, "Кошелёк", "Зарплата", "50,00")), rows());

        // Done hides the header but keeps the filter, so after start() the list still shows only
        // the filtered row.
        click(R.id.actionbar_done);
        assertEquals(View.GONE, mActivity.findViewById(R.id.header_filter_view).getVisibility());
        start();
        drawer(R.id.nav_transaction);
        assertEquals(asList(row(40, "Кошелёк", "Зарплата", "50,00")), rows());

        toolbar(R.id.action_filter);
        // Cancel drops the filter, and all three rows show again.
        click(R.id.actionbar_cancel);
        assertEquals(3, rows().size());
    }
}
