package quadedex.apps.movieshareplus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import app.api.DownloadApi;
import app.api.ServerApi;
import app.callback.ApiCallback;
import app.callback.ProgressListener;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/** Each group of server actions through ServerApi against the stand-in, and the error replies callers branch on. */
public class ServerApiTest extends ServerTestBase {
    private static final byte[] VIDEO = "0123456789".getBytes();

    /** Records the one reply a request gets. */
    private static class Reply implements ApiCallback {
        String action;
        String result;
        boolean error;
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

    private static Reply call(Consumer<ServerApi> request) {
        Reply reply = new Reply();
        request.accept(ServerApi.getInstance(app(), reply));
        waitFor("reply", () -> reply.action != null);
        return reply;
    }

    /** A successful reply's fields, as callers split them: [0] tag, [1] status 0, then the fields. */
    private static String[] ok(String action, Consumer<ServerApi> request) {
        Reply reply = call(request);
        assertEquals(action, reply.action);
        assertFalse(reply.result, reply.error);
        return reply.result.split("\t\t\t", -1);
    }

    private static void register() {
        ok("NEW_USER", ServerApi::registerNewUser);
    }

    /** UploadTaskService's server route: start, one item, end. Returns the share's hid. */
    private static String upload(String password) throws IOException {
        File video = new File(app().getCacheDir(), "clip_1_10_1.mp4");
        Files.write(video.toPath(), VIDEO);
        File thumb = new File(app().getCacheDir(), "clip_1_10_1.jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // UploadTaskService reads [2] the share's hid, [3] its password
        String[] start = ok("UPLOAD_START", api -> api.startUpload("1296000", "3600", password, "1", "1",
                VIDEO.length, "1", "", 0, 0, 0, "", 0, 0));
        String hid = start[2];
        assertEquals(password, start[3]);
        ok("UPLOAD_ITEM", api -> api.uploadItem(hid, video.getPath(), thumb.getPath(), "1", new AsyncHttpClient()));
        assertEquals(password, ok("UPLOAD_END", api -> api.endUpload(hid))[2]);
        return hid;
    }

    /** DownloadApi into a file; with a range, only that part. Returns the bytes received. */
    private static byte[] fetch(String url, String range) throws IOException {
        File file = new File(app().getCacheDir(), "fetched" + System.nanoTime());
        boolean[] done = new boolean[1];
        AsyncHttpClient client = new AsyncHttpClient();
        if (range != null) {
            client.addHeader("Range", range);
        }
        DownloadApi.getInstance(app(), new ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode) {
                throw new AssertionError("download failed: " + statusCode);
            }
        }).downloadFile(client, url, file);
        waitFor("download", () -> done[0]);
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void registrationKeepsSessionAndSettingsAndGetParaRefreshesThem() {
        server.para("para121", "5").para("para35", "2048");
        String[] user = ok("NEW_USER", ServerApi::registerNewUser);
        assertEquals(user[4], app().getSessionId());
        assertEquals(5, app().getInt("para121", 0));
        assertEquals(server.url() + "/page/terms", app().getString2("para21", ""));
        // a second registration is refused while the session is held
        assertEquals(-2, ServerApi.getInstance(app(), new Reply()).registerNewUser());

        server.para("para121", "9");
        ok("GET_PARA", ServerApi::getParams);
        assertEquals(9, app().getInt("para121", 0));
        assertEquals(2048, app().getInt("para35", 0));
    }

    @Test
    public void uploadedShareReportsItsKeyStatus() throws IOException {
        register();
        upload("holiday01");
        String[] status = ok("GET_PWD_KEY_STATUS", api -> api.getPwdKeyStatus("holiday01"));
        // FirstPageFragment.openPreview reads [2] password, [3] key need, [8] validity, [9] free period, [10] points
        assertEquals("holiday01", status[2]);
        assertEquals("0", status[3]);
        assertEquals("1", status[6]);
        assertTrue(Long.parseLong(status[8]) > 3600);
        assertTrue(Long.parseLong(status[9]) > 0);
        assertEquals("0", status[10]);
    }

