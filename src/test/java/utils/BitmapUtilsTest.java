/*
 * Serves a 3 × 2 PNG from a local HTTP server and checks that BitmapUtils.getBitmapFromUrl decodes
 * it, and that it returns null both for a path the server does not serve and for text that is not
 * a URL.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void downloadsAndDecodesAnImageOrGivesNull() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A width of 3 and height of 2 make the decoded width identify this exact image.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back when building the base URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/logo.png", exchange -> {
            // The declared length is the exact PNG size, so the client reads the whole body.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            assertEquals(3, BitmapUtils.getBitmapFromUrl(base + "/logo.png").getWidth());
            // Only /logo.png has a handler, so this path gets the server's default 404 answer.
            assertNull(BitmapUtils.getBitmapFromUrl(base + "/missing.png"));
            assertNull(BitmapUtils.getBitmapFromUrl("not a url"));
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running.
            images.stop(0);
        }
    }
}
