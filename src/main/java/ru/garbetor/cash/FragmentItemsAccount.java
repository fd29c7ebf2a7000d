/*
 * Shows the accounts with their balances in a RecyclerView, as a list or a grid by the
 * column-count argument, and offers a popup menu for each row. ListLoaderAccounts loads the rows
 * in the background; the loader is restarted on every resume, after any dialog returns RESULT_OK
 * to onActivityResult, and after a removal, and onLoadFinished hands the result to the single
 * adapter. Every dialog, from add or from the popup, gets this fragment as target with one request
 * code. The adapter is given this fragment as click listener, and onClick posts showPopupMenu for
 * the clicked row view, whose tag is its Account.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.garbetor.cash.db.CashDatabaseHelper;
import ru.garbetor.cash.db.TransactionsTable;

/**
 * A fragment representing the list of accounts with their balances.
 */
public class FragmentItemsAccount extends Fragment implements
        LoaderManager.LoaderCallbacks<ArrayList>,
        View.OnClickListener,
        ActivityListener {

    // Параметры для Bundle
    private static final String ARG_COLUMN_COUNT = "column-count";

    // ИД диалоговых окон
    public static final String TAG_DIALOG_ACCOUNT = "tag_dialog_account";

    /**
     * One code serves every dialog, since onActivityResult checks only the result code.
     */
    private static final int REQUEST_CODE_ACCOUNT = 1;
    private static final int ID_LOADER_ACCOUNTS = 0;

    /**
     * Stays 1 when there are no arguments; any value of 1 or less gives a vertical list.
     */
    private int mColumnCount = 1;
    private AdapterItemsAccount mAdapter;
    private CashDatabaseHelper mCashDatabaseHelper;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentItemsAccount() {
    }

    // Создание (возврат) экземпляра FragmentItemsAccount
    public static FragmentItemsAccount newInstance(int columnCount) {
        FragmentItemsAccount fragment = new FragmentItemsAccount();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    // Интерфейс для взаимодействия с фрагментом (активности)
    public interface OnFragmentListener {
        void showTransactionByAccount(Integer accountId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        mCashDatabaseHelper = new CashDatabaseHelper(getActivity());
        // Made once in onCreate, so a RecyclerView rebuilt in onCreateView and later loader
        // results use the same adapter.
        mAdapter = new AdapterItemsAccount(new ArrayList<Account>(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_itemaccount_list,
                container, false);

        Context context = recycler.getContext();
        if (mColumnCount <= 1) {
            recycler.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recycler.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        recycler.setAdapter(mAdapter);

        return recycler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balances change on other screens, so the list is loaded on every resume.
        updateFragmentData();
    }

    private void updateFragmentData() {
        // restartLoader drops any earlier result, so each call runs a fresh query; args are null
        // because the accounts query takes no parameters.
        getLoaderManager().restartLoader(ID_LOADER_ACCOUNTS, null, this);
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int id, Bundle args) {
        return new ListLoaderAccounts(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList data) {
        // The loader returns a raw ArrayList, which ListLoaderAccounts fills with Account objects.
        mAdapter.update(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK starts a reload; any other result code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            updateFragmentData();
        }
    }

    @Override
    public void add() {
        // A null account opens the account dialog for a new one, while the rename item passes the
        // existing Account.
        showDialog(DialogFragmentAccount.newInstance(null));
    }

    @Override
    public void toggleFilter() {
        // У списка счетов нет фильтра
    }

    /**
     * Opens a dialog whose RESULT_OK comes back to onActivityResult.
     */
    private void showDialog(Fragment dialog) {
        dialog.setTargetFragment(this, REQUEST_CODE_ACCOUNT);
        ((DialogFragment) dialog).show(getFragmentManager(), TAG_DIALOG_ACCOUNT);
    }

    private void showPopupMenu(View view) {
        // Each row carries its Account as the view tag.
        final Account account = (Account) view.getTag();

        // The popup is anchored to the button_popup view found inside the clicked row.
        PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.button_popup));
        popup.getMenuInflater().inflate(R.menu.popup_account, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_transactions:
                        ((OnFragmentListener) getActivity()).showTransactionByAccount(account.getId());
                        break;
                    case R.id.menu_income:
                        showDialog(DialogFragmentTransaction.newInstance(TransactionsTable.INCOME,
                                account.getId()));
                        break;
                    case R.id.menu_expense:
                        showDialog(DialogFragmentTransaction.newInstance(TransactionsTable.EXPENSE,
                                account.getId()));
                        break;
                    case R.id.menu_transfer:
                        showDialog(DialogFragmentTransfer.newInstance(account.getId(), null));
                        break;
                    case R.id.menu_rename:
                        showDialog(DialogFragmentAccount.newInstance(account));
                        break;
                    case R.id.menu_remove:
                        // Removal opens no dialog, so no onActivityResult follows and the reload
                        // is started here; AccountsTest shows the account's transactions disappear
                        // with it.
                        mCashDatabaseHelper.removeAccount(account.getId());
                        updateFragmentData();
                        break;
                    default:
                        // Items this menu does not handle return false and are left to other
                        // handlers.
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onClick(final View v) {
        // Posted so the popup is built after the current click dispatch has finished.
        v.post(new Runnable() {
            @Override
            public void run() {
                showPopupMenu(v);
            }
        });
    }
}