    @Test
    public void shareThumbnailsAndFilesDownload() throws IOException {
        register();
        String hid = upload("holiday02");
        String[] thumbs = ok("THUMB_DOWNLOAD", api -> api.downloadThumb("holiday02"));
        // PreviewActivity.handleThumbData: [2] downloads, [3] file names, [4] thumbnail URLs
        assertEquals("0", thumbs[2]);
        assertEquals("clip_1_10_1.mp4", thumbs[3]);
        byte[] jpeg = fetch(thumbs[4], null);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        String[] files = ok("IMAGE_DOWNLOAD", api -> api.downloadImage("holiday02", 0));
        // DownloadTaskService.parseImageResult: [0] the password asked, [2] key, [4] password, [5] file URLs
        assertEquals("holiday02", files[0]);
        assertEquals(hid, files[2]);
        assertEquals("holiday02", files[4]);
        assertArrayEquals(VIDEO, fetch(files[5], null));
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 4, 10), fetch(files[5], "bytes=4-"));
        assertEquals("1", ok("THUMB_DOWNLOAD", api -> api.downloadThumb("holiday02"))[2]);
    }

    @Test
    public void messagesPostedToAShareAreDownloaded() throws IOException {
        register();
        String hid = upload("holiday03");
        // MessengerActivity: "pack\t\tcursor\t\tcount", then one entry per message
        String[] added = ok("ADD_MESSAGE", api -> api.addMessage(hid + "\t\t0\t\t1", "1", "hello there", "note1", "0"));
        assertTrue(added[2], added[2].startsWith(hid + "\t\t1\t\t1\t\t1"));
        assertEquals("note1", added[4]);

        String[] got = ok("DOWNLOAD_MESSAGE", api -> api.downloadMessage(hid + "\t\t0"));
        String[] message = got[3].split("\t", -1);
        assertEquals("hello there", message[2]);
        assertEquals("1", message[3]);
        assertEquals("", ok("DOWNLOAD_MESSAGE", api -> api.downloadMessage(hid + "\t\t1"))[3]);
    }

    @Test
    public void itemsAndSharesAreDeleted() throws IOException {
        register();
        String hid = upload("holiday04");
        // MediaListActivity.processRemoveAfterReply: [2] ids, [3] states, [5] items left
        String[] items = ok("DEL_PACK_ITEM", api -> api.deletePackItem(hid, "clip_1_10_1.mp4"));
        assertEquals(hid, items[2]);
        assertEquals("0", items[3]);
        assertEquals("0", items[5]);
        // HistoryFragment.handleDeleteUploads: [2] ids, [3] states (0 deletes locally)
        String[] packs = ok("DEL_UPLOAD_PACK_ARRAY", api -> api.deleteUploadPackArray(hid + "\t\tunknown"));
        assertEquals(hid + "\t\tunknown", packs[2]);
        assertEquals("0\t\t3", packs[3]);
        assertEquals("3", call(api -> api.getPwdKeyStatus("holiday04")).result);
    }

    @Test
    public void unknownPasswordAndDeniedUserGetTheStatusCallersBranchOn() {
        register();
        // FirstPageFragment.handlePasswordStatus shows the no-password alert on status 3
        Reply missing = call(api -> api.getPwdKeyStatus("nosuchpass"));
        assertTrue(missing.error);
        assertEquals("GET_PWD_KEY_STATUS", missing.action);
        assertEquals("3", missing.result.split("\t\t\t", -1)[0]);
        assertEquals(Arrays.asList(3), missing.codes);

        // BaseActivity.handleStatusCode(102) shows the denial until prohibited_time
        long until = System.currentTimeMillis() / 1000 + 86400;
        server.deny(app().getSessionId(), until);
        Reply denied = call(ServerApi::getParams);
        assertTrue(denied.error);
        assertEquals(Arrays.asList(102), denied.codes);
        assertEquals((int) until, app().getInt("prohibited_time", 0));
    }
}
