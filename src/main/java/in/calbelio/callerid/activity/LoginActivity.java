/*
 * Login screen with three panels: DB ID entry, the login form and a no-internet message. On
 * Android M and later it first asks for READ_PHONE_STATE. When online, it fetches the logo for a
 * stored DB ID, and a returned bitmap swaps the DB ID panel for the form. If a user is also
 * stored, it reads the device ID and runs LoginStatusAPI, which may jump straight to MainActivity.
 * The Done button saves a typed DB ID and loads its logo. Login sends the username, password and
 * device ID to LoginAPI. ImageAPI and both login tasks cast their context to this activity.
 */
package in.calbelio.callerid.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.calbelio.callerid.R;
import in.calbelio.callerid.api.ImageAPI;
import in.calbelio.callerid.api.ImageTaskCompleted;
import in.calbelio.callerid.api.LoginAPI;
import in.calbelio.callerid.api.LoginStatusAPI;
import in.calbelio.callerid.global.Database;
import in.calbelio.callerid.global.G;
import in.calbelio.callerid.global.RunTimePermission;
import in.calbelio.callerid.models.DBIDModel;

public class LoginActivity extends AppCompatActivity implements ImageTaskCompleted {

    ImageView ivlogo;
    Button btnDone, btnlogin;
    LinearLayout lldbid, llloginform, llnointernetconnection;
    EditText txtDBID, txtUserName, txtPassword;

    /**
     * Stays empty until read from TelephonyManager; it is sent to both login endpoints.
     */
    String IMEINumber = "";
    private RunTimePermission runTimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set before anything else so that G.DBID and G.UserID below read this activity's
        // database.
        G.CallerDB = new Database(LoginActivity.this);

        InitializeComponent();

        // Runtime permission requests only apply from API 23 on; older versions grant it at
        // install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                runTimePermission = new RunTimePermission(this);
                // Both callbacks are empty, so granting here does not by itself start the
                // login-status check below.
                runTimePermission.requestPermission(new String[] {
                        Manifest.permission.READ_PHONE_STATE}, new RunTimePermission.RunTimePermissionListener() {
                    @Override
                    public void permissionGranted() {
                    }

                    @Override
                    public void permissionDenied() {

                    }
                });
            }
        }
        // Offline, no request is made and only the no-internet panel is shown.
        if (G.CheckInternet(LoginActivity.this)) {
            // A logo is fetched only when a DB ID is already saved; otherwise one is entered
            // through Done.
            if(G.DBID(G.CallerDB).length() > 0)
                new ImageAPI(LoginActivity.this).execute(getString(R.string.Logo_URL) + G.DBID(G.CallerDB) + ".jpg");

            // getDeviceId needs READ_PHONE_STATE, so the automatic status check runs only with a
            // stored user and the permission already granted.
            if(G.UserID(G.CallerDB).length() > 0 && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                IMEINumber = telephonyManager.getDeviceId();

                new LoginStatusAPI(LoginActivity.this).execute(G.UserID(G.CallerDB), IMEINumber);
            }
        }else {
            lldbid.setVisibility(View.GONE);
            llloginform.setVisibility(View.GONE);
            llnointernetconnection.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Binds the views and wires both buttons; onCreate calls it before the visibility changes,
     * since these fields are null until then.
     */
    private void InitializeComponent() {
        ivlogo = findViewById(R.id.ivlogo);
        lldbid = findViewById(R.id.lldbid);
        llloginform = findViewById(R.id.llloginform);
        llnointernetconnection = findViewById(R.id.llnointernetconnection);

        txtDBID = findViewById(R.id.txtDBID);
        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (G.CheckInternet(LoginActivity.this)) {
                    G.CallerDB.DBID_insertData(new DBIDModel(txtDBID.getText().toString()));

                    new ImageAPI(LoginActivity.this).execute(getString(R.string.Logo_URL) + G.DBID(G.CallerDB) + ".jpg");
                } else
                    G.showAlertDialog(LoginActivity.this, getResources().getString(R.string.alertbox_nointernet_title),
                            getResources().getString(R.string.alertbox_nointernet_message), false);
            }
        });

        btnlogin = findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (G.CheckInternet(LoginActivity.this)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                        new RunTimePermission(LoginActivity.this).requestPermission(new String[] {Manifest.permission.READ_PHONE_STATE}, null);
                        return;
                    }

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    IMEINumber = telephonyManager.getDeviceId();
                    new LoginAPI(LoginActivity.this).execute(txtUserName.getText().toString(), txtPassword.getText().toString(), IMEINumber);

                } else {
                    lldbid.setVisibility(View.GONE);
                    llloginform.setVisibility(View.GONE);
                    llnointernetconnection.setVisibility(View.VISIBLE);

                    G.showAlertDialog(LoginActivity.this, getResources().getString(R.string.alertbox_nointernet_title),
                            getResources().getString(R.string.alertbox_nointernet_message), false);
                }
            }
        });
    }


    /**
     * ImageAPI calls this on the UI thread. A null bitmap, from a failed download or decode,
     * leaves the panels as they are, so a DB ID with no logo keeps the user on DB ID entry.
     */
    @Override
    public void onTaskComplete(Bitmap result) {
        if(result != null) {
            try {
                ivlogo.setImageBitmap(result);

                lldbid.setVisibility(View.GONE);
                llloginform.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // Exceptions are logged under the "jsondata" tag and otherwise ignored.
                Log.d("jsondata", ex.getMessage());
            }
        }
    }
}
