/*
 * Tests the accounts screen end to end through CashTestBase: adding and renaming accounts,
 * removing one with its transactions, booking income, expense and a transfer from an account's
 * popup, and opening the transactions of one account. Each test starts from the launcher with the
 * accounts Банк and Кошелёк at 0,00, and checks the rows as rendered text and the total shown in
 * the drawer header.
 */
package ru.garbetor.cash;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2-7: the accounts screen, its FAB and each account's popup menu.
 */
public class AccountsTest extends CashTestBase {

    /**
     * Opens the account's popup on the given type, picks the item in the spinner, enters the sum
     * and confirms.
     */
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

        fab();
        // Confirming with an empty name shows a toast and adds no row.
        ok();
        assertEquals("Введите название", ShadowToast.getTextOfLatestToast());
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
        // The transactions list is empty afterwards, so the booking on the removed account went
        // with it.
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

        // Add pressed before the items are loaded books the sum with no item
        ListView menu = popupMenu("Кошелёк");
        // Every loader thread is held, so the item list of the income dialog has not loaded when
        // the sum is entered and confirmed.
        CountDownLatch loaders = holdLoaders();
        try {
            click(menu, "Доход");
            // Only the main looper is run here; settle would keep spinning up to its round limit
            // while the pool stays busy.
            shadowOf(Looper.getMainLooper()).idle();
            type(R.id.editTextSum, "10");
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Released in finally so a failing step does not leave the loader pool blocked.
            loaders.countDown();
        }
        settle();
        // The 10 is booked with no item, so Кошелёк goes from 70 to 80,00.
        assertEquals(asList("Банк 0,00", "Кошелёк 80,00"), rows());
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
        // A transfer only moves money between accounts, so the total stays 100,00.
        assertEquals("100,00", total());
    }
}
