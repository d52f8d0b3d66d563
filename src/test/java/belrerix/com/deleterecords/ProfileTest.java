/*
 * Checks the Profile screen that MainActivity shows after sign-in: loading the user's own record
 * and deleting it after confirmation. It also covers the panels shown for failed, unknown, offline
 * and refused requests. Each test signs in through AppTestBase and waits on the main looper for
 * the backend reply before acting. Deletes are checked both on screen and through the broadcasts
 * Robolectric records.
 */
package belrerix.com.deleterecords;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsOwnProfile() throws Exception {
        final MainActivity main = signInAndStart("+15550100001");
        waitFor(() -> text(main, R.id.txt_profile_name).equals("Asha Patel"));
        assertEquals("1990-04-12", text(main, R.id.txt_profile_dob));
        assertEquals("+15550100001", text(main, R.id.txt_profile_phone));
        assertEquals("asha.patel@example.com", text(main, R.id.txt_profile_email));
        assertEquals("12 Elm Street, Springfield", text(main, R.id.txt_profile_vicinity_address));
        // Both panels hidden means the reply was shown and loading has ended.
        assertTrue(!shown(main, R.id.layout_done) && !shown(main, R.id.layout_progress));
        assertTrue(ShadowLog.getLogsForTag("TagURL").get(0).msg.startsWith("https://"));
    }

    @Test
    public void deletesOwnRecordOnlyWhenConfirmed() throws Exception {
        final MainActivity main = signInAndStart("+15550100001");
        waitFor(() -> text(main, R.id.txt_profile_name).equals("Asha Patel"));

        main.findViewById(R.id.btn_delete_profile).performClick();
        assertEquals("Do you want to delete record?", dialogText());
        answer(DialogAction.NEGATIVE);
        settle();
        // Still the question, so NEGATIVE led to no further dialog.
        assertEquals("Do you want to delete record?", dialogText());

        main.findViewById(R.id.btn_delete_profile).performClick();
        answer(DialogAction.POSITIVE);
        waitFor(() -> dialogText().equals("Record Deleted Successfully..") && shown(main, R.id.layout_done));
        // After a successful delete, the profile area switches to the empty panel.
        assertEquals("No Record Found", text(main, R.id.textView3));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Deleting one's own record ends with a com.belrerix.reset broadcast; the last broadcast
        // is read in case others came first.
        assertEquals("com.belrerix.reset", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void failedDeleteLeavesRefreshShowingProfile() throws Exception {
        final MainActivity main = signInAndStart("+15550100001");
        waitFor(() -> text(main, R.id.txt_profile_name).equals("Asha Patel"));
        // The backend is stopped after the profile has loaded, so only the delete request fails.
        backend.stop();
        main.findViewById(R.id.btn_delete_profile).performClick();
        answer(DialogAction.POSITIVE);
        waitFor(() -> shown(main, R.id.layout_done) && !shown(main, R.id.layout_progress));

        startBackend();
        main.findViewById(R.id.btn_refresh_profile).performClick();
        waitFor(() -> !shown(main, R.id.layout_done) && !shown(main, R.id.layout_progress));
        settle();
        // The last dialog is still the question, so the profile reply after refresh was not read
        // as a delete result, and no reset broadcast was sent.
        assertEquals("Do you want to delete record?", dialogText());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void unknownNumberShowsNoRecordFound() throws Exception {
        // This number has no member record.
        final MainActivity main = signInAndStart("+15559999999");
        waitFor(() -> shown(main, R.id.layout_done) && !shown(main, R.id.layout_progress));
        assertEquals("No Record Found", text(main, R.id.textView3));
        // The name stays empty because no profile arrived.
        assertEquals("", text(main, R.id.txt_profile_name));
    }

    @Test
    public void offlineSendsNothingUntilRetriedOnline() throws Exception {
        // The network is off before sign-in, so the first profile load sends nothing and the
        // offline panel shows.
        setOnline(false);
        final MainActivity main = signInAndStart("+15550100001");
        settle();
        assertEquals("No Internet Connection", text(main, R.id.textView3));
        assertTrue(shown(main, R.id.imginterneticon) && shown(main, R.id.layout_done));
        assertEquals("", text(main, R.id.txt_profile_name));

        setOnline(true);
        main.findViewById(R.id.btn_refresh_profile).performClick();
        waitFor(() -> text(main, R.id.txt_profile_name).equals("Asha Patel"));
        assertTrue(!shown(main, R.id.layout_done));
    }

    @Test
    public void refusedDeleteShowsRecordNotDeleted() throws Exception {
        final MainActivity main = signInAndStart("+15550100001");
        waitFor(() -> text(main, R.id.txt_profile_name).equals("Asha Patel"));
        // Member 101's record is removed first, as another client would do it, so the app's own
        // delete of that record is refused.
        deleteOnBackend("101");

        main.findViewById(R.id.btn_delete_profile).performClick();
        answer(DialogAction.POSITIVE);
        waitFor(() -> dialogText().equals("Record Not Deleted"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
