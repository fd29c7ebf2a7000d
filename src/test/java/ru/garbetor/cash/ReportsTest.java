/*
 * Tests of the income and expense reports. They seed two incomes and one expense directly, then
 * start the activity and read the report rows. Each row gives an item's sum and its share of its
 * type's total. A second test toggles the pie chart with the toolbar button and checks that the
 * table comes back, both by pressing again and by going back.
 */
package ru.garbetor.cash;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;
import ru.garbetor.cash.db.TransactionsTable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 13 and 14: the reports of incomes and expenses, and their chart.
 */
public class ReportsTest extends CashTestBase {

    // Seeded items: food 1 (expense), salary 3 and pay 4 (income); account purse 1
    private static void bookIncomesAndAnExpense() {
        // The incomes total 400, so 300 is 75 % and 100 is 25 %. The expense is stored negative,
        // and as the only expense it is 100 %.
        book(TransactionsTable.INCOME, 1, 3, 300f, new Date());
        book(TransactionsTable.INCOME, 1, 4, 100f, new Date());
        book(TransactionsTable.EXPENSE, 1, 1, -50f, new Date());
    }

    @Test
    public void reportsShowEachItemsSumAndPercent() throws Exception {
        bookIncomesAndAnExpense();
        start();
        drawer(R.id.nav_report_income);
        // The expected order puts the larger sum first. Sums use a decimal comma with two places.
        assertEquals(asList("Зарплата 300,00 / 75 %", "Выплата 100,00 / 25 %"), rows());
        drawer(R.id.nav_report_expense);
        assertEquals(asList("Продукты -50,00 / 100 %"), rows());
    }

    @Test
    public void graphButtonShowsChartAndReturnsToTable() throws Exception {
        bookIncomesAndAnExpense();
        start();
        drawer(R.id.nav_report_income);
        assertTrue(toolbarItem(R.id.action_grafik).isVisible());
        // The same toolbar item toggles: the first press shows the pie chart, and the next press
        // returns to the table.
        toolbar(R.id.action_grafik);

        PieChartView chart = (PieChartView) mActivity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.CURRENT_FRAGMENT).getView();
        List<SliceValue> slices = chart.getPieChartData().getValues();
        // There is one slice per income item. Slice values are the percentages, not the sums.
        assertEquals(2, slices.size());
        assertEquals("Зарплата", new String(slices.get(0).getLabelAsChars()));
        assertEquals(75f, slices.get(0).getValue(), 0.01f);
        assertEquals(25f, slices.get(1).getValue(), 0.01f);

        toolbar(R.id.action_grafik);
        assertEquals(asList("Зарплата 300,00 / 75 %", "Выплата 100,00 / 25 %"), rows());

        toolbar(R.id.action_grafik);
        // Back from the chart returns to the table. The next press then shows the chart again
        // rather than staying on the table.
        mActivity.onBackPressed();
        settle();
        assertEquals(asList("Зарплата 300,00 / 75 %", "Выплата 100,00 / 25 %"), rows());
        toolbar(R.id.action_grafik);
        assertTrue(mActivity.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.CURRENT_FRAGMENT) instanceof FragmentGraphicReport);
    }
}
