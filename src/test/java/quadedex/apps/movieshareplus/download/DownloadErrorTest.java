/*
 * Makes the server fail single parts over HTTP and checks that the download still ends with both
 * photos on disk. Whether GET_NEW_PWD_URL appears among the actions the server received tells a
 * failed task that fetched new URLs apart from a retry inside the same task.
 */
package quadedex.apps.movieshareplus.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Iterator;

public class DownloadErrorTest extends DownloadBase {

    /** A part refused (403) or gone (404) fails the task, which fetches new URLs and completes. */
    @Test
    public void refusedOrMissingPartFailsTaskWhichRefetchesUrls() throws Exception {
        startWithShare();
        Iterator<String> names = files.keySet().iterator();
        // failNext is keyed on the part's path: p0 fails once with 403, and p1 once with 404.
        server.failNext("file/" + names.next(), 403);
        server.failNext("file/" + names.next(), 404);
        assertPhotos(download(openPreview()));
        assertTrue(server.actions().contains("GET_NEW_PWD_URL"));
    }

    /** A busy server (503) lowers the concurrency; the part is tried again in the same task. */
    @Test
    public void busyPartIsRetried() throws Exception {
        startWithShare();
        server.failNext("file/" + files.keySet().iterator().next(), 503);
        assertPhotos(download(openPreview()));
        assertFalse(server.actions().contains("GET_NEW_PWD_URL"));
    }
}
