/*
 * Reads O/X question rows from the qna_ox table of the per-course SQLite file located under the
 * app's files directory. open builds the file path from the course currently selected in
 * PelrolixConfig and assigns it to dbLocation, then creates the nested helper, which picks the
 * path up in its constructor. The fetch methods query the resulting handle by mission code, and
 * close releases it through the helper. Because the helper's create and upgrade hooks are empty,
 * the table has to exist in the file already.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAOXDBAdapter {

    /**
     * Column names of qna_ox. Unlike the line adapters, there are no bogi columns: a single
     * correct column holds the answer, and title and description come before the body image.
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

    private static final String TAG = "WarQnAOXDBAdapter";
    /**
     * SQLiteOpenHelper compares this with the file's stored version and calls onCreate or
     * onUpgrade when they differ. Both hooks do nothing here.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "qna_ox";

    /**
     * Null until open assigns it. The helper reads it exactly once, when built.
     */
    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Null before open, so a fetch called earlier throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * As an inner class, it passes the enclosing adapter's dbLocation to SQLiteOpenHelper at
     * construction. With a null name, an in-memory database without qna_ox would be opened
     * instead.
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

    public WarQnAOXDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnAOXDBAdapter open() throws SQLException {

    	// The selected index chooses one course entry. Its edu code and file version form the two
    	// directory levels beneath war_contents.
    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01", version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // Has to follow the dbLocation assignment, since the helper captures the path now.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * mDbHelper is null until open, so calling this first throws NullPointerException.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * DISTINCT query for rows whose mission_code equals misscd, returning 17 columns indexed 0 to
     * 16. For example, title is at 9 and correct at 12. No match yields an empty cursor, not null.
     * A null misscd becomes the text "null" via String.valueOf.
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
        		KEY_PORTFOLIO_IMG
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

    /**
     * Returns only portfolio_url. DISTINCT merges rows of one mission that share the same URL into
     * one.
     */
    public Cursor fetchdbPortfolioURL(String misscd) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
        		KEY_PORTFOLIO_URL},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }
}
