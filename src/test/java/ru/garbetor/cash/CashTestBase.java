package ru.garbetor.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Drives MainActivity as a user would: the launcher start, the FAB, the drawer, the toolbar,
 * dialogs and popup menus, waiting for the loaders' background work after each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CashTestBase.DeviceSpinner.class)
public abstract class CashTestBase {

    /**
     * As on a device, a spinner tells its listener of a selection when it changes, on layout.
     * Robolectric's own shadow calls the listener on every setSelection, and FragmentTransaction's
     * period listener calls setSelection again with the same position.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        /**
         * The real AbsSpinner that this shadow wraps.
         */
        @RealObject
        private AbsSpinner mSpinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // This calls AbsSpinner's own setSelection and skips ShadowAbsSpinner's. The listener
            // then fires only on layout, and only when the position changed.
            reflector(SpinnerReflector.class, mSpinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector {
            @Direct
            void setSelection(int position);
        }
    }

    protected MainActivity mActivity;

    /**
     * Starts the activity that the launcher intent of the package names.
     */
    protected MainActivity start() throws Exception {
        // Resolved from the manifest, so the test starts whatever activity the launcher would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ru.garbetor.cash");
        // asSubclass throws if the launcher activity is not a MainActivity.
        Class<? extends MainActivity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        // setup() takes the activity through create, start, resume and visible.
        mActivity = Robolectric.buildActivity(activity, launcher).setup().get();
        settle();
        return mActivity;
    }

    /**
     * Runs the main looper until the loaders' thread pool has nothing left to do.
     */
    protected static void settle() throws Exception {
        ThreadPoolExecutor pool = loaders();
        // A load finishing can post work that starts another load. The loop therefore needs 3
        // quiet rounds in a row, and it stops after 1000 rounds (20 s of looper time) so a stuck
        // load cannot hang the run.
        for (int quiet = 0, round = 0; quiet < 3 && round < 1000; round++) {
            // idleFor advances the paused main looper's clock and runs the delayed tasks due by
            // then, such as loader deliveries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                quiet = 0;
                // A real sleep, so background threads get time to run.
                Thread.sleep(5);
            } else {
                quiet++;
            }
        }
    }

    private static ThreadPoolExecutor loaders() throws Exception {
        // ModernAsyncTask's static executor is the pool the support AsyncTaskLoader runs on. It is
        // shared by every test.
        return ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
    }

    /**
     * Keeps every thread of the loaders' pool busy until the returned latch counts down, so a load
     * started meanwhile waits, as a slow one does on a device.
     */
    protected static CountDownLatch holdLoaders() throws Exception {
        ThreadPoolExecutor pool = loaders();
        // The pool grows past its core size only when its queue is full. Occupying this many
        // threads therefore makes any new load wait in the queue.
        int threads = Math.max(pool.getCorePoolSize(), pool.getPoolSize());
        CountDownLatch running = new CountDownLatch(threads), release = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            pool.submit(() -> {
                running.countDown();
                release.await();
                return null;
            });
        }
        // Returns only once every blocker is running, so no load can slip onto a free thread.
        running.await();
        return release;
    }

    protected void fab() throws Exception {
        mActivity.findViewById(R.id.fab).performClick();
        settle();
    }

    protected void drawer(int itemId) throws Exception {
        NavigationView navigation = mActivity.findViewById(R.id.nav_view);
        // Runs the item as if the user had selected it in the drawer.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    protected MenuItem toolbarItem(int itemId) {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
    }

    protected void toolbar(int itemId) throws Exception {
        ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /**
     * The total that the drawer header shows once the drawer is open.
     */
    protected String total() throws Exception {
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening the drawer lets the header's total refresh before it is read.
        settle();
        return ((TextView) mActivity.findViewById(R.id.textViewSumAmount)).getText().toString();
    }

    /**
     * Books a row through the app's own Transaction, as of the given date.
     */
    protected static void book(Integer type, int accountId, int itemId, float sum, Date date) {
        // Bypasses the dialogs and inserts directly, so a test can place rows on any date.
        Transaction transaction = new Transaction(RuntimeEnvironment.getApplication(), itemId, date);
        transaction.setTypeTransaction(type);
        transaction.setAccountId(accountId);
        transaction.setSum(sum);
        transaction.insert();
    }

    protected static AlertDialog dialog() {
        // The most recently shown dialog; the helpers below assume it is the one on screen.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void type(int editTextId, String text) {
        ((EditText) dialog().findViewById(editTextId)).setText(text);
    }

    protected static void select(int spinnerId, String text) throws Exception {
        Spinner spinner = dialog().findViewById(spinnerId);
        // Every entry whose text matches is selected, so the last match wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString()))
                spinner.setSelection(i);
        }
        // With DeviceSpinner the listener fires on layout, so the looper must run before the
        // selection takes effect.
        settle();
    }

    protected static void ok() throws Exception {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The list shown in the content frame: a RecyclerView, or the ListView of a ListFragment.
     */
    protected ViewGroup list() {
        // R.id.list is the RecyclerView of the accounts layout; android.R.id.list is a
        // ListFragment's list.
        return find(mActivity.findViewById(R.id.content), ViewGroup.class, R.id.list, android.R.id.list);
    }

    /**
     * Each row of the list as the texts of its TextViews joined by spaces.
     */
    protected List<String> rows() {
        ViewGroup list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached child views are read, so rows scrolled out of view are not listed.
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + " ";
        String texts = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /**
     * Clicks the row whose texts contain the given text, then the popup menu item of that title.
     */
    protected void popup(String row, String item) throws Exception {
        click(popupMenu(row), item);
        settle();
    }

    /**
     * Clicks the row whose texts contain the given text and returns the popup menu it opens.
     */
    protected ListView popupMenu(String row) throws Exception {
        ViewGroup list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // This is a substring match, so the first row containing the text is clicked.
            if (texts(list.getChildAt(i)).contains(row)) {
                // A ListView needs performItemClick to reach onListItemClick. A RecyclerView row
                // carries its own click listener.
                if (list instanceof ListView)
                    ((ListView) list).performItemClick(list.getChildAt(i), i, i);
                else
                    list.getChildAt(i).performClick();
                break;
            }
        }
        settle();

        // mViews is WindowManagerGlobal's private list of windows. The last one is the popup just
        // shown.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // NO_ID accepts the first ListView found, whatever its id.
        return find(windows.get(windows.size() - 1), ListView.class, View.NO_ID);
    }

    protected static void click(ListView menu, String item) {
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The popup list's adapter yields MenuItems, matched by title; every matching title is
            // clicked.
            if (item.equals(((MenuItem) adapter.getItem(i)).getTitle().toString()))
                menu.performItemClick(menu.getChildAt(i), i, adapter.getItemId(i));
        }
    }

    /**
     * The first view of that type below root, with one of the ids unless NO_ID is given.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, int... ids) {
        if (type.isInstance(root)) {
            for (int id : ids) {
                // A NO_ID among the ids accepts a view of the right type regardless of its id.
                if (id == View.NO_ID || root.getId() == id)
                    return (T) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, ids);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
