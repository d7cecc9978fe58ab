/*
 * Holds the status code and body read by the requester, with helpers that tell success from
 * failure and parse the body as JSON.
 */
package ads.display;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A server's answer: its status code and body.
 */
public class HttpResponse {
    private final int responseCode;
    private final String body;

    public HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() throws IOException {
        return responseCode;
    }

    public boolean isSuccess() {
        // Success is 200 to 299: 204 counts, 302 and 404 do not.
        return responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    public JSONObject getJson() throws IOException, JSONException {
        return new JSONObject(body);
    }

    public String getBody() {
        return body;
    }
}
