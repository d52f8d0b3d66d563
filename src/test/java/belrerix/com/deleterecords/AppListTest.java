/*
 * Checks the Clear screen of MainActivity, which lists some of the installed apps and lets each
 * one be reset or uninstalled. Packages are installed into Robolectric's package manager before
 * the screen opens. The scan runs as an AsyncTask, and its result is read once the main looper
 * settles. Dialog answers go through the AppTestBase helpers, and the broadcasts and started
 * activities are read back through Robolectric shadows.
 */
package belrerix.com.deleterecords;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest extends AppTestBase {
    private MainActivity main;

    /**
     * Runs before every test; rescanChangesTheShownListOnlyOnTheMainThread overrides the executor
     * again so that it can hold scans back.
     */
    @Before
    public void scanInOrder() {
        // Each scan runs at once, so its result is shown as soon as the main looper runs
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Registers a labelled package with Robolectric's package manager. It has to run before the
     * screen scans or before a refresh to be seen. DemoTest calls it as well, which is why it is
     * static and package-visible.
     */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Keeps the MainActivity in main for the shadow checks, then returns the view of the fragment
     * now in fragMainContainer; settle lets the first scan's result reach the list.
     */
    private View openClear() throws Exception {
        main = signInAndStart("+15550100001");
        main.findViewById(R.id.navigation_clear).performClick();
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragMainContainer).getView();
    }

    private static List<String> rows(View screen) {
        return rows(screen.findViewById(R.id.recyclerapplist), R.id.txtappname);
    }

    private static View rowButton(View screen, int id) {
        // The rows call measures and lays out the list, so that child 0 exists before
        // getChildAt(0) is read.
        rows(screen);
        return ((RecyclerView) screen.findViewById(R.id.recyclerapplist)).getChildAt(0).findViewById(id);
    }

    @Test
    public void listsOnlySiblingApps() throws Exception {
        install("com.theatre.booking", "Theatre Booking");
        install("org.example.notes", "Notes");
        // Although it is a com.theatre package, this one is expected to stay out of the list: only
        // Theatre Booking is shown.
        install("com.theatre.deleterecords", "Another Delete Records");
        View screen = openClear();
        assertEquals("[Theatre Booking]", rows(screen).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_done).getVisibility());
    }

    @Test
    public void noSiblingAppShowsEmptyPanelUntilRefreshFindsOne() throws Exception {
        View screen = openClear();
        // With nothing to list, layout_done serves as the empty panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_done).getVisibility());
        assertEquals(0, rows(screen).size());

        install("com.theatre.tickets", "Tickets");
        screen.findViewById(R.id.btn_refresh_applist).performClick();
        settle();
        assertEquals("[Tickets]", rows(screen).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_done).getVisibility());
    }

    @Test
    public void rescanChangesTheShownListOnlyOnTheMainThread() throws Exception {
        install("com.theatre.booking", "Theatre Booking");
        View screen = openClear();
        List<Runnable> scans = new ArrayList<>();
        // From here on, scans are queued instead of run, so the test decides when their background
        // part executes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        install("com.theatre.tickets", "Tickets");
        screen.findViewById(R.id.btn_refresh_applist).performClick();

        // This runs only the scan's background work; its result is posted to the main looper, so
        // the adapter still holds the single old row until settle.
        scans.get(0).run();
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerapplist)).getAdapter().getItemCount());
        settle();
        assertEquals("[Theatre Booking, Tickets]", rows(screen).toString());
    }

    @Test
    public void clearAsksThenBroadcastsReset() throws Exception {
        install("com.theatre.booking", "Theatre Booking");
        View screen = openClear();
        // The list is read before any click and checked after each answer, so the test relies on
        // it growing as broadcasts are sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

        rowButton(screen, R.id.btnclearapp).performClick();
        assertEquals("Do you want to delete cache and data of Theatre Booking?", dialogText());
        answer(DialogAction.NEGATIVE);
        assertTrue(broadcasts.isEmpty());

        rowButton(screen, R.id.btnclearapp).performClick();
        answer(DialogAction.POSITIVE);
        // The action is the package name plus .reset: com.theatre.booking gives
        // com.theatre.booking.reset.
        assertEquals("com.theatre.booking.reset", broadcasts.get(0).getAction());
    }

    @Test
    public void uninstallAsksStartsUninstallAndRescansOnResult() throws Exception {
        install("com.theatre.booking", "Theatre Booking");
        View screen = openClear();
        ShadowActivity shadow = shadowOf(main);

        rowButton(screen, R.id.btnuninstallapp).performClick();
        assertEquals("Do you want to uninstall Theatre Booking?", dialogText());
        answer(DialogAction.NEGATIVE);
        assertNull(shadow.getNextStartedActivity());

        rowButton(screen, R.id.btnuninstallapp).performClick();
        answer(DialogAction.POSITIVE);
        Intent uninstall = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.theatre.booking"), uninstall.getData());
        // EXTRA_RETURN_RESULT asks the installer to report back, and that result is what the
        // rescans below depend on.
        assertTrue(uninstall.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        // A cancelled uninstall leaves the app listed
        shadow.receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("[Theatre Booking]", rows(screen).toString());

        rowButton(screen, R.id.btnuninstallapp).performClick();
        answer(DialogAction.POSITIVE);
        // The package is removed before the OK result is delivered, so the rescan it triggers
        // finds nothing and shows the empty panel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.theatre.booking");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        assertEquals(0, rows(screen).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_done).getVisibility());
    }
}
