/*
 * Screen reached after a successful login or status check. It sets up a toolbar titled "Caller ID"
 * and loads the logo for the stored DB ID through ImageAPI. onTaskComplete shows the logo once a
 * bitmap arrives. G.CallerDB is rebuilt first because the logo URL is built from the DB ID it
 * holds.
 */
package in.calbelio.callerid.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import in.calbelio.callerid.R;
import in.calbelio.callerid.api.ImageAPI;
import in.calbelio.callerid.api.ImageTaskCompleted;
import in.calbelio.callerid.global.Database;
import in.calbelio.callerid.global.G;

public class MainActivity extends AppCompatActivity implements ImageTaskCompleted {

    Toolbar toolbar;
    private ActionBar actionbar;
    ImageView ivlogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        G.CallerDB = new Database(MainActivity.this);

        InitializeComponent();
    }

    /**
     * getSupportActionBar returns this toolbar only after setSupportActionBar has been called.
     */
    private void InitializeComponent() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();
        actionbar.setTitle("Caller ID");

        ivlogo = findViewById(R.id.ivlogo);
        new ImageAPI(MainActivity.this).execute(getString(R.string.Logo_URL) + G.DBID(G.CallerDB) + ".jpg");
    }

    @Override
    public void onTaskComplete(Bitmap result) {
        // On a null bitmap the ImageView keeps whatever the layout gave it.
        if(result != null) {
            try {
                ivlogo.setImageBitmap(result);
            } catch (Exception ex) {
                Log.d("jsondata", ex.getMessage());
            }
        }
    }

}
