/*
 * Activity that shows one member profile fetched from a web service and offers buttons to refresh
 * it, delete it, load every member into a fragment, and list certain installed apps in a dialog
 * for reset or uninstall. Every request goes through NetworkCallCurepill with this activity as the
 * callback, so each reply lands in onSuccess or onRequestError. The flags isDelete, isDeleteAll
 * and isNetWorkCallAll record which kind of request is outstanding and decide how the reply is
 * read. Each branch clears its own flag, and a deletion is followed by a fresh fetch of the
 * profile or of the full list. Uninstalls started from the dialog report back through
 * onActivityResult with request code 1.
 */
package belrerix.com.deleterecords;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Demo extends AppCompatActivity implements NetworkCallCurepill.VolleyCallback{

    TextView txtProfileName,txtProfileDob,txtProfileEmail,txtProfilePhone,txtProfileAddress;
    Button btnDeleteProfile,btnRefreshProfile;



    private SharedPreferences.Editor spEditor;
    private SharedPreferences profilePreferences;
    private ConstraintLayout mLayoutDone, mLayoutProgress;
    PatientEntry patientEntry;

    /**
     * Request-kind flags read by onSuccess and onRequestError; all false means the reply belongs
     * to the profile fetch of networkCall. They assume one request outstanding at a time, since
     * starting another before a reply changes how that reply is read.
     */
    boolean isDelete = false,isDeleteAll = false, isNetWorkCallAll = false;

    private  FrameLayout frameList;
    private FragMemberList mFragMemberList;
    private ArrayList<PatientEntry> mPatientEntries;

    private Button view_all_records;
    private Button clear_app_data;
    private Dialog dialog = null;
    boolean isADPT = false;

    /**
     * Must run after setContentView because it looks up views; it also creates the empty
     * patientEntry that onSuccess fills and networkCallDelete reads the member id from.
     */
    private void initialize() {
        // The "Mob" value saved here is the phone number networkCall uses to look up the profile.
        profilePreferences = getSharedPreferences("BelreRixUser", MODE_PRIVATE);
        patientEntry = new PatientEntry();
        txtProfileName=findViewById(R.id.txt_profile_name);
        txtProfileDob=findViewById(R.id.txt_profile_dob);
        txtProfileEmail=findViewById(R.id.txt_profile_email);
        txtProfilePhone=findViewById(R.id.txt_profile_phone);
        txtProfileAddress=findViewById(R.id.txt_profile_vicinity_address);
        btnDeleteProfile=findViewById(R.id.btn_delete_profile);
        btnRefreshProfile=findViewById(R.id.btn_refresh_profile);
        mLayoutDone = findViewById(R.id.layout_done);
        mLayoutProgress = findViewById(R.id.layout_progress);
        frameList = findViewById(R.id.frameList);

        view_all_records = findViewById(R.id.view_all_records);
        clear_app_data = findViewById(R.id.clear_app_data);

        // Setting a listener makes the done layout clickable, so it consumes taps instead of
        // passing them to views beneath it.
        mLayoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // mPatientEntries receives the parsed reply of the all-members request.
        mFragMemberList = new FragMemberList();
        mPatientEntries = new ArrayList<>();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.demo);

        initialize();

        btnRefreshProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                networkCall();

            }
        });

        view_all_records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request starts before the fragment swap; the fragment goes on the back
                // stack, so Back removes it again.
                networkCallAll();

                Demo.this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameList, mFragMemberList)
                        .addToBackStack(null)
                        .commit();
            }
        });


        clear_app_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View dialogView = LayoutInflater.from(Demo.this).inflate(R.layout.lay_applist_dialog, findViewById(R.id.lay_app_list));
                AlertDialog.Builder builder = new AlertDialog.Builder(Demo.this);
                builder.setView(dialogView);

                RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerapplist);

                ArrayList<AppInfo> arrayList = new ArrayList<>();

                // The adapter is attached while the list is still empty; rows appear only after
                // the loop below fills it and notifyDataSetChanged runs.
                AppListAdapter mAppListAdapter = new AppListAdapter(Demo.this, arrayList);
                recyclerView.setAdapter(mAppListAdapter);

                // Flag 0 requests basic package info only; each label and icon is loaded
                // separately inside the loop.
                List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);

                for (int i=0; i< packageInfoList.size(); i++){

                    PackageInfo packageInfo = packageInfoList.get(i);
                    AppInfo appInfo = new AppInfo(Demo.this);
                    appInfo.appname = packageInfo.applicationInfo.loadLabel(Demo.this.getPackageManager()).toString();
                    appInfo.pname=  packageInfo.packageName;
                    appInfo.versionName= packageInfo.versionName;
                    appInfo.versionCode=  packageInfo.versionCode;
                    appInfo.icon= packageInfo.applicationInfo.loadIcon(Demo.this.getPackageManager());

                    // Only the group's own apps, excluding this one
                    if (appInfo.pname.contains("atre") && !appInfo.pname.contains("deleterecord")) {
                        arrayList.add(appInfo);
                    }
                }

                // Needed because entries were added to the adapter's list directly, without
                // item-level notifications.
                mAppListAdapter.notifyDataSetChanged();

                builder.setTitle("Example Corp Apps");

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Stored in a field so onActivityResult can dismiss it after an uninstall returns.
                dialog = builder.create();

                dialog.show();
            }
        });


        btnDeleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                networkCallDelete();


            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the uninstall started from the app list dialog
        if (requestCode == 1) {

            // The field stays null until the app-list button has been used once.
            if (dialog != null) {

                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches the profile every time the activity comes to the foreground, including right after
     * onCreate. The done layout is hidden here and shown again only by a non-success reply or a
     * request error.
     */
    @Override
    protected void onResume() {
        super.onResume();
        networkCall();
        mLayoutDone.setVisibility(View.GONE);

    }

    /**
     * Fetches the profile for the saved phone number, falling back to a fixed default when none is
     * saved. With all flags false, the reply goes to the profile branch of onSuccess.
     */
    public void networkCall(){
        Log.e("Tag","Call 1");
        mLayoutProgress.setVisibility(View.VISIBLE);
        NetworkCallCurepill networkCall = new NetworkCallCurepill(this);
        String url = "https://api.example/webservices/social_app_api/get_registered_member.php?memberPhone="+profilePreferences.getString("Mob","15555550100");
        networkCall.getData(url, this);
    }

    /**
     * Setting isNetWorkCallAll makes onSuccess parse the reply as the full member list; frameList
     * is shown so the fragment has a visible container.
     */
    public void networkCallAll(){

        mLayoutProgress.setVisibility(View.VISIBLE);
        frameList.setVisibility(View.VISIBLE);

        isNetWorkCallAll = true;
        Log.e("Tag","All");

        NetworkCallCurepill networkCall = new NetworkCallCurepill(this);
        String url = "https://api.example/webservices/all_api/get_all_registered_member.php";
        networkCall.getData(url, this);

    }

    /**
     * Deletes the member held in patientEntry, whose id comes from the last successful profile
     * reply. The flag is set before sending so the reply is routed to the delete branch.
     */
    public void networkCallDelete(){


        try {
            isDelete = true;

            mLayoutProgress.setVisibility(View.VISIBLE);
            NetworkCallCurepill networkCall = new NetworkCallCurepill(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("member_id",patientEntry.getMember_id());
            String url = "https://api.example/webservices/all_api/delete_member_permanent.php";
            networkCall.insertData(url, jsonObject,this);

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Deletes any member by id and sets isDeleteAll, so the reply triggers a reload of the full
     * list rather than the profile.
     */
    public void networkCallDelete(String member_id){


        try {

            mLayoutProgress.setVisibility(View.VISIBLE);
            isDeleteAll = true;
            NetworkCallCurepill networkCall = new NetworkCallCurepill(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("member_id",member_id);
            String url = "https://api.example/webservices/all_api/delete_member_permanent.php";

            networkCall.insertData(url, jsonObject,this);

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }




    /**
     * Copies patientEntry into the profile views; the name joins first and last name with one
     * space, so "first" and "last" give "first last".
     */
    public void setData(){



        mLayoutDone.setVisibility(View.GONE);

        String name = patientEntry.getMember_first_name()+" "+patientEntry.getMember_last_name();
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
     * Dispatches on the flags, checking isDelete first, then isDeleteAll, then isNetWorkCallAll,
     * and otherwise treating the reply as the profile fetch. Any JSONException, such as a missing
     * key, is wrapped in a ParseError and passed to onRequestError so the matching flag and
     * progress layout are reset.
     */
    @Override
    public void onSuccess(JSONObject json) {

        try {
            // getString throws if "status" is absent, which sends the reply to the catch block at
            // the end.
            Log.e("ID", json.getString("status"));

            if (!isDelete) {

                if (!isDeleteAll) {

                    if (!isNetWorkCallAll) {
                        Log.e("Tag", "Call 2");

                        if (json.getString("status").equals("success")) {

                            JSONArray member_details = json.getJSONArray("member_details");
                            // Only the first element is used; an empty array throws and ends in
                            // onRequestError, which shows the done layout.
                            JSONObject obj = member_details.getJSONObject(0);

                            patientEntry.setMember_id(obj.getString("memberId"));
                            patientEntry.setMember_phone_number(obj.getString("memberPhone"));
                            patientEntry.setMember_first_name(obj.getString("memberFirstName"));
                            patientEntry.setMember_last_name(obj.getString("memberLastName"));
                            patientEntry.setMember_gender(obj.getString("memberGender"));
                            patientEntry.setMember_dob(obj.getString("memberDOB"));
                            patientEntry.setMember_email(obj.getString("memberEmail"));
                            patientEntry.setMember_address_string(obj.getString("memberAddress"));
                            patientEntry.setMember_address_geolocation(obj.getString("memberGeolocation"));

                            setData();
                            mLayoutProgress.setVisibility(View.GONE);


                        } else {

                            // A non-success status hides the progress layout and shows the done
                            // layout instead of profile data.
                            mLayoutProgress.setVisibility(View.GONE);
                            mLayoutDone.setVisibility(View.VISIBLE);
                        }
                    } else {

                        if (json.getString("status").equals("success")) {

                            Log.e("Tag", "Call 3");
                            // Cleared first so each reply replaces the list instead of appending
                            // to it. This reply uses different keys from the profile reply, such
                            // as "Id" and "Phone Number".
                            mPatientEntries.clear();
                            JSONArray member_details = json.getJSONArray("all_members");

                            Log.e("Tag", "" + member_details.length());
                            for (int i = 0; i < member_details.length(); i++) {
                                JSONObject obj = member_details.getJSONObject(i);

                                // A new local entry for each row; it shadows the field, so the
                                // displayed profile is left untouched.
                                PatientEntry patientEntry = new PatientEntry();

                                patientEntry.setMember_id(obj.getString("Id"));
                                patientEntry.setMember_phone_number(obj.getString("Phone Number"));
                                patientEntry.setMember_first_name(obj.getString("First Name"));
                                patientEntry.setMember_last_name(obj.getString("Last Name"));
                                patientEntry.setMember_gender(obj.getString("Gender"));
                                patientEntry.setMember_dob(obj.getString("DOB"));
                                patientEntry.setMember_email(obj.getString("Email"));
                                patientEntry.setMember_address_string(obj.getString("Address"));
                                patientEntry.setMember_address_geolocation(obj.getString("Geolocation"));

                                mPatientEntries.add(patientEntry);
                            }

                            mLayoutProgress.setVisibility(View.GONE);
                            // Cleared so the next reply without other flags is read as a profile
                            // fetch.
                            isNetWorkCallAll = false;


                        } else {
                            isNetWorkCallAll = false;
                            mLayoutProgress.setVisibility(View.GONE);
                        }
                    }

                }
                else {

                    if (json.getString("status").equals("success")) {


                        mLayoutProgress.setVisibility(View.GONE);
                        // The flag must be cleared before networkCallAll runs, or that reply would
                        // be routed back into this branch.
                        isDeleteAll = false;
                        new MaterialDialog.Builder(this)
                                .title("Success")
                                .content("Record Deleted Successfully..").positiveText("OK").show();

                        // The list is reloaded after either outcome, which sets isNetWorkCallAll
                        // for the next reply.
                        networkCallAll();


                    } else {

                        mLayoutProgress.setVisibility(View.GONE);
                        isDeleteAll = false;
                        new MaterialDialog.Builder(this)
                                .title("Success")
                                .content("Record Not Deleted").positiveText("OK").show();

                        networkCallAll();



                    }


                }
            } else {

                if (json.getString("status").equals("success")) {


                    mLayoutProgress.setVisibility(View.GONE);
                    // Cleared before networkCall so its reply reaches the profile branch.
                    isDelete = false;
                    new MaterialDialog.Builder(this)
                            .title("Success")
                            .content("Record Deleted Successfully..").positiveText("OK").show();

                    // Refetches the profile with all flags false, so the view shows what the
                    // server now holds for the saved phone number.
                    networkCall();


                } else {

                    mLayoutProgress.setVisibility(View.GONE);
                    isDelete = false;
                    new MaterialDialog.Builder(this)
                            .title("Success")
                            .content("Record Not Deleted").positiveText("OK").show();

                    networkCall();


                }




            }
        }
        catch (JSONException e){
            e.printStackTrace();
            // Routing through onRequestError clears the flag for the branch being handled.
            onRequestError(new ParseError(e));
        }
    }

    @Override
    public void onRequestError(VolleyError object) {

        if (isDeleteAll) {

            mLayoutProgress.setVisibility(View.GONE);
            isDeleteAll = false;

        }
        else if (isNetWorkCallAll) {

            mLayoutProgress.setVisibility(View.GONE);
            isNetWorkCallAll = false;

        }
        else {


            mLayoutDone.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
            isDelete = false;

        }

    }
}
