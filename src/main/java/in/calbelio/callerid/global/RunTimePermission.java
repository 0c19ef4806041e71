/*
 * Holds an activity and asks Android for runtime permissions on its behalf. The results go to that
 * activity's onRequestPermissionsResult under request code 1.
 */
package in.calbelio.callerid.global;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class RunTimePermission {

    private static final int REQUEST_CODE = 1;
    private Activity activity;

    public RunTimePermission(Activity activity) {
        this.activity = activity;
    }

    // the caller asks only for permissions not granted yet
    public void requestPermission(String[] permissions, RunTimePermissionListener listener) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public interface RunTimePermissionListener {
        void permissionGranted();

        void permissionDenied();
    }
}
