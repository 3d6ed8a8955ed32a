/*
 * Exercises MovieShareDb directly against Robolectric's SQLite, without the server. One test
 * writes received and sent shares with their per-file records, then reads them back through the
 * queries the history screens use. Another builds a version-2 file table by table and checks that
 * opening it upgrades to the same schema a fresh helper creates while keeping the rows. The last
 * test checks that a download size above the int range survives a save followed by an update.
 */
package quadedex.apps.movieshareplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import app.database.MovieShareDb;
import app.database.MovieShareOpenHelper;
import app.model.Category;
import app.model.MediaFile;
import movie.DownloadTask;

/** The history database as the download and upload services write it and the history screens read it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDbTest {
    /**
     * The Robolectric application, taken once per test instance, used for every database handle
     * and file path below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // A fresh handle on this test's movie_share.db (the app's singleton may belong to an earlier test).
    private MovieShareDb openDb() {
        // A new object rather than getInstance; open() is called before returning because every
        // caller queries it at once.
        MovieShareDb db = new MovieShareDb(app);
        db.open();
        return db;
    }

    /**
     * Builds one per-file record as insertRecords takes it: key is the share's hid or folder name,
     * order and rank are the values findCategory's results return, file is the path it is looked
     * up by, and thumb is read back through getGroup. Color is empty and count is 1 in every
     * record.
     */
    private static Category record(String key, int order, String file, String thumb, int rank) {
        Category c = new Category();
        c.setIcon(key);
        c.setColor("");
        c.setOrder(order);
        c.setCount(1);
        c.setSummary(file);
        c.setGroup(thumb);
        c.setRank(rank);
        return c;
    }

    @Test
    public void receivedAndSentSharesReadBackAsTheHistoryScreensList() {
        MovieShareDb db = openDb();
        // DownloadTaskService.onDownloadComplete: one folder row, one record per file
        for (String[] share : new String[][]{{"hidOld", "pwOld", "2026-01-01 10:00:00"}, {"hidNew", "pwNew", "2026-02-01 10:00:00"}}) {
            MediaFile in = new MediaFile();
            in.setName(share[0]);
            in.setContainer("");
            in.setArtist("/root/" + share[0]);
            in.setGenre(share[2]);
            in.setSkipCount(1);
            in.setTrackNumber(2);
            in.setScore(1);
            in.setAccessedTime(1L);
            in.setLengthSeconds(1);
            in.setAlbum(share[1]);
            in.setFolderPath("/root/" + share[0] + "/th");
            in.setFilePath("/root/" + share[0] + "/th/a_1_10_2.jpg");
            in.setPlayCount(3);
            in.setDuration(4096L);
            db.insertVideo(in);
        }
        // Both records belong to hidNew, one with order 1 and one with order 0, wrapped in a
        // mutable ArrayList for insertRecords.
        db.insertRecords(new ArrayList<>(Arrays.asList(
                record("hidNew", 1, "/root/hidNew/po/a_1_10_2.mp4", "/root/hidNew/th/a_1_10_2.jpg", 0),
                record("hidNew", 0, "/root/hidNew/po/b_0_20_0.jpg", "/root/hidNew/th/b_0_20_0.jpg", 0))));

        // HistoryFragment: the inbox list (newest first) and the item by key
        List<MediaFile> inbox = db.getVideoList();
        assertEquals(2, inbox.size());
        MediaFile got = inbox.get(0);
        assertEquals("hidNew", got.getName());
        assertEquals("pwNew", got.getAlbum());
        assertEquals("/root/hidNew", got.getArtist());
        assertEquals("/root/hidNew/th", got.getFolderPath());
        // resolveFilePath gives back the thumbnail path that was passed to setFilePath.
        assertEquals("/root/hidNew/th/a_1_10_2.jpg", got.resolveFilePath());
        assertEquals(2, got.getTrackNumber());
        assertEquals(1, got.getSkipCount());
        assertEquals(1, got.getScore());
        assertEquals(3, got.getPlayCount());
        assertEquals(4096L, got.getDuration());
        // getVideoByPath matches the hid stored through setName, and getVideoByName matches the
        // password stored through setAlbum.
        assertEquals("pwOld", db.getVideoByPath("hidOld").getAlbum());
        assertEquals("hidNew", db.getVideoByName("pwNew").getName());
        // MediaListActivity: each file's record by its path
        Category photo = db.findCategory("/root/hidNew/po/b_0_20_0.jpg");
        assertEquals("hidNew", photo.getIcon());
        assertEquals(0, photo.getOrder());
        assertEquals("/root/hidNew/th/b_0_20_0.jpg", photo.getGroup());
        assertEquals(1, db.findCategory("/root/hidNew/po/a_1_10_2.mp4").getOrder());
        // opening it marks it seen (HistoryFragment tests width 0 for "new")
        db.markVideoSeen("hidNew");
        assertEquals(1, db.getVideoByPath("hidNew").getWidth());
        assertEquals(0, db.getVideoByPath("hidOld").getWidth());

        // UploadTaskService.prepareVideoUpload: the sent folder row and its records
        MediaFile out = new MediaFile();
        out.setType(0);
        out.setName("packHid");
        out.setContainer("rev1");
        out.setAlbum("myPassword");
        out.setGenre("2026-03-01 09:00:00");
        out.setArtist("/root/x_u");
        out.setFolderPath("/root/x_u/th");
        out.setTrackNumber(1);
        out.setSkipCount(2);
        out.setDiscNumber(5);
        out.setBitrate(1);
        out.setModifiedTime(432000L);
        out.setAccessedTime(1296000L);
        out.setPlayCount(1);
        out.setFilePath("cover.jpg");
        out.setCoverPath("summary");
        out.setDuration(9000L);
        out.setStartOffset(4);
        db.insertMovie(out);
        db.insertRecords(new ArrayList<>(Arrays.asList(record("x_u", 1, "/root/x_u/po/c_1_30_1.mp4", "/root/x_u/th/c_1_30_1.jpg", 4))));

        List<MediaFile> sent = db.getMovieList();
        assertEquals(1, sent.size());
        // The list entry and the lookup by name must carry identical values, so both read paths
        // cover every column written above.
        for (MediaFile m : Arrays.asList(sent.get(0), db.getFolderByPath("packHid"))) {
            assertEquals("packHid", m.getName());
            assertEquals("myPassword", m.getAlbum());
            assertEquals("rev1", m.getContainer());
            assertEquals("/root/x_u", m.getArtist());
            assertEquals("/root/x_u/th", m.getFolderPath());
            assertEquals(1, m.getTrackNumber());
            assertEquals(2, m.getSkipCount());
            assertEquals(5, m.getDiscNumber());
            assertEquals(1, m.getBitrate());
            assertEquals(432000L, m.getModifiedTime());
            assertEquals(1296000L, m.getAccessedTime());
            assertEquals("cover.jpg", m.resolveFilePath());
            assertEquals("summary", m.getCoverPath());
            assertEquals(9000L, m.getDuration());
            assertEquals(4, m.getStartOffset());
        }
        // Rank 4, given to record() for the sent file, reads back unchanged.
        assertEquals(4, db.findCategory("/root/x_u/po/c_1_30_1.mp4").getRank());
        // files added to the same share later (prepareVideoUpload on an existing folder)
        db.updateFolderInfo("packHid", 3, 5, "rev1::rev2", 12000L);
        MediaFile added = db.getFolderByPath("packHid");
        assertEquals(3, added.getTrackNumber());
        assertEquals(5, added.getSkipCount());
        assertEquals("rev1::rev2", added.getContainer());
        assertEquals(12000L, added.getDuration());
        // hidNew exists only as a received share, so the sent-share lookup returns null instead of
        // reading across tables.
        assertNull(db.getFolderByPath("hidNew"));
    }

    /**
     * Columns f1 to fN, with f1 an autoincrement key and the rest untyped, so only column names
     * and count matter for the upgrade. For example, table("t", 3) gives CREATE TABLE t (f1
     * INTEGER PRIMARY KEY AUTOINCREMENT, f2, f3).
     */
    private static String table(String name, int columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (f1 INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 2; i <= columns; i++) {
            sql.append(", f").append(i);
        }
        return sql.append(")").toString();
    }

    /**
     * Maps each movie_share_t table to its column names in declared order; TreeMap sorts the table
     * names, so two schemas compare equal by content alone. sqlite_sequence, which AUTOINCREMENT
     * creates, does not match the LIKE pattern and is left out.
     */
    private static TreeMap<String, List<String>> schema(SQLiteDatabase db) {
        TreeMap<String, List<String>> tables = new TreeMap<>();
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'movie_share_t%'", null)) {
            while (t.moveToNext()) {
                List<String> columns = new ArrayList<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) {
                        columns.add(c.getString(1));
                    }
                }
                tables.put(t.getString(0), columns);
            }
        }
        return tables;
    }

    @Test
    public void versionTwoDatabaseUpgradesToTheCreatedSchemaKeepingItsRows() throws Exception {
        // The helper's (Context, String) constructor is not public, so reflection opens it; the
        // name fresh.db keeps this reference schema apart from movie_share.db.
        Constructor<MovieShareOpenHelper> make = MovieShareOpenHelper.class.getDeclaredConstructor(Context.class, String.class);
        make.setAccessible(true);
        SQLiteOpenHelper fresh = make.newInstance(app, "fresh.db");
        TreeMap<String, List<String>> created = schema(fresh.getWritableDatabase());
        assertEquals(7, fresh.getWritableDatabase().getVersion());
        // Ten tables in the current schema against eleven in the version-2 file below, and
        // movie_share_t4 has 28 columns here against 23 there.
        assertEquals(10, created.size());
        assertEquals(28, created.get("movie_share_t4").size());

        // a version-2 file: the tables at their version-2 width, one received and one sent share
        app.deleteDatabase("movie_share.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("movie_share.db"), null);
        // Pairs of {table number, column count} at version 2; for example, {2, 23} creates
        // movie_share_t2 with columns f1 to f23.
        int[][] widths = {{1, 9}, {2, 23}, {3, 5}, {4, 23}, {5, 6}, {6, 4}, {7, 9}, {8, 15}, {9, 11}, {10, 8}, {11, 35}};
        for (int[] w : widths) {
            old.execSQL(table("movie_share_t" + w[0], w[1]));
        }
        // A received share goes in t2 and a sent one in t4, filling only the columns the later
        // reads check; t5 gets a row that must be gone after the upgrade.
        old.execSQL("INSERT INTO movie_share_t2 (f2, f3, f4, f6, f7, f14, f17) VALUES ('hidIn', 'pwIn', '2025-05-05 10:00:00', '/root/a', '/root/a/th', 2, 'c.jpg')");
        old.execSQL("INSERT INTO movie_share_t4 (f2, f3, f4, f7, f8, f16) VALUES ('hidOut', 'pwOut', '2025-06-06 10:00:00', '/root/b', '/root/b/th', 'd.jpg')");
        old.execSQL("INSERT INTO movie_share_t5 (f2) VALUES ('lost')");
        // Version 2 makes the next open through the helper run its upgrade path to version 7.
        old.setVersion(2);
        old.close();

        // Opening through MovieShareDb triggers the upgrade; the raw handle below then inspects
        // the upgraded file.
        MovieShareDb db = openDb();
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath("movie_share.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(7, upgraded.getVersion());
        // The upgraded file must match the fresh one exactly, column order included, so the table
        // count drops from eleven to ten.
        assertEquals(created, schema(upgraded));
        try (Cursor c = upgraded.rawQuery("SELECT count(*) FROM movie_share_t5", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        upgraded.close();

        MediaFile in = db.getVideoByPath("hidIn");
        assertEquals("pwIn", in.getAlbum());
        assertEquals(2, in.getPlayCount());
        assertEquals(1, in.getBitDepth());           // f24, filled with 1 by step 3
        MediaFile out = db.getFolderByPath("hidOut");
        assertEquals("pwOut", out.getAlbum());
        assertEquals("", out.getContainer());        // f26, filled with '' by step 4
        assertEquals(0, out.getStartOffset());       // f28, filled with 0 by step 7
    }

    @Test
    public void aDownloadAboveTwoGigabytesKeepsItsTotalSize() {
        // 3_000_000_000 exceeds Integer.MAX_VALUE (2_147_483_647), so the assertion fails if the
        // size passes through an int during either the save or the update.
        MovieShareDb db = openDb();
        // DownloadTaskService saves the task, then writes its progress as it goes
        DownloadTask task = new DownloadTask();
        task.setPath("/root/big");
        task.setKey("bigpass");
        task.setCountText("2026-12-14 10:00:00");
        task.setSize(3_000_000_000L);
        db.saveHistory(task);
        // Changing orientation between the save and the update mirrors a progress write; the size
        // must survive that rewrite as well.
        task.setOrientation(5);
        db.updateHistory(task);
        assertEquals(3_000_000_000L, db.getHistory().get(0).getSize());
    }
}
