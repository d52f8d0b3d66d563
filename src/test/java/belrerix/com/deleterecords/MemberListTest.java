/*
 * Covers the All screen: who may open it, and how its member list shows, filters, deletes and
 * reports failed or offline requests. openAll returns either the FragMemberList view or the
 * lay_access panel, so one helper serves both outcomes. Each row is read as name and phone joined
 * by " / " after a forced layout. Replies from the backend are awaited with waitFor or settle.
 */
package belrerix.com.deleterecords;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberListTest extends AppTestBase {

    /** Signs in, opens All from the navigation and returns what the app shows there. */
    private View openAll(String phone) throws Exception {
        MainActivity main = signInAndStart(phone);
        main.findViewById(R.id.navigation_all).performClick();
        settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragMainContainer);
        // A refused number leaves no FragMemberList in the container, so the activity's access
        // panel is returned instead.
        return shown instanceof FragMemberList ? shown.getView() : main.findViewById(R.id.lay_access);
    }

    private static List<String> rows(View list) {
        return rows(list.findViewById(R.id.list), R.id.txt_Adpt_profile_name, R.id.txt_Adpt_profile_phone);
    }

    /**
     * Setting the text refilters at once: the tests read the rows straight after it, with no wait.
     */
    private static void search(View list, String query) {
        ((EditText) list.findViewById(R.id.edtAddressCountry)).setText(query);
    }

    @Test
    public void allowedNumbersOpenAllOthersSeeNoAccess() throws Exception {
        // +15550100002 may open All, while +15550100099 is refused even though it is in the member
        // list.
        assertEquals(R.id.list, openAll("+15550100002").findViewById(R.id.list).getId());
        View denied = openAll("+15550100099");
        assertEquals(R.id.lay_access, denied.getId());
        assertEquals(View.VISIBLE, denied.getVisibility());
    }

    @Test
    public void listsEveryMember() throws Exception {
        final View list = openAll("+15550100001");
        waitFor(() -> rows(list).size() == 4);
        assertEquals("Asha Patel / +15550100001", rows(list).get(0));
        assertEquals("Dan Evans / +15550100099", rows(list).get(3));
    }

    @Test
    public void searchFiltersByNameOrPhone() throws Exception {
        final View list = openAll("+15550100001");
        waitFor(() -> rows(list).size() == 4);
        View clear = list.findViewById(R.id.img_clear_query);
        assertEquals(View.GONE, clear.getVisibility());

        // Matching ignores case: CHLOE finds Chloe Martin.
        search(list, "CHLOE");
        assertEquals("[Chloe Martin / +15550100003]", rows(list).toString());
        // img_clear_query shows only while the field holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        search(list, "carter");
        assertEquals("[Ben Carter / +15550100002]", rows(list).toString());
        // Phone digits match as well: 0099 finds only +15550100099.
        search(list, "0099");
        assertEquals("[Dan Evans / +15550100099]", rows(list).toString());
        // A query that matches nothing shows the full list again rather than an empty one.
        search(list, "nobody");
        assertEquals(4, rows(list).size());

        clear.performClick();
        assertEquals("", ((EditText) list.findViewById(R.id.edtAddressCountry)).getText().toString());
        assertEquals(4, rows(list).size());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void deletesAMemberOnlyWhenConfirmed() throws Exception {
        final View list = openAll("+15550100001");
        waitFor(() -> rows(list).size() == 4);
        RecyclerView recycler = list.findViewById(R.id.list);

        // Row 1 is Ben Carter, the member checked as gone after the confirmed delete.
        recycler.getChildAt(1).findViewById(R.id.btn_Adpt_delete_profile).performClick();
        assertEquals("Do you want to delete record?", dialogText());
        answer(DialogAction.NEGATIVE);
        settle();
        assertEquals(4, rows(list).size());

        recycler.getChildAt(1).findViewById(R.id.btn_Adpt_delete_profile).performClick();
        answer(DialogAction.POSITIVE);
        // Both are awaited, since the success dialog and the shorter list need not appear in the
        // same pass of the looper.
        waitFor(() -> dialogText().equals("Record Deleted Successfully..") && rows(list).size() == 3);
        assertFalse(rows(list).contains("Ben Carter / +15550100002"));
    }

    @Test
    public void failedRequestShowsRetryAndOfflineSaysSo() throws Exception {
        backend.stop();
        final View list = openAll("+15550100001");
        final View done = list.findViewById(R.id.layout_done);
        // The backend is stopped before opening, so the first list request fails and shows the
        // retry panel.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).size());

        startBackend();
        list.findViewById(R.id.btn_refresh_all).performClick();
        waitFor(() -> rows(list).size() == 4);
        assertEquals(View.GONE, done.getVisibility());

        // A delete that fails leaves the next list reply read as the list
        backend.stop();
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.btn_Adpt_delete_profile).performClick();
        // Confirming with the backend down ends in the retry panel.
        answer(DialogAction.POSITIVE);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        startBackend();
        list.findViewById(R.id.btn_refresh_all).performClick();
        // Both panels gone means the list reply has been handled.
        waitFor(() -> done.getVisibility() == View.GONE && list.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        settle();
        // The last dialog is still the delete question, so the list reply was not taken as a
        // delete result.
        assertEquals("Do you want to delete record?", dialogText());
        assertEquals(4, rows(list).size());

        // With no active network, the refresh shows the offline text and icon at once, with no
        // settle, so nothing is waited on.
        setOnline(false);
        list.findViewById(R.id.btn_refresh_all).performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("No Internet Connection", ((TextView) list.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.imginterneticon).getVisibility());
    }
}
