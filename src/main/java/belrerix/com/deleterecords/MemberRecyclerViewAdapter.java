/*
 * Binds a list of PatientEntry objects to rows showing name and phone, each with a delete button
 * that reports the entry's member id to a listener. The adapter reads the caller's list directly,
 * so the caller must notify it after changing that list.
 */
package belrerix.com.deleterecords;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PatientEntry} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class MemberRecyclerViewAdapter extends RecyclerView.Adapter<MemberRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<PatientEntry> mValues;
    private final OnListFragmentInteractionListener mListener;

    public MemberRecyclerViewAdapter(ArrayList<PatientEntry> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_memberentry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click handler captures the bound position and reads that entry again when clicked,
        // passing its member id; with no listener, the click does nothing.
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).getMember_first_name() + " " + mValues.get(position).getMember_last_name());
        holder.mPhoneView.setText(mValues.get(position).getMember_phone_number());
        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Tell the listener which member's delete button was pressed.
                    mListener.onListFragmentInteraction(mValues.get(position).getMember_id());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the current size each time RecyclerView asks for it.
        Log.e("ADPTTAGCount",  ""+mValues.size());
        return mValues.size();
    }

    /**
     * Holds the row's three views, looked up once at creation; mItem is the entry last bound to
     * the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameView;
        public final TextView mPhoneView;
        public final Button mDeleteView;
        public PatientEntry mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.txt_Adpt_profile_name);
            mPhoneView = view.findViewById(R.id.txt_Adpt_profile_phone);
            mDeleteView = view.findViewById(R.id.btn_Adpt_delete_profile);
        }

    }
}
