/*
 * Shows a centred toast for each phone-state broadcast: off-hook, idle or ringing. A ringing call
 * with a number, while a user is stored, also starts a background GET to the caller-identification
 * endpoint. That request carries the stored DB ID, the stored user ID and the incoming number. The
 * shared G.CallerDB handle is rebuilt on every broadcast, and again by the task's constructor,
 * before G.UserID and G.DBID read from it.
 */
package in.calbelio.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import in.calbelio.callerid.R;
import in.calbelio.callerid.global.Database;
import in.calbelio.callerid.global.G;
import in.calbelio.callerid.global.HttpHandler;

public class BroadcastReceiver_IncomingCall extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        G.CallerDB = new Database(context);

        // The branches match the "state" extra against the TelephonyManager state constants, and
        // only the first match runs.
        if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            showToast(context, "Call started...");
        }else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)){
            showToast(context, "Call ended...");
        }else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)){
            String IncomingPhoneNo = intent.getStringExtra("incoming_number");
            // The lookup is skipped when no user is stored (an empty ID) or when the broadcast
            // carries no number.
            if(G.UserID(G.CallerDB).length() > 0 && IncomingPhoneNo != null) {
                // drop the three-character country prefix, where the number has one
                if(IncomingPhoneNo.startsWith("+"))
                    IncomingPhoneNo = IncomingPhoneNo.substring(3, IncomingPhoneNo.length());
                // For example, "+919876543210" loses its first three characters and becomes
                // "9876543210", which is both shown and sent.
                showToast(context, "Incoming call..." + IncomingPhoneNo);

                // The user ID and then the number are passed, in the order doInBackground reads
                // them as args[0] and args[1].
                new Receiver_CallerIdentificationAPI(context).execute(G.UserID(G.CallerDB), IncomingPhoneNo);
            }
        }
    }

    /**
     * Every toast in this receiver uses a long duration and is centred on screen with no offset.
     */
    void showToast(Context context, String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Runs the HTTP call off the main thread, where the broadcast is delivered.
     */
    public class Receiver_CallerIdentificationAPI extends AsyncTask<String, Void, String> {

        private Context context;

        public Receiver_CallerIdentificationAPI(Context context) {
            this.context = context;
            G.CallerDB = new Database(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpHandler sh = new HttpHandler();

            String UserID = args[0];
            String MobileNo = args[1];
            String URL = context.getString(R.string.API_URL) + "BroadcastReceiver/GetCallerIdentification";
            // The query becomes ?UID=<DBID>&UserID=<id>&MobileNo=<number>, appended to the API_URL
            // resource plus the endpoint path.
            String Parameter = "?UID=" + G.DBID(G.CallerDB);
            Parameter = Parameter + "&UserID=" + UserID;
            Parameter = Parameter + "&MobileNo=" + MobileNo;
            return sh.makeServiceCall(URL + Parameter);
        }

        @Override
        protected void onPostExecute(String json) {
            cancel(true);
        }
    }
}
