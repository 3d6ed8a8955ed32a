/*
 * Stores the app's videos, movie folders, shares, entries, download history, categories and movie
 * details in a local SQLite file, and also reads image and video rows from the device MediaStore.
 * One instance, got through getInstance and opened with open(), holds the SQLiteDatabase that the
 * table methods use; before open() most methods return early with an empty list, null, false or a
 * negative code. Each table has a column-name array, and methods address columns by array index,
 * so the index, not the digit in the name, decides which column is touched. Deleting video or
 * movie rows first removes t9 rows whose path matches, then lowers a reference count in t6 that,
 * on reaching zero, also removes that key's t7 entries and t5 shares. The two list readers also
 * fill in a missing total size by summing sizes parsed from file names in each row's folder.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.model.Bookmark;
import app.model.Category;
import app.model.MediaFile;
import app.model.Movie2;
import app.model.PlaybackState;
import app.model.Source;

import movie.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.media.CodeUtils;
import app.media.FileManager;
import app.media.PrefUtils;
import app.media.TimeFormatter;

/**
 * Wraps a single SQLiteDatabase handle shared by all callers of getInstance; nothing in this class
 * closes it. Most methods print and swallow exceptions, so callers see a failure only as an empty
 * result, null, false or a negative return code.
 */
public class MovieShareDb {
    /**
     * Created on the first getInstance call and reused afterwards; the Context passed by later
     * callers is ignored, so the first one is kept for preference reads, file lookups and content
     * resolver queries.
     */
    private static MovieShareDb instance = null;

    /**
     * Null until open() runs; nearly every method checks it together with helper and returns a
     * default when either is null.
     */
    private SQLiteDatabase database;
    /**
     * Used for the MediaStore content resolver queries, for PrefUtils reads of share_pref and for
     * FileManager, and handed to the open helper in open().
     */
    private final Context context;
    /**
     * Set only by open(), just before database; if getWritableDatabase throws there, helper is set
     * while database stays null, and both the guards and a later open() treat that as not opened.
     */
    private MovieShareOpenHelper helper;
    /**
     * Column names of table movie_share_t2 in the order the readers project them. The order is not
     * numeric: index 4 is f6, index 7 is f5, index 9 is f11 and index 10 is f10, so
     * videoColumns[9] names f11. Cursor reads go through getColumnIndex, so the order matters only
     * where code picks an entry by index, as insertVideo and the update methods do; index 25 is
     * f26, the total size.
     */
    private static final String[] videoColumns = {
            "f1",
            "f2",
            "f3",
            "f4",
            "f6",
            "f7",
            "f8",
            "f5",
            "f9",
            "f11",
            "f10",
            "f12",
            "f13",
            "f14",
            "f15",
            "f16",
            "f17",
            "f18",
            "f19",
            "f20",
            "f21",
            "f22",
            "f23",
            "f24",
            "f25",
            "f26"
    };

    /**
     * Column names of table movie_share_t4. As with videoColumns the order is not numeric: indexes
     * 4 to 8 are f7, f8, f9, f5 and f6, and indexes 12 and 13 are f14 and f13, so
     * movieColumns[13], the value copied from t6, is f13. Index 26 is f27, the total size that
     * updateTotalSize and sort codes 4 and 5 use.
     */
    private static final String[] movieColumns = {
            "f1",
            "f2",
            "f3",
            "f4",
            "f7",
            "f8",
            "f9",
            "f5",
            "f6",
            "f10",
            "f11",
            "f12",
            "f14",
            "f13",
            "f15",
            "f16",
            "f17",
            "f18",
            "f19",
            "f20",
            "f21",
            "f22",
            "f23",
            "f24",
            "f25",
            "f26",
            "f27",
            "f28"
    };


    /**
     * Column names of table movie_share_t7, f2 to f9 in order, so entryColumns[n] is f(n+2). f3
     * holds the owner key that getEntries and deleteEntries filter on, f5 is a bit field (8 set by
     * hideEntries, 32 by restoreEntries) and f6 is the index those methods match with.
     * insertEntries and updateShareFlags write the same names as literals, so renaming a column
     * means changing both places.
     */
    private static final String[] entryColumns = {
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7",
            "f8",
            "f9"
    };

    /**
     * Column names of table movie_share_t5, f2 to f7 in order. f2 is the owner key, f3 the item
     * deleteShares compares, f5 the 0/1 marker and f6 the share index; getShares and
     * getMarkedShareIndexes read by projection position, so this order decides what getInt(4) or
     * getString(1) return there.
     */
    private static final String[] shareColumns = {
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7"
    };

    /**
     * Column names of table movie_share_t6: f2 the key, f3 a value copied into new video and movie
     * rows, f4 a count of how many rows hold the key. getRecord returns them as strings in this
     * order.
     */
    private static final String[] recordColumns = {
            "f2",
            "f3",
            "f4"
    };

    /**
     * Column names of table movie_share_t8, f2 to f15 in order: index 0 (f2) is the key
     * updateHistory and deleteHistoryByUrl match on, index 1 (f3) the path saveHistory,
     * existsHistory and deleteHistory match on.
     */
    private static final String[] historyColumns = {
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7",
            "f8",
            "f9",
            "f10",
            "f11",
            "f12",
            "f13",
            "f14",
            "f15"
    };

    /**
     * Column names of table movie_share_t9, f2 to f12 in order. Index 0 (f2) is the id
     * deleteComment matches, index 6 (f8) the path text that findCategory, updateCategoryState and
     * the comment-deleting methods search, and index 10 (f12) the integer updateCategoryState
     * sets.
     */
    private static final String[] commentColumns = {
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7",
            "f8",
            "f9",
            "f10",
            "f11",
            "f12"
    };

    private static final String[] unusedColumns = {
            "f1",
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7",
            "f8"
    };

    /**
     * Column names of table movie_share_t11, f2 to f43 in order, so movieDetailColumns[n] is
     * f(n+2). Index 2 (f4) is the key every t11 update, delete and existence check matches on;
     * indexes 24 and 25 (f26, f27) hold lists joined with /#/#/#.
     */
    private static final String[] movieDetailColumns = {
            "f2",
            "f3",
            "f4",
            "f5",
            "f6",
            "f7",
            "f8",
            "f9",
            "f10",
            "f11",
            "f12",
            "f13",
            "f14",
            "f15",
            "f16",
            "f17",
            "f18",
            "f19",
            "f20",
            "f21",
            "f22",
            "f23",
            "f24",
            "f25",
            "f26",
            "f27",
            "f28",
            "f29",
            "f30",
            "f31",
            "f32",
            "f33",
            "f34",
            "f35",
            "f36",
            "f37",
            "f38",
            "f39",
            "f40",
            "f41",
            "f42",
            "f43"
    };

    /**
     * MediaStore's external video table, queried by _id in getVideoDuration.
     */
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Only stores the Context; no database exists until open() is called. Because the constructor
     * is public, a caller can also hold a separate instance outside getInstance.
     */
    public MovieShareDb(Context context) {
        this.context = context;
    }

