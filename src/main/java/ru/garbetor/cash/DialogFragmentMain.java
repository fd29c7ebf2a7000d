/*
 * Builds one of three dialogs, chosen by the type in the fragment arguments: a name prompt for a
 * new account, or an income/expense form with a category spinner, an account spinner, a date and a
 * sum. For the form types, onCreate creates the transaction record and starts two loaders, and
 * onLoadFinished puts their results into the spinner adapters. buildAlertDialog inflates the views
 * and binds those adapters to the spinners. A radio toggle switches the record between income and
 * expense and reloads the categories for the new type. The positive button saves the record where
 * needed, then reports to the target fragment through its onActivityResult.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import ru.garbetor.cash.db.TransactionsTable;

/**
 * Диалоговое окно для добавления счета, дохода, расхода
 */
public class DialogFragmentMain extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks<ArrayList> {

    /**
     * Key names used in the arguments bundle and in the result Intent built by
     * clickPositiveButton.
     */
    public static final String TAG_DIALOG_FRAGMENT_MAIN = "dialog_fragment_main";
    public static final String KEY_TYPE_DIALOG = "key_type_dialog";
    public static final String BUNDLE = "bundle";
    public static final String NAME_ACCOUNT = "name_account";
    public static final String ACCOUNT_ID = "account_id";

    /**
     * Dialog kinds stored under KEY_TYPE_DIALOG. Because getInt returns 0 for a missing key,
     * arguments without a type give TYPE_ADD_ACCOUNT.
     */
    public static final int TYPE_ADD_ACCOUNT = 0;
    public static final int TYPE_INCOME = 1;
    public static final int TYPE_EXPENSE = 2;

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on: 0 for the accounts list, 1 for
     * income/expense items.
     */
    public static final int ID_LOADER_SPINNER_ACCOUNT = 0;
    public static final int ID_LOADER_SPINNER = 1;

    /**
     * Category items for mSpinner. Created only for the income and expense kinds, and refilled on
     * each item loader result.
     */
    ArrayAdapter<ItemIncomeExpense> mAdapterSpinner;
    private ArrayAdapter<Account> mAdapterSpinnerAccount;
    private Spinner mSpinner;
    private Spinner mSpinnerAccount;
    /**
     * mTypeDialog is the dialog kind from the arguments. mTypeTrans is the transaction type
     * (TransactionsTable.INCOME or EXPENSE) the item loader is asked for, and the radio toggle
     * updates it.
     */
    Integer mTypeDialog, mTypeTrans;
    /**
     * The record being built. It exists only for the income and expense kinds: it is created in
     * onCreate and filled from the spinners and sum field before insert.
     */
    private TransactionRecord mTransactionRecord;
    /**
     * Result extras for clickPositiveButton. Recreated on every buildAlertDialog, it carries
     * NAME_ACCOUNT only for the add-account kind and is otherwise empty.
     */
    Bundle mBundle;

