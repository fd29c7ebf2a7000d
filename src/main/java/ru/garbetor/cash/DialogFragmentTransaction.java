/*
 * Builds an income or expense form with a category spinner, a date and a sum, for a type and
 * optional account passed in the arguments. onCreate creates the Transaction and starts one loader
 * for categories of that type. onLoadFinished fills the adapter that buildAlertDialog binds to the
 * spinner. The positive button stores the chosen category id and signed sum, inserts the
 * transaction, then notifies the target fragment with RESULT_OK and no data.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.garbetor.cash.db.TransactionsTable;

/**
 * Диалоговое окно для добавления прихода/расхода
 */
public class DialogFragmentTransaction extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks<ArrayList> {

    public static final String TAG_DIALOG_FRAGMENT_TRANSACTION = "tag_dialog_fragment_transaction";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_TYPE_TRANSACTION = "key_type_transaction";
    public static final int ID_LOADER_SPINNER = 1;

    ArrayAdapter<ItemIncomeExpense> mAdapterSpinner;
    private Spinner mSpinner;
    private Transaction mTransaction;

    /**
     * Null values are left out of the bundle, so onCreate applies only the account and type
     * actually given.
     */
    public static Fragment newInstance(Integer typeTransaction, Integer accountId) {
        Bundle b = new Bundle();
        if (typeTransaction != null)
            b.putInt(KEY_TYPE_TRANSACTION, typeTransaction);
        if (accountId != null)
            b.putInt(KEY_ACCOUNT_ID, accountId);
        Fragment frag = new DialogFragmentTransaction();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            if (mAdapterSpinner == null) {
                mAdapterSpinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                mAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }

            //создаем новый объект транзакции
            mTransaction = new Transaction(getActivity(), null, new Date());

            if (getArguments().containsKey(KEY_ACCOUNT_ID))
                mTransaction.setAccountId(getArguments().getInt(KEY_ACCOUNT_ID));

            // The type from the arguments decides the title, the sign of the sum and which
            // categories the loader returns. Without it, the Transaction keeps its own type.
            if (getArguments().containsKey(KEY_TYPE_TRANSACTION))
                mTransaction.setTypeTransaction(getArguments().getInt(KEY_TYPE_TRANSACTION));

            // args carries the type and the initial-load flag to ListLoaderItems through
            // onCreateLoader.
            Bundle args = new Bundle();

            //передаем в загрузчик параметр - тип транзакции
            args.putInt(ListLoaderItems.TYPE_TRANS, mTransaction.getTypeTransaction());
            //передаем в загрузчик признак того, что загрузчик инициализируется первоначально
            args.putBoolean(ListLoaderItems.IS_DEFAULT_VALUE, true);
            //запускаем загрузку записей из БД
            getLoaderManager().initLoader(ID_LOADER_SPINNER, args, this);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildAlertDialog();
    }

    private AlertDialog buildAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View viewTitle = getActivity().getLayoutInflater().inflate(R.layout.title_dialog, null);
        builder.setCustomTitle(viewTitle);
        TextView vTitle = viewTitle.findViewById(R.id.textViewTitleDialog);
        // The title follows the type: INCOME shows the income string, and any other value shows
        // the expense string.
        vTitle.setText(mTransaction.getTypeTransaction() == TransactionsTable.INCOME ? R.string.income : R.string.expense);

        View v = getActivity().getLayoutInflater().inflate(R.layout.content_transaction_dialog, null);
        TextView textDate = v.findViewById(R.id.editTextDate);

        final EditText editTextSum = v.findViewById(R.id.editTextSum);

        // The date is set to now each time the dialog is built and shown through
        // HelperCash.formatDate.
        mTransaction.setDate(new Date());
        textDate.setText(HelperCash.formatDate(mTransaction.getDate()));

        mSpinner = v.findViewById(R.id.spinner);
        // The adapter was created in onCreate. onLoadFinished uses mSpinner, assigned here, when
        // it selects the first item.
        mSpinner.setAdapter(mAdapterSpinner);


        builder.setView(v).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The item is read at click time; if the loader has not finished the selection is
                // null and, as with the placeholder, no item is stored.
                ItemIncomeExpense item = (ItemIncomeExpense) mSpinner.getSelectedItem();
                mTransaction.setIdItem(item == null ? null : item.getId());

                try {
                    // For example, "75" is stored as 75.0 for INCOME and as -75.0 otherwise. An
                    // empty or non-numeric field throws, is caught, and the sum stays as it was
                    // before insert.
                    mTransaction.setSum(mTransaction.getTypeTransaction()
                            == TransactionsTable.INCOME ? Float.valueOf(editTextSum.getText().toString())
                            : -Float.valueOf(editTextSum.getText().toString()));
                } catch (Exception ex) {
                }
                // run is invoked directly, so insert finishes on the click thread before the
                // target fragment is notified.
                new Thread(new Runnable() {
                    @Override
                    public synchronized void run() {
                        mTransaction.insert();
                        clickPositiveButton();
                    }
                }).run();
            }
        });


        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }


    private void clickPositiveButton() {
        // Requires a target fragment set before showing. The Intent is null, so the target learns
        // only the request code and RESULT_OK.
        getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int loaderId, Bundle data) {
        Loader<ArrayList> l = null;
        // Only ID_LOADER_SPINNER is handled; other ids yield null.
        switch (loaderId) {
            case ID_LOADER_SPINNER:
                l = new ListLoaderItems(getActivity(), data);
                break;
        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList l) {
        switch (loader.getId()) {
            case ID_LOADER_SPINNER:
                // Clearing before refilling means a reload never duplicates categories; position 0
                // is then selected.
                mAdapterSpinner.clear();
                mAdapterSpinner.addAll(l);
                mSpinner.setSelection(0);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
        mAdapterSpinner.clear();
    }
}
