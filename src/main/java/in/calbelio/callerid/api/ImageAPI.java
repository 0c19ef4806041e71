/*
 * Downloads the image at the given URL and decodes it to a Bitmap on a background thread, with a
 * progress dialog shown meanwhile. Back on the UI thread, it hands the result to the context's
 * onTaskComplete and dismisses the dialog. The result is null when the download or decoding fails.
 */
package in.calbelio.callerid.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import in.calbelio.callerid.R;
import in.calbelio.callerid.global.G;

import java.io.InputStream;
import java.net.URL;

public class ImageAPI extends AsyncTask<String, Void, Bitmap> {
    private Context context;
    private ImageTaskCompleted mCallback;
    private ProgressDialog progDailog;

    public ImageAPI(Context context) {
        this.context = context;
        // The constructor casts the context, so a context that does not implement
        // ImageTaskCompleted throws ClassCastException here.
        this.mCallback = (ImageTaskCompleted) context;
    }

    @Override
    protected void onPreExecute() {
        progDailog = G.showProgressDialog(context, context.getString(R.string.loading));
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        String url = args[0];
        Bitmap bmp = null;
        // Try-with-resources closes the stream; decodeStream returns null when the bytes are not a
        // decodable image.
        try (InputStream stream = new URL(url).openStream()) {
            bmp = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Log.e("Error Message", e.getMessage());
            e.printStackTrace();
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mCallback.onTaskComplete(result);
        // The dialog is dismissed only after the callback has updated the screen.
        progDailog.dismiss();
        this.cancel(true);
    }
}
