package belrerix.com.deleterecords;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import memberbackend.MemberBackend;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the backend stand-in for each test and signs in as PhoneAuthActivity does. */
public abstract class AppTestBase {
    protected MemberBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new MemberBackend(new File("stubs/members.tsv"), 0);
        System.setProperty("deleterecords.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("deleterecords.server");
        backend.stop();
    }

    /** Signs the number in through PhoneAuthActivity, then opens MainActivity as it does. */
    protected MainActivity signInAndStart(String phone) {
        PhoneAuthActivity auth = Robolectric.setupActivity(PhoneAuthActivity.class);
        ((EditText) auth.findViewById(R.id.edt_phone)).setText(phone);
        auth.findViewById(R.id.btn_sign_in).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(auth).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the backend. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lays a list out and returns its rows, the given texts of each joined by " / ". */
    protected static List<String> rows(RecyclerView recycler, int... textIds) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                row.append(row.length() > 0 ? " / " : "").append(((TextView) recycler.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The text of the dialog shown last. */
    protected static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? "" : dialog.getContentView().getText().toString();
    }

    /** Clicks a button of the dialog shown last. */
    protected static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while, long enough for a reply to arrive. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Deletes a member on the backend as another client would. */
    protected void deleteOnBackend(String id) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/API/delete_member_permanent.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"member_id\":\"" + id + "\"}").getBytes("UTF-8"));
        connection.getInputStream().close();
    }
}
