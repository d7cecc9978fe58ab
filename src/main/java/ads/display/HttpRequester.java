/*
 * Makes the SDK's HTTP calls: openConnection sets the method and 15-second connect and read
 * timeouts, request writes an optional JSON body and reads the whole answer into an HttpResponse,
 * and downloadBitmap decodes an image from a GET. Each call opens its own connection and
 * disconnects it when done.
 */
package ads.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the SDK's HTTP connections and reads their answers.
 */
public class HttpRequester {
    private static final int TIMEOUT_MILLIS = 15000;

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public HttpURLConnection openConnection(String url, HttpMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /**
     * Sends the request (with a JSON body when one is given) and reads the answer.
     */
    public HttpResponse request(String url, HttpMethod method, String jsonBody) throws IOException {
        HttpURLConnection connection = openConnection(url, method);
        // Output is enabled only when there is a body, so a null body sends the request without
        // one.
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        // For status 400 and above the body comes from the error stream, which can be null, hence
        // the check below.
        InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // Copies the body 8 KB at a time into memory before decoding it as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return new HttpResponse(code, body.toString("UTF-8"));
    }

    /**
     * @return The image at the URL, or null when it can't be fetched or decoded
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = openConnection(url, HttpMethod.GET);
            InputStream in = connection.getInputStream();
            // decodeStream gives null for data that isn't an image, and that null is returned as
            // is; only I/O errors reach the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            Logger.warning("Could not download image " + url);
            return null;
        }
    }
}
