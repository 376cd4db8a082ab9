/*
 * Checks the shortest-path selection list and the detail screen a tapped row opens, the SQLite
 * adapter behind the path data, and the Dijkstra and Permutation helpers, each on a small
 * hand-built input. The list is launched from an intent that carries titles, picture addresses,
 * descriptions and a check limit of one. Checks are made by tapping the box, the box's surrounding
 * row part, or a row whose detail screen answers with a result code that answerRow hands back to
 * the list by hand. The adapter test writes its own database file before opening the adapter, and
 * the graph test feeds the same six roads to all three solvers.
 */
package net.pelrolix;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the shortest-path list with its row view and limit, the row's detail screen that a tapped row opens, the DB adapter, Dijkstra and Permutation. */
@RunWith(RobolectricTestRunner.class)
public class ShortestPathTest {

	/**
	 * A new device for each test, closed in tearDown.
	 */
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
		// Taps the row's checkbox image directly rather than clicking the list item.
		list.getChildAt(row).findViewById(R.id.img_check_box).performClick();
	}

	/** The list of two rows, "Old well" and "Market" with a seed picture and a text each, of which one may be checked. */
	private Activity openList() {
		// With the limit at 1, any second check is refused; both picture addresses point at the
		// stub server's files.
		Intent intent = new Intent(phone.app(), PortEduListActivityWarShortestPathList.class)
				.putStringArrayListExtra("war_shortest_path_list_titles", new ArrayList<>(Arrays.asList("Old well", "Market")))
				.putStringArrayListExtra("war_shortest_path_list_thumbs", new ArrayList<>(Arrays.asList(
						phone.base + "/files/img/E1001.png", phone.base + "/files/img/E1002.png")))
				.putStringArrayListExtra("war_shortest_path_list_descs", new ArrayList<>(Arrays.asList("The village's first well", "Stalls every fifth day")))
				.putExtra("war_shortest_path_list_max", 1);
		return phone.launch(PortEduListActivityWarShortestPathList.class, intent);
	}

	@Test
	public void listRefusesACheckPastItsLimitAndTheNextTapAgrees() {
		Activity screen = openList();
		TextView title = screen.findViewById(R.id.portedu_list_title);
		ListView list = screen.findViewById(R.id.portedu_list);
		// Both rows are laid out at once, so child indexes match list positions.
		assertEquals(2, list.getChildCount());
		assertEquals("Market", ((TextView) list.getChildAt(1).findViewById(R.id.portedu_title)).getText().toString());
		// The title shows the checked count against the limit, here 0 of 1.
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 0, 1), title.getText().toString());

		tapCheckBox(list, 0);
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());

		tapCheckBox(list, 1);
		// The refused tap raises the limit toast and leaves the count at 1.
		assertEquals(screen.getString(R.string.war_shortest_path_list_max, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());

		// the refused row stays unchecked: once the first is taken out, its next tap checks it
		tapCheckBox(list, 0);
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 0, 1), title.getText().toString());
		// rl_check_box, the box's surrounding layout, toggles the row just as the image does.
		list.getChildAt(1).findViewById(R.id.rl_check_box).performClick();
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());
	}

	/** Taps the list's row, answers its detail screen with the button and hands the answer back to the list. */
	private AdminEduModifyActivityWarShortestPathList answerRow(Activity screen, int row, int button) throws Exception {
		ListView list = screen.findViewById(R.id.portedu_list);
		// Position and id are both passed as the row index.
		list.performItemClick(list.getChildAt(row), row, row);
		AdminEduModifyActivityWarShortestPathList detail = (AdminEduModifyActivityWarShortestPathList) phone.follow(1000);
		detail.findViewById(button).performClick();
		assertTrue(detail.isFinishing());
		// The detail's result is handed to the list with receiveResult, matched by the intent that
		// started it, and the looper is then idled so the list redraws.
		shadowOf(screen).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		phone.idle();
		return detail;
	}

	@Test
	public void tappedRowOpensItsDetailWhoseAnswerChecksOrUnchecksTheRow() throws Exception {
		Activity screen = openList();
		TextView title = screen.findViewById(R.id.portedu_list_title);
		AdminEduModifyActivityWarShortestPathList detail = answerRow(screen, 0, R.id.edu_modify_ok);
		assertEquals("Old well", ((TextView) detail.findViewById(R.id.edu_modify_title)).getText().toString());
		assertEquals("The village's first well", ((TextView) detail.findViewById(R.id.edu_modify_desc)).getText().toString());
		ImageView picture = detail.findViewById(R.id.edu_modify_img);
		assertTrue(phone.waitFor(() -> picture.getDrawable() != null, 5000));
		// OK on an unchecked row answers 250 and checks it; cancel answers 251 and unchecks it, as
		// the end of this test shows.
		assertEquals(250, shadowOf(detail).getResultCode());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());
		View box = ((ListView) screen.findViewById(R.id.portedu_list)).getChildAt(0).findViewById(R.id.img_check_box);
		// The box is compared by the drawable resource its background was created from.
		assertEquals(R.drawable.war_policy_check_on, shadowOf(box.getBackground()).getCreatedFromResId());

		// the limit holds for the detail's answer too; OK on a checked row answers nothing
		answerRow(screen, 1, R.id.edu_modify_ok);
		assertEquals(screen.getString(R.string.war_shortest_path_list_max, 1), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(answerRow(screen, 0, R.id.edu_modify_ok)).getResultCode());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 1, 1), title.getText().toString());

		assertEquals(251, shadowOf(answerRow(screen, 0, R.id.edu_modify_cancel)).getResultCode());
		assertEquals(screen.getString(R.string.war_shortest_path_list_count, 0, 1), title.getText().toString());
	}

	/** The column of the cursor's first row, or -1 when it has none; closes the cursor. */
	private static int firstInt(Cursor cursor, String column) {
		try {
			// Every stored value is positive, so -1 cannot be mistaken for data.
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(column)) : -1;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void dbAdapterReadsNodesAndTheGroupTableOfEachNumber() {
		// The database is built at the path under the files directory that the adapter then opens,
		// so it must exist before open is called.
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
		// There is one table per group, a to d, each holding a single edge 2→5 whose distance is
		// 100 times the group's place (a = 100, b = 200, c = 300, d = 400), so the distance read
		// back shows which table was used.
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

		// open returns the adapter itself, which lets construction and open be chained.
		WarShortestPathDBAdapter adapter = new WarShortestPathDBAdapter(phone.app()).open();
		assertEquals(120, firstInt(adapter.fetchdbSPNodeAllInfo(7), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		assertEquals(3, firstInt(adapter.fetchdbSPNodeAllInfo(7), WarShortestPathDBAdapter.KEY_SP_GRADE));
		// No node 8 exists, so the cursor is empty and firstInt gives -1.
		assertEquals(-1, firstInt(adapter.fetchdbSPNodeAllInfo(8), WarShortestPathDBAdapter.KEY_SP_GRADE));

		// groups 1 to 3 read A to C; any other number reads D
		int[][] groupToDistance = {{1, 100}, {2, 200}, {3, 300}, {4, 400}, {0, 400}};
		for (int[] pair : groupToDistance) {
			// For example group 0 falls through to table d and reads 400, the same as group 4.
			assertEquals(pair[1], firstInt(adapter.fetchdbSPGroupInfo(pair[0], 1, 2, 5), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		}
		// the node pair is read in the order given
		assertEquals(-1, firstInt(adapter.fetchdbSPGroupInfo(1, 1, 5, 2), WarShortestPathDBAdapter.KEY_SP_DISTANCE));
		// Releases the adapter's database before the test ends.
		adapter.close();
	}

	@Test
	public void permutationFindsTheShortestOrderAndDijkstraTheDistances() {
		// a line 1-2-3-4 of short roads, with longer roads across
		int[][] roads = {{1, 2, 1}, {2, 3, 1}, {3, 4, 1}, {1, 3, 5}, {2, 4, 5}, {1, 4, 10}};
		// Two separate Permutation objects over the same vertices, because one of them is later
		// pinned to a start vertex.
		Permutation anyStart = new Permutation(new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
		Permutation fromThree = new Permutation(new ArrayList<>(Arrays.asList(1, 2, 3, 4)));
		Dijkstra dijkstra = new Dijkstra(4);
		for (int[] road : roads) {
			anyStart.input(road[0], road[1], road[2]);
			fromThree.input(road[0], road[1], road[2]);
			dijkstra.input(road[0], road[1], road[2]);
		}

		anyStart.perm();
		// The best order is the line itself: 1 + 1 + 1 = 3.
		assertArrayEquals(new int[]{1, 2, 3, 4}, anyStart.getShortestRes());
		assertEquals(3, anyStart.getShortestSumPath());

		// Vertex 3 is fixed first; the best order is then 3→4→2→1 at 1 + 5 + 1 = 7, ahead of
		// 3→1→2→4 at 5 + 1 + 5 = 11.
		fromThree.startAtStaticIndex(true, 3);
		fromThree.perm();
		assertArrayEquals(new int[]{3, 4, 2, 1}, fromThree.getShortestRes());
		assertEquals(7, fromThree.getShortestSumPath());

		// find writes the distance from the start to each vertex, in vertex order, to the log
		ShadowLog.clear();
		// From vertex 4 the distances are 3 to vertex 1 (via 3 and 2), 2 to vertex 2, 1 to vertex
		// 3 and 0 to itself, so roads are walked in both directions.
		dijkstra.find(4);
		List<String> distances = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ijk_dijkstra")) distances.add(item.msg.trim());
		assertEquals(Arrays.asList("3", "2", "1", "0"), distances);
	}
}