    /**
     * Removes every t7 entry owned by key. decrementRecord calls it once the key's last reference
     * is gone; an empty key returns without deleting, so rows with an empty f3 are not swept up,
     * and a SQLite failure is printed and ignored.
     */
    private void deleteEntries(String key) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(key)) return;
        String[] valArr = {key};
        try {
            this.database.delete(
                    "movie_share_t7",
                    entryColumns[1] + "=?",
                    valArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lazily creates the shared instance but does not open it; callers still need open() before
     * any table method does work. There is no locking, and the Context of the first call is the
     * one kept.
     */
    public static MovieShareDb getInstance(Context context) {
        if (instance == null) {
            instance = new MovieShareDb(context);
        }
        return instance;
    }

    /**
     * Turns a sort code into the ORDER BY text for the MediaStore queries: 0 newest added first, 1
     * oldest first, 2 smallest file first, 3 largest first. The leading space does no harm in the
     * clause. Any other code yields an empty string, which leaves the order to the content
     * provider.
     */
    private String sortOrder(int order_code) {
        String result = "";
        switch (order_code) {
            case 0:
                result = " date_added DESC";
                break;
            case 1:
                result = " date_added";
                break;
            case 2:
                result = " _size";
                break;
            case 3:
                result = " _size DESC";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds the ORDER BY for the t2 and t4 list queries from the key_history_sort preference,
     * defaulting to 1. Codes 0 and 1 sort by f4, 2 and 3 by f3 with Android's locale-aware
     * LOCALIZED collation, and 4 and 5 by the total-size column, which is f27 in t4 and f26 in t2,
     * hence the is_movie switch. Example: preference 5 with is_movie false gives f26 DESC.
     */
    private String historySortOrder(boolean is_movie) {
        String result;
        int order_history_obj = PrefUtils.getInt(
                this.context,
                "share_pref",
                "key_history_sort",
                1
        );
        switch (order_history_obj) {
            case 0:
                result = "f4 ASC";
                break;
            case 1:
                result = "f4 DESC";
                break;
            case 2:
                result = "f3 COLLATE LOCALIZED ASC";
                break;
            case 3:
                result = "f3 COLLATE LOCALIZED DESC";
                break;
            case 4:
                result = is_movie ? "f27 ASC" : "f26 ASC";
                break;
            case 5:
                result = is_movie ? "f27 DESC" : "f26 DESC";
                break;
            // Codes outside 0 to 5 fall back to the same order as the default preference value 1.
            default:
                result = "f4 DESC";
                break;
        }
        return result;
    }

    /**
     * Tells insertEntries whether str already appears as a URL in list. When z is false it returns
     * false without touching list, which lets insertEntries pass a null second list. str is the
     * receiver of equals, so a null URL in the new bookmark throws NullPointerException when z is
     * true.
     */
    private boolean containsBookmark(String str, List<Bookmark> list, boolean z) {
        if (!z) return false;
        for (Bookmark bookmark_obj : list) {
            if (str.equals(bookmark_obj.getUrl())) return true;
        }
        return false;
    }

    /**
     * Runs a query whose WHERE clause is assembled from items: each fragment is appended as raw
     * SQL when its v entry is false, or quoted as a SQL string literal when true. Example from
     * findCategory: items {"f8 LIKE ", "%x%"} with v {false, true} produces WHERE f8 LIKE '%x%'.
     * Any ? placeholders in raw fragments are bound from selection_args, and the caller must close
     * the returned cursor.
     */
    private Cursor buildQuery(
            String database_table,
            String[] columns,
            String[] items,
            boolean[] v,
            String[] selection_args,
            boolean distinct,
            String sort_order
    ) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(database_table);
        queryBuilder.setDistinct(distinct);
        if (items != null && v != null) {
            // When items and v differ in length no fragment is applied, so the query returns every
            // row of the table.
            if (items.length != v.length) {
                return queryBuilder.query(
                        this.database,
                        columns,
                        null,
                        selection_args,
                        null,
                        null,
                        sort_order
                );
            }
            for (int i = 0; i < items.length; ++i) {
                // appendWhereEscapeString wraps the text in single quotes and doubles any quote
                // inside it, so the value stays one literal; appendWhere adds the text as it is.
                if (v[i]) queryBuilder.appendWhereEscapeString(items[i]);
                else queryBuilder.appendWhere(items[i]);
            }
            return queryBuilder.query(
                    this.database,
                    columns,
                    null,
                    selection_args,
                    null,
                    null,
                    sort_order
            );
        }
        else {
            // With no fragments, or only one of the two arrays given, the query is unfiltered.
            return queryBuilder.query(this.database, columns, null, selection_args, null, null, sort_order);
        }
    }

    /**
     * Writes one t9 row from a Category. Columns at indexes 8 and 9 (f10, f11) are not set, so
     * they take the table's defaults, and findCategory does not read them either. An exception is
     * printed and swallowed, so insertRecords carries on with the next category.
     */
    private void insertCategory(Category category) {
        if (this.helper == null || this.database == null) return;
        if (category == null) return;
        try {
            String str_id = category.getName();
            // A category without a name gets a generated id, so f2, the column deleteComment
            // matches on, is not left empty.
            if (TextUtils.isEmpty(str_id)) {
                str_id = generateId();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(commentColumns[0], str_id);
            contentValues.put(commentColumns[1], Integer.valueOf(category.getOrder()));
            contentValues.put(commentColumns[2], category.getKey());
            contentValues.put(commentColumns[3], Integer.valueOf(category.getCount()));
            contentValues.put(commentColumns[4], category.getIcon());
            contentValues.put(commentColumns[5], category.getColor());
            contentValues.put(commentColumns[6], category.getSummary());
            contentValues.put(commentColumns[7], category.getGroup());
            contentValues.put(commentColumns[10], Integer.valueOf(category.getRank()));
            database.insert("movie_share_t9", null, contentValues);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Returns the MediaStore selection for images: jpg, jpeg, png or bmp MIME types and a size
     * above zero, fully parenthesised so it can be combined with other terms. LIKE with no
     * wildcard compares whole values, and for ASCII text SQLite's LIKE ignores case, so IMAGE/PNG
     * also matches.
     */
    private String getImageFilter() {
        String filterClause = "";
        filterClause += "(";
        filterClause += "(";
        filterClause += "(mime_type like 'image/jpg') or ";
        filterClause += "(mime_type like 'image/jpeg') or ";
        filterClause += "(mime_type like 'image/png') or ";
        filterClause += "(mime_type like 'image/bmp')";
        filterClause += ")" + " and ";
        filterClause += "(_size > 0)";
        filterClause += ")";
        return filterClause;
    }

    /**
     * Returns the MediaStore selection for mp4 and 3gpp videos with a size above zero. The string
     * has no outer parentheses, so queryVideos and queryFolderMedia wrap it before combining it
     * with OR.
     */
    private String getVideoFilter() {
        String str = "";
        str += "((mime_type like 'video/mp4') OR ";
        str += "(mime_type like 'video/3gpp'))";
        str += " and ";
        str += "(_size > 0)";
        return str;
    }

    /**
     * Sums the sizes encoded in the names of the files in the directory FileManager returns for
     * key and the sub name po. Example: files a_b_1500.mp4 and a_c_2500.mp4 give 1500 + 2500 =
     * 4000. A missing or empty directory gives 0, which the callers treat as nothing to store. A
     * name with no dot, fewer than three parts or a non-numeric third part throws, and nothing
     * here catches it, so the exception reaches the list reader.
     */
    private long getInternalFolderSize(String key) {
        File videoFolder = FileManager.getInstance(this.context).getOrCreateDir(new File(key), "po");
        long videoFolderSize = 0L;
        if (videoFolder == null || !videoFolder.exists()) return videoFolderSize;
        File[] fileListInFolder = videoFolder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which also
        // yields 0.
        if (fileListInFolder == null || fileListInFolder.length <= 0) return videoFolderSize;
        for (File file : fileListInFolder) {
            // Subdirectories and entries that vanished since the listing are skipped.
            if (!file.exists()) continue;
            if (!file.isFile()) continue;
            String mediaFileName = file.getName();
            // the third '_'-separated part of the file name holds the size
            String[] nameParts = mediaFileName.substring(0, mediaFileName.lastIndexOf(".")).split("_");
            String videoSizeString = nameParts[2];
            videoFolderSize += Long.parseLong(videoSizeString);
        }
        return videoFolderSize;
    }

    /**
     * Drops one reference to key from its t6 record. With a count above 1 it stores count minus 1
     * and keeps the value; at 1 or below it deletes the record and, only if a row was really
     * removed, every t7 entry and t5 share of that key. Example: [k, 5, 3] becomes [k, 5, 2]; [k,
     * 5, 1] is deleted along with k's entries and shares. A key with no record does nothing.
     */
    private void decrementRecord(String key) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(key)) return;
        String[] recordItems = this.getRecord(key);
        if (recordItems != null && recordItems.length > 0) {
            String[] itemArr = {key};
            // The count comes back from getRecord as text; a null or non-numeric count throws
            // NumberFormatException here, outside this method's try, so the calling delete
            // method's catch receives it.
            int num = Integer.parseInt(recordItems[2]);
            if (num <= 1) {
                try {
                    int rowsDeleted = database.delete(
                            "movie_share_t6",
                            recordColumns[0] + "=?",
                            itemArr
                    );
                    // If the delete matched no row, the key's entries and shares are left in
                    // place.
                    if (rowsDeleted > 0) {
                        // remove the entries of this key
                        this.deleteEntries(key);
                        // remove the shares of this key
                        this.deleteShares(key, null, 0);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            else {
                // recordItems[1] is f3; passing it back unchanged means only the count moves.
                int recordValue = Integer.parseInt(recordItems[1]);
                this.updateRecordEntry(key, recordValue, num - 1);
            }
        }
    }

    /**
     * Removes t9 rows tied to the named videos: it first reads f6 of every t2 row whose f2 is in
     * strArr, then deletes each t9 row whose f8 contains that value anywhere. Because it reads
     * from t2, it has to run before the t2 rows are deleted, as deleteVideo and deleteVideos do.
     * An empty array returns before any query, and any exception is printed and swallowed.
     */
    private void deleteVideoComments(String[] strArr) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            StringBuilder sb = new StringBuilder();
            for (String str : strArr) {
                sb.append("?,");
            }
            if (TextUtils.isEmpty(sb.toString())) return;
            // Turns the run of ?, marks into f2 in (?,?,...) by prefixing the column and replacing
            // the trailing comma with a closing parenthesis; three names give f2 in (?,?,?).
            sb.insert(0, videoColumns[1] + " in (");
            sb = new StringBuilder(sb.substring(0, sb.length() - 1)).append(")");

            ArrayList<String> arrayList = new ArrayList<>();
            // Passed as a single raw fragment with strArr as the bound arguments, so each name
            // fills one placeholder.
            Cursor query = buildQuery(
                    "movie_share_t2",
                    new String[]{videoColumns[4]},
                    new String[]{sb.toString()},
                    new boolean[]{false},
                    strArr,
                    false,
                    null
            );
            query.moveToFirst();
            while (!query.isAfterLast()) {
                arrayList.add(query.getString(0));
                query.moveToNext();
            }
            query.close();
            if (arrayList.size() <= 0) return;
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                String next = it.next();
                // The % on both sides makes this a substring match: a value /x/a also matches rows
                // whose f8 is /x/ab. LIKE also treats % and _ inside the value as wildcards.
                StringBuilder sb2 = new StringBuilder(commentColumns[6] + " LIKE ?");
                String[] strArr2 = new String[]{"%" + next + "%"};
                this.database.delete("movie_share_t9", sb2.toString(), strArr2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as deleteVideoComments but reads f7 (movieColumns[4]) from t4 rows whose f2 is in
     * strArr, then removes t9 rows whose f8 contains any of those values; it must run while the t4
     * rows still exist.
     */
    private void deleteMovieComments(String[] strArr) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            StringBuilder sb = new StringBuilder();
            for (String str : strArr) {
                sb.append("?,");
            }
            if (TextUtils.isEmpty(sb.toString())) return;
            sb.insert(0, movieColumns[1] + " in (");
            sb = new StringBuilder(sb.substring(0, sb.length() - 1)).append(")");

            ArrayList<String> arrayList = new ArrayList<>();
            Cursor query = buildQuery(
                    "movie_share_t4",
                    new String[]{movieColumns[4]},
                    new String[]{sb.toString()},
                    new boolean[]{false},
                    strArr,
                    false,
                    null
            );
            query.moveToFirst();
            while (!query.isAfterLast()) {
                arrayList.add(query.getString(0));
                query.moveToNext();
            }
            query.close();
            if (arrayList.size() <= 0) return;
            Iterator<String> it = arrayList.iterator();
            while (it.hasNext()) {
                String next = it.next();
                StringBuilder sb2 = new StringBuilder(commentColumns[6] + " LIKE ?");
                String[] strArr2 = new String[]{"%" + next + "%"};
                this.database.delete("movie_share_t9", sb2.toString(), strArr2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes one movie row and its related data in a set order: the t9 rows first, because
     * finding them reads the t4 row; then the row itself, matched on f1; then one t6 reference for
     * its f2 key through decrementRecord. An exception from the row delete or decrementRecord is
     * printed and ends the method, while deleteMovieComments swallows its own.
     */
    public void deleteMovie(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (mediaFile == null) return;
            deleteMovieComments(new String[]{mediaFile.getName()});
            // getType() supplies the value compared with f1, the column the readers pass as the
            // first MediaFile constructor argument.
            String[] strArr = {String.valueOf(mediaFile.getType())};
            this.database.delete(
                    "movie_share_t4",
                    movieColumns[0] + "=?",
                    strArr
            );
            decrementRecord(mediaFile.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the t2 row whose f2 equals str: f8 gets i3, f16 gets i4, f14 gets i2, f26 gets j2
     * and f10 is reset to 0. An empty key or an i2 of zero or less returns without writing, and a
     * missing key inserts nothing.
     */
    public void updateVideoInfo(String str, int i2, int i3, int i4, long j2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;
            if (i2 <= 0) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[6], Integer.valueOf(i3));
            contentValues.put(videoColumns[15], Integer.valueOf(i4));
            contentValues.put(videoColumns[10], Integer.valueOf(0));
            contentValues.put(videoColumns[13], Integer.valueOf(i2));
            contentValues.put(videoColumns[25], Long.valueOf(j2));
            String[] strArr = new String[]{str};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Bulk form of deleteMovie keyed by f2 instead of f1: t9 rows first, then every t4 row whose
     * f2 is in the list, then one t6 reference per name, so a name listed twice is deleted once
     * but decremented twice. For an empty list the clause becomes f2 in (), which SQLite accepts
     * and which matches nothing. A null list throws NullPointerException that the catch prints.
     */
    public void deleteMovies(ArrayList<String> arrayList) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            int size = arrayList.size();
            String[] strArr = new String[size];
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                strArr[i2] = arrayList.get(i2);
            }
            deleteMovieComments(strArr);
            // nCopies builds one ? per name, so three names give f2 in (?,?,?), bound to the same
            // array passed to deleteMovieComments.
            String where = String.format(" f2 in (%s)", TextUtils.join(",", Collections.nCopies(arrayList.size(), "?")));
            this.database.delete("movie_share_t4", where, strArr);
            for (String str : strArr) {
                decrementRecord(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets f12 of the t4 row keyed by f2; getMovieList reads that column into part_count. Counts
     * of zero or less are ignored, so this cannot clear the value.
     */
    public void updateMoviePartCount(String str, int i2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;
            if (i2 <= 0) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put(movieColumns[11], Integer.valueOf(i2));
            String[] strArr = {str};
            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets f11 (videoColumns[9]) to 1 on the t2 row keyed by str. updateVideoViewed writes the
     * same column from getWidth when its flag is true.
     */
    public void markVideoSeen(String str) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[9], Integer.valueOf(1));
            String[] strArr = {str};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every t11 row whose f4 key equals str. There is no try here, so a SQLite error
     * reaches the caller.
     */
    public void deleteMovieDetails(String str) {
        if (this.helper == null || this.database == null) return;
        this.database.delete(
                "movie_share_t11",
                movieDetailColumns[2] + "=?",
                new String[]{str}
        );
    }

    /**
     * Returns all history rows ordered by f8. Downloaded bytes are read as int.
     */
    public ArrayList<DownloadTask> getHistory() {
        ArrayList<DownloadTask> arrayList = new ArrayList<>();
        if (this.helper == null || this.database == null) return arrayList;

        Cursor query = this.database.rawQuery(
                "SELECT * FROM movie_share_t8 ORDER BY f8",
                null
        );
        // Column positions are looked up once, and only when there is at least one row; an empty
        // table returns the empty list.
        if (query.moveToFirst()) {
            // f5, f8 and f9 (indexes 3, 6 and 7) are written by saveHistory and insertHistory but
            // not read back here.
            int urlIndex = query.getColumnIndex(historyColumns[0]);
            int filePathIndex = query.getColumnIndex(historyColumns[1]);
            int thumbnailPathIndex = query.getColumnIndex(historyColumns[2]);
            int downloadedIndex = query.getColumnIndex(historyColumns[4]);
            int stateIndex = query.getColumnIndex(historyColumns[5]);
            int createdIndex = query.getColumnIndex(historyColumns[8]);
            int partCountIndex = query.getColumnIndex(historyColumns[10]);
            int totalSizeIndex = query.getColumnIndex(historyColumns[11]);
            int threadCountIndex = query.getColumnIndex(historyColumns[12]);
            int typeIndex = query.getColumnIndex(historyColumns[13]);
            do {
                DownloadTask downloadTask = new DownloadTask();
                String url = query.getString(urlIndex);
                downloadTask.setKey(url);

                String file_path = query.getString(filePathIndex);
                downloadTask.setPath(file_path);

                String thumbnail_path = query.getString(thumbnailPathIndex);
                downloadTask.setSubtitle(thumbnail_path);

                int downloaded = query.getInt(downloadedIndex);
                downloadTask.setWidth(downloaded);

                int state = query.getInt(stateIndex);
                downloadTask.setOrientation(state);

                String created = query.getString(createdIndex);
                downloadTask.setCountText(created);

                int part_count = query.getInt(partCountIndex);
                downloadTask.setHeight(part_count);

                // The total size is read as a long, matching the Long that saveHistory and
                // updateHistory store.
                long total_size = query.getLong(totalSizeIndex);
                downloadTask.setSize(total_size);

                int thread_count = query.getInt(threadCountIndex);
                downloadTask.setTotalFrames(thread_count);

                int type = query.getInt(typeIndex);
                downloadTask.setRotation(type);

                arrayList.add(downloadTask);
            } while (query.moveToNext());
        }
        query.close();
        return arrayList;
    }

    /**
     * Loads every t11 row into Movie2 objects, ordered by f1, a column not listed in
     * movieDetailColumns and so not read. Each movieDetailColumns index n feeds a set setter, and
     * saveMovieData writes the same index from the matching getter, so the two methods must change
     * together.
     */
    public ArrayList<Movie2> getMovieDetails() {
        ArrayList<Movie2> arrayList = new ArrayList<>();
        if (this.helper == null || this.database == null) return arrayList;

        Cursor query = this.database.rawQuery(
                "SELECT * FROM movie_share_t11 ORDER BY f1",
                null
        );
        // An empty table skips the index lookups and returns the empty list.
        if (query.moveToFirst()) {
            int f1Index = query.getColumnIndex(movieDetailColumns[0]);
            int f2Index = query.getColumnIndex(movieDetailColumns[1]);
            int f3Index = query.getColumnIndex(movieDetailColumns[2]);
            int f4Index = query.getColumnIndex(movieDetailColumns[3]);
            int f5Index = query.getColumnIndex(movieDetailColumns[4]);
            int f6Index = query.getColumnIndex(movieDetailColumns[5]);
            int f7Index = query.getColumnIndex(movieDetailColumns[6]);
            int f8Index = query.getColumnIndex(movieDetailColumns[7]);
            int f9Index = query.getColumnIndex(movieDetailColumns[8]);
            int f10Index = query.getColumnIndex(movieDetailColumns[9]);
            int f11Index = query.getColumnIndex(movieDetailColumns[10]);
            int f12Index = query.getColumnIndex(movieDetailColumns[11]);
            int f13Index = query.getColumnIndex(movieDetailColumns[12]);
            int f14Index = query.getColumnIndex(movieDetailColumns[13]);
            int f15Index = query.getColumnIndex(movieDetailColumns[14]);
            int f16Index = query.getColumnIndex(movieDetailColumns[15]);
            int f17Index = query.getColumnIndex(movieDetailColumns[16]);
            int f18Index = query.getColumnIndex(movieDetailColumns[17]);
            int f19Index = query.getColumnIndex(movieDetailColumns[18]);
            int f20Index = query.getColumnIndex(movieDetailColumns[19]);
            int f21Index = query.getColumnIndex(movieDetailColumns[20]);
            int f22Index = query.getColumnIndex(movieDetailColumns[21]);
            int f23Index = query.getColumnIndex(movieDetailColumns[22]);
            int f24Index = query.getColumnIndex(movieDetailColumns[23]);
            int f25Index = query.getColumnIndex(movieDetailColumns[24]);
            int f26Index = query.getColumnIndex(movieDetailColumns[25]);
            int f27Index = query.getColumnIndex(movieDetailColumns[26]);
            int f28Index = query.getColumnIndex(movieDetailColumns[27]);
            int f29Index = query.getColumnIndex(movieDetailColumns[28]);
            int f30Index = query.getColumnIndex(movieDetailColumns[29]);
            int f31Index = query.getColumnIndex(movieDetailColumns[30]);
            int f32Index = query.getColumnIndex(movieDetailColumns[31]);
            int f33Index = query.getColumnIndex(movieDetailColumns[32]);
            int f34Index = query.getColumnIndex(movieDetailColumns[33]);
            int f35Index = query.getColumnIndex(movieDetailColumns[34]);
            int f36Index = query.getColumnIndex(movieDetailColumns[35]);
            int f37Index = query.getColumnIndex(movieDetailColumns[36]);
            int f38Index = query.getColumnIndex(movieDetailColumns[37]);
            int f39Index = query.getColumnIndex(movieDetailColumns[38]);
            int f40Index = query.getColumnIndex(movieDetailColumns[39]);
            int f41Index = query.getColumnIndex(movieDetailColumns[40]);
            int f42Index = query.getColumnIndex(movieDetailColumns[41]);
            do {
                Movie2 movie_obj = new Movie2();
                String title = query.getString(f1Index);
                movie_obj.setTitle(title);

                String subtitle = query.getString(f2Index);
                movie_obj.setOriginalTitle(subtitle);

                String uid = query.getString(f3Index);
                movie_obj.setPosterUrl(uid);

                int status = query.getInt(f4Index);
                movie_obj.setRating(status);

                String str_path = query.getString(f5Index);
                movie_obj.setFilePath(str_path);

                String str_thumbnail = query.getString(f6Index);
                movie_obj.setStreamUrl(str_thumbnail);

                String str_hash = query.getString(f7Index);
                movie_obj.setShortCacheTtl(str_hash);

                String str_source = query.getString(f8Index);
                movie_obj.setLongCacheTtl(str_source);

                int page_index = query.getInt(f9Index);
                movie_obj.setViewCount(page_index);

                int page_count = query.getInt(f10Index);
                movie_obj.setSequence(page_count);

                String url = query.getString(f11Index);
                movie_obj.setSubtitleUrl(url);

                String cover = query.getString(f12Index);
                movie_obj.setYear(cover);

                String description = query.getString(f13Index);
                movie_obj.setSummaryText(description);

                int width = query.getInt(f14Index);
                movie_obj.setWidth(width);

                int height = query.getInt(f15Index);
                movie_obj.setHeight(height);

                int quality = query.getInt(f16Index);
                movie_obj.setState(quality);

                int state = query.getInt(f17Index);
                movie_obj.setProgress(state);

                int progress = query.getInt(f18Index);
                movie_obj.setDownloadedBytes(progress);

                int speed = query.getInt(f19Index);
                movie_obj.setRetries(speed);

                long downloaded_size = query.getLong(f20Index);
                movie_obj.setLastModified(downloaded_size);

                int retry_count = query.getInt(f21Index);
                movie_obj.setErrorCode(retry_count);

                int error_code = query.getInt(f22Index);
                movie_obj.setAttempts(error_code);

                int total_size = query.getInt(f23Index);
                movie_obj.setStartTime(total_size);

                int type = query.getInt(f24Index);
                movie_obj.setFlags(type);

                String tags = query.getString(f25Index);
                // Lists are stored joined with /#/#/#, so tags a and b stored as a/#/#/#b split
                // back into two items; split takes a regular expression, but these characters are
                // literal in one. An empty or null column leaves the Movie2 list unset, and an
                // item that itself contained the separator comes back as several items.
                if (!TextUtils.isEmpty(tags)) {
                    ArrayList<String> tags_list = new ArrayList<>(
                            Arrays.asList(tags.split("/#/#/#"))
                    );
                    movie_obj.setTags(tags_list);
                }

                String genres = query.getString(f26Index);
                if (!TextUtils.isEmpty(genres)) {
                    ArrayList<String> genres_list = new ArrayList<>(
                            Arrays.asList(genres.split("/#/#/#"))
                    );
                    movie_obj.setGenres(genres_list);
                }

                int mode = query.getInt(f27Index);
                // a stored mode of 1 is read back as 3
                if (mode == 1) mode = 3;
                movie_obj.setMode(mode);

                int year = query.getInt(f28Index);
                movie_obj.setChapterIndex(year);

                int duration = query.getInt(f29Index);
                movie_obj.setSourceType(duration);

                int episode = query.getInt(f30Index);
                movie_obj.setViewMode(episode);

                int season = query.getInt(f31Index);
                movie_obj.setOrientation(season);

                String language = query.getString(f32Index);
                movie_obj.setCookie(language);

                String country = query.getString(f33Index);
                movie_obj.setReferer(country);

                int rating = query.getInt(f34Index);
                movie_obj.setStartOffset(rating);

                int flags = query.getInt(f35Index);
                movie_obj.setEndOffset(flags);

                String audio_url = query.getString(f36Index);
                movie_obj.setCodec(audio_url);

                String audio_path = query.getString(f37Index);
                movie_obj.setContainer(audio_path);

                String subtitle_url = query.getString(f38Index);
                movie_obj.setVideoUrl(subtitle_url);

                String subtitle_path = query.getString(f39Index);
                movie_obj.setAudioUrl(subtitle_path);

                String poster_url = query.getString(f40Index);
                movie_obj.setSubtitleLang(poster_url);

                String backdrop_url = query.getString(f41Index);
                movie_obj.setThumbnailUrl(backdrop_url);

                String extra = query.getString(f42Index);
                movie_obj.setBackdropUrl(extra);

                arrayList.add(movie_obj);
            } while (query.moveToNext());
        }
        query.close();
        return arrayList;
    }

    /**
     * Looks up the MediaStore duration, which MediaStore records in milliseconds, for the video
     * with _id j2. Returns 0 when there is no row or the query throws; the finally block closes
     * the cursor on every path, and the isClosed test keeps the catch and finally from closing it
     * twice.
     */
    public int getVideoDuration(long j2) {
        int duration = 0;
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(
                    videoUri,
                    new String[]{"duration"},
                    "_id=" + j2,
                    null,
                    null
            );
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToPosition(0)) {
                duration = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return duration;
    }

    /**
     * Returns the file path of the MediaStore thumbnail for image id str, or an empty string when
     * there is no thumbnail row or the recorded file no longer exists. With no row, url stays
     * empty and new File("").exists() is false, which gives the empty result.
     */
    public String getImageThumbnail(String str) {
        String url = "";
        String[] proj = {"_data"};
        Cursor cursor = this.context.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                proj,
                "image_id=?",
                new String[] { str },
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            url = cursor.getString(0);
            cursor.close();
        }
        if (!new File(url).exists()) return "";
        return url;
    }

    /**
     * Loads all t2 rows as MediaFile objects in the order set by the key_history_sort preference.
     * For each row whose getDuration(), the value insertVideo stores in f26, is zero or less, it
     * sums the sizes named by files in the row's folder and, if positive, writes that sum back
     * with updateTotalSize. The object already added keeps its old size, so the new value shows
     * only on the next load. Any exception ends the loop and returns the rows gathered so far.
     */
    public ArrayList<MediaFile> getVideoList() {
        ArrayList<MediaFile> arrayList = new ArrayList<>();
        try {
            if (this.helper == null) return arrayList;
            if (this.database == null) return arrayList;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t2");
            Cursor query = queryBuilder.query(
                    database,
                    videoColumns,
                    null,
                    new String[0],
                    null,
                    null,
                    historySortOrder(false),
                    null
            );

            int f1Index = query.getColumnIndex(videoColumns[0]);
            int f2Index = query.getColumnIndex(videoColumns[1]);
            int f3Index = query.getColumnIndex(videoColumns[2]);
            int f4Index = query.getColumnIndex(videoColumns[3]);
            int f5Index = query.getColumnIndex(videoColumns[4]);
            int f6Index = query.getColumnIndex(videoColumns[5]);
            int f7Index = query.getColumnIndex(videoColumns[6]);
            int f8Index = query.getColumnIndex(videoColumns[7]);
            int f9Index = query.getColumnIndex(videoColumns[8]);
            int f10Index = query.getColumnIndex(videoColumns[9]);
            int f11Index = query.getColumnIndex(videoColumns[10]);
            int f12Index = query.getColumnIndex(videoColumns[11]);
            int f13Index = query.getColumnIndex(videoColumns[12]);
            int f14Index = query.getColumnIndex(videoColumns[13]);
            int f15Index = query.getColumnIndex(videoColumns[14]);
            int f16Index = query.getColumnIndex(videoColumns[15]);
            int f17Index = query.getColumnIndex(videoColumns[16]);
            int f18Index = query.getColumnIndex(videoColumns[17]);
            int f19Index = query.getColumnIndex(videoColumns[18]);
            int f20Index = query.getColumnIndex(videoColumns[19]);
            int f21Index = query.getColumnIndex(videoColumns[20]);
            int f22Index = query.getColumnIndex(videoColumns[21]);
            int f23Index = query.getColumnIndex(videoColumns[22]);
            int f24Index = query.getColumnIndex(videoColumns[23]);
            int f25Index = query.getColumnIndex(videoColumns[24]);
            int f26Index = query.getColumnIndex(videoColumns[25]);
            query.moveToFirst();

            while (!query.isAfterLast()) {
                int file_id = query.getInt(f1Index);
                String key = query.getString(f2Index);
                String name = query.getString(f3Index);
                String date = query.getString(f4Index);
                String path = query.getString(f5Index);
                String cover_path = query.getString(f6Index);
                int state = query.getInt(f7Index);
                int type = query.getInt(f8Index);
                long created_time = query.getInt(f12Index);
                long modified_time = query.getInt(f13Index);
                int format = query.getInt(f9Index);
                int seen = query.getInt(f10Index);
                int retry_count = query.getInt(f11Index);
                int part_count = query.getInt(f14Index);
                int record_value = query.getInt(f15Index);
                int progress = query.getInt(f16Index);
                String source_path = query.getString(f17Index);
                String description = query.getString(f18Index);
                int group = query.getInt(f19Index);
                int mode = query.getInt(f20Index);
                int priority = query.getInt(f21Index);
                int rating = query.getInt(f22Index);
                int order = query.getInt(f23Index);
                int color = query.getInt(f24Index);
                int version = query.getInt(f25Index);
                long total_size = query.getLong(f26Index);

                // The literal arguments fill constructor slots that t2 has no column for.
                // readVideo builds the same argument list, so a change to the column set has to be
                // made in both.
                MediaFile mediaFile = new MediaFile(
                        file_id,
                        key,
                        name,
                        date,
                        path,
                        cover_path,
                        state,
                        type,
                        0,
                        created_time,
                        modified_time,
                        format,
                        seen,
                        retry_count,
                        0,
                        part_count,
                        1,
                        record_value,
                        0,
                        progress,
                        source_path,
                        description,
                        group,
                        mode,
                        priority,
                        rating,
                        order,
                        color,
                        version,
                        "",
                        total_size,
                        0,
                        0
                );
                arrayList.add(mediaFile);

                if (mediaFile.getDuration() <= 0L) {
                    // getArtist() is the value insertVideo stores in f6, used here as the folder
                    // key for getInternalFolderSize.
                    long internalFolderSize = getInternalFolderSize(mediaFile.getArtist());
                    if (internalFolderSize > 0L) {
                        // false selects t2 and its f26 column; the row is matched by f2, the
                        // column insertVideo fills from getName().
                        updateTotalSize(false, mediaFile.getName(), internalFolderSize);
                    }
                }

                query.moveToNext();
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns the t2 row whose f3 equals str, or null for an empty name, no match, an unopened
     * database or a failed query. When several rows share the name, the one with the greatest f4
     * is returned because of the f4 DESC order.
     */
    public MediaFile getVideoByName(String str) {
        MediaFile mediaFile = null;
        try {
            if (this.helper == null) return null;
            if (this.database == null) return null;

            if (TextUtils.isEmpty(str)) return null;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t2");
            // appendWhere adds the ? placeholder, bound from strArr below, to the WHERE clause.
            queryBuilder.appendWhere(videoColumns[2] + "=?");
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    videoColumns,
                    null,
                    strArr,
                    null,
                    null,
                    "f4 DESC",
                    null
            );
            if (query != null && query.moveToFirst()) {
                mediaFile = readVideo(query);
                query.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Builds a MediaFile from the row the cursor is on, without moving it; callers position the
     * cursor first and close it afterwards. The argument order mirrors getVideoList, which must
     * stay in step with this method.
     */
    private MediaFile readVideo(Cursor query) {
        int f1Index = query.getColumnIndex(videoColumns[0]);
        int f2Index = query.getColumnIndex(videoColumns[1]);
        int f3Index = query.getColumnIndex(videoColumns[2]);
        int f4Index = query.getColumnIndex(videoColumns[3]);
        int f5Index = query.getColumnIndex(videoColumns[4]);
        int f6Index = query.getColumnIndex(videoColumns[5]);
        int f7Index = query.getColumnIndex(videoColumns[6]);
        int f8Index = query.getColumnIndex(videoColumns[7]);
        int f9Index = query.getColumnIndex(videoColumns[8]);
        int f10Index = query.getColumnIndex(videoColumns[9]);
        int f11Index = query.getColumnIndex(videoColumns[10]);
        int f12Index = query.getColumnIndex(videoColumns[11]);
        int f13Index = query.getColumnIndex(videoColumns[12]);
        int f14Index = query.getColumnIndex(videoColumns[13]);
        int f15Index = query.getColumnIndex(videoColumns[14]);
        int f16Index = query.getColumnIndex(videoColumns[15]);
        int f17Index = query.getColumnIndex(videoColumns[16]);
        int f18Index = query.getColumnIndex(videoColumns[17]);
        int f19Index = query.getColumnIndex(videoColumns[18]);
        int f20Index = query.getColumnIndex(videoColumns[19]);
        int f21Index = query.getColumnIndex(videoColumns[20]);
        int f22Index = query.getColumnIndex(videoColumns[21]);
        int f23Index = query.getColumnIndex(videoColumns[22]);
        int f24Index = query.getColumnIndex(videoColumns[23]);
        int f25Index = query.getColumnIndex(videoColumns[24]);
        int f26Index = query.getColumnIndex(videoColumns[25]);
        return new MediaFile(
                query.getInt(f1Index),
                query.getString(f2Index),
                query.getString(f3Index),
                query.getString(f4Index),
                query.getString(f5Index),
                query.getString(f6Index),
                query.getInt(f7Index),
                query.getInt(f8Index),
                0,
                query.getInt(f12Index),
                query.getInt(f13Index),
                query.getInt(f9Index),
                query.getInt(f10Index),
                query.getInt(f11Index),
                0,
                query.getInt(f14Index),
                1,
                query.getInt(f15Index),
                0,
                query.getInt(f16Index),
                query.getString(f17Index),
                query.getString(f18Index),
                query.getInt(f19Index),
                query.getInt(f20Index),
                query.getInt(f21Index),
                query.getInt(f22Index),
                query.getInt(f23Index),
                query.getInt(f24Index),
                query.getInt(f25Index),
                "",
                query.getLong(f26Index),
                0,
                0
        );
    }

    /**
     * Returns the t6 record for key str as three strings, f2, f3 and f4, or null when the key is
     * empty, the database is not open, no row matches or the query throws. Numbers come back as
     * text, which is why insertVideo, insertMovie, addRecordEntry and decrementRecord call
     * Integer.parseInt on them.
     */
    public String[] getRecord(String str) {
        if (TextUtils.isEmpty(str)) return null;
        String[] strArr2 = null;

        if (this.helper == null || this.database == null) return strArr2;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("movie_share_t6");
        queryBuilder.appendWhere(recordColumns[0] + "=?");

        try {
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    recordColumns,
                    null,
                    strArr,
                    null,
                    null,
                    null,
                    null
            );
            query.moveToFirst();
            // Only the first matching row is returned if the key occurs more than once.
            if (!query.isAfterLast()) {
                strArr2 = new String[]{query.getString(0), query.getString(1), query.getString(2)};
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strArr2;
    }

    /**
     * Returns f6, the share index, of every t5 row owned by str whose f5 equals 1. An owner with
     * no marked rows gives an empty array, while a closed database, an empty key or an exception
     * before the array is allocated gives null.
     */
    public int[] getMarkedShareIndexes(String str) {
        if (this.helper == null || this.database == null) return null;
        if (TextUtils.isEmpty(str)) return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("movie_share_t5");
        queryBuilder.appendWhere(shareColumns[0] + "=? " + "AND" + " " + shareColumns[3] + "=1");

        int[] iArr = null;
        try {
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    shareColumns,
                    null,
                    strArr,
                    null,
                    null,
                    null,
                    null
            );
            query.moveToFirst();
            // The array is sized from getCount before reading, so each marked row fills one slot
            // in cursor order.
            iArr = new int[query.getCount()];
            int i2 = 0;
            while (!query.isAfterLast()) {
                // Position 4 of the shareColumns projection is f6.
                iArr[i2] = query.getInt(4);
                i2++;
                query.moveToNext();
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iArr;
    }

    /**
     * Returns the first t9 row whose f8 contains str anywhere, or null when none matches or the
     * query fails. Example: str movies becomes WHERE f8 LIKE '%movies%' through buildQuery's
     * escaped fragment, so a quote inside str stays part of the search text.
     */
    public Category findCategory(String str) {
        try {
            if (this.helper == null) return null;
            if (this.database == null) return null;
            if (TextUtils.isEmpty(str)) return null;

            Cursor query = buildQuery(
                    "movie_share_t9",
                    commentColumns,
                    new String[]{commentColumns[6] + " LIKE ", "%" + str + "%"},
                    new boolean[]{false, true},
                    null,
                    false,
                    null
            );
            query.moveToFirst();
            Category category = null;
            if (!query.isAfterLast()) {
                int f2Index = query.getColumnIndex(commentColumns[0]);

                // Indexes 8 and 9 are not read, and index 10 (f12) supplies the last argument,
                // matching what insertCategory writes.
                category = new Category(
                        query.getString(f2Index),
                        query.getInt(query.getColumnIndex(commentColumns[1])),
                        query.getString(query.getColumnIndex(commentColumns[2])),
                        query.getInt(query.getColumnIndex(commentColumns[3])),
                        query.getString(query.getColumnIndex(commentColumns[4])),
                        query.getString(query.getColumnIndex(commentColumns[5])),
                        query.getString(query.getColumnIndex(commentColumns[6])),
                        query.getString(query.getColumnIndex(commentColumns[7])),
                        query.getInt(query.getColumnIndex(commentColumns[10]))
                );
            }
            query.close();
            return category;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads all t4 rows as MediaFile objects in the preference order, with the same total-size
     * backfill as getVideoList but writing t4's f27 column. The column-to-argument layout differs
     * from t2: sub_type comes from f6, created_time from f23, and extra and kind from f26 and f28,
     * with other slots filled by literal 0. getFolderByPath builds the same argument list and must
     * match it.
     */
    public ArrayList<MediaFile> getMovieList() {
        ArrayList<MediaFile> arrayList = new ArrayList<>();
        try {
            if (this.helper == null) return arrayList;
            if (this.database == null) return arrayList;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t4");
            Cursor query = queryBuilder.query(
                    this.database,
                    movieColumns,
                    null,
                    new String[0],
                    null,
                    null,
                    historySortOrder(true),
                    null
            );
            query.moveToFirst();

            int f1Index = query.getColumnIndex(movieColumns[0]);
            int f2Index = query.getColumnIndex(movieColumns[1]);
            int f3Index = query.getColumnIndex(movieColumns[2]);
            int f4Index = query.getColumnIndex(movieColumns[3]);
            int f5Index = query.getColumnIndex(movieColumns[4]);
            int f6Index = query.getColumnIndex(movieColumns[5]);
            int f7Index = query.getColumnIndex(movieColumns[6]);
            int f8Index = query.getColumnIndex(movieColumns[7]);
            int f9Index = query.getColumnIndex(movieColumns[8]);
            int f10Index = query.getColumnIndex(movieColumns[9]);
            int f11Index = query.getColumnIndex(movieColumns[10]);
            int f12Index = query.getColumnIndex(movieColumns[11]);
            int f13Index = query.getColumnIndex(movieColumns[12]);
            int f14Index = query.getColumnIndex(movieColumns[13]);
            int f15Index = query.getColumnIndex(movieColumns[14]);
            int f16Index = query.getColumnIndex(movieColumns[15]);
            int f17Index = query.getColumnIndex(movieColumns[16]);
            int f18Index = query.getColumnIndex(movieColumns[17]);
            int f19Index = query.getColumnIndex(movieColumns[18]);
            int f20Index = query.getColumnIndex(movieColumns[19]);
            int f21Index = query.getColumnIndex(movieColumns[20]);
            int f22Index = query.getColumnIndex(movieColumns[21]);
            int f23Index = query.getColumnIndex(movieColumns[22]);
            int f24Index = query.getColumnIndex(movieColumns[23]);
            int f25Index = query.getColumnIndex(movieColumns[24]);
            int f26Index = query.getColumnIndex(movieColumns[25]);
            int f27Index = query.getColumnIndex(movieColumns[26]);
            int f28Index = query.getColumnIndex(movieColumns[27]);

            while (!query.isAfterLast()) {
                int file_id = query.getInt(f1Index);
                String key = query.getString(f2Index);
                String name = query.getString(f3Index);
                String date = query.getString(f4Index);
                String path = query.getString(f5Index);
                String cover_path = query.getString(f6Index);
                int state = query.getInt(f7Index);
                int type = query.getInt(f8Index);
                int sub_type = query.getInt(f9Index);
                long created_time = query.getInt(f23Index);
                long modified_time = query.getInt(f13Index);
                int format = query.getInt(f10Index);
                int sort_index = query.getInt(f11Index);
                int part_count = query.getInt(f12Index);
                int record_value = query.getInt(f14Index);
                int progress = query.getInt(f15Index);
                String source_path = query.getString(f16Index);
                String description = query.getString(f17Index);
                int group = query.getInt(f18Index);
                int mode = query.getInt(f19Index);
                int priority = query.getInt(f20Index);
                int rating = query.getInt(f21Index);
                int order = query.getInt(f22Index);
                int color = query.getInt(f24Index);
                int version = query.getInt(f25Index);
                String extra = query.getString(f26Index);
                long total_size = query.getLong(f27Index);
                int kind = query.getInt(f28Index);

                MediaFile mediaFile = new MediaFile(
                        file_id,
                        key,
                        name,
                        date,
                        path,
                        cover_path,
                        state,
                        type,
                        sub_type,
                        created_time,
                        modified_time,
                        format,
                        0,
                        0,
                        sort_index,
                        part_count,
                        0,
                        record_value,
                        0,
                        progress,
                        source_path,
                        description,
                        group,
                        mode,
                        priority,
                        rating,
                        order,
                        color,
                        version,
                        extra,
                        total_size,
                        kind,
                        0
                );
                arrayList.add(mediaFile);
                if (mediaFile.getDuration() <= 0L) {
                    long internalFolderSize = getInternalFolderSize(mediaFile.getArtist());
                    if (internalFolderSize > 0L) {
                        // true selects t4 and its f27 column.
                        updateTotalSize(true, mediaFile.getName(), internalFolderSize);
                    }
                }
                query.moveToNext();
            }
            query.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns the t7 entries owned by str, in ascending order of f8 (entryColumns[6]). Rows with
     * bit 8 of f5 set, the bit hideEntries sets, are left out. f8 is read as a long and formatted
     * by TimeFormatter.formatTime into the Bookmark's time text, and the last Bookmark argument is
     * always 0.
     */
    public ArrayList<Bookmark> getEntries(String str) {
        ArrayList<Bookmark> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) return arrayList;
        if (this.helper == null || this.database == null) return arrayList;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("movie_share_t7");
        queryBuilder.appendWhere(entryColumns[1] + "=?");
        String[] strArr = {str};

        try {
            Cursor query = queryBuilder.query(
                    this.database,
                    entryColumns,
                    null,
                    strArr,
                    null,
                    null,
                    entryColumns[6],
                    null
            );
            int f2Index = query.getColumnIndex(entryColumns[0]);
            int f3Index = query.getColumnIndex(entryColumns[1]);
            int f4Index = query.getColumnIndex(entryColumns[2]);
            int f5Index = query.getColumnIndex(entryColumns[3]);
            int f6Index = query.getColumnIndex(entryColumns[4]);
            int f7Index = query.getColumnIndex(entryColumns[5]);
            int f9Index = query.getColumnIndex(entryColumns[7]);
            query.moveToFirst();
            while (!query.isAfterLast()) {
                // Positions 6 and 3 of the projection are f8 and f5; these two are read by
                // position rather than through getColumnIndex.
                long millis = query.getLong(6);
                String time_string = TimeFormatter.formatTime(millis);
                int flag_number = query.getInt(3);
                // skip hidden entries
                if ((flag_number & 8) != 0) {
                    query.moveToNext();
                    continue;
                }
                String uid = query.getString(f2Index);
                String owner = query.getString(f3Index);
                String title = query.getString(f4Index);
                int flags = query.getInt(f5Index);
                int index = query.getInt(f6Index);
                String name = query.getString(f7Index);
                String value = query.getString(f9Index);
                arrayList.add(new Bookmark(
                        uid,
                        owner,
                        title,
                        flags,
                        index,
                        name,
                        time_string,
                        value,
                        0
                ));
                query.moveToNext();
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns the t5 shares owned by str, every one when z is true or only those with f5 equal to
     * 0 when false. Each Bookmark gets the key_nick_name preference as its third value, a constant
     * 1 as its fourth, and "1" or an empty string depending on f5, the same marker insertShare
     * looks for in getThumbnail.
     */
    public ArrayList<Bookmark> getShares(String str, boolean z) {
        ArrayList<Bookmark> arrayList = new ArrayList<>();
        if (this.helper == null || this.database == null) return arrayList;
        // Read once per call; an empty string when the preference is unset.
        String string = PrefUtils.getString(
                this.context,
                "share_pref",
                "key_nick_name",
                ""
        );
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("movie_share_t5");
        if (z) queryBuilder.appendWhere(shareColumns[0] + "=?");
        else queryBuilder.appendWhere(shareColumns[0] + "=? " + "AND" + " " + shareColumns[3] + "=0");

        try {
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    shareColumns,
                    null,
                    strArr,
                    null,
                    null,
                    null,
                    null
            );
            query.moveToFirst();
            while (!query.isAfterLast()) {
                // Positions 3, 4 and 5 of the shareColumns projection are f5, f6 and f7.
                boolean flag = query.getInt(3) == 1;
                arrayList.add(new Bookmark(
                        "",
                        query.getString(0),
                        string,
                        1,
                        query.getInt(4),
                        query.getString(1),
                        flag ? "1" : "",
                        query.getString(2),
                        query.getInt(5)
                ));
                query.moveToNext();
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Video counterpart of getImageThumbnail: the path of the MediaStore thumbnail for video id
     * str, or an empty string when there is none or its file is gone.
     */
    public String getVideoThumbnail(String str) {
        String str2 = "";
        String[] proj = {"_data"};
        Cursor cursor = this.context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                proj,
                "video_id=?",
                new String[] { str },
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            str2 = cursor.getString(0);
            cursor.close();
        }
        if (!new File(str2).exists()) return "";
        return str2;
    }

    /**
     * Opens movie_share.db through MovieShareOpenHelper and keeps a writable handle. It returns at
     * once when both fields are already set, so repeated calls reuse one connection. Until it has
     * run, most methods return early without touching the database.
     */
    public void open() {
        if (this.helper != null && this.database != null) return;
        this.helper = new MovieShareOpenHelper(this.context, "movie_share.db");
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * True when at least one t11 row has f4 equal to str; false for an empty key, a closed
     * database, no match or a failed query.
     */
    public boolean existsMovieDetail(String str) {
        try {
            if (this.helper == null) return false;
            if (this.database == null) return false;
            if (TextUtils.isEmpty(str)) return false;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t11");
            queryBuilder.appendWhere(movieDetailColumns[2] + "=?");
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    movieDetailColumns,
                    null,
                    strArr,
                    null,
                    null,
                    null,
                    null
            );
            if (query == null) return false;
            if (query.moveToFirst() && query.getCount() > 0) {
                query.close();
                return true;
            }
            query.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lists every image and video MediaStore row that passes getImageFilter or getVideoFilter, in
     * the order from sortOrder(sortType), as Source objects. Rows whose file no longer exists on
     * disk are left out. Each item is flagged 1 when arrayList already holds a Source with the
     * same MediaStore id and MIME type, else 0; images get duration 0 and videos a separate
     * getVideoDuration lookup per row. On an exception the list built so far is returned.
     */
    public ArrayList<Source> queryVideos(ArrayList<Source> arrayList, int sortType) throws StaleDataException {
        String sortOrder = sortOrder(sortType);
        ArrayList<Source> arrayList2 = new ArrayList<>();
        String[] columns = new String[]{"_id", "_data", "date_added", "media_type", "mime_type", "title", "_size"};
        // media_type 1 and 3 are MediaStore's image and video types, so each filter applies only
        // to its own kind.
        String selection = "((media_type=1) AND (" + getImageFilter() + ")) OR ((media_type=3) AND (" + getVideoFilter() + "))";

        Cursor query = null;
        try {
            query = this.context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    columns,
                    selection,
                    null,
                    sortOrder
            );
            if (query != null && !query.isClosed()) {
                int cursor_count = query.getCount();
                // The loop ends at the first failed moveToPosition as well as at the count.
                for (int i2 = 0; i2 < cursor_count && query.moveToPosition(i2); i2++) {
                    String mimeType = query.getString(4);

                    // duplication flag
                    boolean e = false;
                    if (arrayList != null) {
                        for (int i3 = 0; i3 < arrayList.size(); i3++) {
                            Source source_obj = arrayList.get(i3);
                            // Example: with a Source of id 42 and video/mp4 in arrayList, a row
                            // with id 42 and video/mp4 gets flag 1, while id 42 with image/png
                            // gets 0.
                            if (source_obj.getSourceId() == query.getLong(0) && source_obj.getMimeType().equals(mimeType)) {
                                e = true;
                                break;
                            }
                        }
                    }

                    String path = query.getString(1);
                    File file = new File(path);
                    if (file.exists()) {
                        // Any MIME type not containing image is treated as a video and gets a
                        // duration.
                        if (mimeType.contains("image")) {
                            arrayList2.add(new Source(
                                    query.getInt(0),
                                    query.getLong(6),
                                    path,
                                    query.getString(5),
                                    0,
                                    mimeType,
                                    "",
                                    e ? 1 : 0,
                                    -1
                            ));
                        }
                        else {
                            arrayList2.add(new Source(
                                    query.getInt(0),
                                    query.getLong(6),
                                    path,
                                    query.getString(5),
                                    getVideoDuration(query.getLong(0)),
                                    mimeType,
                                    "",
                                    e ? 1 : 0,
                                    -1
                            ));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (query != null && !query.isClosed()) {
                query.close();
            }
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
        return arrayList2;
    }

    /**
     * Inserts or updates the t8 row whose f3 equals the task's path: existsHistory decides, and
     * the same values go to update or insert. The progress columns f6 and f7 are not written here;
     * updateHistory sets them. f5 is always stored empty and f9 repeats the key stored in f2.
     */
    public void saveHistory(DownloadTask downloadTask) {
        if (this.helper == null || this.database == null) return;
        try {
            ContentValues contentValues = new ContentValues();

            String url = downloadTask.getKey();
            contentValues.put(historyColumns[0], url);
            String fileAbsolutePath = downloadTask.getPath();
            contentValues.put(historyColumns[1], fileAbsolutePath);
            String thumbnailPath = downloadTask.getSubtitle();
            contentValues.put(historyColumns[2], thumbnailPath);
            contentValues.put(historyColumns[3], "");

            // A fresh random value on every call, so an update also replaces f8.
            String randomString = TimeFormatter.randomString(13);
            contentValues.put(historyColumns[6], randomString);
            String showUrl = downloadTask.getKey();
            contentValues.put(historyColumns[7], showUrl);
            String created = downloadTask.getCountText();
            contentValues.put(historyColumns[8], created);

            int partCount = downloadTask.getHeight();
            contentValues.put(historyColumns[10], Integer.valueOf(partCount));
            long totalSize = downloadTask.getSize();
            contentValues.put(historyColumns[11], Long.valueOf(totalSize));
            int threadCount = downloadTask.getTotalFrames();
            contentValues.put(historyColumns[12], Integer.valueOf(threadCount));
            int type = downloadTask.getRotation();
            contentValues.put(historyColumns[13], Integer.valueOf(type));

            if (existsHistory(downloadTask.getPath())) {
                String[] valArr = new String[]{downloadTask.getPath()};
                this.database.update(
                        "movie_share_t8",
                        contentValues,
                        historyColumns[1] + " = ?",
                        valArr
                );
            }
            else {
                this.database.insert("movie_share_t8", null, contentValues);
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Lists the images and videos directly inside one folder, with the same filters, existence
     * check, duplicate flag and duration lookup as queryVideos. Before API 29 it selects by
     * MediaStore's parent column with the folder id from getPosition(); from API 29 it selects
     * rows whose _data contains the path from getCodec() and then keeps only those whose parent
     * directory equals that path exactly.
     */
    public ArrayList<Source> queryFolderMedia(
            PlaybackState playbackState_obj,
            ArrayList<Source> arrayList,
            int sortType
    ) throws StaleDataException {
        String sortOrder = sortOrder(sortType);
        long folderId = playbackState_obj.getPosition();
        ArrayList<Source> arrayList2 = new ArrayList<>();
        String[] columns = new String[]{"_id", "_data", "date_added", "media_type", "mime_type", "title", "_size"};
        String[] selectionArgs = new String[0];
        String selection;

        if (Build.VERSION.SDK_INT < 29) {
            // folderId is a long put into the SQL text, so no bound arguments are needed on this
            // branch.
            selection = "(((media_type=1) AND (" + getImageFilter() + ")) OR ((media_type=3) AND (" + getVideoFilter() + "))) AND (parent=" + folderId + ")";
        }
        else {
            String query_path_string = playbackState_obj.getCodec();

            selectionArgs = new String[1];
            selection = "(((media_type=1) AND (" + getImageFilter() + ")) OR ((media_type=3) AND (" + getVideoFilter() + "))) AND (_data LIKE ?)";
            // Example: getCodec() /sdcard/DCIM gives the pattern %/sdcard/DCIM%, which also
            // matches /sdcard/DCIM/Camera/a.jpg; the check in the loop then removes it.
            selectionArgs[0] = "%" + query_path_string + "%";
        }

        Cursor query = null;
        try {
            query = Build.VERSION.SDK_INT < 29
                    ? this.context.getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            columns,
                            selection,
                            null,
                            sortOrder
                    )
                    : this.context.getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            columns,
                            selection,
                            selectionArgs,
                            sortOrder
                    );

            if (query != null && !query.isClosed()) {
                int cursor_count = query.getCount();
                for (int i2 = 0; i2 < cursor_count && query.moveToPosition(i2); i2++) {
                    String mediaFile = query.getString(1);
                    // The text up to the last / is the parent folder: /sdcard/DCIM/b.mp4 gives
                    // /sdcard/DCIM and is kept, /sdcard/DCIM/Camera/a.jpg gives
                    // /sdcard/DCIM/Camera and is dropped. Before API 29 the parent= selection is
                    // already exact, so the test is short-circuited.
                    if (Build.VERSION.SDK_INT < 29 || mediaFile.substring(0, mediaFile.lastIndexOf("/")).equals(playbackState_obj.getCodec())) {
                        File file = new File(mediaFile);
                        if (file.exists()) {
                            String mimeType = query.getString(4);

                            // duplication flag
                            boolean e = false;
                            if (arrayList != null) {
                                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                                    Source source_obj = arrayList.get(i3);
                                    if (source_obj.getSourceId() == query.getLong(0) && source_obj.getMimeType().equals(mimeType)) {
                                        e = true;
                                        break;
                                    }
                                }
                            }

                            if (mimeType.contains("image")) {
                                arrayList2.add(new Source(
                                        query.getInt(0),
                                        query.getLong(6),
                                        mediaFile,
                                        query.getString(5),
                                        0,
                                        mimeType,
                                        "",
                                        e ? 1 : 0,
                                        -1
                                ));
                            }
                            else {
                                arrayList2.add(new Source(
                                        query.getInt(0),
                                        query.getLong(6),
                                        mediaFile,
                                        query.getString(5),
                                        getVideoDuration(query.getLong(0)),
                                        mimeType,
                                        "",
                                        e ? 1 : 0,
                                        -1
                                ));
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (query != null && !query.isClosed()) {
                query.close();
            }
        } finally {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
        return arrayList2;
    }

    /**
     * Adds a bare t8 row holding only the path str in f3 and the type i2 in f15, with empty text
     * and zero numbers elsewhere. Unlike saveHistory it does not check for an existing row, so
     * calling it twice for one path gives two rows, and a later saveHistory for that path updates
     * both. Its f2 key is empty, and updateHistory returns early for an empty key, so that method
     * never reaches these rows.
     */
    public void insertHistory(String str, int i2) {
        if (this.helper == null || this.database == null) return;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(historyColumns[0], "");
            contentValues.put(historyColumns[1], str);
            contentValues.put(historyColumns[2], "");
            contentValues.put(historyColumns[3], "");
            contentValues.put(historyColumns[6], "");
            contentValues.put(historyColumns[7], "");
            contentValues.put(historyColumns[8], "");
            contentValues.put(historyColumns[10], Integer.valueOf(0));
            contentValues.put(historyColumns[11], Integer.valueOf(0));
            contentValues.put(historyColumns[12], Integer.valueOf(0));
            contentValues.put(historyColumns[13], Integer.valueOf(i2));
            this.database.insert("movie_share_t8", null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a t2 row from a MediaFile; it returns without writing unless name, album, genre,
     * artist and folder path are all non-empty. f1 is not set, so its value comes from the table
     * definition. f15 is seeded from the f3 value of the key's t6 record, or 0 when none exists,
     * the same value updateRecordValue later writes to both t2 and t4. A failure is printed and
     * swallowed.
     */
    public void insertVideo(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (mediaFile == null) return;

            String str_key = mediaFile.getName();
            String str_name = mediaFile.getAlbum();
            String str_date = mediaFile.getGenre();
            String str_path = mediaFile.getArtist();
            String str_cover_path = mediaFile.getFolderPath();
            if (TextUtils.isEmpty(str_key)) return;
            if (TextUtils.isEmpty(str_name)) return;
            if (TextUtils.isEmpty(str_date)) return;
            if (TextUtils.isEmpty(str_path)) return;
            if (TextUtils.isEmpty(str_cover_path)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[1], mediaFile.getName());
            contentValues.put(videoColumns[2], mediaFile.getAlbum());
            contentValues.put(videoColumns[3], mediaFile.getGenre());
            contentValues.put(videoColumns[4], mediaFile.getArtist());
            contentValues.put(videoColumns[5], mediaFile.getFolderPath());
            contentValues.put(videoColumns[6], Integer.valueOf(mediaFile.getTrackNumber()));
            contentValues.put(videoColumns[7], Integer.valueOf(mediaFile.getDiscNumber()));
            contentValues.put(videoColumns[8], Integer.valueOf(mediaFile.getFileSize()));
            contentValues.put(videoColumns[9], Integer.valueOf(mediaFile.getWidth()));
            contentValues.put(videoColumns[10], Integer.valueOf(mediaFile.getHeight()));
            contentValues.put(videoColumns[11], Long.valueOf(mediaFile.getModifiedTime()));
            contentValues.put(videoColumns[12], Long.valueOf(mediaFile.getAccessedTime()));
            contentValues.put(videoColumns[13], Integer.valueOf(mediaFile.getPlayCount()));

            String[] record = this.getRecord(mediaFile.getName());
            if (record == null) contentValues.put(videoColumns[14], Integer.valueOf(0));
            else contentValues.put(videoColumns[14], Integer.valueOf(Integer.parseInt(record[1])));

            contentValues.put(videoColumns[15], Integer.valueOf(mediaFile.getSkipCount()));
            contentValues.put(videoColumns[16], mediaFile.resolveFilePath());
            contentValues.put(videoColumns[17], mediaFile.getCoverPath());
            contentValues.put(videoColumns[18], Integer.valueOf(mediaFile.getAudioTrack()));
            contentValues.put(videoColumns[19], Integer.valueOf(mediaFile.getSubtitleTrack()));
            contentValues.put(videoColumns[20], Integer.valueOf(mediaFile.getRotation()));
            contentValues.put(videoColumns[21], Integer.valueOf(mediaFile.getAudioChannels()));
            contentValues.put(videoColumns[22], Integer.valueOf(mediaFile.getFrameRate()));
            contentValues.put(videoColumns[23], Integer.valueOf(mediaFile.getBitDepth()));
            contentValues.put(videoColumns[24], Integer.valueOf(mediaFile.getSampleRate()));
            // getDuration() goes into f26, the total-size column that updateTotalSize writes and
            // sort codes 4 and 5 order by.
            contentValues.put(videoColumns[25], Long.valueOf(mediaFile.getDuration()));

            this.database.insert(
                    "movie_share_t2",
                    null,
                    contentValues
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when a t8 row has f3 equal to str. Only f3 is projected because the answer depends only
     * on a row existing; any failure reads as false, which makes saveHistory insert instead of
     * update.
     */
    public boolean existsHistory(String str) {
        try {
            if (this.helper == null || this.database == null) return false;
            if (TextUtils.isEmpty(str)) return false;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t8");
            queryBuilder.appendWhere(historyColumns[1] + "=?");
            String[] strArr = {str};
            boolean z = true;
            Cursor query = queryBuilder.query(
                    this.database,
                    new String[]{historyColumns[1]},
                    null,
                    strArr,
                    null,
                    null,
                    null,
                    null
            );
            // z starts true and is cleared when the cursor is null, empty or cannot move to its
            // first row.
            if (query == null || !query.moveToFirst() || query.getCount() <= 0) z = false;
            if (query != null) query.close();
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites a path fragment in f6, f7 and f17 of every t2 row in one statement inside a
     * transaction; an exception skips setTransactionSuccessful, so endTransaction rolls back and
     * no column changes. SQLite's replace() swaps every occurrence anywhere in the value: old
     * /a/old and new /a/new turn /a/old/x.mp4 into /a/new/x.mp4, and also /a/older/y into
     * /a/newer/y.
     */
    public void oldPathToNewPath(String str, String str2) {
        if (this.helper == null || this.database == null) return;
        try {

            this.database.beginTransaction();

            String sql = String.format(
                    "UPDATE movie_share_t2 SET %s=replace(%s, ?, ?), %s=replace(%s, ?, ?), %s=replace(%s, ?, ?)",
                    videoColumns[4], videoColumns[4],
                    videoColumns[5], videoColumns[5],
                    videoColumns[16], videoColumns[16]
            );
            // The six bound values fill the three replace() calls pairwise, old then new.
            this.database.execSQL(sql, new Object[]{str, str2, str, str2, str, str2});

            this.database.setTransactionSuccessful();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Same as getVideoByName but matches f2, the key the update and delete methods use; returns
     * null when nothing matches.
     */
    public MediaFile getVideoByPath(String str) {
        MediaFile mediaFile = null;
        try {
            if (this.helper == null) return null;
            if (this.database == null) return null;

            if (TextUtils.isEmpty(str)) return null;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t2");
            queryBuilder.appendWhere(videoColumns[1] + "=?");
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    videoColumns,
                    null,
                    strArr,
                    null,
                    null,
                    "f4 DESC",
                    null
            );
            if (query != null && query.moveToFirst()) {
                mediaFile = readVideo(query);
                query.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * t4 counterpart of oldPathToNewPath: replaces str with str2 in f7, f8 and f16 of every movie
     * row, all in one transaction.
     */
    public void oldPathToNewPathFolder(String str, String str2) {
        if (this.helper == null || this.database == null) return;
        try {

            this.database.beginTransaction();

            String sql = String.format(
                    "UPDATE movie_share_t4 SET %s=replace(%s, ?, ?), %s=replace(%s, ?, ?), %s=replace(%s, ?, ?)",
                    movieColumns[4], movieColumns[4],
                    movieColumns[5], movieColumns[5],
                    movieColumns[15], movieColumns[15]
            );
            this.database.execSQL(sql, new Object[]{str, str2, str, str2, str, str2});

            this.database.setTransactionSuccessful();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the t4 row whose f2 equals str, built with the same argument layout as getMovieList,
     * or null when the key is empty, nothing matches or the query fails.
     */
    public MediaFile getFolderByPath(String str) {
        MediaFile mediaFile = null;
        try {
            if (this.helper == null) return null;
            if (this.database == null) return null;

            if (TextUtils.isEmpty(str)) return null;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t4");
            queryBuilder.appendWhere(movieColumns[1] + "=?");
            String[] strArr = {str};
            Cursor query = queryBuilder.query(
                    this.database,
                    movieColumns,
                    null,
                    strArr,
                    null,
                    null,
                    "f4 DESC",
                    null
            );
            if (query != null && query.moveToFirst()) {
                int f1Index = query.getColumnIndex(movieColumns[0]);
                int f2Index = query.getColumnIndex(movieColumns[1]);
                int f3Index = query.getColumnIndex(movieColumns[2]);
                int f4Index = query.getColumnIndex(movieColumns[3]);
                int f5Index = query.getColumnIndex(movieColumns[4]);
                int f6Index = query.getColumnIndex(movieColumns[5]);
                int f7Index = query.getColumnIndex(movieColumns[6]);
                int f8Index = query.getColumnIndex(movieColumns[7]);
                int f9Index = query.getColumnIndex(movieColumns[8]);
                int f10Index = query.getColumnIndex(movieColumns[9]);
                int f11Index = query.getColumnIndex(movieColumns[10]);
                int f12Index = query.getColumnIndex(movieColumns[11]);
                int f13Index = query.getColumnIndex(movieColumns[12]);
                int f14Index = query.getColumnIndex(movieColumns[13]);
                int f15Index = query.getColumnIndex(movieColumns[14]);
                int f16Index = query.getColumnIndex(movieColumns[15]);
                int f17Index = query.getColumnIndex(movieColumns[16]);
                int f18Index = query.getColumnIndex(movieColumns[17]);
                int f19Index = query.getColumnIndex(movieColumns[18]);
                int f20Index = query.getColumnIndex(movieColumns[19]);
                int f21Index = query.getColumnIndex(movieColumns[20]);
                int f22Index = query.getColumnIndex(movieColumns[21]);
                int f23Index = query.getColumnIndex(movieColumns[22]);
                int f24Index = query.getColumnIndex(movieColumns[23]);
                int f25Index = query.getColumnIndex(movieColumns[24]);
                int f26Index = query.getColumnIndex(movieColumns[25]);
                int f27Index = query.getColumnIndex(movieColumns[26]);
                int f28Index = query.getColumnIndex(movieColumns[27]);
                mediaFile = new MediaFile(
                        query.getInt(f1Index),
                        query.getString(f2Index),
                        query.getString(f3Index),
                        query.getString(f4Index),
                        query.getString(f5Index),
                        query.getString(f6Index),
                        query.getInt(f7Index),
                        query.getInt(f8Index),
                        query.getInt(f9Index),
                        query.getInt(f23Index),
                        query.getInt(f13Index),
                        query.getInt(f10Index),
                        0,
                        0,
                        query.getInt(f11Index),
                        query.getInt(f12Index),
                        0,
                        query.getInt(f14Index),
                        0,
                        query.getInt(f15Index),
                        query.getString(f16Index),
                        query.getString(f17Index),
                        query.getInt(f18Index),
                        query.getInt(f19Index),
                        query.getInt(f20Index),
                        query.getInt(f21Index),
                        query.getInt(f22Index),
                        query.getInt(f24Index),
                        query.getInt(f25Index),
                        query.getString(f26Index),
                        query.getLong(f27Index),
                        query.getInt(f28Index),
                        0
                );
                query.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Sets f12 of the t9 rows whose f8 equals sourcePath exactly. This is an equality test, unlike
     * the substring match of findCategory and the comment-deleting methods, so a path that only
     * contains sourcePath is not changed.
     */
    public void updateCategoryState(String sourcePath, int state) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(sourcePath)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(commentColumns[10], Integer.valueOf(state));
            String[] strArr = {sourcePath};
            this.database.update(
                    "movie_share_t9",
                    contentValues,
                    commentColumns[6] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when any t2 row has f3 equal to str, the same test getVideoByName uses to find a row;
     * false for an empty name, a closed database or a failed query.
     */
    public boolean existsVideoName(String str) {
        try {
            if (this.helper == null) return false;
            if (this.database == null) return false;
            if (TextUtils.isEmpty(str)) return false;

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("movie_share_t2");
            queryBuilder.appendWhere(videoColumns[2] + "=?");
            String[] strArr = {str};
            boolean z = false;
            Cursor query = queryBuilder.query(
                    this.database,
                    videoColumns,
                    null,
                    strArr,
                    null,
                    null,
                    "f4 DESC",
                    null
            );
            if (query != null) {
                z = query.moveToFirst() && query.getCount() > 0;
                query.close();
            }
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces str with str2 wherever it occurs in f8 of every t9 row, inside a transaction. f8 is
     * the path text findCategory and updateCategoryState look up, so after a change here those
     * lookups take the new path.
     */
    public void oldPathToNewPathComment(String str, String str2) {
        if (this.helper == null || this.database == null) return;
        try {

            this.database.beginTransaction();
            String sql = String.format("UPDATE movie_share_t9 SET %s=replace(%s, ?, ?)", commentColumns[6], commentColumns[6]);
            this.database.execSQL(sql, new Object[]{str, str2});
            this.database.setTransactionSuccessful();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Makes an id by appending Random's inherited toString text, the class name with a hash code,
     * to a 17-character random string from TimeFormatter and passing the result to
     * CodeUtils.encode. insertCategory and saveMovieData use it when a row has no key of its own.
     */
    public String generateId() {
        String encode = CodeUtils.encode(
                TimeFormatter.randomString(17) + new Random(16L).toString()
        );
        return encode;
    }

    /**
     * Sets f19 of the t2 row keyed by f2; getVideoList reads that column into the group argument.
     */
    public void updateVideoGroup(String str, int i2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[18], Integer.valueOf(i2));
            String[] strArr = {str};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every t8 row. There is no open() check, so calling it before open() throws
     * NullPointerException to the caller.
     */
    public void clearHistory() {
        this.database.delete("movie_share_t8", null, null);
    }

    /**
     * Sets f18 of the t4 row keyed by f2, the column getMovieList reads as group; the t4
     * counterpart of updateVideoGroup.
     */
    public void updateMovieGroup(String str, int i2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(movieColumns[17], Integer.valueOf(i2));
            String[] strArr = {str};
            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the t8 rows whose f2 equals str, the key column updateHistory matches. Rows added by
     * insertHistory have an empty f2 and can be removed only through deleteHistory.
     */
    public void deleteHistoryByUrl(String str) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(str)) return;

        this.database.delete(
                "movie_share_t8",
                historyColumns[0] + "=?",
                new String[]{str}
        );
    }

    /**
     * Deletes the t8 rows whose f3 equals str, the path column saveHistory and existsHistory use;
     * this reaches rows from both saveHistory and insertHistory.
     */
    public void deleteHistory(String str) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(str)) return;

        this.database.delete(
                "movie_share_t8",
                historyColumns[1] + "=?",
                new String[]{str}
        );
    }

    /**
     * Inserts a t4 row from a MediaFile, requiring only name, album and genre to be non-empty,
     * fewer checks than insertVideo. f13 is seeded from the key's t6 value, or 0 without a record,
     * and f1 is left to the table definition. A failure is printed and swallowed.
     */
    public void insertMovie(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (mediaFile == null) return;

            String str_key = mediaFile.getName();
            String str_name = mediaFile.getAlbum();
            String str_date = mediaFile.getGenre();
            if (TextUtils.isEmpty(str_key)) return;
            if (TextUtils.isEmpty(str_name)) return;
            if (TextUtils.isEmpty(str_date)) return;

            String[] record = this.getRecord(str_key);

            ContentValues contentValues = new ContentValues();
            contentValues.put(movieColumns[1], mediaFile.getName());
            contentValues.put(movieColumns[2], mediaFile.getAlbum());
            contentValues.put(movieColumns[3], mediaFile.getGenre());
            contentValues.put(movieColumns[4], mediaFile.getArtist());
            contentValues.put(movieColumns[5], mediaFile.getFolderPath());
            contentValues.put(movieColumns[6], Integer.valueOf(mediaFile.getTrackNumber()));
            contentValues.put(movieColumns[7], Integer.valueOf(mediaFile.getDiscNumber()));
            contentValues.put(movieColumns[8], Integer.valueOf(mediaFile.getBitrate()));
            contentValues.put(movieColumns[9], Integer.valueOf(mediaFile.getFileSize()));
            contentValues.put(movieColumns[10], Integer.valueOf(mediaFile.getLengthSeconds()));
            contentValues.put(movieColumns[11], Integer.valueOf(mediaFile.getPlayCount()));
            contentValues.put(movieColumns[12], Long.valueOf(mediaFile.getAccessedTime()));
            if (record == null) contentValues.put(movieColumns[13], Integer.valueOf(0));
            else contentValues.put(movieColumns[13], Integer.valueOf(Integer.parseInt(record[1])));
            contentValues.put(movieColumns[14], Integer.valueOf(mediaFile.getSkipCount()));
            contentValues.put(movieColumns[15], mediaFile.resolveFilePath());
            contentValues.put(movieColumns[16], mediaFile.getCoverPath());
            contentValues.put(movieColumns[17], Integer.valueOf(mediaFile.getAudioTrack()));
            contentValues.put(movieColumns[18], Integer.valueOf(mediaFile.getSubtitleTrack()));
            contentValues.put(movieColumns[19], Integer.valueOf(mediaFile.getRotation()));
            contentValues.put(movieColumns[20], Integer.valueOf(mediaFile.getAudioChannels()));
            contentValues.put(movieColumns[21], Integer.valueOf(mediaFile.getFrameRate()));
            contentValues.put(movieColumns[22], Long.valueOf(mediaFile.getModifiedTime()));
            contentValues.put(movieColumns[23], Integer.valueOf(mediaFile.getBitDepth()));
            contentValues.put(movieColumns[24], Integer.valueOf(mediaFile.getSampleRate()));
            // f26 takes getContainer(), the text getMovieList passes as extra; f27 takes
            // getDuration(), the total size that updateTotalSize also writes.
            contentValues.put(movieColumns[25], mediaFile.getContainer());
            contentValues.put(movieColumns[26], Long.valueOf(mediaFile.getDuration()));
            contentValues.put(movieColumns[27], Integer.valueOf(mediaFile.getStartOffset()));
            this.database.insert(
                    "movie_share_t4",
                    null,
                    contentValues
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the t4 row whose f1 equals getType() with the object's values. It leaves f13, f26
     * and f27 alone, so the t6-derived value set by updateRecordValue and the text and size set by
     * updateFolderInfo or updateTotalSize survive an update.
     */
    public void updateMovie(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (mediaFile == null) return;

            String str_key = mediaFile.getName();
            String str_name = mediaFile.getAlbum();
            String str_date = mediaFile.getGenre();
            if (TextUtils.isEmpty(str_key)) return;
            if (TextUtils.isEmpty(str_name)) return;
            if (TextUtils.isEmpty(str_date)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(movieColumns[1], mediaFile.getName());
            contentValues.put(movieColumns[2], mediaFile.getAlbum());
            contentValues.put(movieColumns[3], mediaFile.getGenre());
            contentValues.put(movieColumns[4], mediaFile.getArtist());
            contentValues.put(movieColumns[5], mediaFile.getFolderPath());
            contentValues.put(movieColumns[6], Integer.valueOf(mediaFile.getTrackNumber()));
            contentValues.put(movieColumns[7], Integer.valueOf(mediaFile.getDiscNumber()));
            contentValues.put(movieColumns[8], Integer.valueOf(mediaFile.getBitrate()));
            contentValues.put(movieColumns[9], Integer.valueOf(mediaFile.getFileSize()));
            contentValues.put(movieColumns[10], Integer.valueOf(mediaFile.getLengthSeconds()));
            contentValues.put(movieColumns[11], Integer.valueOf(mediaFile.getPlayCount()));
            contentValues.put(movieColumns[12], Long.valueOf(mediaFile.getAccessedTime()));
            contentValues.put(movieColumns[14], Integer.valueOf(mediaFile.getSkipCount()));
            contentValues.put(movieColumns[15], mediaFile.resolveFilePath());
            contentValues.put(movieColumns[16], mediaFile.getCoverPath());
            contentValues.put(movieColumns[17], Integer.valueOf(mediaFile.getAudioTrack()));
            contentValues.put(movieColumns[18], Integer.valueOf(mediaFile.getSubtitleTrack()));
            contentValues.put(movieColumns[19], Integer.valueOf(mediaFile.getRotation()));
            contentValues.put(movieColumns[20], Integer.valueOf(mediaFile.getAudioChannels()));
            contentValues.put(movieColumns[21], Integer.valueOf(mediaFile.getFrameRate()));
            contentValues.put(movieColumns[22], Long.valueOf(mediaFile.getModifiedTime()));
            contentValues.put(movieColumns[23], Integer.valueOf(mediaFile.getBitDepth()));
            contentValues.put(movieColumns[24], Integer.valueOf(mediaFile.getSampleRate()));
            contentValues.put(movieColumns[27], Integer.valueOf(mediaFile.getStartOffset()));
            String[] strArr = {String.valueOf(mediaFile.getType())};
            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[0] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the value i2 to f15 of the t2 row and f13 of the t4 row that share the key str.
     * update returns a row count, which is never negative, so the t4 update runs even when no t2
     * row matched. The t6 record itself is not changed here.
     */
    public void updateRecordValue(String str, int i2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[14], Integer.valueOf(i2));
            String[] strArr = new String[]{str};
            int rowsUpdated = this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
            if (rowsUpdated < 0) return;

            contentValues.clear();
            contentValues.put(movieColumns[13], Integer.valueOf(i2));
            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the t9 rows whose f2 id equals str, the id insertCategory writes or generates.
     */
    public void deleteComment(String str) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(str)) return;

        String[] strArr = {str};
        try {
            this.database.delete(
                    "movie_share_t9",
                    commentColumns[0] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one reference to key str in t6. A new key gets a row with value i2 and count 1; an
     * existing one has its count raised by one and its value replaced with i2. Example:
     * addRecordEntry(k, 5) stores [k, 5, 1], addRecordEntry(k, 7) then gives [k, 7, 2], and two
     * decrementRecord(k) calls bring it to [k, 7, 1] and then delete it. There is no open() check;
     * with no database getRecord returns null and the insert throws, which the catch prints.
     */
    public void addRecordEntry(String str, int i2) {
        if (TextUtils.isEmpty(str)) return;
        try {
            String[] recordData = this.getRecord(str);
            ContentValues contentValues = new ContentValues();
            if (recordData == null) {
                contentValues.put(recordColumns[0], str);
                contentValues.put(recordColumns[1], Integer.valueOf(i2));
                contentValues.put(recordColumns[2], Integer.valueOf(1));
                this.database.insert("movie_share_t6", null, contentValues);
            }
            else {
                this.updateRecordEntry(recordData[0], i2, Integer.parseInt(recordData[2]) + 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates f8, f16 and f26 of the t2 row keyed by str; like updateVideoInfo without the f14
     * count, the f10 reset and the i2 > 0 check.
     */
    public void updateVideoStatus(String str, int i2, int i3, long j2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[6], Integer.valueOf(i2));
            contentValues.put(videoColumns[15], Integer.valueOf(i3));
            contentValues.put(videoColumns[25], Long.valueOf(j2));
            String[] strArr = new String[]{str};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Updates the t4 row keyed by str: f9 gets i2, f15 gets i3, f27 gets the size j2, and f26 gets
     * str2 only when str2 is non-empty, so an empty str2 keeps the stored text.
     */
    public void updateFolderInfo(String str, int i2, int i3, String str2, long j2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(movieColumns[6], Integer.valueOf(i2));
            contentValues.put(movieColumns[14], Integer.valueOf(i3));
            if (!TextUtils.isEmpty(str2)) contentValues.put(movieColumns[25], str2);
            contentValues.put(movieColumns[26], Long.valueOf(j2));
            String[] strArr = new String[]{str};
            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Inserts each Category into t9 through insertCategory, one statement per row and no
     * transaction, so a failing row is skipped and the rest are still written. A null or empty
     * list does nothing.
     */
    public void insertRecords(ArrayList<Category> arrayList) {
        if (this.helper == null || this.database == null) return;
        if (arrayList == null || arrayList.size() <= 0) return;
        Iterator<Category> it = arrayList.iterator();
        while (it.hasNext()) {
            insertCategory(it.next());
        }
    }

    /**
     * Marks t7 entries hidden by ORing 8 into f5. Only bookmarks with bit 0x10 in getPosition()
     * are selected, matched by their getTag() against f6; the owner for f3 is the label of the
     * last bookmark in the list, so the method treats all bookmarks as having one owner. Returns
     * -2 for a null or empty list, 0 when nothing is selected or the update succeeds, and -100
     * after a failure, which rolls the update back.
     */
    public int hideEntries(List<Bookmark> list) {
        if (list == null || list.size() <= 0) return -2;
        String str = "";
        String str2 = "";
        ArrayList<Object> bindArgs = new ArrayList<>();
        for (Bookmark next : list) {
            str = next.getLabel();
            if ((next.getPosition() & 0x10) != 0) {
                if (!TextUtils.isEmpty(str2)) {
                    str2 = str2 + ",";
                }
                str2 = str2 + "?";
                // The 0x10 bit is the same one insertEntries and updateShareFlags skip on.
                bindArgs.add(next.getTag());
            }
        }
        if (TextUtils.isEmpty(str2)) return 0;
        this.database.beginTransaction();
        try {
            // set the hidden flag on the selected entries
            bindArgs.add(0, str);
            // The owner sits at position 0 of the bind list because f3=? comes before the IN
            // placeholders. Example: label u with tags 4 and 9 gives f3=? AND f6 in (?,?) bound to
            // u, 4, 9.
            String str_query = "f3=? AND f6 in (" + str2 + ")";
            String str_execute_query = "UPDATE movie_share_t7 SET f5=f5|8 WHERE " + str_query;
            // f5|8 sets the hidden bit without disturbing the other bits, so running it twice has
            // no further effect.
            database.execSQL(str_execute_query, bindArgs.toArray());

            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -100;
        } finally {
            this.database.endTransaction();
        }
        return 0;
    }

    /**
     * Returns the new row id, -1 if the insert throws, -2 for a null bookmark, and -3 when the
     * database is not open. An unmarked bookmark leaves f5 out of the row, so it takes the column
     * default. Every share stores its index in f6, because an edit or a delete still to be sent
     * names its message by that index.
     */
    public long insertShare(Bookmark bookmark) {
        if (bookmark == null) return -2L;
        if (this.helper == null || this.database == null) return -3L;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(shareColumns[0], bookmark.getLabel());
            contentValues.put(shareColumns[1], bookmark.getNote());
            contentValues.put(shareColumns[2], bookmark.getTag());
            if ("1".equals(bookmark.getThumbnail())) {
                contentValues.put(shareColumns[3], Integer.valueOf(1));
            }
            contentValues.put(shareColumns[4], Integer.valueOf(bookmark.getLength()));
            contentValues.put(shareColumns[5], Integer.valueOf(bookmark.getVersion()));
            return this.database.insert("movie_share_t5", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Updates the progress of the history row matched by URL. The downloaded size is narrowed to
     * int, so values above about 2 GB wrap around. The part count is only replaced when the task
     * has parts.
     */
    public void updateHistory(DownloadTask downloadTask) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(downloadTask.getKey())) return;

        ContentValues contentValues = new ContentValues();
        int state = downloadTask.getOrientation();
        // f7 and f6 are the two history columns saveHistory leaves out, so a row's state and
        // downloaded count come only from here.
        contentValues.put(historyColumns[5], Integer.valueOf(state));
        long downloaded = downloadTask.getWidth();
        contentValues.put(historyColumns[4], Integer.valueOf((int) downloaded));
        if (downloadTask.getStreams() != null && downloadTask.getStreams().size() > 0) {
            contentValues.put(historyColumns[10], Integer.valueOf(downloadTask.getStreams().size()));
        }
        long totalSize = downloadTask.getSize();
        contentValues.put(historyColumns[11], Long.valueOf(totalSize));
        int threadCount = downloadTask.getTotalFrames();
        contentValues.put(historyColumns[12], Integer.valueOf(threadCount));

        String[] strArr = new String[]{downloadTask.getKey()};
        // There is no try here, so a SQLite error reaches the caller; a key with no row changes
        // nothing.
        this.database.update(
                "movie_share_t8",
                contentValues,
                historyColumns[0] + " = ?",
                strArr
        );
    }

    /**
     * Sets the value of the t6 record for str to i2 and, when i3 is not negative, its count to i3.
     * Returns the number of rows changed, 0 when the key has no record since nothing is inserted,
     * -2 for an empty key and -100 on failure, including a database that was never opened.
     * Example: (k, 9, -1) changes only the value; (k, 9, 2) changes both.
     */
    public long updateRecordEntry(String str, int i2, int i3) {
        long result = -2L;
        if (TextUtils.isEmpty(str)) return result;

        try {
            ContentValues contentValues = new ContentValues();
            if (i3 > -1) contentValues.put(recordColumns[2], Integer.valueOf(i3));
            contentValues.put(recordColumns[1], Integer.valueOf(i2));
            String[] strArr = new String[]{str};
            result = this.database.update(
                    "movie_share_t6",
                    contentValues,
                    recordColumns[0] + "=?",
                    strArr
            );
        } catch (Exception e) {
            e.printStackTrace();
            result = -100L;
        }
        return result;
    }

    /**
     * ORs 32 into f5 of the t7 entries owned by str whose f6 is in iArr, in one transaction. The
     * indexes are written into the SQL as decimal literals, which works because they are ints,
     * while the owner is bound. Example: str u with {3, 5} runs UPDATE movie_share_t7 SET f5=f5|32
     * WHERE f3=? AND f6 in (3,5) bound to u. Returns 0 for empty input and on success, -100 after
     * a failure that rolls back.
     */
    public int restoreEntries(String str, int[] iArr) {
        if (TextUtils.isEmpty(str)) return 0;
        if (iArr == null || iArr.length <= 0) return 0;
        this.database.beginTransaction();
        try {
            // set the restored flag on the selected entries
            String str_query = "f3=? AND f6 in (";
            String str_execute_query = "";
            // str_execute_query first collects the comma-separated list and is then reused for the
            // full statement.
            for (int elem : iArr) {
                if (!"".equals(str_execute_query)) str_execute_query += ",";
                str_execute_query += String.valueOf(elem);
            }
            str_query += str_execute_query + ")";
            str_execute_query = "UPDATE movie_share_t7 SET f5=f5|32 WHERE " + str_query;
            database.execSQL(str_execute_query, new Object[]{str});

            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -100;
        } finally {
            this.database.endTransaction();
        }
        return 0;
    }

    /**
     * Updates the t2 row keyed by the file's name: f10 always gets getHeight(), and f11 gets
     * getWidth() only when z is true. A null mediaFile throws inside the try and is printed.
     */
    public void updateVideoViewed(MediaFile mediaFile, boolean z) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(mediaFile.getName())) return;

            ContentValues contentValues = new ContentValues();
            if (z) contentValues.put(videoColumns[9], Integer.valueOf(mediaFile.getWidth()));
            contentValues.put(videoColumns[10], Integer.valueOf(mediaFile.getHeight()));

            String[] strArr = new String[]{mediaFile.getName()};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the t2 row whose f1 equals getType(). f15 and f26 are left out, so the t6-derived
     * value from updateRecordValue and the total size from updateTotalSize or the status updates
     * stay as they are.
     */
    public void updateVideo(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (mediaFile == null) return;

            String str_key = mediaFile.getName();
            String str_name = mediaFile.getAlbum();
            String str_date = mediaFile.getGenre();
            if (TextUtils.isEmpty(str_key)) return;
            if (TextUtils.isEmpty(str_name)) return;
            if (TextUtils.isEmpty(str_date)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[1], mediaFile.getName());
            contentValues.put(videoColumns[2], mediaFile.getAlbum());
            contentValues.put(videoColumns[3], mediaFile.getGenre());
            contentValues.put(videoColumns[4], mediaFile.getArtist());
            contentValues.put(videoColumns[5], mediaFile.getFolderPath());
            contentValues.put(videoColumns[6], Integer.valueOf(mediaFile.getTrackNumber()));
            contentValues.put(videoColumns[7], Integer.valueOf(mediaFile.getDiscNumber()));
            contentValues.put(videoColumns[8], Integer.valueOf(mediaFile.getFileSize()));
            contentValues.put(videoColumns[9], Integer.valueOf(mediaFile.getWidth()));
            contentValues.put(videoColumns[10], Integer.valueOf(mediaFile.getHeight()));
            contentValues.put(videoColumns[11], Long.valueOf(mediaFile.getModifiedTime()));
            contentValues.put(videoColumns[12], Long.valueOf(mediaFile.getAccessedTime()));
            contentValues.put(videoColumns[13], Integer.valueOf(mediaFile.getPlayCount()));
            contentValues.put(videoColumns[15], Integer.valueOf(mediaFile.getSkipCount()));
            contentValues.put(videoColumns[16], mediaFile.resolveFilePath());
            contentValues.put(videoColumns[17], mediaFile.getCoverPath());
            contentValues.put(videoColumns[18], Integer.valueOf(mediaFile.getAudioTrack()));
            contentValues.put(videoColumns[19], Integer.valueOf(mediaFile.getSubtitleTrack()));
            contentValues.put(videoColumns[20], Integer.valueOf(mediaFile.getRotation()));
            contentValues.put(videoColumns[21], Integer.valueOf(mediaFile.getAudioChannels()));
            contentValues.put(videoColumns[22], Integer.valueOf(mediaFile.getFrameRate()));
            contentValues.put(videoColumns[23], Integer.valueOf(mediaFile.getBitDepth()));
            contentValues.put(videoColumns[24], Integer.valueOf(mediaFile.getSampleRate()));
            String[] strArr = new String[]{String.valueOf(mediaFile.getType())};
            this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[0] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts the bookmarks of list into t7 in one transaction, skipping those whose URL already
     * appears in list2 and those with bit 0x10 in getPosition(). Returns -2 for a null or empty
     * list, -100 if an exception rolls everything back, otherwise what the last insert returned: a
     * row id, -1 if SQLiteDatabase.insert reported a failure for that row, or 0 when every
     * bookmark was skipped. A row that fails without throwing does not stop the others.
     */
    public long insertEntries(List<Bookmark> list, List<Bookmark> list2) {
        if (list == null || list.size() <= 0) return -2L;
        // z lets containsBookmark skip a null or empty list2.
        boolean z = list2 != null && list2.size() > 0;
        long result;
        try {
            this.database.beginTransaction();
            Iterator<Bookmark> it = list.iterator();
            result = 0L;
            while (it.hasNext()) {
                Bookmark next = it.next();
                if (containsBookmark(next.getUrl(), list2, z) || (next.getPosition() & 0x10) != 0) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                // These literal names follow entryColumns f2 to f9, so getEntries reads f2 back as
                // the first Bookmark argument and f8 as the time value.
                contentValues.put("f2", next.getUrl());
                contentValues.put("f3", next.getLabel());
                contentValues.put("f4", next.getPath());
                contentValues.put("f5", Integer.valueOf(next.getPosition()));
                contentValues.put("f6", Integer.valueOf(next.getLength()));
                contentValues.put("f7", next.getNote());
                contentValues.put("f8", next.getThumbnail());
                contentValues.put("f9", next.getTag());
                result = this.database.insert(
                        "movie_share_t7",
                        null,
                        contentValues
                );
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -100L;
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    /**
     * Stores the total size j2 for the row keyed by f2, in t4's f27 when z is true or t2's f26
     * when false. Example: updateTotalSize(false, name, 4000) runs UPDATE movie_share_t2 SET
     * f26=4000 WHERE f2=name.
     */
    public void updateTotalSize(boolean z, String str, long j2) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            if (TextUtils.isEmpty(str)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(z ? movieColumns[26] : videoColumns[25], Long.valueOf(j2));
            String[] strArr = new String[]{str};
            this.database.update(
                    z ? "movie_share_t4" : "movie_share_t2",
                    contentValues,
                    "f2=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * t2 counterpart of deleteMovie: its t9 rows first, while the t2 row is still there to read,
     * then the row by f1 equal to getType(), then one t6 reference for its name. A null mediaFile
     * throws inside the try and is printed.
     */
    public void deleteVideo(MediaFile mediaFile) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;

            deleteVideoComments(new String[]{mediaFile.getName()});
            String[] valArr = new String[]{String.valueOf(mediaFile.getType())};
            this.database.delete(
                    "movie_share_t2",
                    videoColumns[0] + "=?",
                    valArr
            );
            decrementRecord(mediaFile.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bulk counterpart of deleteVideo keyed by f2: t9 rows, then all t2 rows named in the list in
     * one delete, then one decrementRecord per name. A name listed twice is deleted once but
     * decremented twice, and an empty list gives f2 in (), which deletes nothing.
     */
    public void deleteVideos(ArrayList<String> arrayList) {
        try {
            if (this.helper == null) return;
            if (this.database == null) return;
            int size = arrayList.size();
            String[] strArr = new String[size];
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                strArr[i2] = arrayList.get(i2);
            }
            deleteVideoComments(strArr);
            String where = String.format(" f2 in (%s)", TextUtils.join(",", Collections.nCopies(arrayList.size(), "?")));
            this.database.delete("movie_share_t2", where, strArr);
            for (String str : strArr) {
                decrementRecord(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the t5 shares owned by str whose f6 index is one of list, and returns how many rows
     * went. Example: (u, [3, 7]) runs f2=? AND f6 in (?,?) with u, 3, 7. An empty list makes f6 in
     * (), which matches nothing. Returns -2 when not open, -3 for an empty owner and -100 on
     * failure.
     */
    public int deleteShareItems(String str, List<String> list) {
        if (this.helper == null || this.database == null) return -2;
        if (TextUtils.isEmpty(str)) return -3;

        ArrayList<String> arrayList = new ArrayList<>();
        String str_where = shareColumns[0] + "=?";
        str_where += " AND ";
        str_where += shareColumns[4];
        str_where += " in (";
        arrayList.add(str);

        String str_clause = "";
        for (String str2 : list) {
            if (!TextUtils.isEmpty(str_clause)) str_clause += ",";
            str_clause += "?";
            arrayList.add(str2);
        }
        str_clause += ")";
        str_where += str_clause;
        try {
            return database.delete(
                    "movie_share_t5",
                    str_where,
                    arrayList.toArray(new String[0])
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            return -100;
        }
    }

    /**
     * Deletes t5 shares owned by str, filtered by mode i2: 1 deletes only marked rows (f5 = 1), 2
     * only unmarked ones (f5 = 0), anything else all of them. A non-empty list further limits the
     * delete to rows whose f3 is in the list; decrementRecord passes (key, null, 0) to remove
     * every share of a key. Returns the deleted count, -2 when not open, -3 for an empty owner,
     * -100 on failure.
     */
    public int deleteShares(String str, List<String> list, int i2) {
        if (this.helper == null || this.database == null) return -2;
        if (TextUtils.isEmpty(str)) return -3;
        String str_where = shareColumns[0] + "=?";
        ArrayList<String> arrayList = new ArrayList<>();
        if (list == null || list.size() <= 0) {
            if (i2 == 1) str_where += " AND " + shareColumns[3] + "=1";
            else if (i2 == 2) str_where += " AND " + shareColumns[3] + "=0";
            arrayList.add(str);
        }
        else {
            // SQLite accepts == as equality, so this branch means the same as the = form above.
            // Example: (u, [a, b], 2) gives f2=? AND f5==0 AND f3 in (?,?) bound to u, a, b.
            if (i2 == 1) str_where += " AND " + shareColumns[3] + "==1";
            else if (i2 == 2) str_where += " AND " + shareColumns[3] + "==0";
            str_where += " AND " + shareColumns[1] + " in (";

            arrayList.add(str);
            String str_clause = "";
            for (String str2 : list) {
                if (!TextUtils.isEmpty(str_clause)) str_clause += ",";
                str_clause += "?";
                arrayList.add(str2);
            }
            str_clause += ")";
            str_where += str_clause;
        }
        try {
            return database.delete(
                    "movie_share_t5",
                    str_where,
                    arrayList.toArray(new String[0])
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            return -100;
        }
    }

    /**
     * Updates f18, f23 and f28 of the t11 row whose f4 key equals getPosterUrl(), from
     * getProgress(), getAttempts() and getMode(); getMovieDetails fills those getters' setters
     * from the same columns. An empty key returns, and without a try a SQLite error reaches the
     * caller.
     */
    public void updateMovieState(Movie2 movie_obj) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie_obj.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[16], Integer.valueOf(movie_obj.getProgress()));
        contentValues.put(movieDetailColumns[21], Integer.valueOf(movie_obj.getAttempts()));
        contentValues.put(movieDetailColumns[26], Integer.valueOf(movie_obj.getMode()));
        String[] strArr = new String[]{movie_obj.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }

    /**
     * Always inserts a new t11 row; it does not check for an existing key, which existsMovieDetail
     * can do. A Movie2 without a key gets generateId(), so f4 is not left empty. Each index n is
     * written from the getter whose setter getMovieDetails uses for the same index.
     */
    public void saveMovieData(Movie2 movie_obj) {
        try {
            if (this.helper == null || this.database == null) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(movieDetailColumns[0], movie_obj.getTitle());
            contentValues.put(movieDetailColumns[1], movie_obj.getOriginalTitle());
            if (!TextUtils.isEmpty(movie_obj.getPosterUrl())) {
                contentValues.put(movieDetailColumns[2], movie_obj.getPosterUrl());
            } else {
                contentValues.put(movieDetailColumns[2], generateId());
            }
            contentValues.put(movieDetailColumns[3], Integer.valueOf(movie_obj.getRating()));
            contentValues.put(movieDetailColumns[4], movie_obj.getFilePath());
            contentValues.put(movieDetailColumns[5], movie_obj.getStreamUrl());
            contentValues.put(movieDetailColumns[6], movie_obj.getShortCacheTtl());
            contentValues.put(movieDetailColumns[7], movie_obj.getLongCacheTtl());
            contentValues.put(movieDetailColumns[8], Integer.valueOf(movie_obj.getViewCount()));
            contentValues.put(movieDetailColumns[9], Integer.valueOf(movie_obj.getSequence()));
            contentValues.put(movieDetailColumns[10], movie_obj.getSubtitleUrl());
            contentValues.put(movieDetailColumns[11], movie_obj.getYear());
            contentValues.put(movieDetailColumns[12], movie_obj.getSummaryText());
            contentValues.put(movieDetailColumns[13], Integer.valueOf(movie_obj.getWidth()));
            contentValues.put(movieDetailColumns[14], Integer.valueOf(movie_obj.getHeight()));
            contentValues.put(movieDetailColumns[15], Integer.valueOf(movie_obj.getState()));
            contentValues.put(movieDetailColumns[16], Integer.valueOf(movie_obj.getProgress()));
            contentValues.put(movieDetailColumns[17], Integer.valueOf(movie_obj.getDownloadedBytes()));
            contentValues.put(movieDetailColumns[18], Integer.valueOf(movie_obj.getRetries()));
            contentValues.put(movieDetailColumns[19], Long.valueOf(movie_obj.getLastModified()));
            contentValues.put(movieDetailColumns[20], Integer.valueOf(movie_obj.getErrorCode()));
            contentValues.put(movieDetailColumns[21], Integer.valueOf(movie_obj.getAttempts()));
            contentValues.put(movieDetailColumns[22], Long.valueOf(movie_obj.getStartTime()));
            contentValues.put(movieDetailColumns[23], Integer.valueOf(movie_obj.getFlags()));
            ArrayList<String> tags = movie_obj.getTags();
            StringBuilder sb = new StringBuilder();
            // Lists are joined with /#/#/# and no trailing separator: [a, b, c] becomes
            // a/#/#/#b/#/#/#c, and a null or empty list is stored as an empty string, which
            // getMovieDetails reads as no list.
            if (tags != null && tags.size() > 0) {
                for (int i2 = 0; i2 < tags.size(); i2++) {
                    sb.append(tags.get(i2));
                    if (i2 < tags.size() - 1) {
                        sb.append("/#/#/#");
                    }
                }
            }
            contentValues.put(movieDetailColumns[24], sb.toString());
            ArrayList<String> genres = movie_obj.getGenres();
            StringBuilder sb2 = new StringBuilder();
            if (genres != null && genres.size() > 0) {
                for (int i3 = 0; i3 < genres.size(); i3++) {
                    sb2.append(genres.get(i3));
                    if (i3 < genres.size() - 1) {
                        sb2.append("/#/#/#");
                    }
                }
            }
            contentValues.put(movieDetailColumns[25], sb2.toString());
            contentValues.put(movieDetailColumns[26], Integer.valueOf(movie_obj.getMode()));
            contentValues.put(movieDetailColumns[27], Integer.valueOf(movie_obj.getChapterIndex()));
            contentValues.put(movieDetailColumns[28], Integer.valueOf(movie_obj.getSourceType()));
            contentValues.put(movieDetailColumns[29], Integer.valueOf(movie_obj.getViewMode()));
            contentValues.put(movieDetailColumns[30], Integer.valueOf(movie_obj.getOrientation()));
            contentValues.put(movieDetailColumns[31], movie_obj.getCookie());
            contentValues.put(movieDetailColumns[32], movie_obj.getReferer());
            contentValues.put(movieDetailColumns[33], Integer.valueOf(movie_obj.getStartOffset()));
            contentValues.put(movieDetailColumns[34], Integer.valueOf(movie_obj.getEndOffset()));
            contentValues.put(movieDetailColumns[35], movie_obj.getCodec());
            contentValues.put(movieDetailColumns[36], movie_obj.getContainer());
            contentValues.put(movieDetailColumns[37], movie_obj.getVideoUrl());
            contentValues.put(movieDetailColumns[38], movie_obj.getAudioUrl());
            contentValues.put(movieDetailColumns[39], movie_obj.getSubtitleLang());
            contentValues.put(movieDetailColumns[40], movie_obj.getThumbnailUrl());
            contentValues.put(movieDetailColumns[41], movie_obj.getBackdropUrl());

            this.database.insert("movie_share_t11", null, contentValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies technical fields of a MediaFile to both the t2 and the t4 row that share its f2 key.
     * The same getter lands in different columns per table: getModifiedTime() goes to f12 in t2
     * and f23 in t4, and t2 takes getFileSize() in f9 while t4 takes getBitrate() in f6 and
     * getStartOffset() in f28.
     */
    public void updateMediaDetails(MediaFile file) {
        try {
            if (this.helper == null || this.database == null) return;
            String str_key = file.getName();
            if (TextUtils.isEmpty(str_key)) return;

            ContentValues contentValues = new ContentValues();
            contentValues.put(videoColumns[7], Integer.valueOf(file.getDiscNumber()));
            contentValues.put(videoColumns[8], Integer.valueOf(file.getFileSize()));
            contentValues.put(videoColumns[11], Long.valueOf(file.getModifiedTime()));
            contentValues.put(videoColumns[12], Long.valueOf(file.getAccessedTime()));
            contentValues.put(videoColumns[18], Integer.valueOf(file.getAudioTrack()));
            contentValues.put(videoColumns[19], Integer.valueOf(file.getSubtitleTrack()));
            contentValues.put(videoColumns[20], Integer.valueOf(file.getRotation()));
            contentValues.put(videoColumns[21], Integer.valueOf(file.getAudioChannels()));
            contentValues.put(videoColumns[22], Integer.valueOf(file.getFrameRate()));
            contentValues.put(videoColumns[23], Integer.valueOf(file.getBitDepth()));
            contentValues.put(videoColumns[24], Integer.valueOf(file.getSampleRate()));
            String[] strArr = new String[]{str_key};
            int update = this.database.update(
                    "movie_share_t2",
                    contentValues,
                    videoColumns[1] + "=?",
                    strArr
            );
            // A row count is never negative, so the t4 update runs whether or not a t2 row
            // matched.
            if (update < 0) return;

            // clear() empties the same ContentValues so no t2 column is carried into the t4
            // update, and strArr still holds the key.
            contentValues.clear();
            contentValues.put(movieColumns[7], Integer.valueOf(file.getDiscNumber()));
            contentValues.put(movieColumns[8], Integer.valueOf(file.getBitrate()));
            contentValues.put(movieColumns[22], Long.valueOf(file.getModifiedTime()));
            contentValues.put(movieColumns[12], Long.valueOf(file.getAccessedTime()));
            contentValues.put(movieColumns[17], Integer.valueOf(file.getAudioTrack()));
            contentValues.put(movieColumns[18], Integer.valueOf(file.getSubtitleTrack()));
            contentValues.put(movieColumns[19], Integer.valueOf(file.getRotation()));
            contentValues.put(movieColumns[20], Integer.valueOf(file.getAudioChannels()));
            contentValues.put(movieColumns[21], Integer.valueOf(file.getFrameRate()));
            contentValues.put(movieColumns[23], Integer.valueOf(file.getBitDepth()));
            contentValues.put(movieColumns[24], Integer.valueOf(file.getSampleRate()));
            contentValues.put(movieColumns[27], Integer.valueOf(file.getStartOffset()));

            this.database.update(
                    "movie_share_t4",
                    contentValues,
                    movieColumns[1] + "=?",
                    strArr
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates f2, f5, f8, f14 and f23 of the t11 row keyed by getPosterUrl() from title, rating,
     * getShortCacheTtl(), summary text and attempts. An empty key returns without writing.
     */
    public void updateMovieStatus(Movie2 movie2) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie2.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[0], movie2.getTitle());
        contentValues.put(movieDetailColumns[3], Integer.valueOf(movie2.getRating()));
        contentValues.put(movieDetailColumns[6], movie2.getShortCacheTtl());
        contentValues.put(movieDetailColumns[12], movie2.getSummaryText());
        contentValues.put(movieDetailColumns[21], Integer.valueOf(movie2.getAttempts()));
        String[] strArr = new String[]{movie2.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }

    /**
     * Updates f12, f15, f16, f18 to f24 and f28 of the t11 row keyed by getPosterUrl(), the
     * columns getMovieDetails reads into the matching setters. An empty key returns, and a SQLite
     * error reaches the caller.
     */
    public void updateMovieProgress(Movie2 movie_obj) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie_obj.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[10], movie_obj.getSubtitleUrl());
        contentValues.put(movieDetailColumns[13], Integer.valueOf(movie_obj.getWidth()));
        contentValues.put(movieDetailColumns[14], Integer.valueOf(movie_obj.getHeight()));
        contentValues.put(movieDetailColumns[16], Integer.valueOf(movie_obj.getProgress()));
        contentValues.put(movieDetailColumns[17], Integer.valueOf(movie_obj.getDownloadedBytes()));
        contentValues.put(movieDetailColumns[18], Integer.valueOf(movie_obj.getRetries()));
        contentValues.put(movieDetailColumns[19], Long.valueOf(movie_obj.getLastModified()));
        contentValues.put(movieDetailColumns[20], Integer.valueOf(movie_obj.getErrorCode()));
        contentValues.put(movieDetailColumns[21], Integer.valueOf(movie_obj.getAttempts()));
        contentValues.put(movieDetailColumns[22], Long.valueOf(movie_obj.getStartTime()));
        contentValues.put(movieDetailColumns[26], Integer.valueOf(movie_obj.getMode()));
        String[] strArr = new String[]{movie_obj.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }

    /**
     * Updates t7 entries from arrayList2, pairing each bookmark with the old f6 index at the same
     * position in arrayList; bookmarks with bit 0x10 set are skipped. f4, f5, f6 and f9 are
     * replaced on the row matched by the label as f3 and the old index. Returns the count from the
     * last update that ran, 0 if none ran, -99 when not open and -100 after a failure, including
     * an arrayList shorter than arrayList2, which rolls the whole batch back.
     */
    public int updateShareFlags(ArrayList<String> arrayList, ArrayList<Bookmark> arrayList2) {
        if (this.helper == null || this.database == null) return -99;

        int flag1;
        try {
            this.database.beginTransaction();
            flag1 = 0;
            for (int i2 = 0; i2 < arrayList2.size(); i2++) {
                Bookmark bookmark = arrayList2.get(i2);
                if ((bookmark.getPosition() & 0x10) == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("f4", bookmark.getPath());
                    contentValues.put("f5", Integer.valueOf(bookmark.getPosition()));
                    contentValues.put("f6", Integer.valueOf(bookmark.getLength()));
                    contentValues.put("f9", bookmark.getTag());
                    // The update can change f6 itself, so arrayList holds the old index used for
                    // matching, while bookmark.getLength() is the new one.
                    String[] strArr = {bookmark.getLabel(), arrayList.get(i2)};
                    flag1 = this.database.update(
                            "movie_share_t7",
                            contentValues,
                            "f3 = ? AND f6 = ?",
                            strArr
                    );
                }
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -100;
        } finally {
            this.database.endTransaction();
        }
        return flag1;
    }

    /**
     * Updates f2, f3, f13, f20, f22 and f37 to f42 of the t11 row keyed by getPosterUrl(); an
     * empty key returns. updateMovieSummary writes only the first five of these.
     */
    public void updateMovieInfo(Movie2 movie_obj) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie_obj.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[0], movie_obj.getTitle());
        contentValues.put(movieDetailColumns[1], movie_obj.getOriginalTitle());
        contentValues.put(movieDetailColumns[11], movie_obj.getYear());
        contentValues.put(movieDetailColumns[18], Integer.valueOf(movie_obj.getRetries()));
        contentValues.put(movieDetailColumns[20], Integer.valueOf(movie_obj.getErrorCode()));
        contentValues.put(movieDetailColumns[35], movie_obj.getCodec());
        contentValues.put(movieDetailColumns[36], movie_obj.getContainer());
        contentValues.put(movieDetailColumns[37], movie_obj.getVideoUrl());
        contentValues.put(movieDetailColumns[38], movie_obj.getAudioUrl());
        contentValues.put(movieDetailColumns[39], movie_obj.getSubtitleLang());
        contentValues.put(movieDetailColumns[40], movie_obj.getThumbnailUrl());
        String[] strArr = new String[]{movie_obj.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }

    /**
     * Subset of updateMovieInfo: only f2, f3, f13, f20 and f22 of the row keyed by getPosterUrl()
     * change.
     */
    public void updateMovieSummary(Movie2 movie_obj) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie_obj.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[0], movie_obj.getTitle());
        contentValues.put(movieDetailColumns[1], movie_obj.getOriginalTitle());
        contentValues.put(movieDetailColumns[11], movie_obj.getYear());
        contentValues.put(movieDetailColumns[18], Integer.valueOf(movie_obj.getRetries()));
        contentValues.put(movieDetailColumns[20], Integer.valueOf(movie_obj.getErrorCode()));
        String[] strArr = new String[]{movie_obj.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }

    /**
     * Rewrites f20 and the two joined lists, f26 and f27, of the t11 row keyed by getPosterUrl(),
     * using the same /#/#/# joining as saveMovieData; a null or empty list clears the stored text.
     */
    public void updateMovieLists(Movie2 movie_obj) {
        if (this.helper == null || this.database == null) return;
        if (TextUtils.isEmpty(movie_obj.getPosterUrl())) return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(movieDetailColumns[18], Integer.valueOf(movie_obj.getRetries()));
        ArrayList<String> tags = movie_obj.getTags();
        StringBuilder sb = new StringBuilder();
        if (tags != null && tags.size() > 0) {
            for (int i2 = 0; i2 < tags.size(); i2++) {
                sb.append(tags.get(i2));
                if (i2 < tags.size() - 1) {
                    sb.append("/#/#/#");
                }
            }
        }
        contentValues.put(movieDetailColumns[24], sb.toString());
        ArrayList<String> genres = movie_obj.getGenres();
        StringBuilder sb2 = new StringBuilder();
        if (genres != null && genres.size() > 0) {
            for (int i3 = 0; i3 < genres.size(); i3++) {
                sb2.append(genres.get(i3));
                if (i3 < genres.size() - 1) {
                    sb2.append("/#/#/#");
                }
            }
        }
        contentValues.put(movieDetailColumns[25], sb2.toString());
        String[] strArr = new String[]{movie_obj.getPosterUrl()};

        this.database.update(
                "movie_share_t11",
                contentValues,
                movieDetailColumns[2] + " = ?",
                strArr
        );
    }
}
