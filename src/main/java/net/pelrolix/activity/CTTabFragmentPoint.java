/*
 * Fetches a point history from the server on a background thread, lists it, and passes the total
 * point and event fields on to another screen by broadcast. onCreateView inflates the layout,
 * shows the progress bar and starts callPointHistory, which posts the request through HTTP_Network
 * with m125ResponseHandler set as its response handler. That handler parses the JSON off the main
 * thread, stores the total and event fields, and posts a Message to handler with what 1 (entries),
 * 2 (no entries) or 3 (error). On the main thread, handler copies entries into
 * mArrPointHistoryInfo, which the adapter reads by reference, sets visibility, and broadcasts for
 * cases 1 and 2.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTPointHistoryInfo;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CTTabFragmentPoint extends Fragment {

	private ProgressBar ct_point_history_progress;

	private TextView ct_point_history_list_no_data;
	/**
	 * The adapter holds this same list object, so handler refills it in place with clear and
	 * addAll rather than replacing the reference.
	 */
	private ArrayList<CTPointHistoryInfo> mArrPointHistoryInfo = new ArrayList<CTPointHistoryInfo>();
	private CustomListAdapter mCustomListAdapter;
	private ListView mListView;

	/**
	 * Written by the response handler on the worker thread before it sends the message that leads
	 * to sendBroadcastToMyPage, so a broadcast carries the latest parsed values; these defaults
	 * stand until then.
	 */
	private String totalPoint = "Error";
	private String cpEventEnable = "N";
	private String cpEventInfo = "Error";
	private String cpEventInfoJson = "Error";
	private String cpEventData = "Error";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ct_tab_fragment_point, container,
				false);
		mListView = (ListView) v.findViewById(R.id.ct_point_history_list);

		ct_point_history_progress = (ProgressBar) v
				.findViewById(R.id.ct_point_history_progress);
		// The progress bar stays up and the no-data text stays hidden until handler receives a
		// result.
		ct_point_history_progress.setVisibility(View.VISIBLE);

		ct_point_history_list_no_data = (TextView) v
				.findViewById(R.id.ct_point_history_list_no_data);
		ct_point_history_list_no_data.setVisibility(View.INVISIBLE);

		// A new request starts each time the view is created; its result arrives later through
		// handler.
		callPointHistory();

		return v;
	}

	// API call
	private void callPointHistory() {
		// The network call runs on its own thread because it blocks; views are touched only from
		// handler on the main thread.
		new Thread(new Runnable() {
			public void run() {
				PelrolixConfig cc = PelrolixConfig.instance();

				HTTP_Network mPostNetwork = new HTTP_Network();
				// nAPI 125 matches the "API 125" tag used in the log lines of m125ResponseHandler.
				mPostNetwork.responseHandler = m125ResponseHandler;
				mPostNetwork.nAPI = 125;

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

				// API getCpPointHistory
				params.add(new BasicNameValuePair("type", "getCpPointHistoryForMobile"));
				params.add(new BasicNameValuePair("session", cc.getGlobalUC().g_session_code));
				params.add(new BasicNameValuePair("teacher_session", PelrolixConfig.get_manager_initial_session_code()));
				params.add(new BasicNameValuePair("party_code", cc.getGlobalUC().g_party_code));
				params.add(new BasicNameValuePair("org_code", cc.getGlobalUC().g_org_code));

				// 언어 및 국가 정보 받아오기
				String strLanguage = getResources().getConfiguration().locale
						.getLanguage();
				String strCountry = getResources().getConfiguration().locale
						.getCountry();

				// 중국 번체(대만 & 홍콩) 처리
				if (strCountry.equals("TW") || strCountry.equals("HK"))
					strLanguage = "zh2";

				// For example, a zh_TW locale sends device_lang "zh2", while zh_CN sends "zh".
				params.add(new BasicNameValuePair("device_lang", strLanguage));

				// only parameter names are logged, the values hold session codes
				for (int i = 0; i < params.size(); i++) {
					CLog.d("ijk_ct", "getCpPointHistoryForMobile "
							+ "params " + i + " is " + params.get(i).getName());
				}

				String apiURL = PelrolixUtil.jspConvertToDo(cc.getPrefixURL()
						+ "Education/getCpPointHistoryForMobile.jsp");
				mPostNetwork.requestPost(apiURL, params);
			}
		}).start();
	}

	// API 리스폰스 처리
	ResponseHandler<String> m125ResponseHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();

			// The error message is sent before throwing so the main thread still hides the
			// progress bar and shows the toast.
			if (status != 200) {
				Message message = handler.obtainMessage();
				message.what = 3;
				handler.sendMessage(message);
				throw new ClientProtocolException(
						"Unexpected response status: " + status);
			}

			HttpEntity entity = response.getEntity();

			CLog.d("ijk_ct", "API 125 for getCpPointHistoryForMobile # Success / Status : " + status);

			// With a null entity the method returns without posting any message, so the progress
			// bar stays visible.
			if (entity != null) {
				String strJson = EntityUtils.toString(entity);
				// The body is turned back into UTF-8 bytes because convJson takes bytes, not a
				// String.
				byte[] byteEntity = strJson.getBytes(Charset.forName("UTF-8"));

				ParserJson pj = new ParserJson();
				ParserJson pj1 = new ParserJson();

				if (pj.convJson(byteEntity)) {
					// 정상 응답시

					if (!pj.parsingObject("result").equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);
						return null;
					}

					// These fields are set before any message is sent, so the main thread reads
					// them only after they hold this response's values.
					totalPoint = pj.parsingObject("totalPoint");
					cpEventEnable = pj.parsingObject("cp_event_enable");
					cpEventInfoJson = pj.parsingObject("cp_event_info");
					// cp_event_info is itself a JSON string; pj1 parses it only to read its "url"
					// entry, and the result of this convJson is not checked.
					pj1.convJson(cpEventInfoJson.getBytes(Charset.forName("UTF-8")));
					cpEventInfo = pj1.parsingObject("url");
					cpEventData = pj.parsingObject("cp_event_data");
					CLog.d("ijk_ct", "getCpPointHistoryForMobile m125ResponseHandler totalPoint:"+totalPoint);
					CLog.d("ijk_ct", "getCpPointHistoryForMobile m125ResponseHandler cpEventEnable:"+cpEventEnable);
					CLog.d("ijk_ct", "getCpPointHistoryForMobile m125ResponseHandler cpEventInfo:"+cpEventInfo);
					CLog.d("ijk_ct", "getCpPointHistoryForMobile m125ResponseHandler cpEventData:"+cpEventData);

					String arecord = pj.parsingObject("point_History");
					CLog.d("ijk_ct","getCpPointHistoryForMobile m125ResponseHandler point_History:"+arecord);
					// parsingArray splits the point_History array into one JSON string per entry;
					// a null result is reported as the no-data case 2.
					ArrayList<String> arr1 = pj.parsingArray(arecord);
					CLog.d("ijk_ct","getCpPointHistoryForMobile m125ResponseHandler arr1:"+arr1);

					if (arr1 != null) {
						// Build into a new list; the main thread swaps it into the list the
						// adapter shares, so a repeated call replaces the history.
						ArrayList<CTPointHistoryInfo> arrInfo = new ArrayList<CTPointHistoryInfo>();

						for (int i = 0; i < arr1.size(); i++) {
							// chgJson points pj at one entry; pj's top-level fields were all read
							// above, so reusing it here loses nothing.
							pj.chgJson(arr1.get(i));

							CTPointHistoryInfo ctphi = new CTPointHistoryInfo();
							ctphi.setedu_name(pj.parsingObject("edu_name"));
							ctphi.setedu_point(pj.parsingObject("pelrolix_point"));
							ctphi.setpoint_type(pj.parsingObject("point_type"));
							ctphi.setpoint_custom_title(pj.parsingObject("ict_point_t"));
							arrInfo.add(ctphi);
						}

						// Both cases pass arrInfo, so an empty list still clears the entries shown
						// from an earlier response.
						if (arrInfo.size() > 0) {
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = arrInfo;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 2;
							message.obj = arrInfo;
							handler.sendMessage(message);
						}
					} else { // 돌아온 정보가 없으면
						// No obj is attached, so handler leaves the current list contents as they
						// are while showing the no-data text.
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
				} else { // 파싱 실패 또는 데이터 유실
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}
			}
			return null;
		}
	};

	// Handles API results on the main thread
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only messages with an obj replace the list; error messages and the null-array case 2
			// keep what is shown.
			if (msg.obj != null) {
				mArrPointHistoryInfo.clear();
				mArrPointHistoryInfo.addAll((ArrayList<CTPointHistoryInfo>) msg.obj);
				if (mCustomListAdapter != null)
					mCustomListAdapter.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				ct_point_history_list_no_data.setVisibility(View.INVISIBLE);
				// A new adapter is built over the same shared list on every case-1 message.
				InitListViewAdapter();
				ct_point_history_progress.setVisibility(View.INVISIBLE);
				sendBroadcastToMyPage();
			} else if (msg.what == 2) {
				CLog.d("ijk_ct", "CTTabFragmentPoint -- no data");
				ct_point_history_list_no_data.setVisibility(View.VISIBLE);
				ct_point_history_progress.setVisibility(View.INVISIBLE);
				sendBroadcastToMyPage();
			} else if (msg.what == 3) {
				// getActivity is null once the fragment is detached, so the toast is skipped then.
				if (getActivity() != null)
					Toast.makeText(getActivity(), 
							R.string.war_55, Toast.LENGTH_SHORT)
							.show();
				CLog.d("ijk_ct", "CTTabFragmentPoint -- error!!!");
				ct_point_history_progress.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * One row of the history list: a LinearLayout whose children come from
	 * ct_point_history_list_view.
	 */
	private class CustomListItemView extends LinearLayout {
		TextView mEduName;
		TextView mPointType;
		TextView mWhatPoint;

		public CustomListItemView(Context context) {
			super(context);
			CustomListItemViewInit(context);
		}

		public CustomListItemView(Context context, AttributeSet attrs) {
			super(context, attrs);
			CustomListItemViewInit(context);
		}

		/**
		 * Inflating with attach true makes the layout's views children of this row, so the
		 * findViewById calls below find them.
		 */
		public void CustomListItemViewInit(Context context) {
			LayoutInflater lt = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lt.inflate(R.layout.ct_point_history_list_view, this, true);

			mEduName = (TextView) findViewById(R.id.ct_point_history_list_edu_name);
			mPointType = (TextView) findViewById(R.id.ct_point_history_list_edu_type);
			mWhatPoint = (TextView) findViewById(R.id.ct_point_history_list_point);
		}

		public TextView getmEduName() {
			return mEduName;
		}
		public TextView getmPointType() {
			return mPointType;
		}
		public TextView getmWhatPoint() {
			return mWhatPoint;
		}
	}

	private class CustomListAdapter extends BaseAdapter {
		private ArrayList<CTPointHistoryInfo> mArrPointInfo;
		private Context mContext;

		CustomListAdapter(Context mContext,
				ArrayList<CTPointHistoryInfo> mArrPointInfo) {
			this.mContext = mContext;
			this.mArrPointInfo = mArrPointInfo;
		}

		public int getCount() {
			return mArrPointInfo.size();
		}

		public Object getItem(int position) {
			return mArrPointInfo.get(position);
		}

		/**
		 * Row ids are just positions; nothing else identifies an entry.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView is reused only when it is a CustomListItemView; any other view
		 * type gets a new row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomListItemView mCustomListItemView = null;
			CLog.d("ijk_ct", "CustomListAdapter getView!! position "
					+ position);
			if (convertView == null) {
				mCustomListItemView = new CustomListItemView(mContext);
			} else {
				if (convertView instanceof CustomListItemView) {
					mCustomListItemView = (CustomListItemView) convertView;
				} else {
					mCustomListItemView = new CustomListItemView(mContext);
				}
			}

			// Maps the point_type code to a label: for example "8" shows ct_string_97, "20" shows
			// the entry's own ict_point_t title, and any code not listed leaves the label empty.
			String strPointType = mArrPointInfo.get(position).getpoint_type();
			String strPointTypeMessage = "";

			if (strPointType.equals("1")) {
				strPointTypeMessage = getString(R.string.ct_string_77);
			} else if (strPointType.equals("2")) {
				strPointTypeMessage = getString(R.string.ct_string_78);
			} else if (strPointType.equals("3")) {
				strPointTypeMessage = getString(R.string.ct_string_117);
			} else if (strPointType.equals("8")) {
				strPointTypeMessage = getString(R.string.ct_string_97);
			} else if (strPointType.equals("9")) {
				strPointTypeMessage = getString(R.string.ct_string_87);
			} else if (strPointType.equals("20")) {
				strPointTypeMessage = mArrPointInfo.get(position)
						.getpoint_custom_title();
			}

			mCustomListItemView.getmEduName().setText(
					mArrPointInfo.get(position).getedu_name());
			mCustomListItemView.getmPointType().setText(strPointTypeMessage);
			mCustomListItemView.getmWhatPoint().setText(
					mArrPointInfo.get(position).getedu_point());

			return mCustomListItemView;
		}
	}

	/**
	 * Called from handler on the main thread, after the list already holds the new entries.
	 */
	public void InitListViewAdapter() {
		mCustomListAdapter = new CustomListAdapter(getActivity(),
				mArrPointHistoryInfo);
		mListView.setAdapter(mCustomListAdapter);
	}

	/**
	 * Skipped after detach; setPackage limits delivery to receivers in this app's own package.
	 */
	private void sendBroadcastToMyPage() {
		if (getActivity() == null)
			return;
		Intent i = new Intent("net.pelrolix.activity.ct.mypage");
		i.putExtra("ct_my_page_total_point", totalPoint);
		i.putExtra("ct_my_page_cp_event_enable", cpEventEnable);
		i.putExtra("ct_my_page_cp_event_info", cpEventInfo);
		i.putExtra("ct_my_page_cp_event_data", cpEventData);
		i.setPackage(getActivity().getPackageName());
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onResume() {
		// Only logs and calls the superclass; the request is not repeated here, it starts from
		// onCreateView.
		CLog.d("ijk_ct", "CustomListAdapter getView!! onResume!!! ");
		super.onResume();
	}

}
