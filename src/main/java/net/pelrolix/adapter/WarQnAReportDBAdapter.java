/*
 * Reads report question rows from the qna_report table of the per-course SQLite file. open builds
 * the path from the course selected in PelrolixConfig and sets dbLocation before creating the
 * nested helper that captures it. fetchdb then queries by mission code, and close releases the
 * handle. The helper never creates tables, so qna_report must already exist in the file.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAReportDBAdapter {

    public static final String KEY_ROWID = "no";
    public static final String KEY_MISSION_CODE = "mission_code";
    public static final String KEY_EXPLAIN_IMAGE = "explain_image";
    public static final String KEY_QNA_BODY_IMAGE = "qnabody_img";

    private static final String TAG = "WarQnAReportDBAdapter";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "qna_report";

    private String dbLocation;
    private DatabaseHelper mDbHelper;
    /**
     * Null until open, so calling fetchdb earlier throws NullPointerException.
     */
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * As an inner class, it passes the adapter's dbLocation to SQLiteOpenHelper when constructed.
     * The path must be set first, or a null name opens an in-memory database.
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

    public WarQnAReportDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnAReportDBAdapter open() throws SQLException {

    	int selEduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
    	String g_file_version = PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_file_version;
    	String edu_location = mCtx.getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(selEduIndex).g_edu_code;
    	edu_location += "/" + g_file_version;
    	// Example: edu code "E01", version "3" gives
    	// <filesDir>/soldelix/war_contents/E01/3/EduDB.sqlite.
    	dbLocation = edu_location + "/EduDB.sqlite";

        // Follows the path assignment, since the helper reads dbLocation in its constructor.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws NullPointerException when open never ran.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * DISTINCT query returning four columns, indexed 0 to 3, for rows matching misscd: row number,
     * mission code, explain image and body image. No match gives an empty cursor, and a null
     * misscd becomes the text "null" via String.valueOf.
     */
    public Cursor fetchdb(String misscd) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
        		KEY_ROWID,
        		KEY_MISSION_CODE,
        		KEY_EXPLAIN_IMAGE,
        		KEY_QNA_BODY_IMAGE
        		},
        		KEY_MISSION_CODE + "=?", new String[] {String.valueOf(misscd)}, null, null, null, null);
        return mCursor;
    }

}
