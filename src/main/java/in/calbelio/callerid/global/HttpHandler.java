/*
 * Fetches a URL with a GET and returns the body as UTF-8 text, and any failure becomes a log entry
 * instead of an exception.
 */
package in.calbelio.callerid.global;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    // the body of a GET, "" when there is no answer
    public String makeServiceCall(String reqUrl) {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // Each line gets '\n' appended, so a body "a\nb" comes back as "a\nb\n".
            while ((line = reader.readLine()) != null)
                response.append(line).append('\n');
            reader.close();
        } catch (Exception e) {
            Log.e("HttpHandler", "Exception: " + e.getMessage());
        }
        return response.toString();
    }
}
