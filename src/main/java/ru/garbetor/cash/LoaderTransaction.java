package ru.garbetor.cash;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.garbetor.cash.db.CashDatabaseHelper;

public class LoaderTransaction extends AsyncTaskLoader<ArrayList<TransactionRecord>> {
    Filter mFilter;
    Integer mTypeTrans;

    // Массив транзакций
    ArrayList<TransactionRecord> mTransactionRecords;

    /**
     * The filter is captured at construction; later changes reach the list only through a new
     * loader from restartLoader.
     */
    public LoaderTransaction(Context context, Filter filter) {
        // Loaders may be used across multiple Activitys (assuming they aren't
        // bound to the LoaderManager), so NEVER hold a reference to the context
        // directly. Doing so will cause you to leak an entire Activity's context.
        // The superclass constructor will store a reference to the Application
        // Context instead, and can be retrieved with a call to getContext().
        super(context);

        mTypeTrans = filter.getTypeTransaction();
        mFilter = filter;
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public ArrayList<TransactionRecord> loadInBackground() {
        CashDatabaseHelper cashDH = new CashDatabaseHelper(getContext());
        ArrayList<TransactionRecord> entries = cashDH.getTransactionRecords(mFilter);

        // Newest first: ordered by transaction date descending, so equal dates keep no fixed
        // order.
        Collections.sort(entries, new DateComparatorDesc());

        return entries;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(ArrayList<TransactionRecord> records) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (records != null) {
                onReleaseResources(records);
            }
        }
        // The result is stored even if the loader was reset, mirroring ListLoaderItems.
        ArrayList<TransactionRecord> oldRecords = mTransactionRecords;
        mTransactionRecords = records;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(records);
        }

        // At this point we can release the resources associated with
        // 'oldRecords' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if (oldRecords != null) {
            onReleaseResources(oldRecords);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mTransactionRecords != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mTransactionRecords);
        }

        // A cached list is delivered first, then a reload runs only if content changed or nothing
        // is cached.
        if (takeContentChanged() || mTransactionRecords == null) {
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
    public void onCanceled(ArrayList<TransactionRecord> records) {
        super.onCanceled(records);

        // At this point we can release the resources associated with 'records'
        // if needed.
        onReleaseResources(records);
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
        if (mTransactionRecords != null) {
            onReleaseResources(mTransactionRecords);
            mTransactionRecords = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(List<TransactionRecord> records) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

    /**
     * Sorting needs every record to have a non-null date.
     */
    private static class DateComparatorDesc
            implements Comparator<TransactionRecord> {
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public int compare(TransactionRecord left, TransactionRecord right) {

            return Long.compare(right.getDate().getTime(), left.getDate().getTime());
        }
    }

    public static final Comparator<TransactionRecord> DATE_COMPARATOR = new Comparator<TransactionRecord>() {
        @Override
        public int compare(TransactionRecord object1, TransactionRecord object2) {
            return Long.compare(object1.getDate().getTime(), object2.getDate().getTime());
        }
    };
}
