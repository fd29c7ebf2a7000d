package ru.garbetor.cash;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.garbetor.cash.db.CashDatabaseHelper;

public class ListLoaderItems extends AsyncTaskLoader<ArrayList> {
    public static final String TYPE_TRANS = "type_trans";
    public static final String IS_DEFAULT_VALUE = "is_default_value";

    ArrayList mItemsIE;
    Context mContext;

    /**
     * Stays 0 when the args carry no type, and the query then runs with type 0.
     */
    private int mTypeTrans;
    private boolean isDefaultValue;

    public ListLoaderItems(Context context, Bundle args) {
        // The superclass constructor will store a reference to the Application
        // Context, and it can be retrieved with a call to getContext().
        super(context);

        mContext = context;

        if (args != null) {
            if (args.containsKey(TYPE_TRANS)) {
                mTypeTrans = args.getInt(TYPE_TRANS);
            }

            if (args.containsKey(IS_DEFAULT_VALUE)) {
                isDefaultValue = args.getBoolean(IS_DEFAULT_VALUE);
            }
        }
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public ArrayList loadInBackground() {
        ArrayList items = new ArrayList();

        // The placeholder has a null id and type, and stays first: only the items after it are
        // sorted.
        if (isDefaultValue)
            items.add(0, new ItemIncomeExpense(null, mContext.getString(R.string.select_item), null, mContext));

        CashDatabaseHelper cashDH = new CashDatabaseHelper(getContext());

        Cursor c = cashDH.getDataIncomeExpenseItems("income_expenditure_items",
                mTypeTrans);

        while (c.moveToNext()) {
            ItemIncomeExpense item = new ItemIncomeExpense(
                    c.getInt(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("type_transaction_id")),
                    mContext);

            items.add(item);
        }
        c.close();
        cashDH.close();

        // Sorts by locale collation of names, so letters order as the user's language expects
        // rather than by character code.
        Collections.sort(items.subList(isDefaultValue ? 1 : 0, items.size()), ALPHA_COMPARATOR);

        return items;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(ArrayList items) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (items != null) {
                onReleaseResources(items);
            }
        }
        // The result is kept even after a reset so a later onStartLoading can deliver it without
        // reloading.
        ArrayList oldItems = mItemsIE;
        mItemsIE = items;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(items);
        }

        // At this point we can release the resources associated with
        // 'oldItems' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldItems != null) {
            onReleaseResources(oldItems);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mItemsIE != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mItemsIE);
        }

        // Loads only when nothing is cached or content was marked changed, so restarting the
        // loader reuses the last list.
        if (takeContentChanged() || mItemsIE == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(ArrayList items) {
        super.onCanceled(items);

        // At this point we can release the resources associated with 'items'
        // if needed.
        onReleaseResources(items);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the
        // loaded data if needed.
        if (mItemsIE != null) {
            onReleaseResources(mItemsIE);
            mItemsIE = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(List<ItemIncomeExpense> items) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

    // Comparator
    public static final Comparator<ItemIncomeExpense> ALPHA_COMPARATOR = new Comparator<ItemIncomeExpense>() {
        // One Collator is shared by every compare call, so the comparator must not be used from
        // several threads at once.
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(ItemIncomeExpense object1, ItemIncomeExpense object2) {
            return sCollator.compare(object1.getName(), object2.getName());
        }
    };
}
