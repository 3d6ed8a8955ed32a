/*
 * Opens a SQLite database under a caller-given name at schema version 7 and builds or upgrades its
 * tables through one migration routine. Both onCreate and onUpgrade run migrate, and onCreate
 * starts it from version 0, so a new file goes through every step a stored one would. onUpgrade
 * also sets a flag that getWritableDatabase reads after the framework's open call. If that open
 * failed while upgrading, the file is deleted and opened again, which runs onCreate on an empty
 * database. The flag is reset at the start of each getWritableDatabase call, so it only reflects
 * the current open.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieShareOpenHelper extends SQLiteOpenHelper {
    /* Set when onUpgrade ran, so a failed upgrade leads to recreating the database file. */
    private boolean upgrading;
    /**
     * Used by getWritableDatabase to find the file path of databaseName when the file must be
     * deleted.
     */
    protected Context context;
    private final String databaseName;

    /**
     * The version 7 passed to the framework must equal the only target that migrate accepts;
     * raising one without the other makes migrate throw.
     */
    MovieShareOpenHelper(Context context, String databaseName) {
        super(context, databaseName, (SQLiteDatabase.CursorFactory) null, 7);
        this.context = context;
        this.databaseName = databaseName;
    }

    /* Brings the schema from oldVersion_ up to version 7, step by step. */
    private void migrate(SQLiteDatabase database, int oldVersion_, int newVersion_) {
        // Each block below runs when the stored version is older than its step, so steps run in
        // ascending order and add up: from version 4, only the blocks for below 5, 6 and 7 run,
        // and from 0 all seven run. A target other than 7, or a stored version above the target,
        // throws IllegalArgumentException before any SQL runs.
        if (newVersion_ != 7) {
            throw new IllegalArgumentException();
        }
        if (oldVersion_ > newVersion_) {
            throw new IllegalArgumentException();
        }
        // The version 0 step drops any existing copies, then creates the base layout of ten
        // tables. Later steps extend this layout, so these statements must keep the shape that
        // came before version 2.
        if (oldVersion_ < 1) {
            database.execSQL("DROP TABLE IF EXISTS movie_share_t1");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t2");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t4");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t5");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t6");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t7");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t8");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t9");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t10");
            database.execSQL("DROP TABLE IF EXISTS movie_share_t11");
            database.execSQL("CREATE TABLE movie_share_t1 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT NOT NULL, f4 DATETIME, f5 TEXT, f6 TEXT, f7 INTEGER, f8 INTEGER, f9 INTEGER );");
            // t1 starts with one row: empty strings for the two NOT NULL text columns, NULL for f4
            // to f6, and zero for f7 to f9.
            database.execSQL("INSERT INTO movie_share_t1 (f2, f3, f4, f5, f6, f7, f8, f9) VALUES('', '', NULL, NULL, NULL, 0,0,0)");
            database.execSQL("CREATE TABLE movie_share_t2 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT NOT NULL, f4 DATETIME, f5 INTEGER, f6 TEXT, f7 TEXT,f8 INTEGER, f9 INTEGER, f10 INTEGER,f11 INTEGER, f12 INTEGER, f13 INTEGER, f14 INTEGER, f15 INTEGER DEFAULT 0, f16 INTEGER DEFAULT 0, f17 TEXT NOT NULL, f18 TEXT, f19 INTEGER DEFAULT 0, f20 INTEGER DEFAULT 0, f21 INTEGER DEFAULT 0, f22 INTEGER DEFAULT 0, f23 INTEGER DEFAULT 0);");
            database.execSQL("CREATE TABLE movie_share_t4 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT NOT NULL, f4 DATETIME, f5 INTEGER, f6 INTEGER, f7 TEXT, f8 TEXT, f9 INTEGER, f10 INTEGER,f11 INTEGER, f12 INTEGER, f13 INTEGER DEFAULT 0, f14 INTEGER, f15 INTEGER DEFAULT 0, f16 TEXT NOT NULL, f17 TEXT, f18 INTEGER DEFAULT 0, f19 INTEGER DEFAULT 0, f20 INTEGER DEFAULT 0, f21 INTEGER DEFAULT 0, f22 INTEGER DEFAULT 0, f23 INTEGER);");
            database.execSQL("CREATE TABLE movie_share_t5 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 INTEGER, f4 TEXT, f5 INTEGER DEFAULT 0, f6 INTEGER DEFAULT 0);");
            database.execSQL("CREATE TABLE movie_share_t6 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 INTEGER, f4 INTEGER);");
            database.execSQL("CREATE TABLE movie_share_t7 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT NOT NULL, f4 TEXT NOT NULL, f5 INTEGER NOT NULL, f6 INTEGER, f7 INTEGER, f8 INTEGER, f9 TEXT);");
            database.execSQL("CREATE TABLE movie_share_t8 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3  TEXT NOT NULL, f4 INTEGER, f5 TEXT NOT NULL, f6 INTEGER, f7 INTEGER, f8 TEXT NOT NULL, f9 TEXT NOT NULL, f10 TEXT NOT NULL, f11 INTEGER DEFAULT 0, f12 INTEGER DEFAULT 0, f13 INTEGER DEFAULT 0, f14 INTEGER DEFAULT 0)");
            database.execSQL("CREATE TABLE movie_share_t9 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 INTEGER, f4 TEXT, f5 INTEGER, f6 TEXT NOT NULL, f7 TEXT, f8 TEXT NOT NULL, f9 TEXT, f10 TEXT, f11 TEXT)");
            database.execSQL("CREATE TABLE movie_share_t10 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT, f4 INTEGER DEFAULT 0, f5 INTEGER DEFAULT 0, f6 INTEGER DEFAULT 0, f7 TEXT NOT NULL, f8 INTEGER DEFAULT 0)");
            database.execSQL("CREATE TABLE movie_share_t11 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 TEXT NOT NULL, f4 TEXT NOT NULL, f5 INTEGER DEFAULT 0, f6 TEXT, f7 TEXT, f8 INTEGER, f9 INTEGER, f10 INTEGER, f11 INTEGER, f12 TEXT NOT NULL, f13 TEXT, f14 TEXT, f15 INTEGER DEFAULT 0, f16 INTEGER DEFAULT 0, f17 INTEGER DEFAULT 1, f18 INTEGER DEFAULT 0, f19 INTEGER DEFAULT 0, f20 INTEGER DEFAULT 0, f21 INTEGER DEFAULT 0, f22 INTEGER DEFAULT 0, f23 INTEGER DEFAULT 1, f24 INTEGER DEFAULT 0, f25 INTEGER, f26 TEXT NOT NULL, f27 TEXT NOT NULL, f28 INTEGER DEFAULT 1, f29 INTEGER DEFAULT 0, f30 INTEGER DEFAULT 0, f31 INTEGER DEFAULT 0, f32 INTEGER DEFAULT 0, f33 TEXT, f34 TEXT, f35 INTEGER DEFAULT 0)");
        }
        if (oldVersion_ < 2) {
            // Columns added without a DEFAULT leave existing rows NULL, so each ALTER is followed
            // by an UPDATE that fills every current row. Rows inserted later that omit the column
            // still get NULL.
            database.execSQL("ALTER TABLE movie_share_t8 ADD COLUMN f15 INTEGER;");
            database.execSQL("UPDATE movie_share_t8 SET f15 = 0;");
        }
        if (oldVersion_ < 3) {
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f36 INTEGER;");
            database.execSQL("UPDATE movie_share_t11 SET f36 = 0;");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f37 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f37 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f38 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f38 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f39 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f39 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f40 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f40 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f41 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f41 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f42 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f42 = '';");
            database.execSQL("ALTER TABLE movie_share_t11 ADD COLUMN f43 TEXT;");
            database.execSQL("UPDATE movie_share_t11 SET f43 = '';");
            database.execSQL("ALTER TABLE movie_share_t2 ADD COLUMN f24 INTEGER;");
            database.execSQL("UPDATE movie_share_t2 SET f24 = 1;");
            database.execSQL("ALTER TABLE movie_share_t2 ADD COLUMN f25 INTEGER;");
            database.execSQL("UPDATE movie_share_t2 SET f25 = 0;");
            database.execSQL("ALTER TABLE movie_share_t4 ADD COLUMN f24 INTEGER;");
            database.execSQL("UPDATE movie_share_t4 SET f24 = 1;");
            database.execSQL("ALTER TABLE movie_share_t4 ADD COLUMN f25 INTEGER;");
            database.execSQL("UPDATE movie_share_t4 SET f25 = 0;");
            database.execSQL("ALTER TABLE movie_share_t5 ADD COLUMN f7 INTEGER;");
            database.execSQL("UPDATE movie_share_t5 SET f7 = 1;");
        }
        if (oldVersion_ < 4) {
            database.execSQL("ALTER TABLE movie_share_t4 ADD COLUMN f26 TEXT;");
            database.execSQL("UPDATE movie_share_t4 SET f26 = '';");
        }
        if (oldVersion_ < 5) {
            // Drops t5 with its rows and recreates it with f7 DEFAULT 1 built in. On a fresh
            // create this also discards the f7 column the version 3 step just added, leaving the
            // same layout.
            database.execSQL("DROP TABLE IF EXISTS movie_share_t5");
            database.execSQL("CREATE TABLE movie_share_t5 (f1 INTEGER PRIMARY KEY AUTOINCREMENT, f2 TEXT NOT NULL, f3 INTEGER, f4 TEXT, f5 INTEGER DEFAULT 0, f6 INTEGER DEFAULT 0, f7 INTEGER DEFAULT 1)");
        }
        if (oldVersion_ < 6) {
            // IF EXISTS lets this run on databases where t3 was never created, including fresh
            // ones, since the base step creates no t3.
            database.execSQL("DROP TABLE IF EXISTS movie_share_t3");
            database.execSQL("ALTER TABLE movie_share_t2 ADD COLUMN f26 TEXT;");
            database.execSQL("UPDATE movie_share_t2 SET f26 = '';");
            database.execSQL("ALTER TABLE movie_share_t4 ADD COLUMN f27 TEXT;");
            database.execSQL("UPDATE movie_share_t4 SET f27 = '';");
        }
        if (oldVersion_ < 7) {
            database.execSQL("ALTER TABLE movie_share_t4 ADD COLUMN f28 INTEGER;");
            database.execSQL("UPDATE movie_share_t4 SET f28 = 0;");
            database.execSQL("ALTER TABLE movie_share_t9 ADD COLUMN f12 INTEGER;");
            database.execSQL("UPDATE movie_share_t9 SET f12 = 0;");
        }
    }

    /* If opening fails during an upgrade, the database file is deleted and created anew. */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Cleared first so a flag left from an earlier call cannot trigger deletion. onUpgrade
        // sets it again if the framework runs an upgrade during the open below.
        this.upgrading = false;
        SQLiteDatabase writableDatabase;
        try {
            // The framework calls onCreate or onUpgrade here when the stored version differs from
            // 7.
            writableDatabase = super.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure outside an upgrade is only logged, and the caller gets null.
            if (!this.upgrading) {
                return null;
            }
            writableDatabase = null;
        }
        if (writableDatabase == null && this.upgrading) {
            // Deleting the file discards all stored data, and the second open then finds no file
            // and runs onCreate. Exceptions from this retry are not caught and reach the caller.
            this.context.getDatabasePath(this.databaseName).delete();
            writableDatabase = super.getWritableDatabase();
        }
        return writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Starting from 0 makes a fresh database run every migration step, so its layout matches
        // an upgraded one.
        migrate(database, 0, 7);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion_, int newVersion_) {
        // Set before migrating so getWritableDatabase sees it even when migrate throws partway.
        this.upgrading = true;
        migrate(database, oldVersion_, newVersion_);
    }
}
