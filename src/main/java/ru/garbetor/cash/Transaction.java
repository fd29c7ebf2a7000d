/*
 * Builds one income or expense row in memory and writes it to the transactions table through
 * CashDatabaseHelper. The constructor sets context, item id and date; sum, account and type must
 * be set before insert, which validates them and then either shows a toast or inserts the row.
 */
package ru.garbetor.cash;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import java.util.Date;

import ru.garbetor.cash.db.CashDatabaseHelper;

/**
 * A transaction that refers to its income or expense item by id only.
 */
public class Transaction {

    /**
     * Used both for message strings and for the database helper opened in insert.
     */
    Context mContext;

    int mId;
    Integer mAccountId;
    Float mSum;
    Integer mIdItem;
    Integer mTypeTransaction;
    Date mDate;


    public Transaction(Context context, Integer idItem, Date date) {
        mContext = context;
        mIdItem = idItem;
        mDate = date;
    }

    public Integer getIdItem() {
        return mIdItem;
    }

    public void setIdItem(Integer idItem) {
        mIdItem = idItem;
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

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void insert() {
        String error = null;
        // Checks run in order and each failure overwrites the message, so with several fields
        // missing only the last one, the account, is reported.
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

            // mDate is not checked and must be non-null here; a null mIdItem goes into the values
            // as null. A new helper is created for each insert.
            CashDatabaseHelper cashDatabaseHelper = new CashDatabaseHelper(mContext);
            ContentValues cv = new ContentValues();
            cv.put("date_trans", mDate.getTime());
            cv.put("account_id", mAccountId);
            cv.put("income_expenditure_item_id", mIdItem);
            cv.put("summa", mSum);
            cv.put("type_transaction_id", mTypeTransaction);
            cashDatabaseHelper.insertRow("transactions", "account_id", cv);
        }

    }


}
