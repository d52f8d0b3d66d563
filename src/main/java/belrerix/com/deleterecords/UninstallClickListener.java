/*
 * Opens the system uninstall screen for the package in the clicked row, found in the adapter's
 * list by the stored position. Because EXTRA_RETURN_RESULT is set, the result returns to the
 * activity's onActivityResult under request code 1, which dismisses the app-list dialog.
 */
package belrerix.com.deleterecords;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UninstallClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    UninstallClickListener(AppListAdapter appListAdapter, int position) {
        adapter = appListAdapter;
        this.position = position;
    }
    final int position;
    @Override
    public void onClick(View v) {

        String pname = adapter.arrayList.get(position).pname;
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + pname));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        adapter.activity.startActivityForResult(intent, 1);

    }
}
