/*
 * Reads photo question rows from the qna_photo table of the per-course SQLite file under the app's
 * files directory. open derives the path from the course selected in PelrolixConfig and sets
 * dbLocation before building the nested helper, which takes the path in its constructor. fetchdb
 * then queries the handle by mission code, and close releases it. There is no portfolio URL lookup
 * here, and the helper's empty hooks mean the table must already exist.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAPhotoDBAdapter {

    /**
     * Column names of qna_photo. They are a subset of the line and O/X columns: no answer,
     * success, failure or portfolio URL fields.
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
    public static final String KEY_PORTFOLIO_IMG = "portfolio_img";

    private static final String TAG = "WarQnAPhotoDBAdapter";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE = "qna_photo";

    /**
     * Null until open assigns the file path.
     */
    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Null before open, so fetchdb called first throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * As an inner class, it hands the adapter's current dbLocation to SQLiteOpenHelper at
     * construction. A null name there would open an in-memory database.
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

    public WarQnAPhotoDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnAPhotoDBAdapter open() throws SQLException {

    	// The selected course's edu code and file version name the two directories that hold its
    	// EduDB.sqlite.
    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01", version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // Placed after the path assignment, because the helper captures dbLocation now.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws NullPointerException if open was not called first.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * DISTINCT query returning 11 columns, indexed 0 to 10, for rows whose mission_code equals
     * misscd. For example, portfolio_img is at index 10. No match gives an empty cursor, and a
     * null misscd becomes the text "null".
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
        		KEY_PORTFOLIO_IMG
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

}
