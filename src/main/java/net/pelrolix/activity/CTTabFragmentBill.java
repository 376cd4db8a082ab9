/*
 * Shows the session's payment history as a scrolling list with one row per payment. onCreateView
 * shows a spinner and calls callBillHistory, which posts a form request from a new thread.
 * m125ResponseHandler parses the JSON reply into CTBillHistoryInfo objects and reports the outcome
 * to handler as message 1, 2 or 3. handler replaces mArrBillInfo and inflates one of four row
 * layouts per entry, wiring buttons that open the receipt, group, refund, ticket and detail
 * screens. onActivityResult either switches one ticket row to its completed state or, after the
 * detail screen, clears the list and fetches it again.
 */
package net.pelrolix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTBillHistoryInfo;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The row listeners read mArrBillInfo by position, so the list must only be replaced together with
 * a full rebuild of the rows, as handler does for message 1.
 */
public class CTTabFragmentBill extends Fragment {
	
	/**
	 * Request code for the ticket-confirm screen; onActivityResult matches it to update the
	 * remembered row.
	 */
	private final static int CT_TICKET_SHOW = 800;
	/**
	 * Result code that onActivityResult treats as a confirmed ticket; any other result code leaves
	 * the row as it was.
	 */
	private final static int CT_TICKET_SHOW_SUCCESS = 801;
	/**
	 * Request code for the detail screen; any result under it makes onActivityResult reload the
	 * whole list.
	 */
	private final static int CT_GO_TO_DETAIL_VIEW = 900;
	
	/**
	 * Entries from the last non-empty load, in server order. handler replaces it on its own
	 * thread; in this code it is never edited in place.
	 */
	private ArrayList<CTBillHistoryInfo> 	mArrBillInfo = new ArrayList<CTBillHistoryInfo>();
	
	/**
	 * Shown while a load is pending; each of handler's three message cases hides it.
	 */
	private ProgressBar pb_ct_bill;
	/**
	 * Receives one inflated row per entry; it is cleared before each rebuild and before each
	 * reload.
	 */
	private LinearLayout ct_detail_view_layout;
	private ScrollView ct_detail_view_scroll_view;
	
	/**
	 * Views of the row whose ticket button was clicked last, set just before the ticket screen
	 * opens so onActivityResult knows which row to change. They stay null until the first such
	 * click.
	 */
	private RelativeLayout saved_rl_ct_my_page_history_ticket;
	private RelativeLayout saved_rl_ct_my_page_history_ticket_complete;
	private TextView saved_tv_ct_my_page_history_ticket_text_complete;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View convertView = inflater.inflate(R.layout.ct_tab_fragment_bill, container, false);
		
		pb_ct_bill = (ProgressBar) convertView.findViewById(R.id.pb_ct_bill);
		// Visible from the start; only handler or a later reload changes it.
		pb_ct_bill.setVisibility(ProgressBar.VISIBLE);
		
		ct_detail_view_layout = (LinearLayout) convertView.findViewById(R.id.ct_detail_view_layout);
		ct_detail_view_scroll_view = (ScrollView) convertView.findViewById(R.id.ct_detail_view_scroll_view);
		
		// The reply arrives later through handler, so the views above must be assigned before this
		// call, which runs on every view creation.
		callBillHistory();
		
