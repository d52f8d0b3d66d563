/*
 * Holds one installed app's label, package name, version and icon for a list row; text fields
 * start empty and the version code at zero.
 */
package belrerix.com.deleterecords;

import android.graphics.drawable.Drawable;

class AppInfo {
    Drawable icon;
    String appname;
    String pname;
    String versionName;
    int versionCode;

    public AppInfo(Demo activity) {
        appname = "";
        pname = "";
        versionName = "";
        versionCode = 0;
    }
}
