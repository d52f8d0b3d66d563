/*
 * Lists the installed packages whose names pass a filter and lets the user either ask one of them
 * to reset itself or uninstall it. A background task reads the package manager and builds a fresh
 * list, and on the main thread that list's contents replace the contents of arrayList, which the
 * adapter also holds. Rows open confirmation dialogs: one sends a broadcast to the chosen package,
 * the other starts the system uninstaller. The list is rescanned when the view is created, on
 * every resume, on the refresh button, and after the uninstaller returns.
 */
package belrerix.com.deleterecords;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class FragClearAppList extends Fragment {
    /**
     * Set only when onCreateView gets a non-null container. It stays unset otherwise, yet the
     * package scan and every dialog read it.
     */
    private Context mContext;
    private List<PackageInfo> apps;
    private ArrayList<AppInfo> arrayList;
    private AdptApplist adptApplist;
    private RecyclerView recyclerAppList;
    private ConstraintLayout mLayoutProgress, mLayoutDone;
    private Button btn_refresh_applist;
    /**
     * Links the uninstall request in uninstallApp to the check in onActivityResult.
     */
    private int UNINSTALL_REQUEST_CODE = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrayList = new ArrayList<>();
        // The adapter gets this same list object, so onPostExecute can refill it in place and then
        // only has to notify the adapter.
        adptApplist = new AdptApplist(arrayList);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container != null) {
            // The container's context is kept for the package manager calls and the dialogs.
            mContext = container.getContext();
        }

        return inflater.inflate(R.layout.lay_applist_dialog, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerAppList = view.findViewById(R.id.recyclerapplist);
        mLayoutProgress = view.findViewById(R.id.layout_progress);
        mLayoutDone = view.findViewById(R.id.layout_done);
        btn_refresh_applist = view.findViewById(R.id.btn_refresh_applist);

        // The spinner stays up until setListView hides it after a scan.
        mLayoutProgress.setVisibility(View.VISIBLE);
        recyclerAppList.setAdapter(adptApplist);

        mLayoutProgress.setVisibility(View.VISIBLE);
        // On first display, onResume starts a scan as well. Each task replaces the whole list in
        // onPostExecute, so whichever finishes last decides what is shown.
        new LoadAppsTask().execute();

        btn_refresh_applist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutProgress.setVisibility(View.VISIBLE);
                new LoadAppsTask().execute();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // This rescan also runs when the user comes back from the uninstaller or another screen,
        // so the list shows what is installed now.
        mLayoutProgress.setVisibility(View.VISIBLE);
        new LoadAppsTask().execute();
    }


    private void setListView() {
        // Called only from onPostExecute, after arrayList has been refilled.
        mLayoutProgress.setVisibility(View.GONE);
        adptApplist.notifyDataSetChanged();
        // An empty result shows the "done" layout in place of an empty list.
        if (arrayList.size() <= 0) {
            mLayoutDone.setVisibility(View.VISIBLE);
        }else {
            mLayoutDone.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the package manager off the main thread into a new list, then puts it in arrayList and
     * shows it in onPostExecute on the main thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... voids) {

            // The shared list is read by the adapter on the main thread, so it is left alone here
            ArrayList<AppInfo> found = new ArrayList<>();
            // Flag 0 asks for the basic package fields only, which is all that is read below.
            apps = mContext.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < apps.size(); i++) {
                PackageInfo p = apps.get(i);

                AppInfo newInfo = new AppInfo();
                // Loading labels and icons can be slow, which is why this runs in doInBackground
                // and not on the main thread.
                newInfo.appname = p.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                newInfo.pname = p.packageName;
                newInfo.versionName = p.versionName;
                newInfo.versionCode = p.versionCode;
                newInfo.icon = p.applicationInfo.loadIcon(mContext.getPackageManager());

                // Only sibling apps are listed, not this app itself
                if (newInfo.pname.contains("atre") && !newInfo.pname.contains("deleterecord")) {
                    found.add(newInfo);
                }
            }

            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> found) {
            super.onPostExecute(found);
            // The list is cleared and refilled here, on the main thread, because the adapter reads
            // it from this thread.
            arrayList.clear();
            arrayList.addAll(found);
            setListView();
        }
    }


    private void uninstallApp(String pack) {
        // The target app is named by a "package:" URI, for example "package:com.example.app".
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + pack));
        // This asks the system to report a result, so onActivityResult is called once the
        // uninstall finishes or is cancelled.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever resultCode is, so it is correct both when the app was
        // removed and when the user cancelled.
        if (requestCode == UNINSTALL_REQUEST_CODE){
            mLayoutProgress.setVisibility(View.VISIBLE);
            new LoadAppsTask().execute();
        }
    }



    /**
     * One row of the list. Strings default to empty and versionCode to 0 until the scan fills
     * them.
     */
    class AppInfo{
        String appname = "";
        String pname = "";
        String versionName = "";
        int versionCode = 0;
        Drawable icon;
    }


    /**
     * The adapter shares the fragment's list, and its click handlers take the row's app from that
     * list when the button is tapped, not when the row is bound.
     */
    class AdptApplist extends RecyclerView.Adapter<AdptApplist.AppView> {
        ArrayList<AppInfo> arrayList;

        public AdptApplist(ArrayList<AppInfo> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public AppView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_app_list, parent, false);

            return new AppView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppView holder, final int position) {
            // Only the icon and the label are shown. The package name is used when a button is
            // tapped.
            holder.imgapplist.setImageDrawable(arrayList.get(position).icon);
            holder.txtappname.setText(arrayList.get(position).appname);

            holder.btnclear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AppInfo app = arrayList.get(position);
                    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(mContext);
                    materialDialog.title("Clear cache and data")
                            .content("Do you want to delete cache and data of "+app.appname+"?")
                            .positiveText("Yes")
                            .negativeText("No")
                            .show();
                    materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            Intent intent = new Intent();
                            // An implicit broadcast whose action is the package name plus
                            // ".reset". For package "com.example.app" the action is
                            // "com.example.app.reset". Whether anything acts on it depends on the
                            // receiving app.
                            intent.setAction(app.pname + ".reset");
                            mContext.sendBroadcast(intent);

                            dialog.dismiss();

                        }
                    });

                    materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }

            });


            holder.btnuninstallapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AppInfo app = arrayList.get(position);
                    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(mContext);
                    materialDialog.title("Uninstall application")
                            .content("Do you want to uninstall "+app.appname+"?")
                            .positiveText("Yes")
                            .negativeText("No")
                            .show();
                    materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // Starts the system uninstaller. The list is refreshed later in
                            // onActivityResult, not here.
                            uninstallApp(app.pname);

                            dialog.dismiss();

                        }
                    });

                    materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });



                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count changes as soon as onPostExecute refills it
            // and notifies.
            return arrayList.size();
        }


        class AppView extends RecyclerView.ViewHolder{

            TextView txtappname;
            ImageView imgapplist;
            Button btnclear, btnuninstallapp;

            public AppView(View itemView) {
                super(itemView);
                // The IDs come from lay_app_list, the layout inflated in onCreateViewHolder.
                imgapplist = itemView.findViewById(R.id.imgappicon);
                txtappname = itemView.findViewById(R.id.txtappname);
                btnclear = itemView.findViewById(R.id.btnclearapp);
                btnuninstallapp = itemView.findViewById(R.id.btnuninstallapp);
            }
        }
    }
}
