/*
 * Looks up precomputed shortest-path data from a fixed SQLite file in the app files directory,
 * independent of the selected education entry. open() opens that file through an inner helper that
 * never builds or changes tables. fetchdbSPNodeAllInfo reads one row of overall node data by
 * number, and fetchdbSPGroupInfo picks one of four group tables and reads the row matching a
 * number and a node pair. Each returned cursor belongs to the caller, and close() must follow
 * open().
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// sqlite 데이터베이스를 사용하기 위해 쓰는 어댑터
public class WarShortestPathDBAdapter {
    /**
     * Column names shared by the node table and the group tables; node1 and node2 appear only in
     * the group tables' projection.
     */
    public static final String KEY_ROWID = "no";
    public static final String KEY_SP_LEVEL = "level";
    public static final String KEY_SP_GRADE = "grade";
    public static final String KEY_SP_GROUP_A = "group_a";
    public static final String KEY_SP_GROUP_B = "group_b";
    public static final String KEY_SP_GROUP_C = "group_c";
    public static final String KEY_SP_NODE_1 = "node1";
    public static final String KEY_SP_NODE_2 = "node2";
    public static final String KEY_SP_DISTANCE = "distance";

    private static final String TAG = "WarShortestPathDB";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The group table names are chosen by the group number in fetchdbSPGroupInfo; the node table
     * is read by fetchdbSPNodeAllInfo.
     */
    private static final String DATABASE_TABLE_SP_NODE_ALL_INFO = "sp_node_all_info";
    private static final String DATABASE_TABLE_SP_GROUP_A_INFO = "sp_group_a_info";
    private static final String DATABASE_TABLE_SP_GROUP_B_INFO = "sp_group_b_info";
    private static final String DATABASE_TABLE_SP_GROUP_C_INFO = "sp_group_c_info";
    private static final String DATABASE_TABLE_SP_GROUP_D_INFO = "sp_group_d_info";
    private static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * Assigned in open() before the helper is built, because the helper's constructor reads it.
     */
    private String dbLocation;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Empty callbacks below mean the file must already contain all five tables.
            super(context, dbLocation, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Group numbers accepted by fetchdbSPGroupInfo; D is never compared, because it is the
     * fallback for any value other than 1 to 3.
     */
    private final int GROUP_A_NO = 1;
    private final int GROUP_B_NO = 2;
    private final int GROUP_C_NO = 3;
    private final int GROUP_D_NO = 4;

    public WarShortestPathDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Unlike the content adapters, this needs no PelrolixConfig state: the path depends only on
     * the files directory.
     */
    public WarShortestPathDBAdapter open() throws SQLException {

        // For files dir /f the final path is /f/ShortestPath/SC_ShortestPath.sqlite.
        dbLocation = mCtx.getFilesDir() + "/ShortestPath";
        dbLocation += "/SC_ShortestPath.sqlite";

        mDbHelper = new DatabaseHelper(mCtx);
        // Opening failures are thrown here as SQLiteException, a subclass of the declared
        // SQLException.
        mDb = mDbHelper.getReadableDatabase();

        return this;
    }

    /**
     * close file database
     *
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * fetch database
     *
     */
    public Cursor fetchdbSPNodeAllInfo(int no) throws SQLException {

        // DISTINCT lookup by row number written into the selection as a quoted literal; no=7 gives
        // no='7'. The caller owns the cursor, which is empty when no row matches.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_SP_NODE_ALL_INFO, new String[] {
                        KEY_ROWID,
                        KEY_SP_DISTANCE,
                        KEY_SP_GROUP_A,
                        KEY_SP_GROUP_B,
                        KEY_SP_GROUP_C,
                        KEY_SP_LEVEL,
                        KEY_SP_GRADE},
                KEY_ROWID + "='" + no + "'", null,
                null, null, null, null);

        return mCursor;
    }

    /**
     * fetch database
     *
     */
    public Cursor fetchdbSPGroupInfo(int group, int no, int node1, int node2) throws SQLException {

        // Always replaced by one of the branches below, so the query never runs with an empty
        // table name.
        String tableName = "";

        // Group 1 selects A, 2 B, 3 C, and any other value, such as 0, 4 or 9, selects D.
        if(group == GROUP_A_NO) {
            tableName = DATABASE_TABLE_SP_GROUP_A_INFO;
        } else if(group == GROUP_B_NO) {
            tableName = DATABASE_TABLE_SP_GROUP_B_INFO;
        } else if(group == GROUP_C_NO) {
            tableName = DATABASE_TABLE_SP_GROUP_C_INFO;
        } else {
            tableName = DATABASE_TABLE_SP_GROUP_D_INFO;
        }

        // All three values must match; for no=3, node1=2, node2=5 the selection is no='3' AND
        // node1='2' AND node2='5'. A swapped pair (node1=5, node2=2) matches only if the table
        // stores that order too.
        Cursor mCursor = mDb.query(true, tableName, new String[] {
                        KEY_ROWID,
                        KEY_SP_NODE_1,
                        KEY_SP_NODE_2,
                        KEY_SP_DISTANCE},
                KEY_ROWID + "='" + no + "'" + " AND "
                + KEY_SP_NODE_1 + "='" + node1 + "'" + " AND "
                + KEY_SP_NODE_2 + "='" + node2 + "'", null,
                null, null, null, null);

        return mCursor;
    }
}
