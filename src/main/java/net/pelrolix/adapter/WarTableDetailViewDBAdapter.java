/*
 * Reads beacon-linked content rows (media and image files, sound, texts, beacon identifiers, map
 * coordinates and icon type) from the beacon_detail_view table of the selected education entry's
 * SQLite file. open() builds the path from PelrolixConfig and opens the file through an inner
 * helper that never builds or changes tables. fetchdb returns the row for one number, isExisted
 * checks that the table is present in the file, and getMissionCount counts its rows. Calling
 * isExisted before the other queries lets callers avoid querying a file that lacks the table.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

// beacon 콘텐츠를 위해 사용하는 DB어댑터
public class WarTableDetailViewDBAdapter {
    /**
     * Column names of beacon_detail_view, used in the projections and by callers reading the
     * returned cursors by name.
     */
    public static final String KEY_ROWID = "no";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_MEDIA_FILE_NAME = "media_file_name";
    public static final String KEY_IMAGE_FILE_NAME = "image_file_name";
    public static final String KEY_SOUND_FILE_NAME = "sound_file_name";
    public static final String KEY_EXPLAIN_TEXT = "explain_text";
    public static final String KEY_BEACON_UUID = "beacon_uuid";
    public static final String KEY_MAJOR = "major";
    public static final String KEY_MINOR = "minor";
    public static final String KEY_MESSAGE_TEXT = "message_text";
    public static final String KEY_TAG = "tag";
    public static final String KEY_XPOINT = "xpoint";
    public static final String KEY_YPOINT = "ypoint";
    public static final String KEY_IMAGE_LIST = "image_file_list";
    public static final String KEY_MAP_TYPE = "map_type";
    public static final String KEY_ICON_TYPE = "icon_type";

    private static final String TAG = "WarTableDetailViewDBAdapter";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Public so callers can refer to the table name; isExisted below repeats the same name as a
     * literal, so both must change together.
     */
    public static final String DATABASE_TABLE = "beacon_detail_view";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * Set in open() before the helper is built; the helper constructor reads it.
     */
    private String dbLocation;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Passing a full path opens that exact file instead of one in the default databases
            // folder.
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * Empty callbacks: a file without beacon_detail_view is opened as is, which is why
         * isExisted exists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public WarTableDetailViewDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public WarTableDetailViewDBAdapter open() throws SQLException {

        // The selected entry decides both folder levels of the path; an index outside the entry
        // list throws before any file is opened.
        int setplace = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String fileVersion = PelrolixConfig.instance().getGlobalEC().get(setplace).g_file_version;

        // DB파일위치 설정
        String localpath = mCtx.getFilesDir() + "/soldelix/war_contents/"
                + PelrolixConfig.instance().getGlobalEC().get(setplace).g_edu_code;
        String defaultDBPath = localpath + "/" + fileVersion;
        // For example files dir /f, code B1, version 2 gives
        // /f/soldelix/war_contents/B1/2/EduDB.sqlite.
        dbLocation = defaultDBPath + "/" + "EduDB.sqlite";

        mDbHelper = new DatabaseHelper(mCtx);
        // Must follow the helper's construction with the new dbLocation; failures are thrown as
        // SQLiteException.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * close file database
     *
     */
    public void close() {
        // Requires a prior open(), since the helper only exists after it.
        mDbHelper.close();
    }

    public Cursor fetchdb(String rowNo) throws SQLException {

        // The number is passed as a bound string argument; the caller owns the DISTINCT cursor,
        // which is empty when no row matches.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MEDIA_TYPE,
                        KEY_MEDIA_FILE_NAME,
                        KEY_IMAGE_FILE_NAME,
                        KEY_SOUND_FILE_NAME,
                        KEY_EXPLAIN_TEXT,
                        KEY_BEACON_UUID,
                        KEY_MAJOR,
                        KEY_MINOR,
                        KEY_MESSAGE_TEXT,
                        KEY_TAG,
                        KEY_XPOINT,
                        KEY_YPOINT,
                        KEY_IMAGE_LIST,
                        KEY_MAP_TYPE,
                        KEY_ICON_TYPE},
                KEY_ROWID + "=?", new String[] { String.valueOf(rowNo) },
                null, null, null, null);

        return mCursor;
    }

    // beacon_detail_view 테이블의 존재여부를 판단하는 함수
    public boolean isExisted() {

        // Lists tables in the schema table named beacon_detail_view, so the result has at most one
        // row.
        String countQuery = "SELECT name FROM sqlite_master " +
                "WHERE type='table' AND name ='beacon_detail_view'";

        Cursor cursor = mDb.rawQuery(countQuery, null);
        // Moving the cursor does not affect getCount, so the decision below rests only on the row
        // count.
        cursor.moveToFirst();

        // One row means the table exists; zero rows falls through to false.
        if(cursor.getCount() > 0) {
            // 테이블 있음
           return true;
        } else {
            // 테이블 없음
        }
        return false;
    }

    public int getMissionCount() {
        // Stays -1 only when the cursor is null; an empty table gives 0.
        int retValue = -1;

        // No selection, so every row of beacon_detail_view is read; DISTINCT over all listed
        // columns, including no, drops a row only when every one of those columns equals another
        // row's.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MEDIA_TYPE,
                        KEY_MEDIA_FILE_NAME,
                        KEY_IMAGE_FILE_NAME,
                        KEY_SOUND_FILE_NAME,
                        KEY_EXPLAIN_TEXT,
                        KEY_BEACON_UUID,
                        KEY_MAJOR,
                        KEY_MINOR,
                        KEY_MESSAGE_TEXT,
                        KEY_TAG,
                        KEY_XPOINT,
                        KEY_YPOINT,
                        KEY_IMAGE_LIST,
                        KEY_MAP_TYPE,
                        KEY_ICON_TYPE},
                null, null,
                null, null, null, null);

        // The count is read without moving the cursor through the rows.
        if(mCursor != null) {
            retValue = mCursor.getCount();
        }

        return retValue;
    }
}
