/*
 * Shows a dialog for entering the name of a new income or expense item of a given type, then
 * inserts it. newInstance stores the type in the arguments, and onCreate reads it back to build an
 * ItemIncomeExpense with that type. When the positive button is pressed, the typed name is set and
 * the item is inserted. The target fragment then gets onActivityResult with RESULT_OK, so a target
 * must be set before the dialog is shown.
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

public class DialogFragmentItems extends DialogFragment{

    private static final String KEY_TYPE_TRANS = "key_type_trans";
    private ItemIncomeExpense mIncomeExpense;

    /**
     * param2 is not used. A null typeTrans leaves the key absent, which getInt reads as 0.
     */
    public static Fragment newInstance(Integer typeTrans, Integer param2) {
        Bundle bundle = new Bundle();
        if (typeTrans != null) {
            bundle.putInt(KEY_TYPE_TRANS, typeTrans);
        }

        final DialogFragment dialogFragmentItems = new DialogFragmentItems();
        dialogFragmentItems.setArguments(bundle);
        return dialogFragmentItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment is created through newInstance, which
        // always attaches a bundle.
        final int typeTrans = getArguments().getInt(KEY_TYPE_TRANS);

        mIncomeExpense = new ItemIncomeExpense(null,null, typeTrans, getActivity());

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
        vTitle.setText(R.string.enter_name_item);

        final View v = getActivity().getLayoutInflater().inflate(R.layout.add_name_dialog_content,null);

        final EditText editTextNameItem = v.findViewById(R.id.editTextNewName);

        builder.setView(v)
                .setPositiveButton(R.string.add,new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // An empty field gives an empty string, not null.
                        mIncomeExpense.setName(editTextNameItem.getText().toString());
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public synchronized void run() {
                                mIncomeExpense.insert();
                                // Comes after insert, so the target hears of the result only once
                                // insert has returned.
                                clickPositiveButton();
                            }
                        });
                        // Calling run() rather than start() executes the runnable on the calling
                        // thread, so the insert and the callback both finish before onClick
                        // returns.
                        thread.run();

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
        // The null Intent carries no data; the target sees only its request code and RESULT_OK.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }


}
