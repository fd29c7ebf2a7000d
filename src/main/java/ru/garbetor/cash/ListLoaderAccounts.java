package ru.garbetor.cash;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import ru.garbetor.cash.db.AccountsAmountView;
import ru.garbetor.cash.db.CashDatabaseHelper;

/**
 * Loads the accounts with their balances from the accounts_amount view; the life cycle is the one
 * of ListLoaderItems.
 */
public class ListLoaderAccounts extends ListLoaderItems {

    public ListLoaderAccounts(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public ArrayList loadInBackground() {
        ArrayList<Account> accounts = new ArrayList<>();

        // This runs on the loader's background thread, so the query stays off the main thread.
        Cursor c = new CashDatabaseHelper(getContext()).getAmountAccounts();
        // A null amount (an account with no rows) is read as 0.
        while (c.moveToNext()) {
            // Column indexes are looked up by name on each row, so the column order in the view
            // does not matter.
            accounts.add(new Account(c.getString(c.getColumnIndex(AccountsAmountView.NAME)),
                    c.getFloat(c.getColumnIndex(AccountsAmountView.AMOUNT)),
                    c.getInt(c.getColumnIndex(AccountsAmountView.ID_Account))));
        }
        // The cursor is closed once every row has been copied into an Account.
        c.close();

        return accounts;
    }
}
