package net.pelrolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.MkCache;
import soldelix.apiclass.PelrolixConfig;

import org.json.JSONArray;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.PortEdu_ItemWarShortestPathList;
import net.pelrolix.item.PortEdu_Item_ViewWarShortestPathList;
import net.pelrolix.util.CLog;

/**
 * Lists the missions of the selected course (the mission list of API 109) with a check box each,
 * so that the user picks the missions of a course of his own. At most the course's mission count
 * (course_mission_no) may be checked, and the title shows how many are. A tap on a row opens it in
 * AdminEduModifyActivityWarShortestPathList, whose OK checks the row and whose cancel unchecks it.
 */
public class PortEduListActivityWarShortestPathList extends AppCompatActivity {

	private final static String TAG = "PortEduListWarShortestPath";

	private final int REQ_WAR_SHORTEST_PATH_LIST_VIEW = 260;

	/**
	 * Result codes of AdminEduModifyActivityWarShortestPathList: 250 checks the returned position,
	 * 251 unchecks it.
	 */
	private final int RES_WAR_SHORTEST_PATH_LIST_CHECKED = 250;
	private final int RES_WAR_SHORTEST_PATH_LIST_UNCHECKED = 251;

	TextView mTitle;
	ListView mListView;
	ImageButton mBtnBack;

	ArrayList<PortEdu_ItemWarShortestPathList> mItemList = new ArrayList<PortEdu_ItemWarShortestPathList>();
	PortEduListAdapter mAdapter;

