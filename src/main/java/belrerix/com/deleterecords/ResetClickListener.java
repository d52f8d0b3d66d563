package belrerix.com.deleterecords;

import android.content.Intent;
import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    ResetClickListener(AppListAdapter appListAdapter, int position) {
        adapter = appListAdapter;
        this.position = position;
    }
    final int position;
    @Override
    public void onClick(View v) {

        // Asks the target app to reset its data through its "<package>.reset" broadcast
        Intent intent = new Intent();
        intent.setAction(adapter.arrayList.get(position).pname + ".reset");
        adapter.activity.sendBroadcast(intent);

    }
}
