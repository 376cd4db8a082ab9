/*
 * Reads short-answer Q&A rows from the qna_short_ict table of the selected education entry's
 * SQLite file. It follows the same open, fetch, close order as the plain Q&A adapter but projects
 * three more columns: a background image, a vibration value and an AR page. open() builds the path
 * from PelrolixConfig and opens the file through an inner helper that never builds or changes
 * tables. Each fetch returns a cursor of DISTINCT rows matching one mission_code, which the caller
 * must close.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

// QNA 콘텐츠를 위해 사용하는 DB어댑터
public class WarQnAShortIctDBAdapter {
    /**
     * Column names of qna_short_ict; the last three exist only in this table's projection.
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
    /**
     * These three are appended after portfolio_img, so the positional order of the first twenty
     * columns matches the plain Q&A adapter.
     */
    public static final String KEY_BG_IMG = "bg";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_AR_PAGE = "ar_page";

    private static final String TAG = "WarQnAShortDBAdapter";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Lives in the same EduDB.sqlite file as the plain Q&A table; only the table name differs.
     */
    private static final String DATABASE_TABLE = "qna_short_ict";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * Must be set before the helper is constructed, since the helper reads it in its constructor.
     */
    private String dbLocation;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // An absolute path as the name opens that exact file rather than one under the default
            // databases folder.
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * Empty on purpose for a prebuilt file: a missing file would be created with no tables and
         * every later query would throw.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public WarQnAShortIctDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this so construction and opening can be chained in one expression.
     */
    public WarQnAShortIctDBAdapter open() throws SQLException {

        int setplace = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String fileVersion = PelrolixConfig.instance().getGlobalEC().get(setplace).g_file_version;

        // DB파일위치 설정
        String localpath = mCtx.getFilesDir() + "/soldelix/war_contents/"
                + PelrolixConfig.instance().getGlobalEC().get(setplace).g_edu_code;
        String defaultDBPath = localpath + "/" + fileVersion;
        // For example files dir /f, code C2, version 5 gives
        // /f/soldelix/war_contents/C2/5/EduDB.sqlite.
        dbLocation = defaultDBPath + "/" + "EduDB.sqlite";

        // Constructed after dbLocation is assigned so it picks up this call's path.
        mDbHelper = new DatabaseHelper(mCtx);
        // Opening needs PelrolixConfig to be initialised with a valid education index, or it
        // throws.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * close file database
     *
     */
    public void close() {
        // Throws a NullPointerException if open() was never called, since the helper is only
        // created there.
        mDbHelper.close();
    }

    /**
     * fetch database
     *
     */
    public Cursor fetchdb(String missionCode) throws SQLException {

        // DISTINCT query returning twenty-three columns; the caller owns the cursor, and no match
        // gives an empty cursor. A null missionCode is turned into the text "null" by
        // String.valueOf.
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
                        KEY_PORTFOLIO_IMG,
                        KEY_BG_IMG,
                        KEY_VIBRATE,
                        KEY_AR_PAGE
                        },
                KEY_MISSION_CODE + "=?", new String[] { String.valueOf(missionCode) },
                null, null, null, null);

        return mCursor;
    }

    /**
     * fetch portfolio url
     *
     */
    public Cursor fetchdbPortfolioURL(String missionCode) throws SQLException {

        // Only portfolio_url is projected, so identical URLs for one mission come back as one row.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_PORTFOLIO_URL },
                KEY_MISSION_CODE + "=?", new String[] { String.valueOf(missionCode) },
                null, null, null, null);

        return mCursor;
    }
}
