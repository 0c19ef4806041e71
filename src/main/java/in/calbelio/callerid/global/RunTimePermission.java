package in.calbelio.callerid.global;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class RunTimePermission {

    private static final int REQUEST_CODE = 1;
    private Activity activity;

    public RunTimePermission(Activity activity) {
        this.activity = activity;
    }

    // asks for those of the permissions not granted yet
    public void requestPermission(String[] permissions, RunTimePermissionListener listener) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        listener.permissionGranted();
    }

    public interface RunTimePermissionListener {
        void permissionGranted();

        void permissionDenied();
    }
}
