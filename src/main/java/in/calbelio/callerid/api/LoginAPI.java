/*
 * Sends a login request with the DB ID, username, password, device ID, user type and FirebaseID=0
 * to User/UserLogin. The response's loginStatus is compared, ignoring case, with three resource
 * strings, and each match shows its own error dialog. Any other status counts as success. Then
 * stored user rows are replaced with the returned uid and userName, MainActivity opens and the
 * LoginActivity context finishes. Malformed JSON or a missing key ends in a toast. A progress
 * dialog spans the whole task.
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
import in.calbelio.callerid.models.UserModel;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginAPI extends AsyncTask<String, Void, String> {

    private Context context;
    private ProgressDialog progDailog;

    public LoginAPI(Context context) {
        this.context = context;
        // Rebuilds the shared handle that doInBackground and onPostExecute use through G.CallerDB.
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

        String username = args[0];
        String password = args[1];
        String IMEI = args[2];

        String URL = context.getString(R.string.API_URL) + "User/UserLogin";
        // Every user-supplied value is URL-encoded, so characters such as & or spaces cannot break
        // the query.
        String Parameter = "?UID=" + encodeParam(G.DBID(G.CallerDB));
        Parameter = Parameter + "&Username=" + encodeParam(username);
        Parameter = Parameter + "&Password=" + encodeParam(password);
        Parameter = Parameter + "&IMEI=" + encodeParam(IMEI);
        // The user type comes from resources and is appended as-is, without encoding.
        Parameter = Parameter + "&MobileUserType=" + context.getString(R.string.MobileUserType);
        Parameter = Parameter + "&FirebaseID=0";
        return sh.makeServiceCall(URL + Parameter);
    }

    /**
     * String.valueOf turns null into the text "null"; for example "a b&c" becomes "a+b%26c". UTF-8
     * must exist on every Java platform, so the catch only rewraps the checked exception.
     */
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
            // Invalid JSON, or a missing loginStatus, uid or userName key, throws and is handled
            // by the catch below.
            JSONObject jsonObj = new JSONObject(json);

            String LoginStatus = jsonObj.getString("loginStatus");

            String loginstatus_inactive = context.getString(R.string.loginstatus_inactive).toLowerCase();
            String loginstatus_expired = context.getString(R.string.loginstatus_expired).toLowerCase();
            String loginstatus_alreadyregistered = context.getString(R.string.loginstatus_alreadyregistered).toLowerCase();

            // Any status outside these three, including an empty one, takes the success branch.
            if(LoginStatus.equalsIgnoreCase(loginstatus_inactive))
                G.showAlertDialog(context,"Error","Sorry! Incorrect user or password.", false);
            else if(LoginStatus.equalsIgnoreCase(loginstatus_expired))
                G.showAlertDialog(context,"Error","User Account Expired.", false);
            else if(LoginStatus.equalsIgnoreCase(loginstatus_alreadyregistered))
                G.showAlertDialog(context,"Error","User Already Registered", false);
            else {
                // Existing rows are cleared before the insert, so the stored user is the one just
                // returned.
                G.CallerDB.DoCommond("Delete From User_Master");

                G.CallerDB.User_insertData(
                        new UserModel(
                                jsonObj.getString("uid"),
                                jsonObj.getString("userName")
                        )
                );

                // The cast requires this task to have been built with a LoginActivity context.
                context.startActivity(new Intent(context, MainActivity.class));
                ((LoginActivity) context).finish();
            }
        } catch (Exception e) {
            Log.d("jsondata", e.getMessage());
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Reached after either branch and after a caught exception, so the dialog is always
        // dismissed.
        progDailog.dismiss();
        this.cancel(true);
    }
}
