/*
 * Passes each guide-app message from ServerApi to MainActivity.handleGuideResponse, ignoring
 * errors and status codes, so a failed request leaves the guide flag set.
 */
package quadedex.apps.movieshareplus.activity;

import app.callback.ApiCallback;

class ResponseListener implements ApiCallback {
    final MainActivity activity;

    ResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onMessage(String action, String message) {
        activity.handleGuideResponse(message);
    }
    @Override public void onError(String action, String message) { }
    @Override public void handleStatusCode(int statusCode) { }
}
