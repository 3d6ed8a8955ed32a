/*
 * Checks how ServerApi reports two server refusals to its callback: a password the server does not
 * know, and a session the server has denied. Each request goes through call, which hands a fresh
 * Reply recorder to the ServerApi singleton, lets the request run, and polls until a callback has
 * fired. The test registers first, because the denial step needs the session id that registration
 * leaves on the application.
 */
package quadedex.apps.movieshareplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import app.api.ServerApi;
import app.callback.ApiCallback;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/** The error replies of the stand-in as ServerApi hands them to callers, which branch on them. */
public class ServerApiTest extends ServerTestBase {
    /** Records the one reply a request gets. */
    private static class Reply implements ApiCallback {
        /**
         * Set in both onMessage and onError and non-null only after one of them ran, which is what
         * call waits on.
         */
        String action;
        String result;
        boolean error;
        /**
         * Every status code handled, in arrival order; keeping a list means a duplicate or extra
         * code fails the equality checks.
         */
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onMessage(String action, String result) {
            this.result = result;
            this.action = action;
        }

        @Override
        public void handleStatusCode(int code) {
            codes.add(code);
        }

        @Override
        public void onError(String action, String message) {
            this.result = message;
            this.error = true;
            this.action = action;
        }
    }

    private static MovieShareApplication app() {
        return MovieShareApplication.getInstance();
    }

    /**
     * Each call gets its own Reply, passed to getInstance, so each result is read from a separate
     * recorder.
     */
    private static Reply call(Consumer<ServerApi> request) {
        Reply reply = new Reply();
        request.accept(ServerApi.getInstance(app(), reply));
        waitFor("reply", () -> reply.action != null);
        return reply;
    }

    private static void register() {
        assertFalse(call(ServerApi::registerNewUser).error);
    }

    @Test
    public void unknownPasswordAndDeniedUserGetTheStatusCallersBranchOn() {
        register();
        // FirstPageFragment.handlePasswordStatus shows the no-password alert on status 3
        Reply missing = call(api -> api.getPwdKeyStatus("nosuchpass"));
        assertTrue(missing.error);
        assertEquals("GET_PWD_KEY_STATUS", missing.action);
        // The error text is split on runs of three tab characters; limit -1 keeps trailing empty
        // fields, and field 0 is checked for the status.
        assertEquals("3", missing.result.split("\t\t\t", -1)[0]);
        assertEquals(Arrays.asList(3), missing.codes);

        // BaseActivity.handleStatusCode(102) shows the denial until prohibited_time
        long until = System.currentTimeMillis() / 1000 + 86400;
        server.deny(app().getSessionId(), until);
        Reply denied = call(ServerApi::getParams);
        assertTrue(denied.error);
        assertEquals(Arrays.asList(102), denied.codes);
        // The long is narrowed to int because it is compared with the int that getInt returns.
        assertEquals((int) until, app().getInt("prohibited_time", 0));
    }
}
