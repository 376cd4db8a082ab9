package net.pelrolix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import net.pelrolix.activity.AdminEduModifyActivityWarShortestPathList;
import net.pelrolix.activity.PortEduListActivityWarShortestPathList;
import net.pelrolix.adapter.WarShortestPathDBAdapter;
import net.pelrolix.stubserver.Phone;
import net.pelrolix.util.Dijkstra;
import net.pelrolix.util.Permutation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the shortest-path list with its row view and limit, the row's detail screen, the DB adapter, Dijkstra and Permutation. */
@RunWith(RobolectricTestRunner.class)
public class ShortestPathTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private static void tapCheckBox(ListView list, int row) {
		list.getChildAt(row).findViewById(R.id.img_check_box).performClick();
	}

	@Test
	public void listRefusesACheckPastItsLimitAndTheNextTapAgrees() {
		Intent intent = new Intent(phone.app(), PortEduListActivityWarShortestPathList.class)
				.putStringArrayListExtra("war_shortest_path_list_titles", new ArrayList<>(Arrays.asList("Old well", "Market")))
				.putExtra("war_shortest_path_list_max", 1);
		Activity screen = phone.launch(PortEduListActivityWarShortestPathList.class, intent);
		TextView title = screen.findViewById(R.id.portedu_list_title);
		ListView list = screen.findViewById(R.id.portedu_list);
		assertEquals(2, list.getChildCount());
		assertEquals("Market", ((TextView) list.getChildAt(1).findViewById(R.id.portedu_title)).getText().toString());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 0, 1), title.getText().toString());

		tapCheckBox(list, 0);
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());

		tapCheckBox(list, 1);
		assertEquals(screen.getString(R.string.war_shortest_path_list_max, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());

		// the refused row stays unchecked: once the first is taken out, its next tap checks it
		tapCheckBox(list, 0);
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 0, 1), title.getText().toString());
		list.getChildAt(1).findViewById(R.id.rl_check_box).performClick();
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());
	}

	private AdminEduModifyActivityWarShortestPathList openDetail(String isChecked) {
		Intent intent = new Intent(phone.app(), AdminEduModifyActivityWarShortestPathList.class)
				.putExtra("war_shortest_path_list_view_thumb", phone.base + "/files/img/E1001_thumb.png")
				.putExtra("war_shortest_path_list_view_title", "Old well")
				.putExtra("war_shortest_path_list_view_desc", "The village well")
				.putExtra("war_shortest_path_list_view_is_checked", isChecked)
				.putExtra("war_shortest_path_list_view_position", 3);
		return phone.launch(AdminEduModifyActivityWarShortestPathList.class, intent);
	}

	@Test
	public void detailReturnsCheckedOrUncheckedWithThePosition() {
		AdminEduModifyActivityWarShortestPathList unchecked = openDetail("N");
		assertEquals("Old well", ((TextView) unchecked.findViewById(R.id.edu_modify_title)).getText().toString());
		unchecked.findViewById(R.id.edu_modify_ok).performClick();
		assertTrue(unchecked.isFinishing());
		assertEquals(250, shadowOf(unchecked).getResultCode());
		assertEquals(3, shadowOf(unchecked).getResultIntent().getIntExtra("war_shortest_path_list_view_position_return", -1));

		AdminEduModifyActivityWarShortestPathList checked = openDetail("Y");
		checked.findViewById(R.id.edu_modify_cancel).performClick();
		assertEquals(251, shadowOf(checked).getResultCode());
		assertEquals(3, shadowOf(checked).getResultIntent().getIntExtra("war_shortest_path_list_view_position_return", -1));

		// OK on a row already checked closes with no result
		AdminEduModifyActivityWarShortestPathList again = openDetail("Y");
		again.findViewById(R.id.edu_modify_ok).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getResultIntent());
	}

	/** The column of the cursor's first row, or -1 when it has none; closes the cursor. */
	private static int firstInt(Cursor cursor, String column) {
		try {
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(column)) : -1;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void dbAdapterReadsNodesAndTheGroupTableOfEachNumber() {
		File file = new File(phone.app().getFilesDir(), "ShortestPath/SC_ShortestPath.sqlite");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE sp_node_all_info (no INTEGER, distance INTEGER, group_a INTEGER, group_b INTEGER, group_c INTEGER, level INTEGER, grade INTEGER)");
		ContentValues node = new ContentValues();
		node.put("no", 7);
		node.put("distance", 120);
		node.put("group_a", 1);
		node.put("group_b", 0);
		node.put("group_c", 1);
		node.put("level", 2);
		node.put("grade", 3);
		db.insert("sp_node_all_info", null, node);
		String[] groups = {"a", "b", "c", "d"};
		for (int g = 0; g < groups.length; g++) {
			db.execSQL("CREATE TABLE sp_group_" + groups[g] + "_info (no INTEGER, node1 INTEGER, node2 INTEGER, distance INTEGER)");
			ContentValues edge = new ContentValues();
			edge.put("no", 1);
			edge.put("node1", 2);
			edge.put("node2", 5);
			edge.put("distance", 100 * (g + 1));
			db.insert("sp_group_" + groups[g] + "_info", null, edge);
		}
		db.close();

		WarShortestPathDBAdapter adapter = new WarShortestPathDBAdapter(phone.app()).open();
		assertEquals(120, firstInt(adapter.fetchdbSPNodeAllInfo(7), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		assertEquals(3, firstInt(adapter.fetchdbSPNodeAllInfo(7), WarShortestPathDBAdapter.KEY_SP_GRADE));
		assertEquals(-1, firstInt(adapter.fetchdbSPNodeAllInfo(8), WarShortestPathDBAdapter.KEY_SP_GRADE));

		// groups 1 to 3 read A to C; any other number reads D
		int[][] groupToDistance = {{1, 100}, {2, 200}, {3, 300}, {4, 400}, {0, 400}};
		for (int[] pair : groupToDistance) {
			assertEquals(pair[1], firstInt(adapter.fetchdbSPGroupInfo(pair[0], 1, 2, 5), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		}
		// the node pair is read in the order given
		assertEquals(-1, firstInt(adapter.fetchdbSPGroupInfo(1, 1, 5, 2), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		adapter.close();
	}

	@Test
	public void permutationFindsTheShortestOrderAndDijkstraTheDistances() {
		// a line 1-2-3-4 of short roads, with longer roads across
		int[][] roads = {{1, 2, 1}, {2, 3, 1}, {3, 4, 1}, {1, 3, 5}, {2, 4, 5}, {1, 4, 10}};
		Permutation anyStart = new Permutation(new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
		Permutation fromThree = new Permutation(new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
		Dijkstra dijkstra = new Dijkstra(4);
		for (int[] road : roads) {
			anyStart.input(road[0], road[1], road[2]);
			fromThree.input(road[0], road[1], road[2]);
			dijkstra.input(road[0], road[1], road[2]);
		}

		anyStart.perm();
		assertArrayEquals(new int[]{1, 2, 3, 4}, anyStart.getShortestRes());
		assertEquals(3, anyStart.getShortestSumPath());

		fromThree.startAtStaticIndex(true, 3);
		fromThree.perm();
		assertArrayEquals(new int[]{3, 4, 2, 1}, fromThree.getShortestRes());
		assertEquals(7, fromThree.getShortestSumPath());

		// find writes the distance from the start to each vertex, in vertex order, to the log
		ShadowLog.clear();
		dijkstra.find(4);
		List<String> distances = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ijk_dijkstra")) distances.add(item.msg.trim());
		assertEquals(Arrays.asList("3", "2", "1", "0"), distances);
	}
}
