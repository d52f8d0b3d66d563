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
        Intent packageURI = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        packageURI.setData(Uri.parse("package:" + pname));
        packageURI.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        adapter.activity.startActivityForResult(packageURI, 1);

    }
}
