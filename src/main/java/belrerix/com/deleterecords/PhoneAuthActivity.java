/*
 * Collects a phone number, asks Firebase phone auth to verify it and, once a credential arrives,
 * signs in with it before switching to MainActivity. The click handler starts verification and
 * onVerificationCompleted hands the credential to signIn. Only signIn's completion listener writes
 * the BelreRixUser preferences, and it does so before it starts MainActivity and finishes this
 * screen. A verification failure only sets an error on the phone field, so the user stays here and
 * can try again.
 */
package belrerix.com.deleterecords;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Signs a phone number in through Firebase Auth, saves isAuth and Mob in the BelreRixUser
 * preferences and opens MainActivity.
 */
public class PhoneAuthActivity extends AppCompatActivity {

    private EditText edtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_phone_auth);
        edtPhone = findViewById(R.id.edt_phone);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a field holding only spaces counts as empty and gets the
                // required-field error instead of a verification request.
                String phone = edtPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    edtPhone.setError(getString(R.string.phone_required));
                    return;
                }
                // Verification times out after 60 seconds; only onVerificationCompleted leads on
                // to signIn, and no callback here takes a code typed in by hand.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, PhoneAuthActivity.this,
                        new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                signIn(credential);
                            }

                            @Override
                            public void onVerificationFailed(FirebaseException e) {
                                // Firebase's failure message becomes the field error, so nothing
                                // is saved and no activity starts.
                                edtPhone.setError(e.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * The completion listener is bound to this activity, so Play Services drops it if the activity
     * stops before Firebase answers.
     */
    private void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // When sign-in fails nothing is saved and the screen stays open with no
                        // message.
                        if (task.isSuccessful()) {
                            // Mob is kept without its leading +: the profile request puts %2B before it
                            String phone = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
                            // apply() updates the in-memory preferences at once, so MainActivity
                            // started next already reads isAuth as true. For example, +15550100002
                            // is stored as Mob 15550100002.
                            getSharedPreferences("BelreRixUser", MODE_PRIVATE).edit()
                                    .putBoolean("isAuth", true)
                                    .putString("Mob", phone.substring(1))
                                    .apply();
                            // finish() takes this screen off the back stack, so Back from
                            // MainActivity does not return to sign-in.
                            startActivity(new Intent(PhoneAuthActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                });
    }
}
