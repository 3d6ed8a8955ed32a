package quadedex.apps.movieshareplus.activity;

import callback.ApiCallback;

class ResponseListener implements ApiCallback {
    final MainActivity activity;

    ResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onResult(String action, String message) {
        activity.handleGuideResponse(message);
    }
    @Override public void onError(String action, String message) { }
    @Override public void onStatus(int statusCode) { }
}
