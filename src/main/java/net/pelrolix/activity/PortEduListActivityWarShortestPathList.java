/*
 * Builds one unchecked-or-checked row item per title from the Intent and shows them in a ListView
 * whose adapter makes the row views. mItemList holds each row's check state as "Y" or anything
 * else. Both the list redraw and the count on the title are worked out from that state. A row tap
 * opens a detail screen with that row's data. onActivityResult then applies the returned answer
 * through the same limit check as maxCountExceed, refreshes the list and updates the title.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.PortEdu_ItemWarShortestPathList;
import net.pelrolix.item.PortEdu_Item_ViewWarShortestPathList;
import net.pelrolix.util.CLog;

/**
 * A list of rows with a check box each (PortEdu_Item_ViewWarShortestPathList), one row per title in
 * the Intent's "war_shortest_path_list_titles". At most "war_shortest_path_list_max" rows may be
 * checked at once; the title shows how many are. A tapped row opens
 * AdminEduModifyActivityWarShortestPathList with its title, its picture and text (from
 * "war_shortest_path_list_thumbs" and "war_shortest_path_list_descs"), whose answer checks (250)
 * or unchecks (251) that row.
 */
public class PortEduListActivityWarShortestPathList extends AppCompatActivity {

	private final static String TAG = "PortEduListActivityWarShortestPathList";

	/**
	 * The detail screen must answer with 250 or 251 and return the row position; any other result
	 * leaves the rows as they are.
	 */
	private final static int REQ_WAR_SHORTEST_PATH_LIST_VIEW = 1;
	private final static int RES_WAR_SHORTEST_PATH_LIST_CHECKED = 250;
	private final static int RES_WAR_SHORTEST_PATH_LIST_UNCHECKED = 251;

	TextView mTitle;
	ListView mListView;

	ArrayList<String> mTitleList;
	ArrayList<String> mThumbList;
	ArrayList<String> mDescList;
	ArrayList<PortEdu_ItemWarShortestPathList> mItemList = new ArrayList<PortEdu_ItemWarShortestPathList>();
	int mMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_port_edu_list_war_shortest_path_list);

		// The number of titles sets the number of rows; thumbs and descs are read at the same
		// positions, so they must be at least as long.
		mTitleList = getIntent().getStringArrayListExtra("war_shortest_path_list_titles");
		mThumbList = getIntent().getStringArrayListExtra("war_shortest_path_list_thumbs");
		mDescList = getIntent().getStringArrayListExtra("war_shortest_path_list_descs");
		// With no limit in the Intent the maximum is 0, so maxCountExceed is true from the start
		// and no row can be checked.
		mMaxCount = getIntent().getIntExtra("war_shortest_path_list_max", 0);
		for (int i = 0; i < mTitleList.size(); i++) {
			mItemList.add(new PortEdu_ItemWarShortestPathList());
		}
		CLog.d(TAG, "rows " + mItemList.size() + " / max " + mMaxCount);

		mTitle = (TextView) findViewById(R.id.portedu_list_title);
		mListView = (ListView) findViewById(R.id.portedu_list);
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItemList.size();
			}

			@Override
			public Object getItem(int position) {
				return mItemList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row view is reused; every field is set again below, so it shows no
				// state from its previous row.
				PortEdu_Item_ViewWarShortestPathList view = (PortEdu_Item_ViewWarShortestPathList) convertView;
				if (view == null) {
					view = new PortEdu_Item_ViewWarShortestPathList(PortEduListActivityWarShortestPathList.this);
				}
				PortEdu_ItemWarShortestPathList item = mItemList.get(position);
				view.setPortEdu_Item(item);
				view.setPortEdu_List(PortEduListActivityWarShortestPathList.this);
				view.getPortEdu_title().setText(mTitleList.get(position));
				// Only "Y" shows as checked.
				view.setPortEdu_isChecked("Y".equals(item.getPortEdu_is_check_box()));
				return view;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PortEduListActivityWarShortestPathList.this, AdminEduModifyActivityWarShortestPathList.class);
				intent.putExtra("war_shortest_path_list_view_thumb", mThumbList.get(position));
				intent.putExtra("war_shortest_path_list_view_title", mTitleList.get(position));
				intent.putExtra("war_shortest_path_list_view_desc", mDescList.get(position));
				// The current state goes along so the detail screen can show it.
				intent.putExtra("war_shortest_path_list_view_is_checked", mItemList.get(position).getPortEdu_is_check_box());
				// The detail screen returns this position under
				// "war_shortest_path_list_view_position_return".
				intent.putExtra("war_shortest_path_list_view_position", position);
				startActivityForResult(intent, REQ_WAR_SHORTEST_PATH_LIST_VIEW);
			}
		});

		setCountOnTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CLog.d(TAG, "onActivityResult " + requestCode + " / " + resultCode);
		if (requestCode == REQ_WAR_SHORTEST_PATH_LIST_VIEW
				&& (resultCode == RES_WAR_SHORTEST_PATH_LIST_CHECKED || resultCode == RES_WAR_SHORTEST_PATH_LIST_UNCHECKED)) {
			int position = data.getIntExtra("war_shortest_path_list_view_position_return", -1);
			// a check past the limit is refused, as the row's own box refuses it
			boolean check = resultCode == RES_WAR_SHORTEST_PATH_LIST_CHECKED
					&& ("Y".equals(mItemList.get(position).getPortEdu_is_check_box()) || !maxCountExceed(true));
			// Example with a limit of 3 and 3 rows checked: an answer of 250 for a row already "Y"
			// keeps it "Y" without a toast, while for an unchecked row maxCountExceed shows the
			// toast and the row stays "N".
			mItemList.get(position).setPortEdu_is_check_box(check ? "Y" : "N");
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			setCountOnTitle();
		}
	}

	private int getCheckedCount() {
		int count = 0;
		for (PortEdu_ItemWarShortestPathList item : mItemList) {
			if ("Y".equals(item.getPortEdu_is_check_box())) count++;
		}
		return count;
	}

	/**
	 * True when the checked rows already reach the limit, so no more may be checked; with
	 * isShowToast the user is told the limit.
	 */
	public boolean maxCountExceed(boolean isShowToast) {
		// Example with a limit of 3: 2 checked gives false, and 3 or more gives true.
		if (getCheckedCount() < mMaxCount) {
			return false;
		}
		if (isShowToast) {
			Toast.makeText(this, getString(R.string.war_shortest_path_list_max, mMaxCount), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Shows the number of checked rows against the limit on the title.
	 */
	public void setCountOnTitle() {
		// The string takes two arguments, the checked count and the limit, for example 2 and 3.
		mTitle.setText(getString(R.string.war_shortest_path_list_count, getCheckedCount(), mMaxCount));
	}
}
