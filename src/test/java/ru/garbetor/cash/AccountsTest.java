package ru.garbetor.cash;

import android.widget.EditText;

import org.junit.Test;

import java.util.Date;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Jobs 2-7: the accounts screen, its FAB and each account's popup menu.
 */
public class AccountsTest extends CashTestBase {

    private void bookFromPopup(String account, String type, String item, String sum) throws Exception {
        popup(account, type);
        select(R.id.spinner, item);
        type(R.id.editTextSum, sum);
        ok();
    }

    @Test
    public void addAccount() throws Exception {
        start();
        fab();
        type(R.id.editTextNewName, "Карта");
        ok();
        assertEquals(asList("Банк 0,00", "Карта 0,00", "Кошелёк 0,00"), rows());
    }

    @Test
    public void renameAccount() throws Exception {
        start();
        popup("Банк", "Переименовать");
        assertEquals("Банк", ((EditText) dialog().findViewById(R.id.editTextNewName)).getText().toString());
        type(R.id.editTextNewName, "Вклад");
        ok();
        assertEquals(asList("Вклад 0,00", "Кошелёк 0,00"), rows());
    }

    @Test
    public void removeAccountWithItsTransactions() throws Exception {
        start();
        bookFromPopup("Кошелёк", "Доход", "Зарплата", "100");
        popup("Кошелёк", "Удалить");
        assertEquals(asList("Банк 0,00"), rows());
        drawer(R.id.nav_transaction);
        assertEquals(asList(), rows());
    }

    @Test
    public void showTransactionsOfOneAccount() throws Exception {
        start();
        bookFromPopup("Кошелёк", "Доход", "Зарплата", "100");
        bookFromPopup("Банк", "Доход", "Выплата", "50");
        popup("Кошелёк", "Операции");
        assertEquals(asList(HelperCash.formatDate(new Date()) + " Кошелёк Зарплата 100,00"), rows());
    }

    @Test
    public void incomeAndExpenseToOneAccount() throws Exception {
        start();
        bookFromPopup("Кошелёк", "Доход", "Зарплата", "100");
        bookFromPopup("Кошелёк", "Расход", "Продукты", "30");
        assertEquals(asList("Банк 0,00", "Кошелёк 70,00"), rows());
        assertEquals("70,00", total());
    }

    @Test
    public void transferToAnotherAccount() throws Exception {
        start();
        bookFromPopup("Кошелёк", "Доход", "Зарплата", "100");
        popup("Кошелёк", "Перевод");
        select(R.id.spinnerAccount, "Банк");
        type(R.id.editTextSum, "25");
        ok();
        assertEquals(asList("Банк 25,00", "Кошелёк 75,00"), rows());
        assertEquals("100,00", total());
    }
}
