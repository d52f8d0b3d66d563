/*
 * Hosts the app's screens under a bottom navigation bar and sends users who have not finished
 * phone sign-in to PhoneAuthActivity. For signed-in users, onCreate decides once whether the
 * current Firebase user may open the member list. The navigation listener reads that decision
 * whenever the list tab is chosen. Each tab swaps a fragment into the same container.
 */
package belrerix.com.deleterecords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class MainActivity extends AppCompatActivity {
    private static final int PHONE_AUTH_CODE = 1210;
    private TextView mTextMessage;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;
    private BottomNavigationView navigation;
    private LinearLayout container, lay_access;
    private SharedPreferences profilePreferences;
    private SharedPreferences.Editor spEditor;
    /**
     * Set only in onCreate. It is true when the Firebase user's phone number contains one of the
     * listed digit strings; because contains matches substrings, a number with a country code in
     * front still matches.
     */
    private boolean isAuth = false;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        profilePreferences = getSharedPreferences("BelreRixUser", MODE_PRIVATE);
        // The stored isAuth flag decides whether sign-in is needed. finish() does not end this
        // method, so the view setup below runs in both branches.
        if (!profilePreferences.getBoolean("isAuth", false)) {
            startActivity(new Intent(MainActivity.this, PhoneAuthActivity.class));
            finish();
        } else {
            // Only these numbers may open the list of all members
            if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber() != null && (FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().contains("5550100001") || FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().contains("5550100002") || FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().contains("5550100003") || FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().contains("5550100004"))) {
                isAuth = true;
            }
            // The profile screen is the first content and is not put on the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragMainContainer, new FragProfile()).commit();
        }
        container = findViewById(R.id.container);
        mOnNavigationItemSelectedListener = new OnMenuNavigationSelectedListener();
        navigation = findViewById(R.id.navigation);

        // The profile tab is selected before the listener is attached, so this selection does not
        // run the listener and replace the fragment a second time.
        navigation.setSelectedItemId(R.id.navigation_profile);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        lay_access = findViewById(R.id.lay_access);
        // setStatusBarColor exists from API 21, and the system-bar flag lets the window draw that
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public class OnMenuNavigationSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // During this callback, getSelectedItemId still returns the previous tab, so each case
            // acts only when the tab changes and returns false on a reselect.
            switch (item.getItemId()) {
                case R.id.navigation_profile:
                    if (navigation.getSelectedItemId() != R.id.navigation_profile) {
                        lay_access.setVisibility(View.GONE);
                        // Profile replaces the fragment without a back stack entry, while the list
                        // and clear screens are added to it, so Back pops them.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragMainContainer, new FragProfile()).commit();
                        return true;
                    }
                    return false;

                case R.id.navigation_all:
                    if (navigation.getSelectedItemId() != R.id.navigation_all) {
                        // Without access, the tab still becomes selected because true is returned,
                        // but the current fragment stays and lay_access is shown.
                        if (isAuth) {
                            lay_access.setVisibility(View.GONE);
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragMainContainer, new FragMemberList()).addToBackStack("FragMemberList").commit();
                        } else {
                            lay_access.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                    return false;

                case R.id.navigation_clear:
                    if (navigation.getSelectedItemId() != R.id.navigation_clear) {
                        lay_access.setVisibility(View.GONE);
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragMainContainer, new FragClearAppList()).addToBackStack("FragAppList").commit();
                        return true;
                    }
                    return false;
            }
            return false;
        }
    }


}
