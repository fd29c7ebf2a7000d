/*
 * Moves a sum between two accounts by writing a pair of transaction rows, handed together to
 * CashDatabaseHelper.transfer. The constructor takes both account ids and the sum; the date has to
 * be set separately before insert, which validates and then either shows a toast or writes the
 * rows.
 */
package ru.garbetor.cash;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import java.util.Date;

import ru.garbetor.cash.db.CashDatabaseHelper;
import ru.garbetor.cash.db.TransactionsTable;

public class Transfer {
    Integer mIdAccountTo;
    Integer mIdAccountFrom;
    Float mSum;
    Context mContext;
    /**
     * Not set by the constructor; insert reads it without a check, so setDate must come first.
     */
    Date mDate;

    public Transfer(Integer idAccountFrom, Integer idAccountTo, Float sum, Context context) {
        mIdAccountFrom = idAccountFrom;
        mIdAccountTo = idAccountTo;
        mSum = sum;
        mContext = context;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public Integer getIdAccountTo() {
        return mIdAccountTo;
    }

    public void setIdAccountTo(Integer idAccountTo) {
        mIdAccountTo = idAccountTo;
    }

    public Integer getIdAccountFrom() {
        return mIdAccountFrom;
    }

    public void setIdAccountFrom(Integer idAccountFrom) {
        mIdAccountFrom = idAccountFrom;
    }

    public Float getSum() {
        return mSum;
    }

    public void setSum(Float sum) {
        mSum = sum;
    }

    public void insert() {

        String error = null;
        if (mSum == null) {
            error = mContext.getString(R.string.enter_sum);
        }

        // An account error overwrites a sum error, so only one message is shown.
        if (mIdAccountTo == null || mIdAccountFrom == null) {
            error = mContext.getString(R.string.not_found_account);
        }
        if (error != null) {
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

        } else {
            CashDatabaseHelper cashDatabaseHelper = new CashDatabaseHelper(mContext);

            // The source account gets a negative expense row, the target a positive income row
            ContentValues cvFrom = new ContentValues();
            cvFrom.put("date_trans", mDate.getTime());
            cvFrom.put("account_id", mIdAccountFrom);

            // mSum is non-null here after validation; a sum of 50 gives -50 on the source row and
            // 50 on the target row, and neither row carries an item id.
            cvFrom.put("summa", -mSum);
            cvFrom.put("type_transaction_id", TransactionsTable.EXPENSE);

            ContentValues cvTo = new ContentValues();
            cvTo.put("date_trans", mDate.getTime());

            cvTo.put("account_id", mIdAccountTo);

            cvTo.put("summa", mSum);
            cvTo.put("type_transaction_id", TransactionsTable.INCOME);

            // The target row is passed first and the source row second.
            cashDatabaseHelper.transfer(cvTo, cvFrom);
        }


    }
}
