/*
 * Checks how MainActivity routes on sign-in state and how PhoneAuthActivity saves that state.
 * Tests either start MainActivity bare, sign in through AppTestBase, or drive PhoneAuthActivity
 * directly and read the BelreRixUser preferences it writes. One test clears FirebaseAuth's current
 * user by reflection, which separates the saved preference from the live auth user.
 */
package belrerix.com.deleterecords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void withoutSignInOpensPhoneSignInAndFinishes() {
        // With no saved sign-in, MainActivity sends the user to PhoneAuthActivity and finishes
        // itself.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInShowsProfileAndNavigation() {
        MainActivity main = signInAndStart("+15550100001");
        assertFalse(main.isFinishing());
        // FragProfile is the first fragment shown after sign-in.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragMainContainer) instanceof FragProfile);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation).getVisibility());
    }

    @Test
    public void savedSignInWithoutAuthUserShowsProfileButNotAll() throws Exception {
        signInAndStart("+15550100001");
        // currentUser is a private field of FirebaseAuth; nulling it keeps the saved isAuth while
        // the live user is gone.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);

        // Started without an intent, so only the saved preferences tell it that a user signed in.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragMainContainer) instanceof FragProfile);
        main.findViewById(R.id.navigation_all).performClick();
        // With no live auth user, All shows the lay_access panel instead of the member list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_access).getVisibility());
    }

    @Test
    public void phoneSignInSavesNumberAndOpensMain() {
        PhoneAuthActivity auth = Robolectric.setupActivity(PhoneAuthActivity.class);
        ((EditText) auth.findViewById(R.id.edt_phone)).setText("+15550100002");
        auth.findViewById(R.id.btn_sign_in).performClick();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BelreRixUser", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isAuth", false));
        // The leading + is dropped: +15550100002 is stored as 15550100002.
        assertEquals("15550100002", prefs.getString("Mob", null));
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void phoneSignInRefusesEmptyOrMalformedNumber() {
        PhoneAuthActivity auth = Robolectric.setupActivity(PhoneAuthActivity.class);
        EditText phone = auth.findViewById(R.id.edt_phone);
        // An empty field gets an error before any Firebase call.
        auth.findViewById(R.id.btn_sign_in).performClick();
        assertNotNull(phone.getError());
        // A number without a leading + is refused; the error is cleared first so that the
        // assertion below sees a fresh one.
        phone.setText("5550100001");
        phone.setError(null);
        auth.findViewById(R.id.btn_sign_in).performClick();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BelreRixUser", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("isAuth"));
        assertNotNull(phone.getError());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }
}
