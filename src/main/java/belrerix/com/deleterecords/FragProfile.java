/*
 * Shows the signed-in member's record and lets them delete it, using one request helper and one
 * pair of callbacks for both a fetch and a delete. On resume or refresh, when the device is
 * online, networkCall looks the member up by the phone number stored in shared preferences.
 * onSuccess then copies the returned fields into patientEntry and shows them through setData. The
 * delete button asks for confirmation and then calls networkCallDelete with the member id stored
 * by the last fetch. The isDelete flag, set before the delete request, tells onSuccess which
 * request is being answered.
 */
package belrerix.com.deleterecords;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragProfile extends Fragment implements NetworkCallCurepill.VolleyCallback {

    TextView txtProfileName, txtProfileDob, txtProfileGender, txtProfileEmail, txtProfilePhone, txtProfileAddress;
    Button btnDeleteProfile, btnRefreshProfile;
    /**
     * Recreated empty in onViewCreated and filled by onSuccess; networkCallDelete sends its member
     * id, which stays null until a fetch succeeds.
     */
    PatientEntry patientEntry;
    /**
     * True while a delete answer is awaited; both delete branches of onSuccess and onRequestError
     * set it back to false, so the next answer is read as a fetch.
     */
    boolean isDelete = false;
    boolean isDeleteAll = false;
    boolean isNetWorkCallAll = false;
    boolean isADPT = false;
    TextView txtDoneMessage;
    private ConstraintLayout mLayoutProgress;
    /**
     * Overlay that shows txtDoneMessage over the profile: when offline, when the fetch status is
     * not success, and on request errors.
     */
    private ConstraintLayout mLayoutDone;
    private Dialog dialog = null;
    private FrameLayout frameList;
    private Context mContext;
    private ImageView imginterneticon;
    private Button view_all_records;
    private SharedPreferences profilePreferences;
    private SharedPreferences.Editor spEditor;
    private FragMemberList mFragMemberList;
    private ArrayList<PatientEntry> mPatientEntries;
    private Button clear_app_data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context and the BelreRixUser preference file are taken from the container; inflated
        // without one, both stay null, and isConnected and networkCall use them.
        if (container != null) {
            mContext = container.getContext();
            profilePreferences = mContext.getSharedPreferences("BelreRixUser", Context.MODE_PRIVATE);
        }
        return inflater.inflate(R.layout.lay_fragprofile, container, false);
    }

    /**
     * True when the active network is connected or still connecting; a missing connectivity
     * service or no active network gives false.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh, empty entry each time the view is created, so nothing from an earlier view is
        // shown before the next fetch fills it.
        patientEntry = new PatientEntry();
        txtProfileName = view.findViewById(R.id.txt_profile_name);
        txtProfileDob = view.findViewById(R.id.txt_profile_dob);
        txtProfileEmail = view.findViewById(R.id.txt_profile_email);
        txtProfilePhone = view.findViewById(R.id.txt_profile_phone);
        txtProfileAddress = view.findViewById(R.id.txt_profile_vicinity_address);
        btnDeleteProfile = view.findViewById(R.id.btn_delete_profile);
        btnRefreshProfile = view.findViewById(R.id.btn_refresh_profile);
        mLayoutDone = view.findViewById(R.id.layout_done);
        mLayoutProgress = view.findViewById(R.id.layout_progress);
        txtDoneMessage = view.findViewById(R.id.textView3);
        imginterneticon = view.findViewById(R.id.imginterneticon);
        // Swallows clicks so they don't reach the views underneath the overlay
        mLayoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Online, the fetch runs and the message is preset to the no-record text, so if the fetch
        // status is not success, the overlay that onSuccess shows carries that text. Offline,
        // nothing is sent and the overlay shows the no-connection text and icon.
        btnRefreshProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {

                    networkCall();
                    mLayoutDone.setVisibility(View.GONE);
                    txtDoneMessage.setText("No Record Found");
                    imginterneticon.setVisibility(View.GONE);
                } else {
                    mLayoutDone.setVisibility(View.VISIBLE);
                    txtDoneMessage.setText("No Internet Connection");
                    imginterneticon.setVisibility(View.VISIBLE);
                }
            }
        });
        // Delete is offered only when online; offline, the click does nothing. Yes starts
        // networkCallDelete and closes the dialog, and No only closes it.
        btnDeleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    final MaterialDialog.Builder mbuilder = new MaterialDialog.Builder(mContext);
                    mbuilder.title("Delete Record").content("Do you want to delete record?").positiveText("Yes").negativeText("No").show();
                    mbuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            isDeleteAll = true;
                            FragProfile.this.networkCallDelete();
                            dialog.dismiss();
                        }
                    });
                    mbuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isConnected()) {
            networkCall();
            mLayoutDone.setVisibility(View.GONE);
            txtDoneMessage.setText("No Record Found");
            imginterneticon.setVisibility(View.GONE);
        } else {
            mLayoutDone.setVisibility(View.VISIBLE);
            txtDoneMessage.setText("No Internet Connection");
            imginterneticon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the lookup URL from the number stored under key Mob, prefixed with %2B, the
     * percent-encoded plus sign, and falls back to a fixed default when Mob is absent. The answer
     * arrives in onSuccess or onRequestError on this fragment.
     */
    public void networkCall() {
        Log.e("Tag", "Call 1");
        mLayoutProgress.setVisibility(View.VISIBLE);
        NetworkCallCurepill curepill = new NetworkCallCurepill(mContext);

        String URL = "https://members.example/MemberAppsAPIs/API/get_registered_member.php?member_phone_number=" + "%2B" + profilePreferences.getString("Mob", "15550100001") + "&timestamp=0000-00-00%200:00:00";
        Log.e("TagURL", URL);
        curepill.getData(URL, this);
    }

    /**
     * isDelete is set before sending so that the shared onSuccess treats the answer as a delete
     * result. The posted body holds only member_id.
     */
    public void networkCallDelete() {
        try {
            isDelete = true;
            mLayoutProgress.setVisibility(View.VISIBLE);
            NetworkCallCurepill curepill = new NetworkCallCurepill(mContext);

            JSONObject object = new JSONObject();
            object.put("member_id", patientEntry.getMember_id());
            String url = "https://members.example/MemberAppsAPIs/API/delete_member_permanent.php";
            curepill.insertData(url, object, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay and writes patientEntry into the views. The name is first and last joined
     * by one space, so Ann and Lee show as Ann Lee, and a null part appears as the text null.
     */
    public void setData() {

        mLayoutDone.setVisibility(View.GONE);
        String name = patientEntry.getMember_first_name() + " " + patientEntry.getMember_last_name();
        txtProfileName.setText(name);
        txtProfileDob.setText(patientEntry.getMember_dob());
        txtProfilePhone.setText(patientEntry.getMember_phone_number());
        txtProfileEmail.setText(patientEntry.getMember_email());
        txtProfileAddress.setText(patientEntry.getMember_address_string());
    }

    @Override
    public void onSuccessString(String result) {

    }

    /**
     * Chooses the branch by isDelete. On a fetch with status success, it reads member_details into
     * patientEntry and calls setData. Any other status shows the overlay with whatever message was
     * preset.
     */
    @Override
    public void onSuccess(JSONObject result) {
        try {
            Log.e("ID", result.getString("status"));
            if (!isDelete) {
                if (result.getString("status").equals("success")) {

                    // Every key read with getString must be present; a missing one jumps to the
                    // catch, and the whole response is handled as an error.
                    JSONObject object = result.getJSONObject("member_details");
                    patientEntry.setMember_id(object.getString("Id"));
                    patientEntry.setMember_phone_number(object.getString("Phone Number"));
                    patientEntry.setMember_first_name(object.getString("First Name"));
                    patientEntry.setMember_last_name(object.getString("Last Name"));
                    patientEntry.setMember_dob(object.getString("DOB"));
                    patientEntry.setMember_email(object.getString("Email"));
                    patientEntry.setMember_address_string(object.getString("Address"));
                    patientEntry.setMember_address_geolocation(object.getString("Geolocation"));
                    setData();
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutDone.setVisibility(View.GONE);

                } else {
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutDone.setVisibility(View.VISIBLE);
                }
            } else {
                if (result.getString("status").equals("success")) {


                    mLayoutProgress.setVisibility(View.GONE);
                    // Cleared before networkCall so that the fetch that follows is handled by the
                    // profile branch.
                    isDelete = false;
                    new MaterialDialog.Builder(mContext).title("Success").content("Record Deleted Successfully..").positiveText("OK").show();
                    // After a successful delete, the profile is fetched again and a broadcast with
                    // action com.belrerix.reset is sent for any registered receiver.
                    networkCall();
                    Intent intent = new Intent();
                    intent.setAction("com.belrerix.reset");
                    mContext.sendBroadcast(intent);

                } else {
                    mLayoutProgress.setVisibility(View.GONE);
                    isDelete = false;
                    new MaterialDialog.Builder(mContext).title("Success").content("Record Not Deleted").positiveText("OK").show();
                    // A non-success status still refetches, so the screen reflects what the server
                    // now holds.
                    networkCall();
                }
            }


        } catch (JSONException e) {
            // Parse failures, including a missing status key, become a Volley ParseError and are
            // handled like a network error.
            e.printStackTrace();
            onRequestError(new ParseError(e));
        }
    }

    /**
     * Shows the overlay with its current message, hides progress and clears isDelete, so the next
     * answer is read as a fetch.
     */
    @Override
    public void onRequestError(VolleyError error) {

        mLayoutDone.setVisibility(View.VISIBLE);
        mLayoutProgress.setVisibility(View.GONE);
        isDelete = false;
    }
}
