/*
 * Binds a list of AppInfo entries to rows inflated from lay_app_list, each showing an app's icon
 * and label with a clear button and an uninstall button. The adapter keeps the caller's list
 * reference instead of copying it, so the caller fills that list and then calls
 * notifyDataSetChanged. Each row's buttons get listeners holding this adapter and the row
 * position. On a click, the listener reads the package name back from arrayList and reaches the
 * activity through the adapter's fields.
 */
package belrerix.com.deleterecords;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppView> {

    final Demo activity;
    ArrayList<AppInfo> arrayList;


    public AppListAdapter(Demo activity, ArrayList arrayList) {
        super();
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    @NonNull
    public AppView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Passing false for attachToRoot lets the RecyclerView add the row itself; the parent only
        // supplies layout params.
        View view = layoutInflater.inflate(R.layout.lay_app_list, viewGroup, false);
        return new AppView(view);

    }

    @Override
    public void onBindViewHolder(@NonNull AppView appView, int position) {

        appView.imgapplist.setImageDrawable(arrayList.get(position).icon);
        appView.txtappname.setText(arrayList.get(position).appname);


        // New listeners are made on every bind, so a recycled holder's buttons always act on its
        // current position.
        appView.btnclear.setOnClickListener(new ResetClickListener(this, position));
        appView.btnuninstallapp.setOnClickListener(new UninstallClickListener(this, position));

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the four row views once per holder so binding doesn't repeat findViewById.
     */
    class AppView extends RecyclerView.ViewHolder {

        Button btnclear,btnuninstallapp;
        ImageView imgapplist;
        TextView txtappname;
        public AppView(View itemView) {
            super(itemView);

            imgapplist=itemView.findViewById(R.id.imgappicon);
            txtappname=itemView.findViewById(R.id.txtappname);
            btnclear=itemView.findViewById(R.id.btnclearapp);
            btnuninstallapp=itemView.findViewById(R.id.btnuninstallapp);
        }
    }
}
