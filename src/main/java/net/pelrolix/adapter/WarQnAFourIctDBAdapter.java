/*
 * Reads four-choice question records for one mission from the qna_four_ict table of the selected
 * content package's EduDB.sqlite file. Besides the four choices and the correct column, each row
 * carries background, vibrate and AR page values. open() resolves the file path from the
 * PelrolixConfig entry at g_EduListIndex and opens it through an inner SQLiteOpenHelper whose
 * callbacks create and upgrade nothing. open() has to precede fetchdb and fetchdbPortfolioURL, and
 * close() releases the helper.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAFourIctDBAdapter {

    /**
     * Column names shared with callers so they can look up indexes by name in the returned
     * cursors; each must exist in qna_four_ict, or fetchdb fails.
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
    public static final String KEY_SELECT_1  						= "select1";
    public static final String KEY_SELECT_2  						= "select2";
    public static final String KEY_SELECT_3  						= "select3";
    public static final String KEY_SELECT_4  						= "select4";
    public static final String KEY_CORRECT  						= "correct";

    public static final String KEY_SUCCESS_IMAGE  					= "success_image";
    public static final String KEY_FAIL_IMAGE  						= "fail_image";

    public static final String KEY_PORTFOLIO_URL  					= "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG  					= "portfolio_img";

    /**
     * Columns this table adds to the qna_four column set.
     */
    public static final String KEY_BG_IMG  							= "bg";
    public static final String KEY_VIBRATE							= "vibrate";
    public static final String KEY_AR_PAGE  						= "ar_page";

    private static final String TAG = "WarQnAFourDBAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Filled in by open() before the helper is created; the helper's constructor passes it on as
     * the database name.
     */
    private String dbLocation;
    private static final String DATABASE_TABLE 						= "qna_four_ict";

    private static final int DATABASE_VERSION = 1;
    private final Context mCtx;

    /**
     * Has to be an inner class so its constructor can read dbLocation.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * No schema is created; qna_four_ict must already be present in the file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {



        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        }
    }

    public WarQnAFourIctDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * The path is recomputed on each call from the currently selected list entry.
     */
    public WarQnAFourIctDBAdapter open() throws SQLException {

        // Read once so that the version and edu code below come from the same entry; an
        // out-of-range index throws in those lookups.
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

        String installedSDCardDirectoryVersion = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;

        String createdContentsDirPathBase =  mCtx.getFilesDir()+"/soldelix/war_contents";
        String createdContentsDirPathWithCode = createdContentsDirPathBase + "/" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;

        String completedContentDirPath = createdContentsDirPathWithCode + "/"+installedSDCardDirectoryVersion;


        dbLocation = completedContentDirPath + "/EduDB.sqlite";

        mDbHelper = new DatabaseHelper(mCtx);
        // Opened for reading; nothing in this class writes.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * Throws when open() was never called, because mDbHelper is still null.
     */
    public void close() {
        mDbHelper.close();
    }


    /**
     * Distinct query for one mission code bound to ?, returning columns in the listed order with
     * no grouping, ordering or limit; a code with no rows gives an empty cursor.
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
                        KEY_PORTFOLIO_IMG,

                        KEY_BG_IMG,
                        KEY_VIBRATE,

                        KEY_AR_PAGE

                }, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                        null, null, null, null);

        // Returned open; the caller has to close it.
        return mCursor;

    }

    /**
     * Only the portfolio_url column for the mission; the distinct query removes repeated URLs.
     */
    public Cursor fetchdbPortfolioURL(String mission_code) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_PORTFOLIO_URL	}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                        null, null, null, null);

        return mCursor;
    }

}
