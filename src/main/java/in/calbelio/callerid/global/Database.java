/*
 * Opens the SQLite file CallerID.db at schema version 1, with company IDs in DBID_Master and the
 * logged-in user in User_Master. Each insert method appends one row, and G reads the rows back
 * through getReadableDatabase.
 */
package in.calbelio.callerid.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.calbelio.callerid.models.DBIDModel;
import in.calbelio.callerid.models.UserModel;

public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "CallerID.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement ID records insertion order, and G.DBID sorts on it in descending order
        // to pick the latest company ID.
        db.execSQL("Create Table DBID_Master (ID Integer Primary Key Autoincrement, DBID Text)");
        // The table has no key, so a second insert adds another row instead of replacing the
        // first.
        db.execSQL("Create Table User_Master (uid Text, userName Text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void DBID_insertData(DBIDModel model) {
        ContentValues values = new ContentValues();
        values.put("DBID", model.getDBID());
        getWritableDatabase().insert("DBID_Master", null, values);
    }

    public void User_insertData(UserModel model) {
        ContentValues values = new ContentValues();
        values.put("uid", model.getUid());
        values.put("userName", model.getUserName());
        getWritableDatabase().insert("User_Master", null, values);
    }

    public void DoCommond(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