	/**
	 * The most rows that may be checked at once.
	 */
	int mMaxCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_port_edu_list_war_shortest_path_list);

		mTitle = (TextView) findViewById(R.id.portedu_list_title);

		mBtnBack = (ImageButton) findViewById(R.id.portedu_list_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setupData();

		mAdapter = new PortEduListAdapter();
		mListView = (ListView) findViewById(R.id.portedu_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PortEdu_ItemWarShortestPathList item = mItemList.get(position);

				Intent intent = new Intent(PortEduListActivityWarShortestPathList.this, AdminEduModifyActivityWarShortestPathList.class);
				intent.putExtra("war_shortest_path_list_view_thumb", item.getPortEdu_thumb());
				intent.putExtra("war_shortest_path_list_view_title", item.getPortEdu_title());
				intent.putExtra("war_shortest_path_list_view_desc", item.getPortEdu_desc());
				intent.putExtra("war_shortest_path_list_view_is_checked", item.getPortEdu_is_check_box());
				intent.putExtra("war_shortest_path_list_view_position", position);
				startActivityForResult(intent, REQ_WAR_SHORTEST_PATH_LIST_VIEW);
			}
		});

		setCountOnTitle();
	}

	/**
	 * One row per mission of the selected course. A row's category is the title of each course
	 * list (course_list_info) that holds the mission's number (1 for the first mission). The limit
	 * is the course's mission count; without one every mission may be checked.
	 */
	private void setupData() {
		mItemList.clear();

		if (PelrolixConfig.instance().getGloablEMC() == null || PelrolixConfig.instance().getGlobalEC() == null
				|| PelrolixConfig.instance().getGlobalEC().size() <= PelrolixConfig.instance().getGlobalCP().g_EduListIndex) {
			CLog.d(TAG, "setupData no course or mission list");
			return;
		}

		PelrolixConfig.EduConf eduConf = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex);

		for (int i = 0; i < PelrolixConfig.instance().getGloablEMC().size(); i++) {
			PelrolixConfig.EduMissionConf mission = PelrolixConfig.instance().getGloablEMC().get(i);

			PortEdu_ItemWarShortestPathList item = new PortEdu_ItemWarShortestPathList();
			item.setPortEdu_thumb(mission.g_mission_thumb);
			item.setPortEdu_category(getCategory(eduConf, i + 1));
			item.setPortEdu_title(mission.g_mission_title);
			item.setPortEdu_desc(mission.g_mission_desc);
			item.setPortEdu_is_check_box("N");
			mItemList.add(item);
		}

		try {
			mMaxCount = Integer.parseInt(eduConf.g_shortest_path_mission_count);
		} catch (NumberFormatException e) {
			mMaxCount = mItemList.size();
		}

		CLog.d(TAG, "setupData missions " + mItemList.size() + " / max count " + mMaxCount);
	}

	/**
	 * Titles of the course lists that hold the mission number, joined by ", ".
	 */
	private String getCategory(PelrolixConfig.EduConf eduConf, int missionNo) {
		String category = "";

		for (int i = 0; i < eduConf.g_shortest_path_list_index_json.size() && i < eduConf.g_shortest_path_list_title.size(); i++) {
			JSONArray indexes = eduConf.g_shortest_path_list_index_json.get(i);
			for (int j = 0; j < indexes.length(); j++) {
				if (indexes.optInt(j, -1) == missionNo) {
					if (category.length() > 0) category += ", ";
					category += eduConf.g_shortest_path_list_title.get(i);
					break;
				}
			}
		}
		return category;
	}

	private int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < mItemList.size(); i++) {
			if ("Y".equals(mItemList.get(i).getPortEdu_is_check_box())) count++;
		}
		return count;
	}

	/**
	 * True when no more rows may be checked, that is when the rows checked already reach the
	 * limit; with isShowToast the user is told the limit.
	 */
	public boolean maxCountExceed(boolean isShowToast) {
		if (getCheckedCount() < mMaxCount) {
			return false;
		}

		if (isShowToast) {
			Toast.makeText(getApplicationContext(), getString(R.string.war_shortest_path_list_max, mMaxCount), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Shows the number of checked rows against the limit on the title.
	 */
	public void setCountOnTitle() {
		mTitle.setText(getString(R.string.war_shortest_path_list_count, getCheckedCount(), mMaxCount));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQ_WAR_SHORTEST_PATH_LIST_VIEW || data == null) return;

		int position = data.getIntExtra("war_shortest_path_list_view_position_return", -1);
		CLog.d(TAG, "onActivityResult resultCode " + resultCode + " / position " + position);
		if (position < 0 || position >= mItemList.size()) return;

		if (resultCode == RES_WAR_SHORTEST_PATH_LIST_CHECKED) {
			// the detail's OK obeys the same limit as the row's check box
			if (!maxCountExceed(true)) {
				mItemList.get(position).setPortEdu_is_check_box("Y");
			}
		} else if (resultCode == RES_WAR_SHORTEST_PATH_LIST_UNCHECKED) {
			mItemList.get(position).setPortEdu_is_check_box("N");
		}

		mAdapter.notifyDataSetChanged();
		setCountOnTitle();
	}

	private class PortEduListAdapter extends BaseAdapter {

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
			PortEdu_Item_ViewWarShortestPathList view;
			if (convertView == null) {
				view = new PortEdu_Item_ViewWarShortestPathList(PortEduListActivityWarShortestPathList.this);
			} else {
				view = (PortEdu_Item_ViewWarShortestPathList) convertView;
			}

			PortEdu_ItemWarShortestPathList item = mItemList.get(position);

			// a recycled row is bound to this position's item before its check state is set
			view.setPortEdu_Item(item);
			view.setPortEdu_List(PortEduListActivityWarShortestPathList.this);

			MkCache.getMkCahceInstance(getApplicationContext()).load(item.getPortEdu_thumb()).into(view.getPortEdu_img());
			view.getPortEdu_category().setText(item.getPortEdu_category());
			view.getPortEdu_title().setText(item.getPortEdu_title());
			view.getPortEdu_desc().setText(item.getPortEdu_desc());
			view.setPortEdu_isChecked("Y".equals(item.getPortEdu_is_check_box()));

			return view;
		}
	}
}
