package belrerix.com.deleterecords;

import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.concurrent.Callable;

import memberbackend.MemberBackend;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        ((android.widget.EditText) auth.findViewById(R.id.edt_phone)).setText(phone);
        auth.findViewById(R.id.btn_sign_in).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(auth).getNextStartedActivity()).setup();
        return main.get();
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

    /** Clicks a button of the dialog shown last. */
    protected static MaterialDialog answer(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        materialDialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return materialDialog;
    }
}
