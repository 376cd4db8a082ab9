/*
 * Reads four-choice question records for one mission from the qna_four table of the selected
 * content package's EduDB.sqlite file. open() derives the file path from the PelrolixConfig entry
 * at g_EduListIndex and opens it with an inner SQLiteOpenHelper that defines no schema, so the
 * table must already be in the file. Each row carries four choice columns and a correct column,
 * alongside intro, closing, result-image and portfolio fields. Call open() first, close the
 * returned cursors, then call close().
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAFourDBAdapter {

    /**
     * Public so callers can resolve column indexes by name in the returned cursors.
     */
    public static final String KEY_ROWID           					= "no";
    public static final String KEY_MISSION_CODE  					= "mission_code";

    public static final String KEY_HAS_INTRO      					= "has_intro"; 
    public static final String KEY_INTRO_TYPE      					= "intro_type";
    public static final String KEY_HAS_CLOSING     					= "has_closing";
    public static final String KEY_CLOSING_TYPE    					= "closing_type";
    public static final String KEY_INTRO_MEDIA     					= "intro_media";
    public static final String KEY_CLOSING_MEDIA   					= "closing_media";
    public static final String KEY_EXPLAIN_IMAGE  					= "explain_image";

    public static final String KEY_TITLE          				 	= "title";
    public static final String KEY_DESCRIPTION    				 	= "description";    
    public static final String KEY_QNA_BODY_IMAGE  					= "qnabody_img";
    /**
     * The four answer choices, returned by fetchdb in this order.
     */
    public static final String KEY_SELECT_1  						= "select1";
    public static final String KEY_SELECT_2  						= "select2";
    public static final String KEY_SELECT_3  						= "select3";
    public static final String KEY_SELECT_4  						= "select4";
    public static final String KEY_CORRECT  						= "correct";

    public static final String KEY_SUCCESS_IMAGE  					= "success_image";
    public static final String KEY_FAIL_IMAGE  						= "fail_image";

    public static final String KEY_PORTFOLIO_URL  					= "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG  					= "portfolio_img";

    private static final String TAG = "WarQnAFourDBAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Must be set before DatabaseHelper is constructed, because the helper passes it on as the
     * database name.
     */
    private String dbLocation;
    private static final String DATABASE_TABLE 						= "qna_four";

    private static final int DATABASE_VERSION = 1;
    private final Context mCtx;

    /**
     * Inner class so its constructor can see the enclosing dbLocation.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * Left empty: the file is read as supplied, not built.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {



        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        }
    }

    public WarQnAFourDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Every call rebuilds the path, so it follows whichever entry is selected in PelrolixConfig at
     * the time of the call.
     */
    public WarQnAFourDBAdapter open() throws SQLException {

        // An out-of-range index makes the list lookups below throw before any file is opened.
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        String installedSDCardDirectoryVersion = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;

        String createdContentsDirPathBase =  mCtx.getFilesDir()+"/soldelix/war_contents";
        String createdContentsDirPathWithCode = createdContentsDirPathBase + "/" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        String completedContentDirPath = createdContentsDirPathWithCode + "/"+installedSDCardDirectoryVersion;


        dbLocation = completedContentDirPath + "/EduDB.sqlite";

        mDbHelper = new DatabaseHelper(mCtx);
        // Opened for reading; the fetch methods only query.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws if open() was never called, since mDbHelper is null until then.
     */
    public void close() {
        mDbHelper.close();
    }


    /**
     * Distinct select filtered by the mission code bound to the ? placeholder, with no grouping,
     * ordering or limit; an unknown code yields an empty cursor.
     */
    public Cursor fetchdb(String mission_code) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,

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

                        KEY_SELECT_1,
                        KEY_SELECT_2,
                        KEY_SELECT_3,
                        KEY_SELECT_4,

                        KEY_CORRECT,

                        KEY_SUCCESS_IMAGE,
                        KEY_FAIL_IMAGE,

                        KEY_PORTFOLIO_URL,
                        KEY_PORTFOLIO_IMG

                }, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                        null, null, null, null);

        // Ownership passes to the caller, who must close the cursor.
        return mCursor;

    }

    /**
     * Same filter with the single portfolio_url column; duplicates collapse because the query is
     * distinct.
     */
    public Cursor fetchdbPortfolioURL(String mission_code) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_PORTFOLIO_URL	}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                        null, null, null, null);

        return mCursor;
    }

}
