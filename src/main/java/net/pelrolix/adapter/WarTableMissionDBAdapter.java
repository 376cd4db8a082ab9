/*
 * Reads mission rows and shortest-path icon positions from the SQLite file of the selected
 * education entry. open() builds the path from PelrolixConfig and opens the file through an inner
 * helper that never builds or changes tables. fetchdb returns the tb_mission row for a sequence
 * number, fetchdbShortestIcon returns the sp_icon_position row for a row number, and
 * getMissionCount counts tb_mission rows. The icon table is read with the same coordinate and
 * map-type column names as the mission table.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import soldelix.apiclass.PelrolixConfig;

// 미션 목록과 단축경로 아이콘 좌표를 위해 사용하는 DB어댑터
public class WarTableMissionDBAdapter {
    /**
     * Column names of tb_mission; xpoint, ypoint, map_type and the dummy columns are also used for
     * sp_icon_position.
     */
    public static final String KEY_ROWID = "no";
    public static final String KEY_MISSION_SEQUENCE = "mission_sequence";
    public static final String KEY_MISSION_CODE = "mission_code";
    public static final String KEY_MISSION_TYPE = "mission_type";
    public static final String KEY_MISSION_XPOINT = "xpoint";
    public static final String KEY_MISSION_YPOINT = "ypoint";
    public static final String KEY_MISSION_MAP_TYPE = "map_type";
    public static final String KEY_MISSION_DUMMY_3 = "dummy3";
    public static final String KEY_MISSION_DUMMY_4 = "dummy4";
    public static final String KEY_MISSION_DUMMY_5 = "dummy5";

    private static final String TAG = "WarTableMission";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Mission rows; queried by fetchdb and counted by getMissionCount.
     */
    private static final String DATABASE_TABLE = "tb_mission";
    /**
     * Icon position rows; queried only by fetchdbShortestIcon.
     */
    private static final String DATABASE_SHORTEST_ICON_TABLE = "sp_icon_position";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * Assigned in open() before the helper is built, because the helper's constructor reads it.
     */
    private String dbLocation;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // A full path as the name opens that exact file instead of one in the default
            // databases folder.
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        /**
         * Empty: the content file must already contain both tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public WarTableMissionDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Requires the education index in PelrolixConfig to be set; it selects which content folder and
     * version are opened.
     */
    public WarTableMissionDBAdapter open() throws SQLException {

        int setplace = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
        String fileVersion = PelrolixConfig.instance().getGlobalEC().get(setplace).g_file_version;

        // DB파일위치 설정
        String localpath = mCtx.getFilesDir() + "/soldelix/war_contents/"
                        + PelrolixConfig.instance().getGlobalEC().get(setplace).g_edu_code;
        String defaultDBPath = localpath + "/" + fileVersion;
        // For example files dir /f, code M3, version 1 gives
        // /f/soldelix/war_contents/M3/1/EduDB.sqlite.
        dbLocation = defaultDBPath + "/" + "EduDB.sqlite";

        mDbHelper = new DatabaseHelper(mCtx);
        // Must follow the helper's construction so the new path is used; opening failures are
        // thrown as SQLiteException.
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

    /**
     * fetch database
     *
     */
    public Cursor fetchdb(int missionSequenceNum) throws SQLException {

        // Filters on mission_sequence, not on no; sequence 4 gives mission_sequence='4'. The
        // caller owns the DISTINCT cursor, which is empty when no mission has that sequence.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MISSION_SEQUENCE,
                        KEY_MISSION_CODE,
                        KEY_MISSION_TYPE,
                        KEY_MISSION_XPOINT,
                        KEY_MISSION_YPOINT,
                        KEY_MISSION_MAP_TYPE,
                        KEY_MISSION_DUMMY_3,
                        KEY_MISSION_DUMMY_4,
                        KEY_MISSION_DUMMY_5},
                KEY_MISSION_SEQUENCE + "='" + missionSequenceNum +"'", null,
                null, null, null, null);

        return mCursor;
    }

    // 단축경로 아이콘 좌표 추출하는 함수
    public Cursor fetchdbShortestIcon(int sequenceNum) throws SQLException {

        // Filters sp_icon_position on its no column; sequenceNum 2 gives no='2'. The projection
        // omits mission_sequence, mission_code and mission_type, which this table is not read for.
        Cursor mCursor = mDb.query(true, DATABASE_SHORTEST_ICON_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MISSION_XPOINT,
                        KEY_MISSION_YPOINT,
                        KEY_MISSION_MAP_TYPE,
                        KEY_MISSION_DUMMY_3,
                        KEY_MISSION_DUMMY_4,
                        KEY_MISSION_DUMMY_5},
                KEY_ROWID + "='" + sequenceNum +"'", null,
                null, null, null, null);

        return mCursor;
    }

    // 총 미션 갯수 추출용 함수
    public int getMissionCount() {
        // Stays -1 only when the cursor is null; an empty table gives 0.
        int mCount = -1;

        // No selection, so all tb_mission rows are read; DISTINCT removes a row only when every
        // listed column, no included, equals another row's.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_MISSION_SEQUENCE,
                        KEY_MISSION_CODE,
                        KEY_MISSION_TYPE,
                        KEY_MISSION_XPOINT,
                        KEY_MISSION_YPOINT,
                        KEY_MISSION_MAP_TYPE,
                        KEY_MISSION_DUMMY_3,
                        KEY_MISSION_DUMMY_4,
                        KEY_MISSION_DUMMY_5},
                null, null,
                null, null, null, null);

        // The count comes from the cursor without iterating its rows.
        if(mCursor != null) {
            mCount = mCursor.getCount();
        }

        return mCount;
    }
}
