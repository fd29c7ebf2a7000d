package ru.garbetor.cash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * The report of FragmentReport as a pie chart: one slice per item, sized by its percent.
 */
public class FragmentGraphicReport extends Fragment {

    /**
     * param2 is not used.
     */
    public static FragmentGraphicReport newInstance(Integer typeTrans, Integer param2) {
        FragmentGraphicReport fragment = new FragmentGraphicReport();
        // Uses FragmentReport's argument key, so FragmentReport.getRows can read this fragment's
        // type.
        fragment.setArguments(FragmentReport.typeArguments(typeTrans));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ArrayList<SliceValue> slices = new ArrayList<>();
        // The rows are read on the main thread every time the view is created.
        for (RowReport row : FragmentReport.getRows(this)) {
            // The percent is positive for expenses too, since sum and total share their sign.
            // Transfers have no item, so their row has no name.
            String name = row.getItemsName();
            // Slice colours cycle through ChartUtils.COLORS by index and repeat once there are
            // more slices than colours.
            slices.add(new SliceValue(row.getPercent(),
                    ChartUtils.COLORS[slices.size() % ChartUtils.COLORS.length])
                    .setLabel(name == null ? "" : name));
        }

        PieChartData data = new PieChartData(slices);
        data.setHasLabels(true);

        PieChartView chart = new PieChartView(getActivity());
        chart.setPieChartData(data);
        return chart;
    }
}
