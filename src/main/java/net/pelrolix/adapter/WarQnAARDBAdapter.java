/*
 * Reads question-and-AR records for one mission from the qna_ar table of an SQLite file that
 * belongs to the currently selected content package. open() builds that file's path from values in
 * PelrolixConfig and hands it to an inner SQLiteOpenHelper whose onCreate and onUpgrade do
 * nothing, so the schema has to be in the file already. open() must run before either fetch
 * method. close() releases the helper once the caller is done with the returned cursors.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnAARDBAdapter {
	
    /**
     * Public column names, so callers can look up column indexes in the cursors returned below.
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
    public static final String KEY_QNA_IMAGE  						= "qna_image";
    public static final String KEY_AR_FILE_NAME  					= "arfile_name";
    
    public static final String KEY_SUCCESS_IMAGE  					= "success_image";
    
    public static final String KEY_PORTFOLIO_URL  					= "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG  					= "portfolio_img";
    
    private static final String TAG = "WarQnAARDBAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Set by open() just before the helper is built. The helper's constructor reads it, so
     * building the helper first would pass null, which SQLiteOpenHelper treats as an in-memory
     * database.
     */
    private String dbLocation;
    private static final String DATABASE_TABLE 						= "qna_ar";

    private static final int DATABASE_VERSION = 1;
    private final Context mCtx;

    /**
     * Inner class so its constructor can read dbLocation from the enclosing adapter.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * No tables are created here; the rows come from the prepared file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {



        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        }
    }

    public WarQnAARDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarQnAARDBAdapter open() throws SQLException {

        // g_EduListIndex must be a valid index into the global list, or get throws before any
        // database is opened.
        String installedSDCardDirectoryVersion = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_file_version;
        
        String createdContentsDirPathBase =  mCtx.getFilesDir()+"/soldelix/war_contents";
        String createdContentsDirPathWithCode = createdContentsDirPathBase + "/" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code;
        String completedContentDirPath = createdContentsDirPathWithCode + "/"+installedSDCardDirectoryVersion;
        
        dbLocation = completedContentDirPath + "/EduDB.sqlite";
        
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        
        return this;
    }

    /**
     * Calling this before open() throws, since mDbHelper is still null.
     */
    public void close() {
    	mDbHelper.close();
    }


    /**
     * Distinct query with the mission code bound to the ? placeholder and no grouping, ordering or
     * limit. A code with no rows yields an empty cursor, and String.valueOf turns a null code into
     * the text "null", which is then matched literally.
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
                		KEY_QNA_IMAGE,
                		KEY_AR_FILE_NAME,
                		
                		KEY_SUCCESS_IMAGE,
                		KEY_PORTFOLIO_URL,
                		KEY_PORTFOLIO_IMG
                		
                		}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                                null, null, null, null);
        
        // The caller owns this cursor and must close it.
        return mCursor;

    }
    
    /**
     * Same filter but only the portfolio_url column; because the query is distinct, repeated URLs
     * for one mission collapse into one row.
     */
    public Cursor fetchdbPortfolioURL(String mission_code) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {
                		KEY_PORTFOLIO_URL	}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                                null, null, null, null);
        
        return mCursor;

    }
}
