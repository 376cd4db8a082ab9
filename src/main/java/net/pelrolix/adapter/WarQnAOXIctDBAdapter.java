/*
 * Reads O/X question rows from the qna_ox_ict table in the per-course SQLite file chosen by the
 * selected course in PelrolixConfig. open resolves the path and stores it in dbLocation before
 * constructing the nested helper, because the helper takes the path at construction and opens it
 * through getReadableDatabase. fetchdb and fetchdbPortfolioURL then filter the open handle by
 * mission code, and close releases it through the helper. The helper's create and upgrade hooks
 * are empty, so the table must exist in the file beforehand. The table has the qna_ox columns plus
 * background, vibration and AR page fields.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAOXIctDBAdapter {

    /**
     * Column names of qna_ox_ict. bg, vibrate and ar_page are the extras over qna_ox, and fetchdb
     * selects them last.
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
    public static final String KEY_QNA_BODY_IMAGE = "qnabody_img";
    public static final String KEY_CORRECT = "correct";
    public static final String KEY_SUCCESS_IMAGE = "success_image";
    public static final String KEY_FAIL_IMAGE = "fail_image";
    public static final String KEY_PORTFOLIO_URL = "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG = "portfolio_img";
    public static final String KEY_BG_IMG = "bg";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_AR_PAGE = "ar_page";

    private static final String TAG = "WarQnAOXDBAdapter";
    /**
     * SQLiteOpenHelper checks this against the version stored in the file and calls onCreate or
     * onUpgrade on a mismatch. Both are empty, so the schema is never touched.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "qna_ox_ict";

    /**
     * Path of the database file. It is null until open runs.
     */
    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Stays null until open, so calling a fetch method first throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * This inner class reads the adapter's dbLocation in its constructor. A helper built before
     * the path is set would get a null name, which SQLiteOpenHelper treats as an in-memory
     * database.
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

    public WarQnAOXIctDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnAOXIctDBAdapter open() throws SQLException {

    	// The course index selects the entry whose edu code and file version become the directory
    	// pair holding this course version's database.
    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01", version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // Must run after dbLocation is assigned, since the path is captured right here.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws NullPointerException if open never ran, because the helper field is still null.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * DISTINCT query returning 20 columns, indexed 0 to 19, for rows matching misscd. For example,
     * correct is at 12, bg at 17 and ar_page at 19. An unmatched code gives an empty cursor rather
     * than null, and a null code is turned into the text "null" by String.valueOf. The caller must
     * close the returned cursor.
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
        		KEY_TITLE,
        		KEY_DESCRIPTION,
        		KEY_QNA_BODY_IMAGE,
        		KEY_CORRECT,
        		KEY_SUCCESS_IMAGE,
        		KEY_FAIL_IMAGE,
        		KEY_PORTFOLIO_URL,
        		KEY_PORTFOLIO_IMG,
        		KEY_BG_IMG,
        		KEY_VIBRATE,
        		KEY_AR_PAGE
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

    /**
     * Selects only portfolio_url. DISTINCT means two rows of a mission sharing one URL come back
     * as a single row.
     */
    public Cursor fetchdbPortfolioURL(String misscd) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
        		KEY_PORTFOLIO_URL},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }
}
