/*
 * Drives the Demo screen, which gathers the profile, the member list and app clearing in one
 * activity. startDemo signs in first so that Demo finds the saved number. Each test then waits on
 * the main looper for backend replies. The first test starts with the backend down, to check that
 * failed list and delete requests do not break a later profile reply.
 */
package belrerix.com.deleterecords;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoTest extends AppTestBase {

    /** Signs in as PhoneAuthActivity does, then starts the Demo screen as its own activity. */
    private Demo startDemo() {
        // The MainActivity returned here is not used; only the sign-in it saves matters to Demo.
        signInAndStart("+15550100001");
        return Robolectric.setupActivity(Demo.class);
    }

    private static String name(Demo demo) {
        return ((TextView) demo.findViewById(R.id.txt_profile_name)).getText().toString();
    }

    @Test
    public void showsRefreshesAndDeletesOwnProfile() throws Exception {
        // The backend is stopped before Demo starts, so the first profile request fails and shows
        // layout_done.
        backend.stop();
        final Demo demo = startDemo();
        waitFor(() -> demo.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE);
        // Failed list and delete requests leave the next profile reply read as a profile
        demo.findViewById(R.id.view_all_records).performClick();
        settle();
        demo.findViewById(R.id.btn_delete_profile).performClick();
        settle();

        // NetworkCallCurepill's rewriteUrl reads deleterecords.server on every request, so the
        // refresh reaches the new backend's port without a new queue.
        startBackend();
        demo.findViewById(R.id.btn_refresh_profile).performClick();
        waitFor(() -> name(demo).equals("Asha Patel"));
        // dialogText returns an empty string when no dialog has been shown, so the earlier clicks
        // opened none.
        assertEquals("", dialogText());
        assertEquals("+15550100001", ((TextView) demo.findViewById(R.id.txt_profile_phone)).getText().toString());

        // No confirmation is answered here; the success dialog and the empty panel follow from the
        // click alone.
        demo.findViewById(R.id.btn_delete_profile).performClick();
        waitFor(() -> dialogText().equals("Record Deleted Successfully..")
                && demo.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void viewAllRecordsShowsMemberList() throws Exception {
        final Demo demo = startDemo();
        waitFor(() -> name(demo).equals("Asha Patel"));
        demo.findViewById(R.id.view_all_records).performClick();
        final View frameList = demo.findViewById(R.id.frameList);
        // Four rows, the same four members that MemberListTest expects.
        waitFor(() -> rows(frameList.findViewById(R.id.list), R.id.txt_Adpt_profile_name).size() == 4);
        assertEquals(View.VISIBLE, frameList.getVisibility());
    }

    @Test
    public void clearAppDataDialogResetsAndUninstallsAtOnce() throws Exception {
        AppListTest.install("com.theatre.booking", "Theatre Booking");
        AppListTest.install("org.example.notes", "Notes");
        Demo demo = startDemo();
        // Demo shows the app list inside a dialog, with the same row ids as the Clear screen and
        // the same filter: Notes stays out.
        demo.findViewById(R.id.clear_app_data).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerapplist);
        assertEquals("[Theatre Booking]", rows(list, R.id.txtappname).toString());

        // No question comes first here; the click sends the reset broadcast at once.
        list.getChildAt(0).findViewById(R.id.btnclearapp).performClick();
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.theatre.booking.reset", reset.getAction());

        list.getChildAt(0).findViewById(R.id.btnuninstallapp).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(demo).getNextStartedActivityForResult();
        // Other activities Demo started for a result are skipped until the one with request code
        // 1, the uninstall.
        while (uninstall.requestCode != 1) {
            uninstall = shadowOf(demo).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.theatre.booking", uninstall.intent.getDataString());
        assertTrue(dialog.isShowing());
        // An OK result for the uninstall closes the app-list dialog.
        shadowOf(demo).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertFalse(dialog.isShowing());
    }
}
