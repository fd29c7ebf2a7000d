/*
 * Holds one income or expense item with its id, name and type, and can insert itself into the
 * income_expenditure_items table, reporting validation errors as a toast instead.
 */
package ru.garbetor.cash;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import ru.garbetor.cash.db.CashDatabaseHelper;

// Статья доходов/расходов
public class ItemIncomeExpense {
    Integer mId;
    String mName;
    Integer mTypeItems;
    Context mContext;

    public ItemIncomeExpense(Integer id, String name, Integer typeItems, Context context) {
        mId = id;
        mName = name;
        mTypeItems = typeItems;
        mContext = context;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTypeItems(Integer typeItems) {
        mTypeItems = typeItems;
    }

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Integer getTypeItem() {
        return mTypeItems;
    }

    /**
     * Validates before writing: a missing name or type shows a long toast and returns without
     * touching the database.
     */
    public void insert() {
        String error = null;

        if (TextUtils.isEmpty(mName)) {
            error = mContext.getString(R.string.enter_name_item);
        }

        // Checked after the name, so when both are missing the type message overwrites the name
        // message and is the one shown.
        if (mTypeItems == null) {
            error = mContext.getString(R.string.not_found_type_transaction);
        }

        if (error != null) {
            Toast.makeText(mContext, error,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Each call opens its own helper; mId is not written into the row.
        CashDatabaseHelper cashDH = new CashDatabaseHelper(mContext);
        ContentValues cv = new ContentValues();
        cv.put("name", mName);
        cv.put("type_transaction_id", mTypeItems);

        // Добавляем запись
        cashDH.insertRow("income_expenditure_items", "name",
                cv);
    }

    // Для отображения в спинере
    @Override
    public String toString() {
        return mName;
    }

}
