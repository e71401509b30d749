/*
 * Downloads an image from a URL over a Firebase Performance–instrumented HttpURLConnection and
 * decodes the response body into a Bitmap. The request runs on the calling thread and blocks it.
 * Any IOException is printed and the method returns null.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    public static Bitmap getBitmapFromUrl(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            inputStream = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so callers get
            // null for both network and format failures.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close input stream and disconnect connection
            if (inputStream != null) {
                // Closing the stream has its own try so that a failure here still lets the
                // connection below be disconnected.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bitmap;
    }

}
