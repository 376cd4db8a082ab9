/*
 * Reads mission records from a caller-chosen table of the selected content package's EduDB.sqlite
 * file. The table name is fixed per instance by the constructor, while open() resolves the file
 * path from PelrolixConfig and opens it through an inner helper that creates no schema. fetchdb
 * returns intro, closing, question, correct-answer, result-image, portfolio, background, AR file,
 * vibrate, hint and AR page columns. fetchdbPortfolioURL returns just the portfolio link. Call
 * open() before fetching and close() afterwards.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

public class WarQnADBAdapterExtend{
	
    /**
     * Public column names for reading the cursors; the table passed to the constructor must
     * contain every one that fetchdb selects, or the query fails.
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
    
    public static final String KEY_CORRECT  						= "correct";
    public static final String KEY_SUCCESS_IMAGE  					= "success_image";
    public static final String KEY_FAIL_IMAGE  						= "fail_image";
    
    public static final String KEY_PORTFOLIO_URL  					= "portfolio_url";
    public static final String KEY_PORTFOLIO_IMG  					= "portfolio_img";

    public static final String KEY_BG_IMG  							= "bg";
    public static final String KEY_AR_FILE_NAME  					= "arfile_name";         
    public static final String KEY_VIBRATE							= "vibrate";
    public static final String KEY_HINT  							= "hint";   
    public static final String KEY_AR_PAGE  						= "ar_page";
    
    /**
     * Set per instance from the constructor argument. query places it into the SQL text directly
     * rather than binding it as it does the mission code.
     */
    private String DATABASE_TABLE;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Assigned by open() before the helper is created, because the helper's constructor reads it
     * as the database name.
     */
    private String dbLocation;
    private static final int DATABASE_VERSION = 1;
    private final Context mCtx;

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * Creates nothing; the named table has to exist in the file already.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {



        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



        }
    }

    /**
     * The table name is only stored here; no database is touched until open().
     */
    public WarQnADBAdapterExtend(Context ctx, String _tableName) {
        this.mCtx = ctx;
        this.DATABASE_TABLE = _tableName;
    }

    public WarQnADBAdapterExtend open() throws SQLException {

        // Read once and reused for both the file version and the edu code, so both come from the
        // same list entry; an out-of-range index throws in those lookups.
        int g_EduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

		String installedSDCardDirectoryVersion = PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_file_version;
		
		String createdContentsDirPathBase =  mCtx.getFilesDir()+"/soldelix/war_contents";
		String createdContentsDirPathWithCode = createdContentsDirPathBase + "/" + PelrolixConfig.instance().getGlobalEC().get(g_EduListIndex).g_edu_code;
		
		String completedContentDirPath = createdContentsDirPathWithCode + "/"+installedSDCardDirectoryVersion;
		
		
		
        dbLocation = completedContentDirPath + "/EduDB.sqlite";
        
        mDbHelper = new DatabaseHelper(mCtx);
        // Only reads are issued through mDb in this class.
        mDb = mDbHelper.getReadableDatabase();
        
        return this;
    }

    /**
     * Throws if open() was never called, since mDbHelper is still null.
     */
    public void close() {
    	mDbHelper.close();
    }


    /**
     * Distinct select of the columns above for one mission code bound to ?. There is no ordering,
     * so row order is whatever SQLite returns, and a code with no match gives an empty cursor.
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
                		
                		KEY_CORRECT,
                		
                		KEY_SUCCESS_IMAGE,
                		KEY_FAIL_IMAGE,
                		
                		KEY_PORTFOLIO_URL,
                		KEY_PORTFOLIO_IMG,
                		
                		KEY_BG_IMG,
                		KEY_AR_FILE_NAME,
                		
                		KEY_VIBRATE,
                		KEY_HINT,
                		
                		KEY_AR_PAGE
                		
                		}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                                null, null, null, null);
        
        // The caller must close this cursor.
        return mCursor;

    }
    
    /**
     * Returns only portfolio_url; identical URLs for the mission collapse into one row because the
     * query is distinct.
     */
    public Cursor fetchdbPortfolioURL(String mission_code) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {
                		KEY_PORTFOLIO_URL	}, KEY_MISSION_CODE + "=?", new String[] {String.valueOf(mission_code)},
                                null, null, null, null);
        
        return mCursor;

    }
    
}
