/*
 * Fetches the registered members from a backend, shows them in a searchable list, and lets the
 * user delete one after confirming. Every response arrives through one onSuccess callback, and the
 * isDeleteAll flag tells it whether the pending request was a delete or a list fetch. Two lists
 * hold the state: mPatientEntriesArray keeps the full fetched set, and mPatientEntries is the list
 * the adapter shows, which notifyData refills from the filtered result. A successful or failed
 * delete always leads to a fresh fetch. An error clears the flag so that the next response is read
 * as a list.
 */
package belrerix.com.deleterecords;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragMemberList extends Fragment implements NetworkCallCurepill.VolleyCallback, OnListFragmentInteractionListener {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * mPatientEntries is the list the adapter displays. mPatientEntriesArray is the full
     * unfiltered copy that every search runs against.
     */
    private ArrayList<PatientEntry> mPatientEntries, mPatientEntriesArray;

    /**
     * A value of 1 or less gives a linear list, and anything larger gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private MemberRecyclerViewAdapter mMemberRecyclerViewAdapter;

    private ConstraintLayout mLayoutProgress;
    private ConstraintLayout layout_done;
    private Button btn_refresh_list;
    private ImageView imgClearQuery, imginterneticon;
    private TextView txtviewallempty, txtDoneMessage;
    private Context mContext;
    private EditText edtSearch;
    /**
     * When true, the next onSuccess response is treated as the result of a delete and not as the
     * member list.
     */
    private boolean isDeleteAll = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragMemberList() {
    }

    @SuppressWarnings("unused")
    public static FragMemberList newInstance(int columnCount) {
        FragMemberList fragment = new FragMemberList();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is its own row listener, so the adapter's delete taps come back to
        // onListFragmentInteraction.
        this.mListener = this;
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container!= null) {
            mContext = container.getContext();
        }
        View view = inflater.inflate(R.layout.fragment_memberentry_list, container, false);
        mPatientEntries = new ArrayList<>();
        mPatientEntriesArray = new ArrayList<>();
        edtSearch = view.findViewById(R.id.edtAddressCountry);
        // The adapter shares mPatientEntries, so notifyData refills that list in place and then
        // notifies.
        mMemberRecyclerViewAdapter = new MemberRecyclerViewAdapter(mPatientEntries, mListener);


        layout_done = view.findViewById(R.id.layout_done);
        btn_refresh_list = view.findViewById(R.id.btn_refresh_all);
        imgClearQuery = view.findViewById(R.id.img_clear_query);
        mLayoutProgress = view.findViewById(R.id.layout_progress);
        txtviewallempty = view.findViewById(R.id.txtviewallempty);
        txtDoneMessage = view.findViewById(R.id.textView3);
        imginterneticon = view.findViewById(R.id.imginterneticon);

        // This empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the list underneath while it is showing.
        mLayoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Consumes taps on the root view so they do not pass through to whatever lies behind the
        // fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layout_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_refresh_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The message is set to "No Record Found" before it is needed, so the done layout
                // reads correctly if a later response fails.
                if (isConnected()){
                    networkCallAll();
                    layout_done.setVisibility(View.GONE);
                    txtDoneMessage.setText("No Record Found");
                    imginterneticon.setVisibility(View.GONE);
                }else {
                    layout_done.setVisibility(View.VISIBLE);
                    txtDoneMessage.setText("No Internet Connection");
                    imginterneticon.setVisibility(View.VISIBLE);
                }
            }
        });

        imgClearQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        setTextWatcher();

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // A column count of 0 or 1, including the default when no arguments were given, uses a
        // vertical linear list.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), mColumnCount));
        }
        recyclerView.setAdapter(mMemberRecyclerViewAdapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The data is refetched on every resume. With no connection, the done layout switches to
        // the offline message and icon.
        if (isConnected()){
            networkCallAll();
            layout_done.setVisibility(View.GONE);
            txtDoneMessage.setText("No Record Found");
            imginterneticon.setVisibility(View.GONE);
        }else {
            layout_done.setVisibility(View.VISIBLE);
            txtDoneMessage.setText("No Internet Connection");
            imginterneticon.setVisibility(View.VISIBLE);
        }
    }

    public boolean isConnected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when the connectivity service is unavailable, and in that case the method
        // returns false.
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        return (networkInfo != null && networkInfo
                .isConnectedOrConnecting());
    }

    public void notifyData(ArrayList<PatientEntry> patientEntries) {
        // An empty result only shows the "empty" label. The entries shown before are left in place
        // and the adapter is not notified.
        if (patientEntries.size() > 0) {
            txtviewallempty.setVisibility(View.GONE);

            mPatientEntries.clear();
            mPatientEntries.addAll(patientEntries);
            mMemberRecyclerViewAdapter.notifyDataSetChanged();
        }else {
            txtviewallempty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListFragmentInteraction(final String member_id) {
        // With no connection the tap does nothing and no dialog appears.
        if (isConnected()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title("Delete Record")
                    .content("Do you want to delete record?")
                    .positiveText("Yes")
                    .negativeText("No")
                    .show();

            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The flag is set before the request is sent, so the response goes to the
                    // delete branch of onSuccess.
                    isDeleteAll = true;
                    networkCallDelete(member_id);
                    dialog.dismiss();
                }
            });

            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void setTextWatcher() {

        // The clear icon starts hidden and is shown only while the query has non-blank text.
        imgClearQuery.setVisibility(View.GONE);
        if(edtSearch != null) {

            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The raw text is applied, untrimmed. The blank check below only controls the
                    // clear icon.
                    applyQuery(s.toString());
                    if (s.toString().trim().equals("")) {
                        imgClearQuery.setVisibility(View.GONE);
                    } else {
                        imgClearQuery.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search, next and done all just hide the keyboard and consume the action. Any
                    // other action returns false so that default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                        return true;
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                        return true;
                    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });

        }
    }


    private void applyQuery(String queryText) {

        // The query is lowercased here before it is handed to each entry's isEligibleForQuery.
        notifyData(getFilteredList(queryText.toLowerCase()));
    }

    private ArrayList<PatientEntry> getFilteredList(String queryText) {

        ArrayList<PatientEntry> filteredList = new ArrayList<>();
        if (queryText.equals("")) {
            // An empty query returns the full list object itself, not a copy.
            return mPatientEntriesArray;
        }else {
            for (PatientEntry patientEntry : mPatientEntriesArray) {
                if (patientEntry.isEligibleForQuery(queryText)) {
                    filteredList.add(patientEntry);
                }
            }
            // When nothing matches, the full list is shown, not an empty one. For example, a query
            // that matches no member still shows every member.
            if (filteredList.size() > 0) {
                return filteredList;
            } else {
                return mPatientEntriesArray;
            }
        }
    }



    public void networkCallAll() {
        // The spinner is hidden again in onSuccess or onRequestError.
        mLayoutProgress.setVisibility(View.VISIBLE);
        Log.e("Tag", "All");
        NetworkCallCurepill networkCall = new NetworkCallCurepill(mContext);
        String url = "https://backend.example/AppsAPIs/API/get_all_registered_member.php";
        // The response comes back through onSuccess, or through onRequestError if the request
        // fails.
        networkCall.getData(url, this);
    }

    public void networkCallDelete(String id) {
        try {
            mLayoutProgress.setVisibility(View.VISIBLE);
            // Set again here so the flag is raised whoever calls this method.
            isDeleteAll = true;
            NetworkCallCurepill networkCall = new NetworkCallCurepill(mContext);
            String url = "https://backend.example/AppsAPIs/API/delete_member_permanent.php";
            JSONObject jsonObject = new JSONObject();
            // The request body is {"member_id": id}.
            jsonObject.put("member_id", id);
            networkCall.insertData(url, jsonObject, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            // If there is no "status" key, the JSONException is caught below and handled as a
            // failed request.
            Log.e("ID", response.getString("status"));
            // isDeleteAll marks a pending delete request; otherwise this is the member list
            if (!isDeleteAll) {
                // Any other status value hides the spinner and shows the done layout without
                // changing the lists.
                if (response.getString("status").equals("success")) {
                    Log.e("Tag", "Call 3");
                    mPatientEntries.clear();
                    JSONArray jsonArray = response.getJSONArray("all_members");
                    Log.e("Tag", ""+jsonArray.length());
                    for (int i = 0 ; i< jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        PatientEntry patientEntry = new PatientEntry();
                        // The keys are the backend's column names and include spaces. Any key that
                        // is missing throws, which drops to the catch block and ends the whole
                        // fetch as an error.
                        patientEntry.setMember_id(object.getString("Id"));
                        patientEntry.setMember_phone_number(
                                object.getString("Phone Number"));
                        patientEntry.setMember_first_name(object.getString("First Name"));
                        patientEntry.setMember_last_name(object.getString("Last Name"));
                        patientEntry.setMember_gender(object.getString("Gender"));
                        patientEntry.setMember_dob(object.getString("DOB"));
                        patientEntry.setMember_email(object.getString("Email"));
                        patientEntry.setMember_address_string(object.getString("Address"));
                        patientEntry.setMember_address_geolocation(object.getString("Geolocation"));
                        mPatientEntries.add(patientEntry);
                    }

                    mMemberRecyclerViewAdapter.notifyDataSetChanged();
                    // The full copy is rebuilt from the fresh data, and then the current search
                    // text is applied again, so an active filter survives a reload.
                    mPatientEntriesArray.clear();
                    mPatientEntriesArray.addAll(mPatientEntries);
                    applyQuery(edtSearch.getText().toString());

                    mLayoutProgress.setVisibility(View.GONE);
                    layout_done.setVisibility(View.GONE);
                } else {
                    mLayoutProgress.setVisibility(View.GONE);
                    layout_done.setVisibility(View.VISIBLE);
                }
            }else {
                if (response.getString("status").equals("success")) {
                    mLayoutProgress.setVisibility(View.GONE);
                    // The flag is cleared before networkCallAll so that its response is parsed as
                    // the member list.
                    isDeleteAll = false;
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.title("Success")
                            .content("Record Deleted Successfully..")
                            .positiveText("OK")
                            .show();
                    // Refetches the list so the deleted record disappears. This also shows the
                    // spinner again.
                    networkCallAll();
                }else {
                    mLayoutProgress.setVisibility(View.GONE);
                    isDeleteAll = false;
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.title("Success")
                            .content("Record Not Deleted")
                            .positiveText("OK")
                            .show();
                    // The list is refetched even when the delete failed, so the screen matches the
                    // server.
                    networkCallAll();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is wrapped in a ParseError and sent through the same error path as a
            // failed request.
            onRequestError(new ParseError(e));
        }

    }

    @Override
    public void onSuccessString(String response) {

    }

    @Override
    public void onRequestError(VolleyError error) {
        mLayoutProgress.setVisibility(View.GONE);
        layout_done.setVisibility(View.VISIBLE);
        // Clearing the flag here means that after a failed delete, the next response is read as
        // the member list.
        isDeleteAll = false;
        mMemberRecyclerViewAdapter.notifyDataSetChanged();

    }




}
