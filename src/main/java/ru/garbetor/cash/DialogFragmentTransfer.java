/*
 * Builds a transfer form: the source account comes from the arguments, the destination is picked
 * in an account spinner, and the user enters a sum alongside the current date. onCreate creates
 * the Transfer and starts the accounts loader. Its results are added to the adapter that
 * buildAlertDialog binds to the spinner. Choosing an account sets the destination id, and the
 * positive button sets the sum, inserts the transfer and notifies the target fragment.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Диалоговое окно для добавления перевода
 */

public class DialogFragmentTransfer extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks<ArrayList> {
    public static final int ID_LOADER_SPINNER_ACCOUNT = 0;
    private static final String KEY_ID_ACCOUNT_FROM = "key_id_account_from";
    private Spinner mSpinnerAccount;
    Transfer mTransfer;
    private ArrayAdapter mAdapterSpinnerAccount;

    /**
     * A null idAccountFrom leaves its key out of the bundle.
     */
    public static Fragment newInstance(Integer idAccountFrom, Integer idAccountTo) {
        Bundle b = new Bundle();
        if (idAccountFrom != null)
            b.putInt(KEY_ID_ACCOUNT_FROM, idAccountFrom);
        Fragment frag = new DialogFragmentTransfer();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is absent, so a dialog created without a source account
        // uses id 0.
        int idAcFrom = getArguments().getInt(KEY_ID_ACCOUNT_FROM);
        // The Transfer starts with the source id and the activity. The destination id and the sum
        // are set later by the spinner listener and the positive button.
        mTransfer = new Transfer(idAcFrom, null, null, getActivity());

        if (mAdapterSpinnerAccount == null) {
            mAdapterSpinnerAccount = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            mAdapterSpinnerAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        // Only IS_DEFAULT_VALUE is passed, with no transaction type, since the loader here lists
        // accounts.
        Bundle args = new Bundle();
        //передаем в загрузчик признак того, что загрузчик инициализируется первоначально
        args.putBoolean(ListLoaderItems.IS_DEFAULT_VALUE, true);
        //запускаем загрузку счетов из БД
        getLoaderManager().initLoader(ID_LOADER_SPINNER_ACCOUNT, args, this);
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
        vTitle.setText(R.string.transfer);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_transfer_content, null);
        final EditText editTextSum = v.findViewById(R.id.editTextSum);

        TextView textDate = v.findViewById(R.id.editTextDate);
        mTransfer.setDate(new Date());
        // The date is set to now on each build and shown through HelperCash.formatDate.
        textDate.setText(HelperCash.formatDate(mTransfer.getDate()));

        mSpinnerAccount = v.findViewById(R.id.spinnerAccount);

        mSpinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter is a raw ArrayAdapter, so getItem returns Object and needs the cast.
                // The selected Account's id becomes the destination.
                Account accTo = (Account) mAdapterSpinnerAccount.getItem(position);
                mTransfer.setIdAccountTo(accTo.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The listener is attached before the adapter, so selections made once the accounts arrive
        // reach mTransfer.
        mSpinnerAccount.setAdapter(mAdapterSpinnerAccount);

        builder.setView(v)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The sum is stored as typed, with no sign change. Empty or
                            // non-numeric text throws, is caught, and leaves the sum unchanged
                            // before insert.
                            mTransfer.setSum(Float.valueOf(editTextSum.getText().toString()));
                        } catch (Exception ex) {
                        }

                        // run executes on the click thread, so the insert completes before
                        // clickPositiveButton reports RESULT_OK.
                        new Thread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                    mTransfer.insert();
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
        // Needs a target fragment set by the caller; the result carries no data.
        getTargetFragment().onActivityResult(this.getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    @Override
    public Loader<ArrayList> onCreateLoader(int i, Bundle bundle) {
        // Every loader id gets a ListLoaderAccounts; only ID_LOADER_SPINNER_ACCOUNT is started in
        // onCreate.
        return new ListLoaderAccounts(getActivity(), bundle);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList> loader, ArrayList arrayList) {
        // Appends the loaded accounts to the adapter; clearing happens only in onLoaderReset.
        mAdapterSpinnerAccount.addAll(arrayList);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList> loader) {
        // Reset empties the list so the spinner shows no accounts from a discarded load.
        mAdapterSpinnerAccount.clear();
    }
}
