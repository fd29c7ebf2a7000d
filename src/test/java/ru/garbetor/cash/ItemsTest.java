package ru.garbetor.cash;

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
        type(R.id.editTextNewName, "Премия");
        ok();
        assertEquals(asList("Выплата", "Зарплата", "Премия"), rows());

        drawer(R.id.nav_items_expense);
        assertEquals(asList("Продукты", "Транспорт"), rows());

        drawer(R.id.nav_items_income);
        popup("Премия", "Удалить");
        assertEquals(asList("Выплата", "Зарплата"), rows());
    }
}
