/*
 * Turns each text reply from the server into stored app state and a call on the ApiCallback.
 * onSuccess splits the reply, store writes the session, balances and settings into
 * MovieShareApplication before the listener hears anything, and only then does the listener get
 * onMessage, or handleStatusCode followed by onError. Unreadable replies and failed requests both
 * end in onFailure.
 */
package app.api;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import app.callback.ApiCallback;
import app.callback.ProgressListener;

import cz.msebera.android.httpclient.Header;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * Reads one reply to a ServerApi request: "status\t\t\tfield1\t\t\tfield2...". Status 0 hands the
 * callers tag + "\t\t\t" + reply, where tag is the value the request was made for (password, pack
 * id, nickname, tag) or else the action, so field n is index n + 1 of the split. Any other status
 * goes to handleStatusCode and then to onError as [tag + "\t\t\t"] + status; a failed request
 * reaches onError the same way with its HTTP status (0 when there was no reply).
 */
public class ApiResponseHandler extends TextHttpResponseHandler {
    private final String action;
    private final ApiCallback listener;
    private final String tag;
    /**
     * Only the constructor that takes a ProgressListener sets it; with the others it stays null
     * and progress is dropped.
     */
    private final ProgressListener transferListener;

    public ApiResponseHandler(String action, ApiCallback listener) {
        this(action, listener, null, null);
    }

    public ApiResponseHandler(String action, ApiCallback listener, String tag) {
        this(action, listener, tag, null);
    }

    public ApiResponseHandler(String action, ApiCallback listener, ProgressListener transferListener) {
        this(action, listener, null, transferListener);
    }

    /**
     * The public constructors never set both tag and transferListener.
     */
    private ApiResponseHandler(String action, ApiCallback listener, String tag, ProgressListener transferListener) {
        this.action = action;
        this.listener = listener;
        this.tag = tag;
        this.transferListener = transferListener;
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        if (transferListener != null) {
            transferListener.onProgress(bytesWritten, totalSize);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        String reply = responseString == null ? "" : responseString;
        // The limit -1 keeps trailing empty fields, so "0\t\t\t5\t\t\t" still splits into three
        // fields and field indexes hold when a last value is empty.
        String[] fields = reply.split("\t\t\t", -1);
        int status;
        try {
            // A status that is not a number, such as that of an empty or null reply, throws here
            // and takes the failure path with the HTTP status, for example 200. A value that store
            // wrote before a later parse failed stays written.
            status = Integer.parseInt(fields[0]);
            store(status, fields);
        } catch (NumberFormatException | JSONException | ArrayIndexOutOfBoundsException e) {
            // A reply the app cannot read counts as a failed request.
            onFailure(statusCode, headers, reply, e);
            return;
        }
        // store has already run, so the app state is kept even when no one listens.
        if (listener == null) {
            return;
        }
        if (status == 0) {
            // For SHOW_PACK with reply "0\t\t\t5\t\t\t12" and no tag, the listener gets
            // "SHOW_PACK\t\t\t0\t\t\t5\t\t\t12".
            listener.onMessage(action, (tag == null ? action : tag) + "\t\t\t" + reply);
        } else {
            listener.handleStatusCode(status);
            listener.onError(action, tagged(String.valueOf(status)));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (listener != null) {
            // The library calls this, and so does onSuccess for a bad reply, so the listener can
            // tell the two apart only by the code.
            listener.onError(action, tagged(String.valueOf(statusCode)));
        }
    }

    private String tagged(String code) {
        return tag == null ? code : tag + "\t\t\t" + code;
    }

    // Keeps what the app holds from the replies: the session, the balances and the settings.
    private void store(int status, String[] fields) throws JSONException {
        MovieShareApplication app = MovieShareApplication.getInstance();
        // 101 and 102 are stored for any action, before the return for non-zero statuses.
        if (status == 101) {
            app.setMyTag(fields[1]);          // the notice BaseActivity shows for 101
        } else if (status == 102) {
            app.putInt("prohibited_time", Integer.parseInt(fields[1]));
        }
        if (status != 0) {
            return;
        }
        // GET_PARA and unlisted actions return here, so only the cases that break go on to the
        // balances below.
        switch (action) {
            case "GET_PARA":
                storeSettings(app, fields[1]);
                return;
            case "NEW_USER":
                // This reply uses fields 3 to 6, and fields 1 and 2 are read below as for the
                // other breaking cases.
                app.setSessionId(fields[3]);
                app.setRegion(fields[4]);
                app.setSecret(fields[5]);
                storeSettings(app, fields[6]);
                break;
            case "BUY_KEY_RESULT_V2":
                app.setLimit(Integer.parseInt(fields[3]));      // the keys this purchase added
                break;
            case "SUBSCRIBE_USER":
            case "SHOW_PACK":
            case "GET_APP_BONUS":
                break;
            default:
                return;
        }
        // These replies start with the key and point balances.
        app.setCount(Integer.parseInt(fields[1]));
        // With "0\t\t\t5\t\t\t12", count becomes 5 and state becomes 12.
        app.setState(Integer.parseInt(fields[2]));
    }

    // The settings come as one JSON object: numbers, texts and arrays (para24, para58, para143).
    private static void storeSettings(MovieShareApplication app, String json) throws JSONException {
        JSONObject settings = new JSONObject(json);
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = settings.get(key);
            // Numbers that JSONObject does not give as Integer, booleans, arrays and nested
            // objects all go to getExtras.
            if (value instanceof Integer) {
                app.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                app.putString(key, (String) value);
            } else {
                app.getExtras().put(key, value);
            }
        }
    }
}
