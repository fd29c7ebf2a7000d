/*
 * Shows, for the transaction type in its arguments, one two-line row per item with its sum and its
 * percent of the total. getRows reads the type back from the arguments and calls
 * CashDatabaseHelper.getRowReport while onCreate builds the adapter, so the rows stay fixed until
 * the fragment is created again. typeArguments and getRows are shared with FragmentGraphicReport,
 * which draws the same rows as a pie chart.
 */
package ru.garbetor.cash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garbetor.cash.db.CashDatabaseHelper;

/**
 * Report of one transaction type: each item's sum and its percent of the total.
 */
public class FragmentReport extends ListFragment {

    public static final String TYPE_TRANS = "type_trans";

    /**
     * columnCount is not used: the report is one column. A null type leaves "type_trans" out.
     */
    public static FragmentReport newInstance(int columnCount, Integer typeTrans) {
        FragmentReport fragment = new FragmentReport();
        fragment.setArguments(typeArguments(typeTrans));
        return fragment;
    }

    static Bundle typeArguments(Integer typeTrans) {
        Bundle args = new Bundle();
        // A Bundle cannot hold a null int, so a null type is kept by leaving the key out; getRows
        // checks containsKey because getInt would return 0 for a missing key.
        if (typeTrans != null)
            args.putInt(TYPE_TRANS, typeTrans);
        return args;
    }

    /**
     * The report rows of the type in the fragment's arguments.
     */
    static ArrayList<RowReport> getRows(Fragment fragment) {
        Bundle args = fragment.getArguments();
        Integer typeTrans = args.containsKey(TYPE_TRANS) ? args.getInt(TYPE_TRANS) : null;
        return new CashDatabaseHelper(fragment.getActivity()).getRowReport(typeTrans);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<RowReport>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, getRows(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // super.getView inflates simple_list_item_2 and writes toString into text1, so
                // both texts are set again here; "%.0f" rounds the percent, 33.4 showing as "33
                // %".
                RowReport row = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(row.getItemsName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        HelperCash.formatSum(row.getSum()) + " / "
                                + String.format("%.0f %%", row.getPercent()));
                return view;
            }
        });
    }
}
