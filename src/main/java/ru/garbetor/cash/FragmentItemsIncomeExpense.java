/*
 * Lists the income or the expense items for the transaction type stored in the arguments, and lets
 * the user add or remove them. ListLoaderItems reads them in the background from the same
 * arguments bundle, and onLoadFinished replaces the ArrayAdapter's contents. Adding opens
 * DialogFragmentItems with this fragment as target; a RESULT_OK result or a removal from a row's
 * popup restarts the loader.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.garbetor.cash.db.CashDatabaseHelper;

/**
 * The income items or the expense items, by the type given in arguments.
 */
public class FragmentItemsIncomeExpense extends ListFragment implements
        LoaderManager.LoaderCallbacks<ArrayList>,
        ActivityListener {

    // ИД диалоговых окон
    public static final String TAG_DIALOG_ITEMS = "tag_dialog_items";

    private static final int REQUEST_CODE_ITEM = 1;
    private static final int ID_LOADER_ITEMS = 0;

    private ArrayAdapter<ItemIncomeExpense> mAdapter;

    /**
     * columnCount is not used: the items are one column. The type goes under the loader's key.
     */
    public static FragmentItemsIncomeExpense newInstance(int columnCount, int typeTrans) {
        FragmentItemsIncomeExpense fragment = new FragmentItemsIncomeExpense();
        Bundle args = new Bundle();
        // Stored under the loader's key because the whole arguments bundle is passed to
        // ListLoaderItems as its args.
        args.putInt(ListLoaderItems.TYPE_TRANS, typeTrans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        setListAdapter(mAdapter);

        // Loading starts once in onCreate rather than on resume; later reloads come only from
        // dialog results and removals.
        updateFragmentData();
    }

    private void updateFragmentData() {
        // The arguments carry no "is_default_value", so no "select item" row is added.
        getLoaderManager().restartLoader(ID_LOADER_ITEMS, getArguments(), this);
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
        return new ListLoaderItems(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
        // Cleared first so a reload replaces the rows rather than appending them after the old
        // ones.
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
        // Clearing drops the adapter's references to data the loader is giving up.
        mAdapter.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            updateFragmentData();
        }
    }

    @Override
    public void add() {
        Fragment dialog = DialogFragmentItems.newInstance(
                getArguments().getInt(ListLoaderItems.TYPE_TRANS), null);
        dialog.setTargetFragment(this, REQUEST_CODE_ITEM);
        ((DialogFragment) dialog).show(getFragmentManager(), TAG_DIALOG_ITEMS);
    }

    @Override
    public void toggleFilter() {
        // У списка статей нет фильтра
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final ItemIncomeExpense item = mAdapter.getItem(position);

        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.popup_item, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the remove entry is handled; any other item returns false.
                if (menuItem.getItemId() != R.id.menu_remove)
                    return false;

                // Removal opens no dialog, so the loader is restarted right after the delete
                // instead of waiting for onActivityResult.
                new CashDatabaseHelper(getActivity()).removeItem(item.getId());
                updateFragmentData();
                return true;
            }
        });
        popup.show();
    }
}