    /**
     * Null arguments are left out of the bundle. A null typeDialog therefore opens the add-account
     * prompt, and a null accountId leaves the record's account unset.
     */
    public static Fragment newInstance(Integer typeDialog, Integer accountId) {
        Bundle b = new Bundle();
        if (typeDialog != null)
            b.putInt(KEY_TYPE_DIALOG, typeDialog);
        if (accountId != null)
            b.putInt(ACCOUNT_ID, accountId);
        Fragment frag = new DialogFragmentMain();
        frag.setArguments(b);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt gives 0 when the key is missing, which is TYPE_ADD_ACCOUNT. That kind needs no
        // adapters, record or loaders, so everything below is skipped for it.
        mTypeDialog = getArguments().getInt(KEY_TYPE_DIALOG);

        if (mTypeDialog == TYPE_EXPENSE || mTypeDialog == TYPE_INCOME) {

            // Adapters are created before the loaders start, because both onLoadFinished and
            // buildAlertDialog use them.
            if (mAdapterSpinnerAccount == null) {
                mAdapterSpinnerAccount = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                mAdapterSpinnerAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }

            if (mAdapterSpinner == null) {
                mAdapterSpinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                mAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }

            //создаем новый объект транзакции
            mTransactionRecord = new TransactionRecord(getActivity(), null, new Date());

            // An account id from the arguments lets onLoadFinished preselect that account in the
            // account spinner.
            if (getArguments().containsKey(ACCOUNT_ID))
                mTransactionRecord.setAccountId(getArguments().getInt(ACCOUNT_ID));

            // The same args bundle goes to both loaders below, so the accounts loader also
            // receives the transaction type and the initial-load flag.
            Bundle args = new Bundle();
            //если тип транзакции не определен, то получаем его исходя из типа открываемого диалога

            if (mTypeTrans == null) {
                // mTypeTrans is only set here while still null, mapping the dialog kind to a
                // transaction type, e.g. TYPE_EXPENSE to TransactionsTable.EXPENSE. It must be
                // non-null before putInt unboxes it.
                if (mTypeDialog == TYPE_INCOME)
                    mTypeTrans = TransactionsTable.INCOME;
                else if (mTypeDialog == TYPE_EXPENSE)
                    mTypeTrans = TransactionsTable.EXPENSE;
            }
            //передаем в загрузчик параметр - тип транзакции
            args.putInt(ListLoaderItems.TYPE_TRANS, mTypeTrans);
            //передаем в загрузчик признак того, что загрузчик инициализируется первоначально
            args.putBoolean(ListLoaderItems.IS_DEFAULT_VALUE, true);
            //запускаем загрузку записей из БД
            getLoaderManager().initLoader(ID_LOADER_SPINNER, args, this);
            //запускаем загрузку счетов из БД
            getLoaderManager().initLoader(ID_LOADER_SPINNER_ACCOUNT, args, this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All dialog content is built in buildAlertDialog, so onCreate must already have set
        // mTypeDialog and, for the form kinds, the record and adapters.
        return buildAlertDialog();
    }

    private AlertDialog buildAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View viewTitle = getActivity().getLayoutInflater().inflate(R.layout.title_dialog, null);
        builder.setCustomTitle(viewTitle);
        TextView vTitle = viewTitle.findViewById(R.id.textViewTitleDialog);
        // A fresh result bundle each time the dialog is built; only the add-account button puts
        // anything in it.
        mBundle = new Bundle();

        // mTypeDialog is unboxed for the switch. A value outside the three kinds leaves only the
        // custom title and the cancel button.
        switch (mTypeDialog) {
            case TYPE_ADD_ACCOUNT:
                vTitle.setText(R.string.enter_name_account);
                View v = getActivity().getLayoutInflater().inflate(R.layout.add_name_dialog_content, null);
                final EditText editTextNameAccount = v.findViewById(R.id.editTextNewName);

                builder.setView(v).setTitle(R.string.enter_name_account).setPositiveButton(R.string.add,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The name is read when the button is pressed, so the typed text
                                // is what gets passed on; an empty field gives an empty string.
                                mBundle.putString(NAME_ACCOUNT, editTextNameAccount.getText().toString());
                                clickPositiveButton();
                            }
                        });
                break;
            case TYPE_INCOME:
                // Setting the record type from the dialog kind makes the radio check below start
                // on the income button.
                mTransactionRecord.setTypeTransaction(TransactionsTable.INCOME);
                vTitle.setText(R.string.income);

                View vIncome = getActivity().getLayoutInflater().inflate(R.layout.income_dialog, null);
                TextView dateIncome = vIncome.findViewById(R.id.editTextDate);

                final EditText sumIncome = vIncome.findViewById(R.id.editTextSum);

                RadioGroup rg = vIncome.findViewById(R.id.radioGroup);
                // radioButton stands for income and radioButton2 for expense, both here and in the
                // listener.
                rg.check(mTransactionRecord.getTypeTransaction() == TransactionsTable.INCOME ? R.id.radioButton : R.id.radioButton2);
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Switching type updates the record and restarts only the item loader. The
                        // category list follows the new type, while the account spinner keeps its
                        // contents and selection.
                        mTypeTrans = checkedId == R.id.radioButton ? TransactionsTable.INCOME : TransactionsTable.EXPENSE;
                        mTransactionRecord.setTypeTransaction(mTypeTrans);
                        Bundle args = new Bundle();

                        args.putInt(ListLoaderItems.TYPE_TRANS, mTypeTrans);
                        args.putBoolean(ListLoaderItems.IS_DEFAULT_VALUE, true);
                        getLoaderManager().restartLoader(ID_LOADER_SPINNER, args, DialogFragmentMain.this);
                    }
                });


                // The date is set to now on each build and shown through HelperCash.formatDate.
                mTransactionRecord.setDate(new Date());
                dateIncome.setText(HelperCash.formatDate(mTransactionRecord.getDate()));

                mSpinner = vIncome.findViewById(R.id.spinner);
                mSpinnerAccount = vIncome.findViewById(R.id.spinnerAccount);

                // Picking an account stores that Account on the record. onLoadFinished later moves
                // the selection to the account requested in the arguments.
                mSpinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Account acc = mAdapterSpinnerAccount.getItem(i);
                        mTransactionRecord.setAccount(acc);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // mSpinner and mSpinnerAccount are assigned only in buildAlertDialog, and
                // onLoadFinished dereferences them when results arrive.
                mSpinner.setAdapter(mAdapterSpinner);
                mSpinnerAccount.setAdapter(mAdapterSpinnerAccount);
                builder.setView(vIncome).setTitle(R.string.income).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The category is read from the spinner at click time and is null if no
                        // items have been loaded.
                        ItemIncomeExpense item = (ItemIncomeExpense) mSpinner.getSelectedItem();
                        mTransactionRecord.setIncomeExpense(item);
                        // An empty sum shows a toast and returns without saving; other text that
                        // is not a number leaves the sum null, and insert asks for it.
                        if (sumIncome.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity(), R.string.enter_sum, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The sign follows the record type, not the dialog kind: the text
                            // "150" stores 150.0 for income and -150.0 for expense. A parse
                            // failure leaves the sum as it was.
                            mTransactionRecord.setSum(mTransactionRecord.getTypeTransaction() == TransactionsTable.INCOME ? Float.valueOf(sumIncome.getText().toString()) : -Float.valueOf(sumIncome.getText().toString()));
                        } catch (NumberFormatException ex) {
                        }
                        // run is called directly rather than start, so insert and then
                        // clickPositiveButton execute in order on the click thread. The result is
                        // reported only after the insert returns.
                        new Thread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                mTransactionRecord.insert();
                                clickPositiveButton();
                            }
                        }).run();
                    }
                });
                break;
            case TYPE_EXPENSE:
                // The expense branch mirrors the income one with the same layout. Only the
                // starting type differs, so the radio starts on radioButton2.
                mTransactionRecord.setTypeTransaction(TransactionsTable.EXPENSE);

                vTitle.setText(R.string.expense);

                View vExpense = getActivity().getLayoutInflater().inflate(R.layout.income_dialog, null);
                TextView dateExpense = vExpense.findViewById(R.id.editTextDate);

                final EditText sumExpense = vExpense.findViewById(R.id.editTextSum);

                RadioGroup rgExp = vExpense.findViewById(R.id.radioGroup);
                rgExp.check(mTransactionRecord.getTypeTransaction() == TransactionsTable.INCOME ? R.id.radioButton : R.id.radioButton2);
                rgExp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mTypeTrans = checkedId == R.id.radioButton ? TransactionsTable.INCOME : TransactionsTable.EXPENSE;
                        mTransactionRecord.setTypeTransaction(mTypeTrans);
                        Bundle args = new Bundle();
                        args.putInt(ListLoaderItems.TYPE_TRANS, mTypeTrans);
                        args.putBoolean(ListLoaderItems.IS_DEFAULT_VALUE, true);
                        getLoaderManager().restartLoader(ID_LOADER_SPINNER, args, DialogFragmentMain.this);
                    }
                });


                mTransactionRecord.setDate(new Date());
                dateExpense.setText(HelperCash.formatDate(mTransactionRecord.getDate()));

                mSpinner = vExpense.findViewById(R.id.spinner);
                mSpinnerAccount = vExpense.findViewById(R.id.spinnerAccount);

                mSpinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Account acc = mAdapterSpinnerAccount.getItem(i);
                        mTransactionRecord.setAccount(acc);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                mSpinner.setAdapter(mAdapterSpinner);
                mSpinnerAccount.setAdapter(mAdapterSpinnerAccount);
                // Same positive-button flow as the income branch: item, empty-sum check, signed
                // sum, insert, then report.
                builder.setView(vExpense).setTitle(R.string.income).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ItemIncomeExpense item = (ItemIncomeExpense) mSpinner.getSelectedItem();
                        mTransactionRecord.setIncomeExpense(item);
                        if (sumExpense.getText().toString().isEmpty()) {
                            Toast.makeText(getActivity(), R.string.enter_sum, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // An expense typed as "40" is saved as -40.0, unless the toggle was
                            // switched to income, in which case it is saved as 40.0.
                            mTransactionRecord.setSum(mTransactionRecord.getTypeTransaction() == TransactionsTable.INCOME ? Float.valueOf(sumExpense.getText().toString()) : -Float.valueOf(sumExpense.getText().toString()));
                        } catch (NumberFormatException ex) {
                        }
                        new Thread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                mTransactionRecord.insert();
                                clickPositiveButton();
                            }
                        }).run();
                    }
                });
                break;
        }

        // Cancel does nothing itself; the dialog closes and the target fragment gets no result.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }

    private void clickPositiveButton() {
        // Calls the target fragment's onActivityResult directly, with RESULT_OK and mBundle under
        // BUNDLE. A target fragment must be set with setTargetFragment before the dialog is shown,
        // and getTargetRequestCode returns the code given then.
        getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra(BUNDLE, mBundle));
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int loaderId, Bundle data) {
        Loader<ArrayList> l = null;
        switch (loaderId) {
            case ID_LOADER_SPINNER:
                l = new ListLoaderItems(getActivity(), data);
                break;
            case ID_LOADER_SPINNER_ACCOUNT:
                l = new ListLoaderAccounts(getActivity(), data);
                break;
        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList l) {
        switch (loader.getId()) {
            case ID_LOADER_SPINNER:
                // Clearing, refilling and selecting position 0 means a type switch always starts
                // at the first category of the new list.
                mAdapterSpinner.clear();
                mAdapterSpinner.addAll(l);
                mSpinner.setSelection(0);
                break;
            case ID_LOADER_SPINNER_ACCOUNT:
                mAdapterSpinnerAccount.clear();
                mAdapterSpinnerAccount.addAll(l);
                Account curAcc = null;
                // Finds the account whose id equals the record's account id; with duplicate ids
                // the last one wins. With no match curAcc stays null, and getPosition gives -1.
                for (Account acc : (ArrayList<Account>) l) {
                    if (acc.getId() == mTransactionRecord.getAccountId())
                        curAcc = acc;
                }
                mSpinnerAccount.setSelection(mAdapterSpinnerAccount.getPosition(curAcc));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
        // Both adapters are cleared on reset. They are non-null whenever loaders were started,
        // since onCreate creates both for the form kinds.
        mAdapterSpinner.clear();
        mAdapterSpinnerAccount.clear();
    }
}
