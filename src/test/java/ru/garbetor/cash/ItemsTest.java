/*
 * A UI test built on the CashTestBase helpers. It opens the income items list from the drawer and
 * adds an item through the FAB dialog, expecting the list in alphabetical order. It checks the
 * booking dialog's item spinner, shows that the expense items form a separate list, and then
 * deletes the new item through its row popup.
 */
package ru.garbetor.cash;

import android.widget.Spinner;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Job 12: the income items and the expense items.
 */
public class ItemsTest extends CashTestBase {

    @Test
    public void listAddAndRemoveItemsOfOneType() throws Exception {
        start();
        drawer(R.id.nav_items_income);
        assertEquals(asList("Выплата", "Зарплата"), rows());

        fab();
        type(R.id.editTextNewName, "Аванс");
        ok();
        assertEquals(asList("Аванс", "Выплата", "Зарплата"), rows());

        // The booking dialog's placeholder stays first and selected
        drawer(R.id.nav_incomes);
        fab();
        assertEquals("Выберите статью",
                ((Spinner) dialog().findViewById(R.id.spinner)).getSelectedItem().toString());
        dialog().dismiss();

        // The expense list does not show the new income item, because items are listed per type.
        drawer(R.id.nav_items_expense);
        assertEquals(asList("Продукты", "Транспорт"), rows());

        drawer(R.id.nav_items_income);
        popup("Аванс", "Удалить");
        // Removing the item restores the two seeded income items.
        assertEquals(asList("Выплата", "Зарплата"), rows());
    }
}
