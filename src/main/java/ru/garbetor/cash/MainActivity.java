/*
 * Hosts a navigation drawer and swaps list, report and chart fragments into R.id.content, always
 * under the single tag CURRENT_FRAGMENT so the FAB, filter and chart actions can find whichever
 * fragment is shown. The string currentFragment tracks which kind is on screen and decides whether
 * the chart menu item appears. It is corrected by hand whenever the chart is popped off the back
 * stack. Fragments call back through the listener methods to show or hide the filter action and to
 * open one account's transactions. FAB visibility and currentFragment are saved in the instance
 * state and restored on recreation.
 */
package ru.garbetor.cash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.garbetor.cash.db.CashDatabaseHelper;
import ru.garbetor.cash.db.TransactionsTable;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentTransaction.IOnFragmentListener, FragmentItemsAccount.OnFragmentListener {


    /**
     * Package id appended to the store URI that the info menu item opens.
     */
    private static final String APP_NAME = "ru.garbetor.cash";

    /**
     * Values held by currentFragment; only FRAGMENT_REPORT and FRAGMENT_GRAPHIC_REPORT change
     * behaviour here, by showing the chart menu item and steering back and up navigation.
     */
    public static final String FRAGMENT_ITEMS_ACCOUNT = "fragment_items_account";
    public static final String FRAGMENT_TRANSACTION = "fragment_transaction";
    public static final String FRAGMENT_ITEMS_INCOME_EXPENSE = "fragment_items_income_expense";
    public static final String FRAGMENT_REPORT = "fragment_report";
    public static final String FRAGMENT_GRAPHIC_REPORT = "fragment_graphic_report";

    public static final String CASH_DIALOG_PLUS = "cash_dialog_plus";
    public static final String VISIBLE_FAB = "visible_fab";
    /**
     * Used both as the saved-state key for currentFragment and as the tag of every fragment placed
     * in R.id.content, so findFragmentByTag returns the one shown now.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";

    private Boolean isHomeButton = false;

    private TextView mAmount;
    private FloatingActionButton mFab;

    /**
     * Mirrors the FAB's visibility so it can be saved and reapplied after recreation; every
     * navigation path that changes the FAB also sets this.
     */
    boolean isVisibleFab;
    /**
     * Read by onCreateOptionsMenu; after onCreate only the fragment callbacks setButtonFilter and
     * unSetButtonFilter change it.
     */
    boolean isVisibleFilterButton;
    Menu mMenu;

    private String currentFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only these two values persist; isVisibleFilterButton starts false again after recreation
        // until a fragment calls setButtonFilter.
        outState.putBoolean(VISIBLE_FAB, isVisibleFab);
        outState.putString(CURRENT_FRAGMENT, currentFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        isVisibleFilterButton = false;

        // Built on every call but added only on a fresh start; after recreation the fragment
        // manager restores the previous fragment under the same tag.
        FragmentItemsAccount itemFragment = FragmentItemsAccount.newInstance(1);

        mFab = findViewById(R.id.fab);

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Reloads the total balance from the database every time the drawer opens, so the
            // header shows changes made while it was closed.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                CashDatabaseHelper cashDatabaseHelper =
                        new CashDatabaseHelper(getApplicationContext());
                // A NullPointerException here is swallowed and the header keeps its old text.
                try {
                    mAmount.setText(HelperCash.formatSum(
                            cashDatabaseHelper.getAmount()));
                } catch (NullPointerException ex) {

                }
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Assigned after the toggle is built; the drawer callback reads mAmount only when the
        // drawer opens, which is after onCreate has finished.
        mAmount = navigationView.getHeaderView(0).findViewById(R.id.textViewSumAmount);

        navigationView.setNavigationItemSelectedListener(this);

        isVisibleFab = true;
        // A fresh start shows the account list; otherwise the FAB state and currentFragment come
        // back from the bundle.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content,
                    itemFragment, CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_ITEMS_ACCOUNT;
        } else {
            isVisibleFab = savedInstanceState.getBoolean(VISIBLE_FAB);
            if (isVisibleFab) {
                mFab.setVisibility(View.VISIBLE);
            } else {
                mFab.setVisibility(View.INVISIBLE);
            }
            currentFragment = savedInstanceState.getString(CURRENT_FRAGMENT);

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only otherwise pops the back stack or leaves the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The chart was put on top of the report with addToBackStack, so popping it reveals
            // the report and the tracker must say so.
            if (FRAGMENT_GRAPHIC_REPORT.equals(currentFragment))
                currentFragment = FRAGMENT_REPORT;
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem itemFilter = menu.findItem(R.id.action_filter);
        itemFilter.setVisible(isVisibleFilterButton);
        mMenu = menu;
        // The chart item is shown on both the report and the chart so the same item can switch
        // between them.
        if (FRAGMENT_REPORT.equals(currentFragment) || FRAGMENT_GRAPHIC_REPORT.equals(currentFragment)) {
            menu.findItem(R.id.action_grafik).setVisible(true);
        } else {
            menu.findItem(R.id.action_grafik).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            // Same correction as in onBackPressed: popping from the chart returns to the report.
            case android.R.id.home:
                getSupportFragmentManager().popBackStack();
                if (FRAGMENT_GRAPHIC_REPORT.equals(currentFragment))
                    currentFragment = FRAGMENT_REPORT;
                isHomeButton = false;
                break;
            case R.id.action_info:
                Intent goMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_NAME));
                startActivity(goMarket);
                break;

            case R.id.action_filter:

                // Forwards to the shown fragment; a fragment that does not implement
                // ActivityListener is skipped silently by the caught cast.
                try {
                    ActivityListener filter = (ActivityListener) getSupportFragmentManager()
                            .findFragmentByTag(CURRENT_FRAGMENT);
                    filter.toggleFilter();
                } catch (ClassCastException ex) {
                }

                break;

            case R.id.action_grafik:
                if (FRAGMENT_REPORT.equals(currentFragment)) {
                    // Stays null when the report was opened without a TYPE_TRANS argument, and
                    // is passed as null to the chart.
                    Integer typeTrans = null;
                    // When currentFragment is FRAGMENT_REPORT the tagged fragment is a
                    // FragmentReport, so its arguments supply the transaction type passed on to
                    // the chart.
                    FragmentReport fragmentReport = (FragmentReport) getSupportFragmentManager()
                            .findFragmentByTag(CURRENT_FRAGMENT);

                    Bundle args = fragmentReport.getArguments();
                    if (args != null) {
                        if (args.containsKey(FragmentReport.TYPE_TRANS)) {
                            typeTrans = args.getInt(FragmentReport.TYPE_TRANS);
                        }
                    }

                    FragmentGraphicReport grafikFragment = FragmentGraphicReport.newInstance(
                            typeTrans,
                            null);
                    // Pushed onto the back stack so back, up or a second press of this item pops
                    // back to the report.
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.content, grafikFragment, CURRENT_FRAGMENT).
                            addToBackStack(null).commit();
                    currentFragment = FRAGMENT_GRAPHIC_REPORT;


                    // Rebuilds the menu so onCreateOptionsMenu sees the new currentFragment.
                    invalidateOptionsMenu();
                } else if (FRAGMENT_GRAPHIC_REPORT.equals(currentFragment)) {
                    // A second press while the chart is shown returns to the report beneath it.
                    getSupportFragmentManager().popBackStack();
                    currentFragment = FRAGMENT_REPORT;
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Drawer entries replace the content without adding to the back stack; each sets
        // currentFragment and the FAB together, and only the two report entries hide the FAB.
        if (id == R.id.nav_account) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentItemsAccount.newInstance(1), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_ITEMS_ACCOUNT;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;
        } else if (id == R.id.nav_incomes) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentTransaction.newInstance(1, TransactionsTable.INCOME, null), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_TRANSACTION;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;
        } else if (id == R.id.nav_expenses) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentTransaction.newInstance(1, TransactionsTable.EXPENSE, null), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_TRANSACTION;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;


        } else if (id == R.id.nav_transaction) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentTransaction.newInstance(1, null, null), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_TRANSACTION;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;

        } else if (id == R.id.nav_items_income) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentItemsIncomeExpense.newInstance(1, TransactionsTable.INCOME),
                            CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_ITEMS_INCOME_EXPENSE;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;

        } else if (id == R.id.nav_items_expense) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentItemsIncomeExpense.newInstance(1, TransactionsTable.EXPENSE),
                            CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_ITEMS_INCOME_EXPENSE;
            mFab.setVisibility(View.VISIBLE);
            isVisibleFab = true;

        } else if (id == R.id.nav_report_income) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentReport.newInstance(1, TransactionsTable.INCOME), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_REPORT;
            mFab.setVisibility(View.INVISIBLE);
            isVisibleFab = false;

        } else if (id == R.id.nav_report_expense) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.content, FragmentReport.newInstance(1, TransactionsTable.EXPENSE), CURRENT_FRAGMENT).commit();
            currentFragment = FRAGMENT_REPORT;
            mFab.setVisibility(View.INVISIBLE);
            isVisibleFab = false;
        }

        // Runs for every entry, matched or not, so the chart and filter items are re-evaluated
        // before the drawer closes.
        invalidateOptionsMenu();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * FAB handler; the shown fragment decides what adding means, and a fragment without
     * ActivityListener leaves the click unhandled.
     */
    public void add() {
        try {
            ActivityListener listener = (ActivityListener) getSupportFragmentManager()
                    .findFragmentByTag(CURRENT_FRAGMENT);
            listener.add();
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void setButtonFilter() {
        // Called by fragments that support filtering; the menu is rebuilt to show or hide the
        // action.
        isVisibleFilterButton = true;
        invalidateOptionsMenu();
    }

    @Override
    public void unSetButtonFilter() {
        isVisibleFilterButton = false;
        invalidateOptionsMenu();
    }

    @Override
    public void showTransactionByAccount(Integer accountId) {
        // Unlike the drawer entries this pushes onto the back stack, so back returns to the
        // account list; the account id is passed as the third factory argument.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content,
                        FragmentTransaction.newInstance(1, null, accountId),
                        CURRENT_FRAGMENT).addToBackStack(null).commit();
        currentFragment = FRAGMENT_TRANSACTION;
        mFab.setVisibility(View.VISIBLE);
        isVisibleFab = true;
        invalidateOptionsMenu();
    }
}
