/*
 * Reads short-answer Q&A rows for a mission from the SQLite file of the currently selected
 * education entry. open() works out the file path from PelrolixConfig, opens it through the inner
 * helper and keeps the handle in mDb. fetchdb and fetchdbPortfolioURL then run DISTINCT queries on
 * qna_short filtered by mission_code and return the cursors. close() releases the helper. Calls
 * must go open, then any fetches, then close. The helper never creates or alters tables, so the
 * file must already hold qna_short.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

// QNA 콘텐츠를 위해 사용하는 DB어댑터

public class WarQnAShortDBAdapter {

    /**
     * Column names of qna_short; they are used both in the projections below and by callers that
     * look columns up by name in the returned cursors.
     */
    public static final String KEY_ROWID = "no";
    public static final String KEY_MISSION_CODE = "mission_code";
    public static final String KEY_HAS_INTRO = "has_intro";
    public static final String KEY_INTRO_TYPE = "intro_type";
    public static final String KEY_HAS_CLOSING = "has_closing";
    public static final String KEY_CLOSING_TYPE = "closing_type";
    public static final String KEY_INTRO_MEDIA = "intro_media";
    public static final String KEY_CLOSING_MEDIA = "closing_media";
    public static final String KEY_EXPLAIN_IMAGE = "explain_image";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_FRONT_TEXT = "front_text";
    public static final String KEY_CORRECT_SAMPLE = "correct_sample";
    public static final String KEY_END_TEXT = "end_text";
    public static final String KEY_CORRECT = "correct";
    public static final String KEY_SUCCESS_IMAGE = "success_image";
    public static final String KEY_FAIL_IMAGE = "fail_image";
    public static final String KEY_PORTFOLIO_URL = "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG= "portfolio_img";
    public static final String KEY_QNA_BODY_IMAGE= "qnabody_img";

    private static final String TAG = "WarQnAShortDBAdapter";

    /**
     * Both are set only in open(); before that, any fetch or close fails with a
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Only table read by this adapter; both fetch methods query it.
     */
    private static final String DATABASE_TABLE = "qna_short";
    /**
     * Passed to the helper; onUpgrade does nothing, so a different stored version changes no
     * tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Supplies the app files directory for the path and the context for the helper.
     */
    private final Context mCtx;

    /**
     * Written in open() just before the helper is built, because the helper's constructor reads
     * it.
     */
    private String dbLocation;

    /**
     * Opens an existing content file at the absolute path in dbLocation; both callbacks are empty,
     * so the schema comes entirely from the shipped file.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // A name that is a full path makes the platform open that exact file instead of one in
            // the default databases folder.
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Constructor - takes the context used to locate the database file
     *
     * @param ctx the Context within which to work
     */
    public WarQnAShortDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the content database for reading.
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could not be opened
     */
    public WarQnAShortDBAdapter open() throws SQLException {

        // The database path is chosen from the currently selected education entry, so open() must
        // run after PelrolixConfig holds that index; an index outside the list throws.
        int setplace = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        // The same index picks both the version folder and the education code folder below, so
        // they always come from one list entry.
        String fileVersion = PelrolixConfig.instance().getGlobalEC().get(setplace).g_file_version;

        // DB파일위치 설정
        String localpath = mCtx.getFilesDir() + "/soldelix/war_contents/"
                + PelrolixConfig.instance().getGlobalEC().get(setplace).g_edu_code;
        String defaultDBPath = localpath + "/" + fileVersion;
        // Example: files dir /data/files, edu code E1, version 3 gives
        // /data/files/soldelix/war_contents/E1/3/EduDB.sqlite.
        dbLocation = defaultDBPath + "/" + "EduDB.sqlite";

        // Must come after dbLocation is assigned; built earlier, the helper would hold a null name
        // and open an in-memory database with no tables.
        mDbHelper = new DatabaseHelper(mCtx);
        // Opening failures surface here as SQLiteException, a subclass of the declared
        // SQLException.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * close file database
     *
     */
    public void close() {
        // Closes the database the current helper opened; cursors already returned should be closed
        // by their callers before this.
        mDbHelper.close();
    }

    /**
     * fetch database
     *
     */
    public Cursor fetchdb(String missionCode) throws SQLException {

        // DISTINCT query; the caller owns the cursor, which starts before the first row and is
        // empty when no row matches. The projection order differs from the declaration order
        // (qnabody_img sits after description, end_text before correct_sample), so read columns by
        // name or by this order. A null missionCode becomes the text "null" through String.valueOf
        // and matches only rows holding that text.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MISSION_CODE,
                        KEY_HAS_INTRO,
                        KEY_INTRO_TYPE,
                        KEY_HAS_CLOSING,
                        KEY_CLOSING_TYPE,
                        KEY_INTRO_MEDIA,
                        KEY_CLOSING_MEDIA,
                        KEY_EXPLAIN_IMAGE,
                        KEY_TITLE,
                        KEY_DESCRIPTION,
                        KEY_QNA_BODY_IMAGE,
                        KEY_FRONT_TEXT,
                        KEY_END_TEXT,
                        KEY_CORRECT_SAMPLE,
                        KEY_CORRECT,
                        KEY_SUCCESS_IMAGE,
                        KEY_FAIL_IMAGE,
                        KEY_PORTFOLIO_URL,
                        KEY_PORTFOLIO_IMG},
                KEY_MISSION_CODE + "=?", new String[] { String.valueOf(missionCode) },
                null, null, null, null);

        // Never null when the query succeeds; check getCount() or moveToFirst() before reading.
        return mCursor;
    }

    /**
     * fetch portfolio url
     *
     */
    public Cursor fetchdbPortfolioURL(String missionCode) throws SQLException {

        // Projects only portfolio_url, so with DISTINCT two rows of one mission sharing a URL
        // collapse to a single row; for example, three rows with URLs a, a and b give two rows.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_PORTFOLIO_URL },
                KEY_MISSION_CODE + "=?", new String[] { String.valueOf(missionCode) },
                null, null, null, null);

        return mCursor;
    }
}