		return convertView;
	}
	
	/**
	 * Builds the POST form and sends it from a new thread so network I/O stays off the handler's
	 * thread. Nothing is returned here; the outcome reaches the UI only through
	 * m125ResponseHandler and handler.
	 */
	private void callBillHistory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HTTP_Network m125Call = new HTTP_Network();
				// The response handler and API number are set on the call object before
				// requestPost is invoked.
				m125Call.responseHandler = m125ResponseHandler;
				m125Call.nAPI = 125;
				
				ArrayList<BasicNameValuePair> requestPostArray = new ArrayList<BasicNameValuePair>();
				requestPostArray.add(new BasicNameValuePair("type", "getPaymentListForMobile"));
				// Session, org and party codes are read from the shared config at send time, so
				// they must already be set when the fragment loads.
				requestPostArray.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				requestPostArray.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
				requestPostArray.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
				
				// getResources runs on the worker thread and needs the fragment still attached to
				// an activity.
				String l_dev_lang = getResources().getConfiguration().locale.getLanguage();
				String country = getResources().getConfiguration().locale.getCountry();
				// Taiwan and Hong Kong locales send "zh2" instead of the bare language code. For
				// example, zh_TW sends zh2, zh_CN sends zh and ko_KR sends ko.
				if (country.equals("TW") || country.equals("HK")) {
					l_dev_lang = "zh2";
				}				
				requestPostArray.add(new BasicNameValuePair("device_lang", l_dev_lang));
				
				// The endpoint path is appended to the configured prefix and passed through
				// jspConvertToDo before the post.
				String tmp = PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Payment/getPaymentListForMobile.jsp");
				m125Call.requestPost(tmp, requestPostArray);
			}
		}).start();
	}
	
	/**
	 * Turns the HTTP reply into exactly one handler message when the body is present. Message 1
	 * carries a non-empty list in obj, 2 means the data array is missing or empty, and 3 means the
	 * body did not convert to JSON or the status was not 200.
	 */
	ResponseHandler<String> m125ResponseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();

			// Only a 200 status is parsed; every other status goes to the else branch below.
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				CLog.d("ijk_ct", "API 125 for CTTabFragmentBill # Success / Status : " + status);
				if(entity != null) {
					// The body is decoded by EntityUtils and re-encoded as UTF-8 bytes, the form
					// convJson takes.
					byte[] bRet = EntityUtils.toString(entity).getBytes(Charset.forName("UTF-8"));
					
					Message msg;
					ParserJson paserJson = new ParserJson();
					// If convJson rejects the bytes, message 3 is sent and no entries are read.
					if(paserJson.convJson(bRet))
					{
						String tmpStr;
						// "data" is read as a string and split into per-entry strings by
						// parsingArray; a null result is treated like an empty list and sends
						// message 2.
						tmpStr = paserJson.parsingObject("data");
						CLog.d("ijk_ct", "CTTabFragmentBill m125ResponseHandler tmpStr:" + tmpStr);
						
						ArrayList<String> t_arr;
						t_arr = paserJson.parsingArray(tmpStr);
						
						if(t_arr != null) {
							// Fills a new list on the network thread. handler swaps it in on the
							// main thread, where click listeners read the list by index.
							ArrayList<CTBillHistoryInfo> l_arr = new ArrayList<CTBillHistoryInfo>();
							for(int i=0; i < t_arr.size(); i++) {
								// chgJson gets entry i before any field is read, so each
								// parsingObject call below reads from that entry.
								paserJson.chgJson(t_arr.get(i));
								
								CTBillHistoryInfo t_CTBillHistoryInfo = new CTBillHistoryInfo();
								// Each field is stored as the raw string the parser returns.
								// Numeric values such as pay_date and expire_date_ms stay strings
								// until handler parses them.
								t_CTBillHistoryInfo.setedu_name(paserJson.parsingObject("edu_name"));
								t_CTBillHistoryInfo.setedu_join_code(paserJson.parsingObject("edu_join_code"));
								t_CTBillHistoryInfo.setjoin_code_type(paserJson.parsingObject("join_code_type"));
								t_CTBillHistoryInfo.setpaid_amount(paserJson.parsingObject("paid_amount"));
								t_CTBillHistoryInfo.setpay_date(paserJson.parsingObject("pay_date"));
								CLog.d("ijk_ct", "t_CTBillHistoryInfo expire_date_ms is " + paserJson.parsingObject("expire_date_ms"));
								t_CTBillHistoryInfo.setexpire_date(paserJson.parsingObject("expire_date_ms"));
								t_CTBillHistoryInfo.setuse_limit_amt(paserJson.parsingObject("use_limit_amt"));
								t_CTBillHistoryInfo.setuse_valid_amt(paserJson.parsingObject("use_valid_amt"));
								t_CTBillHistoryInfo.setpay_method(paserJson.parsingObject("pay_method"));
								t_CTBillHistoryInfo.setpayment_code(paserJson.parsingObject("payment_code"));
								t_CTBillHistoryInfo.setimp_uid(paserJson.parsingObject("imp_uid"));
								t_CTBillHistoryInfo.setuse_date(paserJson.parsingObject("use_date"));
								t_CTBillHistoryInfo.setedu_price(paserJson.parsingObject("edu_price"));
								t_CTBillHistoryInfo.setticket_code(paserJson.parsingObject("ticket_code"));
								t_CTBillHistoryInfo.setpay_memo(paserJson.parsingObject("pay_memo"));
								// Two keys differ from their setters: receipt_url goes to
								// pay_receipt, and the point key goes to setcreccer_point.
								t_CTBillHistoryInfo.setpay_receipt(paserJson.parsingObject("receipt_url"));
								t_CTBillHistoryInfo.setcreccer_point(paserJson.parsingObject("pelrolix_point"));

								CLog.d("ijk_ct", "t_CTBillHistoryInfo pelrolix_point is " + paserJson.parsingObject("pelrolix_point"));
								
								t_CTBillHistoryInfo.setuser_code(paserJson.parsingObject("user_code"));
								CLog.d("ijk_ct", "t_CTBillHistoryInfo user_code is " + paserJson.parsingObject("user_code"));
								
								t_CTBillHistoryInfo.setcode_use_no(paserJson.parsingObject("code_use_no"));
								t_CTBillHistoryInfo.setticket_confirm_yn(paserJson.parsingObject("ticket_confirm_yn"));
								t_CTBillHistoryInfo.setedu_code(paserJson.parsingObject("edu_code"));
								
								
								l_arr.add(t_CTBillHistoryInfo);
							}
							
							// A non-empty list goes to the handler thread in msg.obj; zero entries
							// send message 2, which shows the empty-state layout.
							if(l_arr.size() > 0) {
								msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = l_arr;
								handler.sendMessage(msg);
							}
							else {
								msg = handler.obtainMessage();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
						else {
							// A missing array is treated the same as an empty one.
							msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
					else {
						// Message 3 here means the body was not accepted as JSON.
						msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
				// Every 200 reply ends here with null; the result travels only through the queued
				// message.
				return null;
			}
			else {
				// A non-200 status queues message 3 first, so the error toast shows even though
				// the exception below propagates.
				Message msg;
				
				msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
			
			// Only non-200 statuses reach this throw.
			throw new ClientProtocolException("Unexpected response status: " + status);
		}
	};
	
	/**
	 * Being field-initialized, this Handler binds to the looper of the thread that constructs the
	 * fragment, and all view changes happen in handleMessage there. The lint suppression covers
	 * the implicit fragment reference the anonymous class holds.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 adopts the new list, clears the old rows and builds one row per entry in
			// order.
			if(msg.what == 1) {
				@SuppressWarnings("unchecked")
				ArrayList<CTBillHistoryInfo> l_arr = (ArrayList<CTBillHistoryInfo>) msg.obj;
				// The list is swapped in before the rows are built, so the listeners created below
				// index the same list their rows came from.
				mArrBillInfo = l_arr;
				ct_detail_view_layout.removeAllViews();
				// Each branch below assigns v_get before it is added, so every iteration adds the
				// row it inflated.
				View v_get = null;
				
				for(int i=0; i < mArrBillInfo.size(); i++) {
					// Building stops once the fragment has no activity, because getString and
					// View.inflate need it. Rows already added stay, and the spinner is not hidden
					// in that case.
					if(CTTabFragmentBill.this.getActivity() == null) {
						return;
					}
					
					// An empty label means ticket_code matched no branch, which also forces the
					// plain layouts below.
					String m_result_type = "";
					
					// ticket_code picks the label. 3–5, 6–8 and 9–11 pair war_116, war_117 or
					// war_115 with war_120, war_121 or war_122 in turn, 12 pairs war_113 with
					// ct_string_144, and 13–15 use one string each.
					if(mArrBillInfo.get(i).getticket_code().equals("3")) {
						m_result_type = getString(R.string.war_116) + " (" + getString(R.string.war_120) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("4")) {
						m_result_type = getString(R.string.war_116) + " (" + getString(R.string.war_121) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("5")) {
						m_result_type = getString(R.string.war_116) + " (" + getString(R.string.war_122) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("6")) {
						m_result_type = getString(R.string.war_117) + " (" + getString(R.string.war_120) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("7")) {
						m_result_type = getString(R.string.war_117) + " (" + getString(R.string.war_121) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("8")) {
						m_result_type = getString(R.string.war_117) + " (" + getString(R.string.war_122) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("9")) {
						m_result_type = getString(R.string.war_115) + " (" + getString(R.string.war_120) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("10")) {
						m_result_type = getString(R.string.war_115) + " (" + getString(R.string.war_121) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("11")) {
						m_result_type = getString(R.string.war_115) + " (" + getString(R.string.war_122) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("12")) {
						m_result_type = getString(R.string.war_113) + " (" + getString(R.string.ct_string_144) + ")";
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("13")) {
						m_result_type = getString(R.string.ct_string_200);
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("14")) {
						m_result_type = getString(R.string.ct_string_201);
					}
					else if(mArrBillInfo.get(i).getticket_code().equals("15")) {
						m_result_type = getString(R.string.ct_string_202);
					}
					
					// True selects the plain layouts 1 and 2, false the ticket layouts 3 and 4.
					// For example, ticket_code "7" with code_use_no "2" gives false, while "13",
					// an unknown code, or a code_use_no that is null or the text "null" gives
					// true. The null test must stay before equals("null") so that ||
					// short-circuits.
					boolean m_no_ticket_flag = (m_result_type.equals("") 
							|| mArrBillInfo.get(i).getticket_code().equals("13")
							|| mArrBillInfo.get(i).getticket_code().equals("14")
							|| mArrBillInfo.get(i).getticket_code().equals("15")
							|| (mArrBillInfo.get(i).getcode_use_no() == null) 
							|| mArrBillInfo.get(i).getcode_use_no().equals("null")) ? true : false;
							
					
					if(m_no_ticket_flag) {
						// join_code_type "1" picks layout 1, which also wires a group-manage
						// button; any other value uses layout 2.
						if(mArrBillInfo.get(i).getjoin_code_type().equals("1")) {
							v_get = View.inflate(getActivity(), R.layout.ct_my_page_history_1, null);
							TextView tv_ct_my_page_history_title = (TextView) v_get.findViewById(R.id.ct_my_page_history_title);
							tv_ct_my_page_history_title.setText(mArrBillInfo.get(i).getedu_name());
							
							TextView tv_ct_my_page_history_title_type = (TextView) v_get.findViewById(R.id.ct_my_page_history_title_type);
							tv_ct_my_page_history_title_type.setText(m_result_type);
							
							// The listener captures the position rather than the entry, so it
							// reads whatever mArrBillInfo holds at click time.
							final int selectedIndex = i;
							RelativeLayout rl_ct_my_page_history_title_layout = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_title_layout);
							rl_ct_my_page_history_title_layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentShowBill = new Intent(getActivity(), CTDetailView.class);
									// REORDER_TO_FRONT brings an existing instance of the activity
									// forward instead of starting another.
									intentShowBill.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									//check mainview index
									int index = getMainViewIndexWithEduCode(mArrBillInfo.get(selectedIndex).getedu_code());
									// The detail screen opens only when the entry's edu_code is
									// found in the shared config list; otherwise the click does
									// nothing.
									if (index != -1 ) {
										intentShowBill.putExtra("mainViewIndex", index);
										// Launching for a result means returning from the detail
										// screen triggers a reload in onActivityResult.
										startActivityForResult(intentShowBill, CT_GO_TO_DETAIL_VIEW);
									}
								}
							});
							
							TextView tv_ct_my_page_history_pay = (TextView) v_get.findViewById(R.id.ct_my_page_history_pay);
							// pay_date is treated as epoch milliseconds. A non-numeric value is
							// shown verbatim, and null, "null" or empty leaves the inflated text
							// unchanged.
							if(mArrBillInfo.get(i).getpay_date() != null && !mArrBillInfo.get(i).getpay_date().equals("null") && !mArrBillInfo.get(i).getpay_date().equals("")) {
								try {
									long settTimeMS = Long.parseLong(mArrBillInfo.get(i).getpay_date());
									String l_pay_time = getTimeFormat(settTimeMS);
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
								catch (Exception e) {
									String l_pay_time = mArrBillInfo.get(i).getpay_date();
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
							}
							
							TextView tv_ct_my_page_history_expire = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire);
							// Expiry text is skipped for null, "null", empty, or a value starting
							// with the first fixed prefix. A value starting with the second fixed
							// prefix shows ct_string_85.
							if(mArrBillInfo.get(i).getexpire_date() != null && !mArrBillInfo.get(i).getexpire_date().equals("null") && !mArrBillInfo.get(i).getexpire_date().equals("") && !mArrBillInfo.get(i).getexpire_date().startsWith("단체")) {
								if(mArrBillInfo.get(i).getexpire_date().startsWith("아직 사용 전")) {
									String l_expire_time = getString(R.string.ct_string_85);
									tv_ct_my_page_history_expire.setText(l_expire_time);
								}
								else {
									try {
										// A numeric expiry is formatted, and both the value and
										// its title turn red; if the value fails to parse, the
										// catch shows it raw in the default color.
										long settTime = Long.parseLong(mArrBillInfo.get(i).getexpire_date());
										String l_expire_time = getTimeFormat(settTime);
										tv_ct_my_page_history_expire.setText(l_expire_time);								
										
										// Here red is applied to every numeric expiry whether or
										// not it has passed; the plain layouts do not call
										// todayIsExpired.
										tv_ct_my_page_history_expire.setTextColor(Color.parseColor("#FF0000"));
										TextView TView = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire_title);
										TView.setTextColor(Color.parseColor("#FF0000"));
									}
									catch (Exception e) {
										tv_ct_my_page_history_expire.setText(mArrBillInfo.get(i).getexpire_date());
									}
								}
							}
							
							TextView tv_ct_my_page_history_price = (TextView) v_get.findViewById(R.id.ct_my_page_history_price);
							// A pay_receipt of "0" takes precedence over pay_method. Otherwise the
							// two in-app keys, card and phone each add their label and
							// paid_amount, and any other method shows ct_string_32 alone.
							if(mArrBillInfo.get(i).getpay_receipt().equals("0")) {
								tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_143) + ")");
							}
							else {
								if(mArrBillInfo.get(i).getpay_method().equals("android_in_app") ||
										mArrBillInfo.get(i).getpay_method().equals("apple_inapp")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_142) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("card")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_141) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("phone")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_140) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32));
								}
							}
							
							// This is the same position as selectedIndex, captured separately for
							// the button listeners.
							final int index = i;
							Button btn_ct_my_page_history_show_bill = (Button) v_get.findViewById(R.id.ct_my_page_history_show_bill);
							btn_ct_my_page_history_show_bill.setOnClickListener(new OnClickListener() {


								@Override
								public void onClick(View v) {
									String receiptInfo = mArrBillInfo.get(index).getpay_receipt();
									// Any receipt containing "http" anywhere is opened with
									// ACTION_VIEW. "0" and "android_inapp_receipt" each get their
									// own toast, and anything else falls to ct_string_89.
									if(receiptInfo.matches(".*http.*")) {
										Intent iReceipt = new Intent(Intent.ACTION_VIEW, Uri.parse(receiptInfo));
										startActivity(iReceipt);
									}
									else if(receiptInfo.equals("0")) {
										Toast.makeText(getActivity(), R.string.ct_string_91, Toast.LENGTH_SHORT).show();
									}
									else if(receiptInfo.equals("android_inapp_receipt")) {
										Toast.makeText(getActivity(), R.string.ct_string_139, Toast.LENGTH_SHORT).show();
									}
									else {
										Toast.makeText(getActivity(), R.string.ct_string_89, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
							Button btn_ct_my_page_history_group_manage = (Button) v_get.findViewById(R.id.ct_my_page_history_group_manage);
							btn_ct_my_page_history_group_manage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The group screen gets this entry's payment_code,
									// use_limit_amt and edu_join_code as string extras.
									Intent iGroupManage = new Intent(getActivity(), CTTicketGroupManage.class);
									iGroupManage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									iGroupManage.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
									iGroupManage.putExtra("use_limit_amt", mArrBillInfo.get(index).getuse_limit_amt());
									iGroupManage.putExtra("edu_join_code", mArrBillInfo.get(index).getedu_join_code());
									startActivity(iGroupManage);
								}
							});
							
							Button btn_ct_my_page_history_show_refund = (Button) v_get.findViewById(R.id.ct_my_page_history_refund);
							btn_ct_my_page_history_show_refund.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// use_valid_amt must parse to a positive int for the refund
									// screen to open. "3" opens it and "0" or "-1" shows
									// ct_string_107; a non-number toasts war_55 and, left at 0,
									// then takes the ct_string_107 path too.
									int valid_amt_get = 0;
									
									try {
										valid_amt_get = Integer.parseInt(mArrBillInfo.get(index).getuse_valid_amt());
									}
									catch(Exception e) {
										Toast.makeText(getActivity(), R.string.war_55, Toast.LENGTH_SHORT).show();
									}
									
									if(valid_amt_get <= 0) {
										Toast.makeText(getActivity(), R.string.ct_string_107, Toast.LENGTH_SHORT).show();
									}
									else {
										Intent iRefund = new Intent(getActivity(), CTRefund.class);
										iRefund.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										// The raw use_valid_amt string is forwarded, not the
										// parsed int, along with the identifiers and price and
										// point fields.
										iRefund.putExtra("imp_uid", mArrBillInfo.get(index).getimp_uid());
										iRefund.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
										iRefund.putExtra("valid_amt", mArrBillInfo.get(index).getuse_valid_amt());
										
										iRefund.putExtra("program_name", mArrBillInfo.get(index).getedu_name());
										iRefund.putExtra("edu_price", mArrBillInfo.get(index).getedu_price());
										iRefund.putExtra("pelrolix_point", mArrBillInfo.get(index).getcreccer_point());
										iRefund.putExtra("user_code", mArrBillInfo.get(index).getuser_code());
										
										startActivity(iRefund);
									}
								}
							});
						}
						else {
							// Layout 2 handles plain rows whose join_code_type is not "1". Title,
							// dates, price, receipt and refund follow layout 1, but no
							// group-manage listener is set.
							v_get = View.inflate(getActivity(), R.layout.ct_my_page_history_2, null);
							TextView tv_ct_my_page_history_title = (TextView) v_get.findViewById(R.id.ct_my_page_history_title);
							tv_ct_my_page_history_title.setText(mArrBillInfo.get(i).getedu_name());
							
							TextView tv_ct_my_page_history_title_type = (TextView) v_get.findViewById(R.id.ct_my_page_history_title_type);
							tv_ct_my_page_history_title_type.setText(m_result_type);
							
							// The captured position is read at click time, as in layout 1.
							final int selectedIndex = i;
							RelativeLayout rl_ct_my_page_history_title_layout = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_title_layout);
							rl_ct_my_page_history_title_layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentShowBill = new Intent(getActivity(), CTDetailView.class);
									intentShowBill.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									//check mainview index
									int index = getMainViewIndexWithEduCode(mArrBillInfo.get(selectedIndex).getedu_code());
									if (index != -1 ) {
										intentShowBill.putExtra("mainViewIndex", index);
										startActivityForResult(intentShowBill, CT_GO_TO_DETAIL_VIEW);
									}
								}
							});
							
							TextView tv_ct_my_page_history_pay = (TextView) v_get.findViewById(R.id.ct_my_page_history_pay);
							// The date rules are the same as in layout 1: a numeric value is
							// formatted, other text is shown raw, and null-like values are left
							// unset.
							if(mArrBillInfo.get(i).getpay_date() != null && !mArrBillInfo.get(i).getpay_date().equals("null") && !mArrBillInfo.get(i).getpay_date().equals("")) {
								try {
									long settTimeMS = Long.parseLong(mArrBillInfo.get(i).getpay_date());
									String l_pay_time = getTimeFormat(settTimeMS);
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
								catch (Exception e) {
									String l_pay_time = mArrBillInfo.get(i).getpay_date();
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
							}
							
							TextView tv_ct_my_page_history_expire = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire);
							// The same prefix checks and red-on-numeric rule as layout 1 apply
							// here.
							if(mArrBillInfo.get(i).getexpire_date() != null && !mArrBillInfo.get(i).getexpire_date().equals("null") && !mArrBillInfo.get(i).getexpire_date().equals("") && !mArrBillInfo.get(i).getexpire_date().startsWith("단체")) {
								if(mArrBillInfo.get(i).getexpire_date().startsWith("아직 사용 전")) {
									String l_expire_time = getString(R.string.ct_string_85);
									tv_ct_my_page_history_expire.setText(l_expire_time);
								}
								else {
									try {
										long settTime = Long.parseLong(mArrBillInfo.get(i).getexpire_date());
										String l_expire_time = getTimeFormat(settTime);
										tv_ct_my_page_history_expire.setText(l_expire_time);								
										
										tv_ct_my_page_history_expire.setTextColor(Color.parseColor("#FF0000"));
										TextView TView = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire_title);
										TView.setTextColor(Color.parseColor("#FF0000"));
									}
									catch (Exception e) {
										tv_ct_my_page_history_expire.setText(mArrBillInfo.get(i).getexpire_date());
									}
								}
							}
							
							TextView tv_ct_my_page_history_price = (TextView) v_get.findViewById(R.id.ct_my_page_history_price);
							// The price line uses the same precedence as layout 1: receipt "0"
							// first, then pay_method.
							if(mArrBillInfo.get(i).getpay_receipt().equals("0")) {
								tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_143) + ")");
							}
							else {
								if(mArrBillInfo.get(i).getpay_method().equals("android_in_app") ||
										mArrBillInfo.get(i).getpay_method().equals("apple_inapp")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_142) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("card")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_141) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("phone")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_140) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32));
								}
							}
							
							final int index = i;
							Button btn_ct_my_page_history_show_bill = (Button) v_get.findViewById(R.id.ct_my_page_history_show_bill);
							btn_ct_my_page_history_show_bill.setOnClickListener(new OnClickListener() {


								@Override
								public void onClick(View v) {
									String receiptInfo = mArrBillInfo.get(index).getpay_receipt();
									if(receiptInfo.matches(".*http.*")) {
										Intent iReceipt = new Intent(Intent.ACTION_VIEW, Uri.parse(receiptInfo));
										startActivity(iReceipt);
									}
									else if(receiptInfo.equals("0")) {
										Toast.makeText(getActivity(), R.string.ct_string_91, Toast.LENGTH_SHORT).show();
									}
									else if(receiptInfo.equals("android_inapp_receipt")) {
										Toast.makeText(getActivity(), R.string.ct_string_139, Toast.LENGTH_SHORT).show();
									}
									else {
										Toast.makeText(getActivity(), R.string.ct_string_89, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
							Button btn_ct_my_page_history_show_refund = (Button) v_get.findViewById(R.id.ct_my_page_history_refund);
							btn_ct_my_page_history_show_refund.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int valid_amt_get = 0;
									
									try {
										// The same positive-amount gate as layout 1 guards the
										// refund screen.
										valid_amt_get = Integer.parseInt(mArrBillInfo.get(index).getuse_valid_amt());
									}
									catch(Exception e) {
										Toast.makeText(getActivity(), R.string.war_55, Toast.LENGTH_SHORT).show();
									}
									
									if(valid_amt_get <= 0) {
										Toast.makeText(getActivity(), R.string.ct_string_107, Toast.LENGTH_SHORT).show();
									}
									else {
										Intent iRefund = new Intent(getActivity(), CTRefund.class);
										iRefund.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										iRefund.putExtra("imp_uid", mArrBillInfo.get(index).getimp_uid());
										iRefund.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
										iRefund.putExtra("valid_amt", mArrBillInfo.get(index).getuse_valid_amt());
										
										iRefund.putExtra("program_name", mArrBillInfo.get(index).getedu_name());
										iRefund.putExtra("edu_price", mArrBillInfo.get(index).getedu_price());
										iRefund.putExtra("pelrolix_point", mArrBillInfo.get(index).getcreccer_point());
										iRefund.putExtra("user_code", mArrBillInfo.get(index).getuser_code());
										
										startActivity(iRefund);
									}
								}
							});
						}
					}
					else {
						// Ticket rows share the plain rows' title, date and price handling and add
						// a ticket button whose state depends on expiry and ticket_confirm_yn.
						if(mArrBillInfo.get(i).getjoin_code_type().equals("1")) {
							v_get = View.inflate(getActivity(), R.layout.ct_my_page_history_3, null);
							TextView tv_ct_my_page_history_title = (TextView) v_get.findViewById(R.id.ct_my_page_history_title);
							tv_ct_my_page_history_title.setText(mArrBillInfo.get(i).getedu_name());
							
							TextView tv_ct_my_page_history_title_type = (TextView) v_get.findViewById(R.id.ct_my_page_history_title_type);
							tv_ct_my_page_history_title_type.setText(m_result_type);
							
							final int selectedIndex = i;
							RelativeLayout rl_ct_my_page_history_title_layout = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_title_layout);
							rl_ct_my_page_history_title_layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentShowBill = new Intent(getActivity(), CTDetailView.class);
									intentShowBill.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									//check mainview index
									int index = getMainViewIndexWithEduCode(mArrBillInfo.get(selectedIndex).getedu_code());
									if (index != -1 ) {
										intentShowBill.putExtra("mainViewIndex", index);
										startActivityForResult(intentShowBill, CT_GO_TO_DETAIL_VIEW);
									}
								}
							});
							
							TextView tv_ct_my_page_history_pay = (TextView) v_get.findViewById(R.id.ct_my_page_history_pay);
							if(mArrBillInfo.get(i).getpay_date() != null && !mArrBillInfo.get(i).getpay_date().equals("null") && !mArrBillInfo.get(i).getpay_date().equals("")) {
								try {
									long settTimeMS = Long.parseLong(mArrBillInfo.get(i).getpay_date());
									String l_pay_time = getTimeFormat(settTimeMS);
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
								catch (Exception e) {
									String l_pay_time = mArrBillInfo.get(i).getpay_date();
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
							}
							
							TextView tv_ct_my_page_history_expire = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire);
							// Stays false unless the expiry is numeric and already reached, so the
							// prefix cases and raw-text fallbacks never mark a row expired.
							boolean expireFlag = false;
							if(mArrBillInfo.get(i).getexpire_date() != null && !mArrBillInfo.get(i).getexpire_date().equals("null") && !mArrBillInfo.get(i).getexpire_date().equals("") && !mArrBillInfo.get(i).getexpire_date().startsWith("단체")) {
								if(mArrBillInfo.get(i).getexpire_date().startsWith("아직 사용 전")) {
									String l_expire_time = getString(R.string.ct_string_85);
									tv_ct_my_page_history_expire.setText(l_expire_time);
								}
								else {
									// todayIsExpired parses the same string first, so a
									// non-numeric expiry throws there and lands in the catch with
									// expireFlag still false.
									try {
										expireFlag = todayIsExpired(i);	// 오늘 날짜 기준. 만료일 경과인지 아닌지 체크 
										long settTime = Long.parseLong(mArrBillInfo.get(i).getexpire_date());
										String l_expire_time = getTimeFormat(settTime);
										tv_ct_my_page_history_expire.setText(l_expire_time);								
										
										tv_ct_my_page_history_expire.setTextColor(Color.parseColor("#FF0000"));
										TextView TView = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire_title);
										TView.setTextColor(Color.parseColor("#FF0000"));										
									}
									catch (Exception e) {
										tv_ct_my_page_history_expire.setText(mArrBillInfo.get(i).getexpire_date());
									}
								}
							}
							
							final RelativeLayout l_ct_my_page_history_ticket_complete = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_ticket_complete);
							final RelativeLayout l_ct_my_page_history_ticket = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_ticket);
							final TextView l_ct_my_page_history_ticket_text_complete = (TextView) v_get.findViewById(R.id.ct_my_page_history_ticket_text_complete);
							
							// The ticket button shows only when the row is not expired and
							// ticket_confirm_yn is exactly "N". For example, an expiry one hour
							// ago with "N" shows the completed view instead, as does "Y" or any
							// other value.
							if(!expireFlag && mArrBillInfo.get(i).getticket_confirm_yn().equals("N")) {
								l_ct_my_page_history_ticket_complete.setVisibility(View.INVISIBLE);
								l_ct_my_page_history_ticket.setVisibility(View.VISIBLE);
								
								OnClickListener tOther = new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent iTicket = new Intent(getActivity(), CTTicketConfirm.class);
										
										iTicket.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										// Passes the position and the ticket fields the confirm
										// screen receives: pay_date, use_limit_amt, ticket_code
										// and code_use_no.
										iTicket.putExtra("selectedIndex", selectedIndex);
										iTicket.putExtra("pay_date", mArrBillInfo.get(selectedIndex).getpay_date());
										iTicket.putExtra("use_limit_amt", mArrBillInfo.get(selectedIndex).getuse_limit_amt());
										iTicket.putExtra("ticket_code", mArrBillInfo.get(selectedIndex).getticket_code());
										iTicket.putExtra("code_use_no", mArrBillInfo.get(selectedIndex).getcode_use_no());						
										
										// Remembers this row's views so onActivityResult can
										// update it. A later click on another row overwrites them,
										// so only the most recently opened ticket row changes on
										// return.
										saved_rl_ct_my_page_history_ticket = l_ct_my_page_history_ticket;
										saved_rl_ct_my_page_history_ticket_complete = l_ct_my_page_history_ticket_complete;
										saved_tv_ct_my_page_history_ticket_text_complete = l_ct_my_page_history_ticket_text_complete;
										
										// The result returns to onActivityResult under
										// CT_TICKET_SHOW.
										startActivityForResult(iTicket, CT_TICKET_SHOW);
									}
								};
								
								l_ct_my_page_history_ticket.setOnClickListener(tOther);
							}
							else {
								// No listener is attached in this branch, so the hidden ticket
								// view cannot start a confirmation.
								l_ct_my_page_history_ticket.setVisibility(View.INVISIBLE);
								l_ct_my_page_history_ticket_complete.setVisibility(View.VISIBLE);
							}
							
							TextView tv_ct_my_page_history_price = (TextView) v_get.findViewById(R.id.ct_my_page_history_price);
							if(mArrBillInfo.get(i).getpay_receipt().equals("0")) {
								tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_143) + ")");
							}
							else {
								if(mArrBillInfo.get(i).getpay_method().equals("android_in_app") ||
										mArrBillInfo.get(i).getpay_method().equals("apple_inapp")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_142) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("card")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_141) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("phone")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_140) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32));
								}
							}
							
							final int index = i;
							Button btn_ct_my_page_history_show_bill = (Button) v_get.findViewById(R.id.ct_my_page_history_show_bill);
							btn_ct_my_page_history_show_bill.setOnClickListener(new OnClickListener() {


								@Override
								public void onClick(View v) {
									String receiptInfo = mArrBillInfo.get(index).getpay_receipt();
									if(receiptInfo.matches(".*http.*")) {
										Intent iReceipt = new Intent(Intent.ACTION_VIEW, Uri.parse(receiptInfo));
										startActivity(iReceipt);
									}
									else if(receiptInfo.equals("0")) {
										Toast.makeText(getActivity(), R.string.ct_string_91, Toast.LENGTH_SHORT).show();
									}
									else if(receiptInfo.equals("android_inapp_receipt")) {
										Toast.makeText(getActivity(), R.string.ct_string_139, Toast.LENGTH_SHORT).show();
									}
									else {
										Toast.makeText(getActivity(), R.string.ct_string_89, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
							// Only the two join_code_type "1" layouts wire this group-manage
							// button.
							Button btn_ct_my_page_history_group_manage = (Button) v_get.findViewById(R.id.ct_my_page_history_group_manage);
							btn_ct_my_page_history_group_manage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent iGroupManage = new Intent(getActivity(), CTTicketGroupManage.class);
									iGroupManage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									iGroupManage.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
									iGroupManage.putExtra("use_limit_amt", mArrBillInfo.get(index).getuse_limit_amt());
									iGroupManage.putExtra("edu_join_code", mArrBillInfo.get(index).getedu_join_code());
									startActivity(iGroupManage);
								}
							});
							
							Button btn_ct_my_page_history_show_refund = (Button) v_get.findViewById(R.id.ct_my_page_history_refund);
							btn_ct_my_page_history_show_refund.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int valid_amt_get = 0;
									
									try {
										valid_amt_get = Integer.parseInt(mArrBillInfo.get(index).getuse_valid_amt());
									}
									catch(Exception e) {
										Toast.makeText(getActivity(), R.string.war_55, Toast.LENGTH_SHORT).show();
									}
									
									if(valid_amt_get <= 0) {
										Toast.makeText(getActivity(), R.string.ct_string_107, Toast.LENGTH_SHORT).show();
									}
									else {
										Intent iRefund = new Intent(getActivity(), CTRefund.class);
										iRefund.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										iRefund.putExtra("imp_uid", mArrBillInfo.get(index).getimp_uid());
										iRefund.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
										iRefund.putExtra("valid_amt", mArrBillInfo.get(index).getuse_valid_amt());
										
										iRefund.putExtra("program_name", mArrBillInfo.get(index).getedu_name());
										iRefund.putExtra("edu_price", mArrBillInfo.get(index).getedu_price());
										iRefund.putExtra("pelrolix_point", mArrBillInfo.get(index).getcreccer_point());
										iRefund.putExtra("user_code", mArrBillInfo.get(index).getuser_code());
										
										startActivity(iRefund);
									}
								}
							});
						}
						else {
							// Layout 4 holds ticket rows whose join_code_type is not "1". It
							// repeats layout 3's expiry and ticket logic without a group-manage
							// listener.
							v_get = View.inflate(getActivity(), R.layout.ct_my_page_history_4, null);
							TextView tv_ct_my_page_history_title = (TextView) v_get.findViewById(R.id.ct_my_page_history_title);
							tv_ct_my_page_history_title.setText(mArrBillInfo.get(i).getedu_name());
							
							TextView tv_ct_my_page_history_title_type = (TextView) v_get.findViewById(R.id.ct_my_page_history_title_type);
							tv_ct_my_page_history_title_type.setText(m_result_type);
							
							final int selectedIndex = i;
							RelativeLayout rl_ct_my_page_history_title_layout = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_title_layout);
							rl_ct_my_page_history_title_layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentShowBill = new Intent(getActivity(), CTDetailView.class);
									intentShowBill.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									//check mainview index
									int index = getMainViewIndexWithEduCode(mArrBillInfo.get(selectedIndex).getedu_code());
									if (index != -1 ) {
										intentShowBill.putExtra("mainViewIndex", index);
										startActivityForResult(intentShowBill, CT_GO_TO_DETAIL_VIEW);
									}
								}
							});
							
							TextView tv_ct_my_page_history_pay = (TextView) v_get.findViewById(R.id.ct_my_page_history_pay);
							if(mArrBillInfo.get(i).getpay_date() != null && !mArrBillInfo.get(i).getpay_date().equals("null") && !mArrBillInfo.get(i).getpay_date().equals("")) {
								try {
									long settTimeMS = Long.parseLong(mArrBillInfo.get(i).getpay_date());
									String l_pay_time = getTimeFormat(settTimeMS);
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
								catch (Exception e) {
									String l_pay_time = mArrBillInfo.get(i).getpay_date();
									tv_ct_my_page_history_pay.setText(l_pay_time);
								}
							}
							
							TextView tv_ct_my_page_history_expire = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire);
							// As in layout 3, only a numeric expiry that has been reached sets
							// this flag.
							boolean expireFlag = false;
							if(mArrBillInfo.get(i).getexpire_date() != null && !mArrBillInfo.get(i).getexpire_date().equals("null") && !mArrBillInfo.get(i).getexpire_date().equals("") && !mArrBillInfo.get(i).getexpire_date().startsWith("단체")) {
								if(mArrBillInfo.get(i).getexpire_date().startsWith("아직 사용 전")) {
									String l_expire_time = getString(R.string.ct_string_85);
									tv_ct_my_page_history_expire.setText(l_expire_time);
								}
								else {
									try {
										expireFlag = todayIsExpired(i);	// 오늘 날짜 기준. 만료일 경과인지 아닌지 체크 
										long settTime = Long.parseLong(mArrBillInfo.get(i).getexpire_date());
										String l_expire_time = getTimeFormat(settTime);
										tv_ct_my_page_history_expire.setText(l_expire_time);								
										
										tv_ct_my_page_history_expire.setTextColor(Color.parseColor("#FF0000"));
										TextView TView = (TextView) v_get.findViewById(R.id.ct_my_page_history_expire_title);
										TView.setTextColor(Color.parseColor("#FF0000"));										
									}
									catch (Exception e) {
										tv_ct_my_page_history_expire.setText(mArrBillInfo.get(i).getexpire_date());
									}
								}
							}
							
							final RelativeLayout l_ct_my_page_history_ticket_complete = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_ticket_complete);
							final RelativeLayout l_ct_my_page_history_ticket = (RelativeLayout) v_get.findViewById(R.id.ct_my_page_history_ticket);
							final TextView l_ct_my_page_history_ticket_text_complete = (TextView) v_get.findViewById(R.id.ct_my_page_history_ticket_text_complete);
							
							// The same rule as layout 3 applies: not expired and exactly "N" shows
							// the clickable ticket view.
							if(!expireFlag && mArrBillInfo.get(i).getticket_confirm_yn().equals("N")) {
								l_ct_my_page_history_ticket_complete.setVisibility(View.INVISIBLE);
								l_ct_my_page_history_ticket.setVisibility(View.VISIBLE);
								
								OnClickListener tOther = new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent iTicket = new Intent(getActivity(), CTTicketConfirm.class);
										
										iTicket.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										iTicket.putExtra("selectedIndex", selectedIndex);
										iTicket.putExtra("pay_date", mArrBillInfo.get(selectedIndex).getpay_date());
										iTicket.putExtra("use_limit_amt", mArrBillInfo.get(selectedIndex).getuse_limit_amt());
										iTicket.putExtra("ticket_code", mArrBillInfo.get(selectedIndex).getticket_code());
										iTicket.putExtra("code_use_no", mArrBillInfo.get(selectedIndex).getcode_use_no());						
										
										// Overwrites the remembered row so the next successful
										// return updates this one.
										saved_rl_ct_my_page_history_ticket = l_ct_my_page_history_ticket;
										saved_rl_ct_my_page_history_ticket_complete = l_ct_my_page_history_ticket_complete;
										saved_tv_ct_my_page_history_ticket_text_complete = l_ct_my_page_history_ticket_text_complete;
										
										startActivityForResult(iTicket, CT_TICKET_SHOW);
									}
								};
								
								l_ct_my_page_history_ticket.setOnClickListener(tOther);
							}
							else {
								l_ct_my_page_history_ticket.setVisibility(View.INVISIBLE);
								l_ct_my_page_history_ticket_complete.setVisibility(View.VISIBLE);
							}
							
							TextView tv_ct_my_page_history_price = (TextView) v_get.findViewById(R.id.ct_my_page_history_price);
							// Price text follows the same precedence as the other three layouts.
							if(mArrBillInfo.get(i).getpay_receipt().equals("0")) {
								tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_143) + ")");
							}
							else {
								if(mArrBillInfo.get(i).getpay_method().equals("android_in_app") ||
									mArrBillInfo.get(i).getpay_method().equals("apple_inapp")
								) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_142) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("card")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_141) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else if(mArrBillInfo.get(i).getpay_method().equals("phone")) {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32) + " (" + getString(R.string.ct_string_140) + " " + mArrBillInfo.get(i).getpaid_amount() + ")");
								}
								else {
									tv_ct_my_page_history_price.setText(getString(R.string.ct_string_32));
								}
							}
							
							final int index = i;
							Button btn_ct_my_page_history_show_bill = (Button) v_get.findViewById(R.id.ct_my_page_history_show_bill);
							btn_ct_my_page_history_show_bill.setOnClickListener(new OnClickListener() {


								@Override
								public void onClick(View v) {
									String receiptInfo = mArrBillInfo.get(index).getpay_receipt();
									if(receiptInfo.matches(".*http.*")) {
										Intent iReceipt = new Intent(Intent.ACTION_VIEW, Uri.parse(receiptInfo));
										startActivity(iReceipt);
									}
									else if(receiptInfo.equals("0")) {
										Toast.makeText(getActivity(), R.string.ct_string_91, Toast.LENGTH_SHORT).show();
									}
									else if(receiptInfo.equals("android_inapp_receipt")) {
										Toast.makeText(getActivity(), R.string.ct_string_139, Toast.LENGTH_SHORT).show();
									}
									else {
										Toast.makeText(getActivity(), R.string.ct_string_89, Toast.LENGTH_SHORT).show();
									}
								}
							});
							
							Button btn_ct_my_page_history_show_refund = (Button) v_get.findViewById(R.id.ct_my_page_history_refund);
							btn_ct_my_page_history_show_refund.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int valid_amt_get = 0;
									
									try {
										// Parses the same way as the other layouts, so a
										// non-number leaves the amount at 0 and blocks the refund
										// screen.
										valid_amt_get = Integer.parseInt(mArrBillInfo.get(index).getuse_valid_amt());
									}
									catch(Exception e) {
										Toast.makeText(getActivity(), R.string.war_55, Toast.LENGTH_SHORT).show();
									}
									
									if(valid_amt_get <= 0) {
										Toast.makeText(getActivity(), R.string.ct_string_107, Toast.LENGTH_SHORT).show();
									}
									else {
										Intent iRefund = new Intent(getActivity(), CTRefund.class);
										iRefund.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										iRefund.putExtra("imp_uid", mArrBillInfo.get(index).getimp_uid());
										iRefund.putExtra("payment_code", mArrBillInfo.get(index).getpayment_code());
										iRefund.putExtra("valid_amt", mArrBillInfo.get(index).getuse_valid_amt());
										
										iRefund.putExtra("program_name", mArrBillInfo.get(index).getedu_name());
										iRefund.putExtra("edu_price", mArrBillInfo.get(index).getedu_price());
										iRefund.putExtra("pelrolix_point", mArrBillInfo.get(index).getcreccer_point());
										iRefund.putExtra("user_code", mArrBillInfo.get(index).getuser_code());
										
										startActivity(iRefund);
									}
								}
							});							
						}
					}
					
					// Rows are appended in list order, so a row's position in the container
					// matches its index in mArrBillInfo.
					ct_detail_view_layout.addView(v_get);
				}
				
				// The spinner is hidden only after every row is built.
				pb_ct_bill.setVisibility(ProgressBar.INVISIBLE);
			}
			else if(msg.what == 2) {
				CLog.d("ijk_ct", "CTTabFragmentBill -- no data");
				// Message 2 clears old rows; the empty-state layout is added only while attached,
				// and the spinner is hidden either way.
				ct_detail_view_layout.removeAllViews();
				
				if(CTTabFragmentBill.this.getActivity() != null) {
					View v_get = View.inflate(getActivity(), R.layout.ct_my_page_history_nothing, null);
					ct_detail_view_layout.addView(v_get);
				}

				pb_ct_bill.setVisibility(ProgressBar.INVISIBLE);
			}
			else if(msg.what == 3) {
				// Message 3 toasts war_55 only while attached and leaves any previously built rows
				// in place.
				if(CTTabFragmentBill.this.getActivity() != null) {
					Toast.makeText(getActivity(), R.string.war_55, Toast.LENGTH_SHORT).show();
				}
				
				CLog.d("ijk_ct", "CTTabFragmentBill -- error!!!");
				pb_ct_bill.setVisibility(ProgressBar.INVISIBLE);
			}
		}
	};	
	
	/**
	 * Formats epoch milliseconds as a two-digit year, month and day joined by dots, followed by
	 * the short weekday name in parentheses (pattern yy.MM.dd(E)). It uses the default time zone
	 * and locale, so the weekday text follows the device language.
	 */
	private String getTimeFormat(long settTime) {
		// java.sql.Date is a java.util.Date subclass, so the SimpleDateFormat instances accept it
		// directly.
		Date d = new Date(settTime);

		SimpleDateFormat yearFormat = new SimpleDateFormat("yy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("E");		

		return yearFormat.format(d) + "." + monthFormat.format(d) + "." + dayFormat.format(d) + "(" + dayOfWeekFormat.format(d) + ")";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this fragment's two request codes are acted on; any other code does nothing beyond
		// the super call.
		if (requestCode == CT_TICKET_SHOW) {
			// The remembered views stay null until a ticket button has been clicked. On
			// CT_TICKET_SHOW_SUCCESS the remembered row switches to its completed view without a
			// reload.
			if(saved_rl_ct_my_page_history_ticket != null) {
				if (resultCode == CT_TICKET_SHOW_SUCCESS){
					saved_rl_ct_my_page_history_ticket.setVisibility(View.INVISIBLE);
					saved_rl_ct_my_page_history_ticket_complete.setVisibility(View.VISIBLE);
				}
			}
		}
		else if(requestCode == CT_GO_TO_DETAIL_VIEW) {
			//refresh view 
			 ct_detail_view_layout.removeAllViews();
			 // The result code is ignored. The spinner shows until the new reply's message hides
			 // it, and the rows and their listeners are rebuilt from scratch.
			 pb_ct_bill.setVisibility(ProgressBar.VISIBLE);
			 callBillHistory();	
		}
	}

	/**
	 * Linear scan of the shared config's EC list for the first entry whose g_edu_code equals
	 * aEduCode, returning that position or -1. For example, codes [A, B, B] with B give 1, and an
	 * absent code or a null argument gives -1.
	 */
	private int getMainViewIndexWithEduCode(String aEduCode) {
		int i =0, nIndex=-1;
		
		for (i =0; i < PelrolixConfig.instance().getGlobalEC().size(); i++) {
			PelrolixConfig.EduConf eduFor = PelrolixConfig.instance().getGlobalEC().get(i);
			if (eduFor.g_edu_code.equals(aEduCode)) {
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	/**
	 * Compares the entry's expiry, read as epoch milliseconds, with the current time. It throws
	 * NumberFormatException for a non-numeric expiry; both callers run it inside try, where that
	 * case leaves the row unexpired.
	 */
	private boolean todayIsExpired(int selectedIndex) {
		boolean bResult = false;
		
		long settTimeExp = Long.parseLong(mArrBillInfo.get(selectedIndex).getexpire_date());
		long settTimeNow = System.currentTimeMillis();

		// The comparison is inclusive: an expiry equal to the current millisecond already counts
		// as expired.
		if (settTimeNow >= settTimeExp) {
			bResult = true;
		}
		
		return bResult;
	}	
}
