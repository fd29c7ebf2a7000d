/*
 * Same insert flow as Transaction, but holds the whole ItemIncomeExpense and Account objects
 * instead of bare ids and reads the item id only when building the row. Validation reports one
 * missing field by toast; otherwise one row goes to the transactions table.
 */
package ru.garbetor.cash;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import java.util.Date;

import ru.garbetor.cash.db.CashDatabaseHelper;

public class TransactionRecord {
    Context mContext;
    ItemIncomeExpense mIncomeExpense;
    int mId;
    Integer mAccountId;
    /**
     * mAccount and mAccountId are kept in step only through setAccount; setAccountId alone leaves
     * mAccount unchanged.
     */
    Account mAccount;
    Float mSum;
    Integer mTypeTransaction;
    Date mDate;



    public Account getAccount() {
        return mAccount;
    }

    /**
     * account must be non-null, since its id is read at once; insert checks only mAccountId.
     */
    public void setAccount(Account account) {
        mAccount = account;
        setAccountId(account.getId());
    }


    /**
     * Account, sum and type start null and must be set before insert.
     */
    public TransactionRecord(Context context, ItemIncomeExpense incomeExpense, Date date) {
        mContext = context;
        mIncomeExpense = incomeExpense;
        mDate = date;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Integer getAccountId() {
        return mAccountId;
    }

    public void setAccountId(Integer accountId) {
        mAccountId = accountId;
    }

    public Integer getTypeTransaction() {
        return mTypeTransaction;
    }

    public void setTypeTransaction(Integer typeTransaction) {
        mTypeTransaction = typeTransaction;
    }

    public Float getSum() {
        return mSum;
    }

    public void setSum(Float sum) {
        mSum = sum;
    }

    public ItemIncomeExpense getIncomeExpense() {
        return mIncomeExpense;
    }

    public void setIncomeExpense(ItemIncomeExpense incomeExpense) {
        mIncomeExpense = incomeExpense;
    }



    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void insert() {
        String error = null;
        // Later checks overwrite earlier ones: with sum and account both missing, only the account
        // message shows.
        if (mSum == null) {
            error = mContext.getString(R.string.enter_sum);
        }
        if (mTypeTransaction == null) {
            error = mContext.getString(R.string.not_found_type_transaction);
        }
        if (mAccountId == null) {
            error = mContext.getString(R.string.not_found_account);
        }

        if (error != null) {
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

        } else {

            // mDate comes from the constructor and is not validated, so it must be non-null here.
            CashDatabaseHelper cashDatabaseHelper = new CashDatabaseHelper(mContext);
            ContentValues cv = new ContentValues();
            cv.put("date_trans", mDate.getTime());
            cv.put("account_id", mAccountId);
            // No item, as before the spinner is loaded, is stored as NULL.
            cv.put("income_expenditure_item_id", mIncomeExpense == null ? null : mIncomeExpense.getId());
            cv.put("summa", mSum);
            cv.put("type_transaction_id", mTypeTransaction);
            // Same table and arguments as Transaction.insert, so rows from both classes share one
            // column layout.
            cashDatabaseHelper.insertRow("transactions", "account_id", cv);
        }

    }


}
