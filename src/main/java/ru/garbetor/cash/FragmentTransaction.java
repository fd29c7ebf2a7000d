/*
 * Shows transactions in a list or grid and lets the user filter them by date range, period and
 * type, add new ones through a dialog and remove them from a popup menu. A single Filter object is
 * the shared state. It is restored from preferences, arguments or saved state in onCreate, and
 * edited by the spinner, date pickers and filter buttons. Each time updateFragmentData restarts
 * the loader, the filter goes through a Bundle to LoaderTransaction, whose records go to
 * AdapterTransaction. The hosting activity, if it implements IOnFragmentListener, is told to show
 * or hide its filter button as the fragment attaches, resumes and detaches.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.garbetor.cash.db.CashDatabaseHelper;
import ru.garbetor.cash.db.TransactionsTable;

/**
 * A fragment representing a list of transactions.
 */
public class FragmentTransaction extends Fragment implements
        LoaderManager.LoaderCallbacks<ArrayList<TransactionRecord>>,
        View.OnClickListener,
        ActivityListener {

    // Параметры для Bundle
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Bundle keys; FILTER is used both for saved instance state and for the loader arguments read
     * in onCreateLoader.
     */
    public static final String FILTER = "filter";
    public static final String TYPE_TRANS = "type_trans";
    public static final String ACCOUNT_ID = "account_id";

    // ИД диалоговых окон
    public static final String TAG_DIALOG_PICKER = "tag_dialog_picker";

    /**
     * Keys in the "filter" preferences file; dates are stored as epoch milliseconds and the period
     * as a spinner position.
     */
    private static final String PREFS_FILTER_DATE_FROM = "prefs_filter_date_from";
    private static final String PREFS_FILTER_DATE_ON = "prefs_filter_date_on";
    private static final String PREFS_FILTER_PERIOD = "prefs_filter_period";

    /**
     * Request codes passed to setTargetFragment so onActivityResult can tell which picker or
     * dialog returned.
     */
    private static final int REQUEST_CODE_PICKER_DATE_FROM = 3;
    private static final int REQUEST_CODE_PICKER_DATE_ON = 4;
    public static final int REQUEST_CODE_EXPENSE = 2;
    public static final int REQUEST_CODE_INCOME = 1;
    private static final int ID_LOADER_TRANS = 0;

    // Filter
    private Filter mFilter;
    private SharedPreferences mPreferences;
    private Spinner mSpinner;
    private Button mButtonDateFrom, mButtonDateOn;

    private int mColumnCount = 1;
    AdapterTransaction mAdapter;
    private CashDatabaseHelper mCashDatabaseHelper;
    ArrayList<TransactionRecord> mList;
    private Integer mTypeTrans;
    private FrameLayout mHeaderFilter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentTransaction() {
    }

    @SuppressWarnings("unused")
    // Создание (возврат) экземпляра FragmentTransaction
    public static FragmentTransaction newInstance(int columnCount,
                                                  Integer typeTrans,
                                                  Integer accountId) {
        FragmentTransaction fragment = new FragmentTransaction();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);

        // Optional values are stored only when given, so onCreate can tell an absent key from a
        // zero value with containsKey.
        if (typeTrans != null) // Если установлен тип транзакций
            args.putInt(TYPE_TRANS, typeTrans);

        if (accountId != null) // Если установлен ИД счета для операций
            args.putInt(ACCOUNT_ID, accountId);

        fragment.setArguments(args);
        return fragment;
    }

    // Интерфейс для взаимодействия с фрагментом (активности)
    interface IOnFragmentListener {
        void setButtonFilter();

        void unSetButtonFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFragmentData();
        setButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setButton();
    }

    /**
     * Asks the activity to show its filter button; an activity that does not implement
     * IOnFragmentListener is skipped without error.
     */
    private void setButton() {
        try {
            IOnFragmentListener onFragmentListener = (IOnFragmentListener) getActivity();
            onFragmentListener.setButtonFilter();
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            IOnFragmentListener onFragmentListener = (IOnFragmentListener) getActivity();
            onFragmentListener.unSetButtonFilter();
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The whole filter is saved so onCreate can restore it after recreation instead of
        // rebuilding it from arguments.
        outState.putSerializable(FILTER, mFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFilter = new Filter();

        mPreferences = getActivity()
                .getSharedPreferences("filter", Context.MODE_PRIVATE);

        // Восстанавливаем значения фильтра из общих настроек
        Long dateTime;
        // A stored value of 0 is read back as no date.
        if (mPreferences.contains(PREFS_FILTER_DATE_FROM)) { // Если есть значение
            dateTime = mPreferences.getLong(PREFS_FILTER_DATE_FROM, 0);

            mFilter.setDateFrom(dateTime == 0 ? null : new Date(dateTime));
        }

        if (mPreferences.contains(PREFS_FILTER_DATE_ON)) { // Если есть значение
            dateTime = mPreferences.getLong(PREFS_FILTER_DATE_ON, 0);

            mFilter.setDateOn(dateTime == 0 ? null : new Date(dateTime));
        }

        if (mPreferences.contains(PREFS_FILTER_PERIOD)) { // Если есть значение
            int period = mPreferences.getInt(PREFS_FILTER_PERIOD, 0);

            mFilter.setPeriod(period);
        }

        // On recreation the saved filter replaces the one just built from preferences, and the
        // arguments are not read again, so mColumnCount keeps its default of 1.
        if (savedInstanceState == null) { // Если восстановить фильтр невозможно

            if (getArguments() != null) { // Берём параметры из аргументов фрагмента
                mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);

                if (getArguments().containsKey(TYPE_TRANS)) {
                    mTypeTrans = getArguments().getInt(TYPE_TRANS);
                    mFilter.setTypeTransaction(mTypeTrans);
                }

                if (getArguments().containsKey(ACCOUNT_ID)) {
                    Integer accountId = getArguments().getInt(ACCOUNT_ID);

                    mFilter.setAccountId(accountId);
                }
            }
        } else { // Восстанавливаем фильтр
            mFilter = (Filter) savedInstanceState.getSerializable(FILTER);
            // mTypeTrans is taken from the restored filter because updateFragmentData writes it
            // back into the filter before every load.
            mTypeTrans = mFilter.getTypeTransaction();
        }

        mCashDatabaseHelper = new CashDatabaseHelper(getActivity());
        mList = new ArrayList<>();

        mAdapter = new AdapterTransaction(mList, this);

        // Started with no arguments, so the first load uses mFilter as built above.
        getLoaderManager().initLoader(ID_LOADER_TRANS, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        mView = view;
        mHeaderFilter = view.findViewById(R.id.header_filter_view);

        mSpinner = view.findViewById(R.id.spinner);
        SpinnerAdapter spinnerAdapter =
                ArrayAdapter.createFromResource(getActivity(), R.array.action_list,
                        android.R.layout.simple_spinner_dropdown_item);
        final String[] strings = getResources().getStringArray(R.array.action_list);
        mSpinner.setAdapter(spinnerAdapter);

        // Обрабатываем фильтр периода
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Определяем необходимый интервал дат (месяц, неделя и т.д.)
                Filter.FilterInterval f = Filter.FilterInterval.getValue(strings[position]);

                if (f != null) { // Если интервал определен
                    Calendar c = Calendar.getInstance();

                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // The end date is today at midnight, since only year, month and day are
                    // copied.
                    mFilter.setDateOn(new GregorianCalendar(year, month, day).getTime());

                    // Going back one interval and forward one day makes the range span one
                    // interval ending today; for example, a one-month interval on 15 March gives
                    // 16 February to 15 March.
                    c.add(f.mInterval, -1);
                    c.add(Calendar.DATE, 1);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                    mFilter.setDateFrom(new GregorianCalendar(year, month, day).getTime());

                    // The spinner position is kept so updateHeaderFilter can select it again.
                    mFilter.setPeriod(position);
                }

                updateHeaderFilter();
                updateFragmentData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // ActionBar "Применить"
        final FrameLayout buttonDone = view.findViewById(R.id.actionbar_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Сохраняем фильтр в переменные окружения
                SharedPreferences.Editor editPref = mPreferences.edit();

                // Only non-null dates are written, so a cleared date leaves the previously stored
                // preference value in place.
                if (mFilter.getDateFrom() != null)
                    editPref.putLong(PREFS_FILTER_DATE_FROM, mFilter.getDateFrom().getTime());

                if (mFilter.getDateOn() != null)
                    editPref.putLong(PREFS_FILTER_DATE_ON, mFilter.getDateOn().getTime());

                if (mFilter.getDateOn() != null)
                    editPref.putInt(PREFS_FILTER_PERIOD, mFilter.getPeriod());

                // commit writes the preferences synchronously before the list is reloaded and the
                // header hidden.
                editPref.commit();

                updateFragmentData();
                toggleFilter();
            }
        });

        // ActionBar "Очистить"
        final FrameLayout buttonCancel = view.findViewById(R.id.actionbar_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the editor removes every key in the "filter" preferences file, not only
                // the three filter keys.
                mFilter.clear();
                mPreferences.edit().clear().commit();

                updateHeaderFilter();
                updateFragmentData();
                toggleFilter();
            }
        });

        mButtonDateFrom = view.findViewById(R.id.buttonDateFrom);
        mButtonDateFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDate(REQUEST_CODE_PICKER_DATE_FROM);
            }
        });

        mButtonDateOn = view.findViewById(R.id.buttonDateOn);
        mButtonDateOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDate(REQUEST_CODE_PICKER_DATE_ON);
            }

        });

        // Формируем текст надписей для даты начала и конца выборки
        updateHeaderFilter();

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // mColumnCount of 1 or less gives a vertical list, more gives a grid with that many
        // columns.
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(mAdapter);
        }

        return view;
    }

    @Override
    public Loader<ArrayList<TransactionRecord>> onCreateLoader(int id, Bundle args) {

        // The bundle from updateFragmentData carries the current filter; the first load started
        // from onCreate has no arguments and keeps mFilter.
        if (args != null) { // Устанавливаем значение фильтра

            if (args.containsKey(FILTER)) { // Получаем фильтр из аргументов
                mFilter = (Filter) args.getSerializable(FILTER);
            }
        }

        return new LoaderTransaction(getActivity(), mFilter);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<TransactionRecord>> loader,
                               ArrayList<TransactionRecord> data) {

        // The loader delivers records already sorted newest first.
        mAdapter.update(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<TransactionRecord>> loader) {
    }

    private void showPopupMenu(View view) {
        // The clicked view's tag must hold its TransactionRecord so the remove action knows which
        // row to delete.
        final TransactionRecord item = (TransactionRecord) view.getTag();

        PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.button_popup_trans));

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_trans, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Income, expense and transfer items are consumed without any action.
                    case R.id.menu_income:
                    case R.id.menu_expense:
                    case R.id.menu_transfer:
                        // пока ничего не делаем
                        break;

                    case R.id.menu_remove:
                        // After removing the row the loader is restarted so the list reflects the
                        // deletion.
                        mCashDatabaseHelper.removeTransaction(item.getId());
                        updateFragmentData();
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onClick(final View v) {
        // Posting defers the popup until the current click handling has finished.
        v.post(new Runnable() {
            @Override
            public void run() {
                showPopupMenu(v);
            }
        });
    }

    private void updateFragmentData() {
        // Forces the type from the arguments or saved state into the filter before each reload, so
        // clearing the filter cannot drop it.
        mFilter.setTypeTransaction(mTypeTrans);

        Bundle bundle = new Bundle();
        bundle.putSerializable(FragmentTransaction.FILTER, mFilter);
        // restartLoader discards the previous loader and builds a new LoaderTransaction from this
        // bundle through onCreateLoader.
        getLoaderManager().restartLoader(ID_LOADER_TRANS, bundle, this);
    }

    @Override
    public void add() {
        // Opens the income dialog for income lists, the expense dialog for expense lists, and the
        // income dialog in every other case.
        if (mTypeTrans == TransactionsTable.INCOME) {
            income();
        } else if (mTypeTrans == TransactionsTable.EXPENSE) {
            expense();
        } else {
            income();
        }
    }

    private void expense() {
        DialogFragmentMain d = (DialogFragmentMain) DialogFragmentMain
                .newInstance(DialogFragmentMain.TYPE_EXPENSE, null);
        // The request code routes the dialog's result back to onActivityResult in this fragment.
        d.setTargetFragment(FragmentTransaction.this, REQUEST_CODE_EXPENSE);
        d.show(getFragmentManager(), DialogFragmentMain.TAG_DIALOG_FRAGMENT_MAIN);
    }

    public void income() {
        // Call the dialog fragment and set a callback to this fragment when done
        DialogFragmentMain d = (DialogFragmentMain) DialogFragmentMain
                .newInstance(DialogFragmentMain.TYPE_INCOME, null);
        d.setTargetFragment(FragmentTransaction.this, REQUEST_CODE_INCOME);
        d.show(getFragmentManager(), DialogFragmentMain.TAG_DIALOG_FRAGMENT_MAIN);
    }

    private View mView;

    /**
     * Opens the picker preset to the current value of the chosen end of the range; the result
     * returns to onActivityResult with the same request code.
     */
    public void selectDate(Integer request) {
        Date date = null;

        if (request == REQUEST_CODE_PICKER_DATE_ON)
            date = mFilter.getDateOn();
        else if (request == REQUEST_CODE_PICKER_DATE_FROM)
            date = mFilter.getDateFrom();

        DatePickerFragment d = DatePickerFragment.newInstance(date);
        d.setTargetFragment(FragmentTransaction.this, request);
        d.show(getFragmentManager(), TAG_DIALOG_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_PICKER_DATE_FROM) {
                // The picker returns its date under EXTRA_DATE; it may be null.
                Date dateResult = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
                try {
                    // Picking a date different from the current one resets the period to 0; a null
                    // result throws here, the exception is swallowed and the period stays as it
                    // was.
                    if (!dateResult.equals(mFilter.getDateFrom()))
                        mFilter.setPeriod(0);
                } catch (Exception e) {
                    // dateResult может быть null
                }

                // The date is stored even when null, which the header then shows as 00.00.0000.
                mFilter.setDateFrom(dateResult);
            }

            if (requestCode == REQUEST_CODE_PICKER_DATE_ON) {
                Date dateResult = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
                try {
                    if (!dateResult.equals(mFilter.getDateOn()))
                        mFilter.setPeriod(0);
                } catch (Exception e) {
                    // dateResult может быть null
                }
                mFilter.setDateOn(dateResult);
            }

            updateHeaderFilter();
            updateFragmentData();
        }
    }

    /**
     * Starts false, so the first toggleFilter call shows the filter header.
     */
    private boolean isFilter = false;

    @Override
    public void toggleFilter() {
        isFilter = !isFilter;

        if (isFilter) {
            mHeaderFilter.setVisibility(View.VISIBLE);
        } else
            mHeaderFilter.setVisibility(View.GONE);
    }

    public void updateHeaderFilter() {
        // Dates without a value are shown as 00.00.0000 by HelperCash.formatDate.
        mButtonDateOn.setText(HelperCash.formatDate(mFilter.getDateOn()));
        mButtonDateFrom.setText(HelperCash.formatDate(mFilter.getDateFrom()));
        mSpinner.setSelection(mFilter.getPeriod());
    }
}
