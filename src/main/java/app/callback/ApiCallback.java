/*
 * Callback contract for ServerApi replies. Every implementor must handle success and failure, and
 * the action string separates replies when one callback serves several requests.
 */
package app.callback;

/**
 * Receives the outcome of one ServerApi request, tagged with the request's action name (ACT).
 * handleStatusCode and onProgress are optional: about half of the implementors use each.
 */
public interface ApiCallback {
    // The request succeeded; result is the server's reply text.
    void onMessage(String action, String result);

    // The server answered with a non-zero status (e.g. 100 update, 101 notice, 102 denied).
    default void handleStatusCode(int code) {
    }

    /**
     * Empty by default, so implementors that show no progress need not override it.
     */
    default void onProgress(int progress) {
    }

    void onError(String action, String message);
}
