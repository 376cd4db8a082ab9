/*
 * Reads question rows from the qna_line table of a per-course SQLite file kept under the app's
 * private files directory. open must run first. It builds the file path from the course currently
 * selected in PelrolixConfig and stores it in dbLocation, and only then creates the nested helper
 * that opens the file through getReadableDatabase. fetchdb and fetchdbPortfolioURL then query that
 * handle by mission code, and close releases it through the helper. The helper's create and
 * upgrade hooks do nothing, so the table must already exist in the file.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnALineDBAdapter {

    /**
     * Column names of qna_line. fetchdb selects them in its own order, not this declaration order:
     * both bogi type columns come last, after portfolio_img.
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

    private static final String TAG = "WarQnALineDBAdapter";
    /**
     * Handed to SQLiteOpenHelper, which compares it with the version stored in the file and calls
     * onCreate or onUpgrade on a mismatch. Both are empty here, so no schema change ever follows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "qna_line";

    /**
     * Full path of the database file. It stays null until open sets it, and the helper reads it
     * only once, in its constructor.
     */
    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Null until open runs, so calling fetchdb or fetchdbPortfolioURL first throws
     * NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * As an inner class, it passes the enclosing adapter's current dbLocation to SQLiteOpenHelper
     * when constructed. A later change to dbLocation does not move an existing helper to the new
     * file.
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

    public WarQnALineDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnALineDBAdapter open() throws SQLException {

    	// The selected index picks one entry of the global course list. That entry's code and file
    	// version become two directory levels, so each version of a course has its own database
    	// file.
    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01" with file version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // Must come after the dbLocation assignment, because the helper captures the path in its
        // constructor. With a null name, SQLiteOpenHelper would open an in-memory database that
        // has no qna_line table.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws NullPointerException if open was never called, since mDbHelper is still null. Cursors
     * already returned are separate objects that the caller closes.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Runs a DISTINCT query for rows whose mission_code equals misscd and returns 19 columns,
     * indexed 0 to 18. For example, correct_answer is at index 12 and left_bogi_type at index 17.
     * No match gives an empty cursor, not null. A null misscd becomes the text "null" through
     * String.valueOf, so it matches only rows whose code is that string.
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
        		KEY_RIGHT_BOGI_TYPE
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

    /**
     * Selects only portfolio_url with DISTINCT. If a mission has two rows sharing one URL, the
     * cursor holds a single row; two different URLs give two rows in no fixed order.
     */
    public Cursor fetchdbPortfolioURL(String misscd) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
        		KEY_PORTFOLIO_URL},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }
}
