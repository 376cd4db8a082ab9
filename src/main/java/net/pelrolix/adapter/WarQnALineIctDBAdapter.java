/*
 * Reads question rows from the qna_line_ict table of the per-course SQLite file whose path open
 * derives from the selected course in PelrolixConfig. open stores that path in dbLocation before
 * it builds the nested helper, because the helper takes the path as it is constructed. The two
 * fetch methods then filter the open handle by mission code, and close releases the handle through
 * the helper. The helper never creates or alters tables, so qna_line_ict must already be present
 * in the file. This table carries the same question columns as qna_line plus background,
 * vibration, AR page, title and description fields.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnALineIctDBAdapter {

    /**
     * Column names of qna_line_ict. The last five (bg through description) are the extras that
     * fetchdb appends after the two bogi type columns.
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
    public static final String KEY_QNA_BODY_IMAGE = "qnabody_img";
    public static final String KEY_LEFT_BOGI = "left_bogi";
    public static final String KEY_RIGHT_BOGI = "right_bogi";
    public static final String KEY_LEFT_BOGI_TYPE = "left_bogi_type";
    public static final String KEY_RIGHT_BOGI_TYPE = "right_bogi_type";
    public static final String KEY_CORRECT_ANSWER = "correct_answer";
    public static final String KEY_SUCCESS_IMAGE = "success_image";
    public static final String KEY_FAIL_IMAGE = "fail_image";
    public static final String KEY_PORTFOLIO_URL = "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG = "portfolio_img";
    public static final String KEY_BG_IMG = "bg";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_AR_PAGE = "ar_page";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";

    private static final String TAG = "WarQnALineDBAdapter";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate or
     * onUpgrade on a mismatch. Both hooks are empty, so no table is ever created or changed here.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "qna_line_ict";

    /**
     * Set by open just before the helper is built. It is null before that.
     */
    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Null until open runs, so either fetch method called earlier throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * Being an inner class, it reads the adapter's dbLocation when constructed and passes it as
     * the database name. A null name would make SQLiteOpenHelper open an empty in-memory database.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public WarQnALineIctDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnALineIctDBAdapter open() throws SQLException {

    	// The selected course index picks an entry whose edu code and file version name two nested
    	// directories, so each course version keeps its own EduDB.sqlite.
    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01", file version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // This order matters: the path must be assigned above before the helper captures it here.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws NullPointerException when open was never called, because mDbHelper is still null.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns a DISTINCT cursor of 24 columns, indexed 0 to 23, for rows matching misscd. For
     * example, bg is at index 19, ar_page at 21 and description at 23. An unknown code yields an
     * empty cursor, not null, and a null misscd is turned into the text "null" by String.valueOf.
     * The caller owns and closes the cursor.
     */
    public Cursor fetchdb(String misscd) throws SQLException {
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
        		KEY_QNA_BODY_IMAGE,
        		KEY_LEFT_BOGI,
        		KEY_RIGHT_BOGI,
        		KEY_CORRECT_ANSWER,
        		KEY_SUCCESS_IMAGE,
        		KEY_FAIL_IMAGE,
        		KEY_PORTFOLIO_URL,
        		KEY_PORTFOLIO_IMG,
        		KEY_LEFT_BOGI_TYPE,
        		KEY_RIGHT_BOGI_TYPE,
        		KEY_BG_IMG,
        		KEY_VIBRATE,
        		KEY_AR_PAGE,
        		KEY_TITLE,
        		KEY_DESCRIPTION
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

    /**
     * Only portfolio_url is selected, and DISTINCT collapses repeats. Three rows of one mission
     * holding two different URLs give a two-row cursor.
     */
    public Cursor fetchdbPortfolioURL(String misscd) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
        		KEY_PORTFOLIO_URL},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }
}
