package ads.display;

/**
 * Callbacks of one request. Subclasses override the cases they handle.
 */
public class EventListener {

    public void onResponse(HttpResponse response) {
        Logger.debug("Request answered");
    }

    public void onFailedResponse(HttpResponse response) {
        Logger.debug("Request answered with a failure");
    }

    public void onRequestFailed(Exception e) {
        Logger.debug("Request failed: " + e);
    }
}
