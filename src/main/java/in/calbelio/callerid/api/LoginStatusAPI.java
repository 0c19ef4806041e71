/*
 * Checks whether the stored user may still sign in by sending the DB ID, user ID, device ID and
 * user type to User/UserLoginStatus. An "expired" or "inactive" status, matched ignoring case,
 * shows an error dialog and deletes the stored user rows. Any other status opens MainActivity and
 * finishes the LoginActivity context. Unlike LoginAPI, there is no already-registered case, and
 * expired is tested before inactive.
 */
package in.calbelio.callerid.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import in.calbelio.callerid.R;
import in.calbelio.callerid.activity.LoginActivity;
import in.calbelio.callerid.activity.MainActivity;
import in.calbelio.callerid.global.Database;
import in.calbelio.callerid.global.G;
import in.calbelio.callerid.global.HttpHandler;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginStatusAPI extends AsyncTask<String, Void, String> {

    private Context context;
    private ProgressDialog progDailog;

    public LoginStatusAPI(Context context) {
        this.context = context;
        G.CallerDB = new Database(context);
    }

    @Override
    protected void onPreExecute() {
        progDailog = G.showProgressDialog(context, context.getString(R.string.loading));
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        HttpHandler sh = new HttpHandler();

        String UserID = args[0];
        String IMEI = args[1];
        String URL = context.getString(R.string.API_URL) + "User/UserLoginStatus";
        // Values are URL-encoded the same way as in LoginAPI.
        String Parameter = "?UID=" + encodeParam(G.DBID(G.CallerDB));
        Parameter = Parameter + "&UserID=" + encodeParam(UserID);
        Parameter = Parameter + "&IMEI=" + encodeParam(IMEI);
        Parameter = Parameter + "&MobileUserType=" + context.getString(R.string.MobileUserType);
        return sh.makeServiceCall(URL + Parameter);
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);

            String LoginStatus = jsonObj.getString("loginStatus");

            String loginstatus_inactive = context.getString(R.string.loginstatus_inactive).toLowerCase();
            String loginstatus_expired = context.getString(R.string.loginstatus_expired).toLowerCase();

            if(LoginStatus.equalsIgnoreCase(loginstatus_expired)){
                G.showAlertDialog(context,"Error","User Account Expired.", false);

                // With no stored user, G.UserID is empty, so LoginActivity skips this check next
                // time and the incoming-call receiver stops its lookups.
                G.CallerDB.DoCommond("Delete From User_Master");
            } else if(LoginStatus.equalsIgnoreCase(loginstatus_inactive)) {
                G.showAlertDialog(context, "Error", "User Account Inactive", false);

                G.CallerDB.DoCommond("Delete From User_Master");
            } else {
                // Requires a LoginActivity context, as the cast shows.
                context.startActivity(new Intent(context, MainActivity.class));
                ((LoginActivity) context).finish();
            }
        } catch (Exception e) {
            Log.d("jsondata", e.getMessage());
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs after success, an error status or a caught exception alike.
        progDailog.dismiss();
        this.cancel(true);
    }
}
