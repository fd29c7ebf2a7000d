/*
 * Shows a dialog for entering an account name, creating the account when it has no id and renaming
 * it otherwise. newInstance puts an optional Account into the arguments. onCreate reads it back or
 * builds a blank one, whose null id selects the insert path. After the insert or edit, the
 * fragment set as target receives onActivityResult with RESULT_OK, so setTargetFragment must be
 * called before the dialog is shown.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class DialogFragmentAccount extends DialogFragment{
    private static final String ACCOUNT = "account";
    private Account mAccount;

    public static Fragment newInstance(Account account) {
        Bundle bundle = new Bundle();
        if (account != null) {
            bundle.putSerializable(ACCOUNT, account);
        }

        final DialogFragment dialogFragmentAccount = new DialogFragmentAccount();
        dialogFragmentAccount.setArguments(bundle);
        return dialogFragmentAccount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null
                && getArguments().containsKey(ACCOUNT)) {
            mAccount = (Account) (getArguments().getSerializable(ACCOUNT));
        }
        // Covers both a missing argument and newInstance(null), which stores nothing under the
        // key.
        if(mAccount == null)
            mAccount = new Account(null,null, null);

    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState){
        return buildAlertDialog();
    }


    private AlertDialog buildAlertDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        View viewTitle = getActivity().getLayoutInflater().inflate(R.layout.title_dialog,null);
        builder.setCustomTitle(viewTitle);

        TextView vTitle = viewTitle.findViewById(R.id.textViewTitleDialog);

        vTitle.setText(R.string.enter_name_account);

        final View v = getActivity().getLayoutInflater().inflate(R.layout.add_name_dialog_content, null);

        final EditText editTextNameAccount = v.findViewById(R.id.editTextNewName);

        // Pre-fills the field with the current name. For a blank account the name is null, which
        // leaves the field empty.
        editTextNameAccount.setText(mAccount.getName());

        builder.setView(v)
                .setTitle(R.string.enter_name_account)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty field yields "", which the name check in Account rejects.
                        mAccount.setName(editTextNameAccount.getText().toString());
                        // A null id means the account was never stored, so a row is added;
                        // otherwise the existing row is updated.
                        if(mAccount.getId() == null){
                            mAccount.insert(getActivity());
                        }
                        else{
                            mAccount.edit(getActivity());
                        }

                        // Runs even when Account rejected the name and only showed a Toast, so the
                        // target is told RESULT_OK either way.
                        clickPositiveButton();
                    }
                });

        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        return builder.create();
    }

    private void clickPositiveButton() {
        // The null Intent means no data travels back; the target learns only the request code and
        // the result.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

    }
}
