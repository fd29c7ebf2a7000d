/*
 * Holds an account's name, id and sum, and writes the name to the accounts table through
 * CashDatabaseHelper. insert adds a new row, and edit updates the row whose _id equals the id.
 * Both check the object's state first and show a long Toast instead of writing when a check fails.
 * Only the name column is ever written; the sum is carried for display.
 */
package ru.garbetor.cash;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;

import ru.garbetor.cash.db.CashDatabaseHelper;

public class Account implements Serializable{
    private String mName;
    private Integer id;
    private Float mSum;

    public Account(String name, Float sum, Integer id) {
        mName = name;
        mSum = sum;
        this.id = id;
    }
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public float getSum() {
        return mSum;
    }
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }

    public void edit(Context context){
        String error = null;
        if (TextUtils.isEmpty(mName)){
            error = context.getString(R.string.enter_name);
        }
        // Checked after the name, so when both checks fail the not-found message is the one shown.
        if (id == null){
            error = context.getString(R.string.not_found_account);
        }


        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
        else {
            final CashDatabaseHelper cashDatabaseHelper = new CashDatabaseHelper(context);

            ContentValues cv = new ContentValues();
            cv.put("name", mName);

            // The id becomes the single bound argument of the _id = ? clause, so at most the
            // matching row changes.
            cashDatabaseHelper.updateRow("accounts", cv, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    public void insert(Context context) {
        String error = null;
        if (TextUtils.isEmpty(mName)){
            error = context.getString(R.string.enter_name);
        }
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
        else {
            final CashDatabaseHelper cashDatabaseHelper = new CashDatabaseHelper(context);

            ContentValues cv = new ContentValues();
            cv.put("name", mName);

            cashDatabaseHelper.insertRow("accounts", "name", cv);
        }
    }

}
