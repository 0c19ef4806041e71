/*
 * Static helpers for the app: single-value reads from Database tables, a connectivity check, and
 * builders for info and progress dialogs. CallerDB is a shared static slot for a Database, and
 * nothing here assigns it.
 */
package in.calbelio.callerid.global;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class G {

    public static Database CallerDB;

    // the latest saved company ID, "" when none
    public static String DBID(Database db) {
        return FirstValue(db, "Select DBID From DBID_Master Order By ID Desc");
    }

    // the saved user's uid, "" when none
    public static String UserID(Database db) {
        return FirstValue(db, "Select uid From User_Master");
    }

    /**
     * Returns column 0 of the first row, or "" when the query gives no rows, and the finally
     * closes the cursor even if getString throws. UserID's query has no ORDER BY, so with several
     * rows the one picked follows SQLite's own order.
     */
    private static String FirstValue(Database db, String sql) {
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public static boolean CheckInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network this gets null and returns false instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showAlertDialog(Context context, String title, String message, boolean status) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null)
                .show();
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Back cannot dismiss this dialog, so the caller has to keep the returned dialog and
        // dismiss it itself.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
