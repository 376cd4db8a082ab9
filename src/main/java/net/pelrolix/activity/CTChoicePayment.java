/*
 * Lets the user pay for the selected education content, or go to a separate group-code screen
 * instead. Tapping pay first looks for a stored pay date for this user and content. If that date
 * is less than three days old, it returns a success result at once and reports an error code to
 * the server. Otherwise, for content with in-app payment, it may ask for a ticket type and fetch
 * the user's point total on a worker thread. The main-thread handler then decides how many points
 * to apply, confirms this in a dialog and starts the in-app payment screen. Content without in-app
 * payment goes straight to another payment screen. The isCheckingPointFromServer flag stops
 * duplicate point requests, and results from both payment screens are mapped to this activity's
 * own result codes.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CTChoicePayment extends AppCompatActivity {

	/**
	 * Result codes this activity hands back to its caller through setResult: 831 after a group
	 * code is added, 832 for an individual payment and 833 for a group payment.
	 */
	private final static int CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS = 831;
	private final static int CT_DETAIL_VIEW_PAY_CARD_SUCCESS = 832;
	private final static int CT_DETAIL_VIEW_PAY_GROUP_SUCCESS = 833;
	/**
	 * Request code for the group-code screen; only its result 821 is forwarded, and any other
	 * result leaves this screen open.
	 */
	private final static int CT_GROUP_CODE_ADD = 820;
	private final static int CT_GROUP_CODE_ADD_SUCCESS = 821;

	/**
	 * REQ_WAR_PAYMENT is the request code for both payment screens, so onActivityResult handles
	 * their results the same way; 901 to 905 are the result codes they may return.
	 */
	private final int REQ_WAR_PAYMENT =900;
	private final int REQ_WAR_PAY_IS_SUCCESS = 901;
	private final int REQ_WAR_PAY_IS_FAIL = 902;
	private final int REQ_WAR_PAY_IS_EXIT = 903;
	private final int REQ_WAR_PAY_IS_SUCCESS_GROUP = 904;
	private final int REQ_WAR_PAY_IS_ERROR = 905;

	private Button ct_choice_payment_pay;
	private Button ct_choice_payment_group_code;

	/**
	 * Written on the HTTP worker thread in responseHandler and read in handler; the handler
	 * message is sent after the write, so the handler sees the new value.
	 */
	private int totalPoint;
	private int mainViewIndex;
	/**
	 * Points to deduct from the price; it is passed to the payment screen as consume_point and is
	 * 0 when no points are used.
	 */
	private int consumePoint;
	/**
	 * Set in onCreate from the selected content's price; a ticket choice in selectTicketType can
	 * replace it with a higher tier price.
	 */
	private int eduPrice;
	private boolean isTreasureContents = false;

	/**
	 * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, computed in long because of the
	 * cast on the first factor.
	 */
	private Long MARGIN_AFTER_PAY = (long)1000 * 60 * 60 * 24 * 3;

	/**
	 * Ticket type sent to the in-app payment screen; set in showPayment or by the choice made in
	 * selectTicketType.
	 */
	private String ticketCode;

	/**
	 * Set true just before callPointHistory; cleared on a point error, on either dialog button and
	 * on a failed, cancelled or errored payment, so the user can try again.
	 */
	private boolean isCheckingPointFromServer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_choice_payment);

		// Without a loaded content list nothing here can be looked up, so the task's activities
		// are closed, Intro is started and the process exits.
		if ((PelrolixConfig.instance().getGlobalEC() == null) || (PelrolixConfig.instance().getGlobalEC().size() == 0)) {
			CLog.d("ijk_ct", "payment error 11");
			finishAffinity();
			startActivity(new Intent(CTChoicePayment.this, Intro.class));
			System.exit(0);
		} else {
			Intent intent = getIntent();
			mainViewIndex = intent.getIntExtra("mainViewIndex", 0);

			// The treasure flag is only checked for a nonzero index; with the default 0 it stays
			// false.
			if (mainViewIndex != 0) {
				if (PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style.equals("4")) {
					isTreasureContents = true;
				}
			}

			// Android 8.0 (API 26) is excluded, so on that version the orientation is left to the
			// system.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				// 화면 세로 고정 및 시스템 화면 전환 방지
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			ct_choice_payment_group_code = findViewById(R.id.ct_choice_payment_group_code);
			ct_choice_payment_group_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The group-code screen gets the same mainViewIndex; its result arrives in
					// onActivityResult under CT_GROUP_CODE_ADD.
					Intent intent = new Intent(CTChoicePayment.this, CTGroupCode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("mainViewIndex", mainViewIndex);
					startActivityForResult(intent, CT_GROUP_CODE_ADD);
				}
			});

			ct_choice_payment_pay = findViewById(R.id.ct_choice_payment_pay);
			ct_choice_payment_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPayment();
				}
			});

			if (PelrolixConfig.instance().isSuwonIctStyle()) {
				ct_choice_payment_group_code.setTextColor(Color.parseColor("#44291E"));
			} else {
				ct_choice_payment_group_code.setTextColor(Color.parseColor("#04D2FF"));
			}

			// Uses getSelectedEduIndex, while the payment methods index the list with
			// g_EduListIndex; a price that is not numeric makes parseInt throw here.
			eduPrice = Integer.parseInt(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_price);
		}
	}

	private void showPayment()
	{
		// -1 is the default from getPayDate and means no pay date is stored.
		Long payDate = getPayDate();

		if (payDate != -1) {
			Long currentTime = System.currentTimeMillis();

			CLog.d("ijk_payed", "showPayment payedDate is " + getTimeFormat(payDate));
			CLog.d("ijk_payed", "showPayment currentTime is " + getTimeFormat(currentTime));
			CLog.d("ijk_payed", "showPayment diff is " + getTimeFormat(currentTime - payDate));
			CLog.d("ijk_payed", "showPayment MARGIN_AFTER_PAY is " + getTimeFormat(MARGIN_AFTER_PAY));

			// With a pay date T, any tap up to T + 259,200,000 ms counts as already paid: a toast
			// is shown and the stored card style picks the result code and server error code.
			if (currentTime <= (payDate + MARGIN_AFTER_PAY)) {
				Toast.makeText(getApplicationContext(), R.string.ct_string_207, Toast.LENGTH_SHORT).show();

				// Only "group_card" takes the group branch; any other value, including
				// getPayDate's sibling default "error", is handled as an individual payment.
				if (getCardStyle().equals("group_card")) {
					//단체
					CLog.d("ijk_payed", "!!!!!!!!! pay error 103");
					setResult(CT_DETAIL_VIEW_PAY_GROUP_SUCCESS);
					callPayStatus("103");
				} else {
					//개인
					CLog.d("ijk_payed", "!!!!!!!!! pay error 104");
					setResult(CT_DETAIL_VIEW_PAY_CARD_SUCCESS, new Intent());
					callPayStatus("104");
				}

				finish();
				return;
			}
		}

		int Selected = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

		// In-app content branches on g_contents_distinction: "1" and "5" open the ticket dialog
		// first, "4" uses ticket 12 and "0" is used for any other value; the last two fetch points
		// at once.
		if(PelrolixConfig.instance().getGlobalEC().get(Selected).g_inapp_enable.equals("Y")) {
			if ( (PelrolixConfig.instance().getGlobalEC().get(Selected).g_contents_distinction.equals("1"))
				|| (PelrolixConfig.instance().getGlobalEC().get(Selected).g_contents_distinction.equals("5"))) {
				selectTicketType();
			} else if (PelrolixConfig.instance().getGlobalEC().get(Selected).g_contents_distinction.equals("4")) {
				ticketCode = "12";
				// Ignores a second tap while a point request is still pending.
				if (isCheckingPointFromServer == false) {
					isCheckingPointFromServer = true;
					callPointHistory();
				}
			} else {
				ticketCode = "0";
				if (isCheckingPointFromServer == false) {
					isCheckingPointFromServer = true;
					callPointHistory();
				}
			}
		} else {
			// Content without in-app payment opens CTWarPaymentActivity with no extras; its result
			// still arrives under REQ_WAR_PAYMENT.
			Intent intent = new Intent();
			intent.setClass(CTChoicePayment.this, CTWarPaymentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, REQ_WAR_PAYMENT);
		}
	}

	/**
	 * Builds a Korean-labelled timestamp from six separate SimpleDateFormat patterns, in the
	 * default time zone; it is used only for log output.
	 */
	private String getTimeFormat(long time) {
		Date time_date = new Date(time);

		SimpleDateFormat year_str = new SimpleDateFormat("yyyy");
		SimpleDateFormat month_str = new SimpleDateFormat("MM");
		SimpleDateFormat day_str = new SimpleDateFormat("dd");
		SimpleDateFormat hours_str = new SimpleDateFormat("HH");
		SimpleDateFormat minutes_str = new SimpleDateFormat("mm");
		SimpleDateFormat seconds_str = new SimpleDateFormat("ss");

		String year = year_str.format(time_date);
		String month = month_str.format(time_date);
		String day = day_str.format(time_date);
		String hours = hours_str.format(time_date);
		String minutes = minutes_str.format(time_date);
		String seconds = seconds_str.format(time_date);

		String ret = year + "년" + month + "월" + day + "일" + hours + "시" + minutes + "분" + seconds + "초";
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A group code added on the child screen is passed on with its data under 831 and this
		// screen closes.
		if (requestCode == CT_GROUP_CODE_ADD) {
			if (resultCode == CT_GROUP_CODE_ADD_SUCCESS) {
				setResult(CT_DETAIL_VIEW_PAY_GROUP_CODE_SUCCESS, data);
				finish();
			}
		} else if (requestCode == REQ_WAR_PAYMENT) {
			// Both success codes close this screen with a result; fail, exit and error only clear
			// the guard so pay can be tapped again.
			if(resultCode == REQ_WAR_PAY_IS_SUCCESS) {
				Toast.makeText(getApplicationContext(), R.string.war_53, Toast.LENGTH_SHORT).show();
				setResult(CT_DETAIL_VIEW_PAY_CARD_SUCCESS, data);
				finish();
			} else if(resultCode == REQ_WAR_PAY_IS_FAIL) {
				Toast.makeText(getApplicationContext(), R.string.war_54, Toast.LENGTH_SHORT).show();
				isCheckingPointFromServer = false;
			} else if((resultCode == REQ_WAR_PAY_IS_EXIT)||(resultCode == 0)){
				Toast.makeText(getApplicationContext(), R.string.war_54, Toast.LENGTH_SHORT).show();
				isCheckingPointFromServer = false;
			} else if(resultCode == REQ_WAR_PAY_IS_SUCCESS_GROUP){
				Toast.makeText(getApplicationContext(), R.string.war_53, Toast.LENGTH_LONG).show();
				setResult(CT_DETAIL_VIEW_PAY_GROUP_SUCCESS, data);
				finish();
			} else if(resultCode == REQ_WAR_PAY_IS_ERROR) {
				isCheckingPointFromServer = false;
			}
		}
	}

	private void callPointHistory() {
		// The request is posted on a new thread, and responseHandler, which is attached to it,
		// reports the outcome to handler.
		Thread t = new Thread( new Runnable() {
			public void run() {
				HTTP_Network http = new HTTP_Network();
				http.responseHandler = responseHandler;
				http.nAPI = 125;

				ArrayList<NameValuePair> passData = new ArrayList<NameValuePair>();

				passData.add(new BasicNameValuePair("type", "getCpPointHistoryForMobile"));
				passData.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				passData.add(new BasicNameValuePair("teacher_session", PelrolixConfig.get_manager_initial_session_code()));
				passData.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
				passData.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));

				// only parameter names are logged, values contain session codes
				for (int nIndex = 0; nIndex < passData.size(); nIndex++) {
					// Only parameter names are logged; session values stay out of the log.
					CLog.d("ijk_ct","getCpPointHistoryForMobile params " + nIndex + " is " + passData.get(nIndex).getName());
				}

				// The JSP path is built from the configured prefix and passed through
				// jspConvertToDo before the POST.
				http.requestPost(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/getCpPointHistoryForMobile.jsp"), passData);
			}
		});
		t.start();
	}

	ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		// Turns the point-history response into handler messages: what 1 after totalPoint is
		// stored, what 2 for a non-zero result, unparsable JSON or a non-200 status. A non-200
		// status also throws ClientProtocolException after its message is sent.
		public String handleResponse(final HttpResponse response)
				throws IOException {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();

				CLog.d("ijk_ct", "API 125 for getCpPointHistoryForMobile # Success / Status : " + statusCode);

				if (entity != null) {
					// The body is read as a string and re-encoded as UTF-8 bytes because convJson
					// takes a byte array.
					byte body[] = EntityUtils.toString(entity).getBytes(Charset.forName("UTF-8"));

					ParserJson pj = new ParserJson();

					pj = new ParserJson();
					if (pj.convJson(body)) {
						String result = pj.parsingObject("result");

						if (result.equals("0") == true) {
							String strTotalPoint = pj.parsingObject("totalPoint");

							// A totalPoint that is not numeric makes parseInt throw here, before
							// any message is sent.
							totalPoint = Integer.parseInt(strTotalPoint);

							Message message = handler.obtainMessage();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = handler.obtainMessage();
							message.what = 2;
							handler.sendMessage(message);
						}
					} else {
						Message message = handler.obtainMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
				}

				return null;
			} else {
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			}

			throw new ClientProtocolException(
					"Unexpected response status: " + statusCode);
		}
	};

	/**
	 * Runs on the thread that created the activity. Message 1 chooses the points to use, 2 shows
	 * an error and clears the guard, and 3 starts the point request after a ticket choice.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CLog.d("ijk_ct","CTTabFragmentPoint -- success!!!");

				// Examples with eduPrice 5500: 6000 points covers the price, so 5500 is offered.
				// 3750 is cut to 3700, leaving 1800 ≥ 1000, so 3700 is offered. 4800 would leave
				// only 700, so 4500 is offered, keeping 1000 to pay. Below 100 points, goPayment
				// runs with no points.
				if (totalPoint == 0) {
					consumePoint = 0;
					goPayment();
				} else {
					if(totalPoint >= eduPrice){
						consumePoint= eduPrice;
						showPayWithPoint(consumePoint);
					} else {
						int truncatePoint = totalPoint/100;
						consumePoint = truncatePoint*100;
						if (consumePoint == 0) goPayment();
						else {
							// A price of exactly 1000 never uses partial points, because the
							// amount left to pay would drop below 1000.
							if(eduPrice == 1000){
								consumePoint=0;
								goPayment();
							} else {
								if (eduPrice-totalPoint < 1000) {
									consumePoint=eduPrice-1000;
									showPayWithPoint(consumePoint);
								} else {
									showPayWithPoint(consumePoint);
								}
							}
						}
					}
				}
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();

				CLog.d("ijk_ct","CTTabFragmentPoint -- error!!!");
				isCheckingPointFromServer = false;
			} else if (msg.what == 3) {
				// 결제 로직 선행으로 인한 중복 방지
				if (isCheckingPointFromServer == false) {
					isCheckingPointFromServer = true;
					callPointHistory();
				}
			}
		}
	};

	/**
	 * Non-cancelable dialog showing the offered points; the positive button keeps consumePoint and
	 * the negative sets it to 0. Both clear the guard and continue to goPayment.
	 */
	private void showPayWithPoint(int point){

		final int pay = point;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);//AlertDialog생성
		builder.setTitle(R.string.ct_string_137);
		builder.setMessage(String.format(getString(R.string.ct_string_138), pay))
				.setCancelable(false)
				.setPositiveButton(R.string.csf_op3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCheckingPointFromServer = false;
						goPayment();
					}
				})
				.setNegativeButton(R.string.csf_op4, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCheckingPointFromServer = false;
						consumePoint = 0;
						goPayment();
					}
				});
		builder.create().show();
	}

	private void selectTicketType(){

		int selected = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		final CharSequence[] ticket;

		// Tier prices add fixed amounts to the base price; with a base of 3000 they come to 3900,
		// 8000, 13000 and 18000.
		String edu_price = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_price;
		String formatString = getString(R.string.ct_string_28);

		String STUDENT_PRICE = String.format(formatString, edu_price);

		final int adult_price = Integer.parseInt(edu_price)+900;
		String ADULT_PRICE = String.format(formatString, adult_price+"");

		final int ul_price_2 = Integer.parseInt(edu_price)+5000;
		String UL_PRICE_2 = String.format(formatString, ul_price_2+"");

		final int ul_price_3 = Integer.parseInt(edu_price)+10000;
		String UL_PRICE_3 = String.format(formatString, ul_price_3+"");

		final int ul_price_4 = Integer.parseInt(edu_price)+15000;
		String UL_PRICE_4 = String.format(formatString, ul_price_4+"");

		// Distinction "1" lists three tickets, two at the base price and one at the +900 price;
		// "5" lists four tiers. Any other value returns without a dialog, so nothing further
		// happens.
		if (PelrolixConfig.instance().getGlobalEC().get(selected).g_contents_distinction.equals("1")) {
			ticket = new CharSequence[]{getString(R.string.war_120)+" "+STUDENT_PRICE, getString(R.string.war_121)+" "+STUDENT_PRICE, getString(R.string.war_122)+" "+ADULT_PRICE};
		} else if (PelrolixConfig.instance().getGlobalEC().get(selected).g_contents_distinction.equals("5")) {
			ticket = new CharSequence[]{getString(R.string.ct_string_199)+" "+STUDENT_PRICE, getString(R.string.ct_string_200)+" "+UL_PRICE_2,
					getString(R.string.ct_string_201)+" "+UL_PRICE_3,
					getString(R.string.ct_string_202)+" "+UL_PRICE_4};
		} else {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);//AlertDialog생성
		builder.setTitle(R.string.ct_string_145);
		builder.setItems(ticket, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				int selected = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
				// Distinction "1" maps the choice to ticket codes 6, 7 and 8; "5" maps it to 0,
				// 13, 14 and 15.
				eduPrice = Integer.parseInt(edu_price);

				if (PelrolixConfig.instance().getGlobalEC().get(selected).g_contents_distinction.equals("1")) {
					if (which == 0) {
						ticketCode = "6";
					} else if (which == 1) {
						ticketCode = "7";
					} else if (which == 2) {
						ticketCode = "8";
						// Each choice starts from the base price; only the higher-priced tickets
						// replace it.
						eduPrice = adult_price;
					}
				} else if (PelrolixConfig.instance().getGlobalEC().get(selected).g_contents_distinction.equals("5")) {
					if (which == 0) {
						ticketCode = "0";
					} else if (which == 1) {
						ticketCode = "13";
						eduPrice = ul_price_2;
					} else if (which == 2) {
						ticketCode = "14";
						eduPrice = ul_price_3;
					} else if (which == 3) {
						ticketCode = "15";
						eduPrice = ul_price_4;
					}
				}

				// The point fetch is started through message 3, so it passes the same
				// duplicate-request guard as the direct path.
				Message message = handler.obtainMessage();
				message.what = 3;
				handler.sendMessage(message);
			}
		});
		builder.show();
	}

	/**
	 * Picks prefix_org by scanning the statistics JSON array for entries whose statistic_text
	 * contains the current content's edu code. It defaults to "g_cp_", and later matching entries
	 * override earlier ones. Entries that fail to parse are skipped by the catch.
	 */
	private void goPayment() {
		Intent intent = new Intent();

		ParserJson js_statistic_list = new ParserJson();
		String statistics = PelrolixConfig.instance().getStatistic();

		String prefix_org = "g_cp_";
		ArrayList<String> statisticsArray = js_statistic_list.parsingArray(statistics);

		if (statisticsArray != null) {
			for (int i = 0; i < statisticsArray.size(); i++) {
				JSONObject singleObject = null;
				try {
					singleObject = new JSONObject(statisticsArray.get(i));

					String edu_code = singleObject.getString("statistic_text");

					if (edu_code.contains(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code)) {
						String statistic_title = singleObject.getString("statistic_title");

						// Keywords are tested in this order, so a title with several keywords
						// takes the first match; "ict" is matched case-sensitively.
						if (statistic_title.contains("전쟁")) {
							prefix_org = "g_wm_";
						} else if (statistic_title.contains("서대문")) {
							prefix_org = "g_sp_";
						} else if (statistic_title.contains("쏭내관")) {
							prefix_org = "g_ssong_";
						} else if (statistic_title.contains("수원화성")) {
							prefix_org = "g_sh_";
						} else if (statistic_title.contains("ict")) {
							prefix_org = "g_ict_";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		CLog.d("ijk_billing_test", "prefix_org is " + prefix_org + "/edu_price is " +
				eduPrice + "/consume_point is " + consumePoint);

		// The extras carry the prefix, price, points and ticket code to CTWarPaymentInAppActivity.
		intent.putExtra("prefix_org", prefix_org);
		intent.putExtra("edu_price", eduPrice);
		intent.putExtra("consume_point", consumePoint);
		intent.putExtra("ticket_code", ticketCode);

		intent.setClass(CTChoicePayment.this, CTWarPaymentInAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, REQ_WAR_PAYMENT);
	}

	/**
	 * Reports a payment error code for the current content through AsyncHttpClient; the reply is
	 * only logged, and showPayment finishes the activity right after this call.
	 */
	private void callPayStatus(String error_code) {
		CLog.d("ijk_payed", "1 callPayStatus!!! error code is " + error_code);

		RequestParams params = new RequestParams();

		AsyncHttpClient client = new AsyncHttpClient();

		final int edu_idx = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		params.put("type", "setPaymentError");
		params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
		params.put("edu_code", PelrolixConfig.instance().getGlobalEC().get(edu_idx).g_edu_code);
		params.put("error_code", error_code);

		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Payment/setPaymentError.jsp"), params, new responseForErrorPayment());
	}

	/**
	 * Only logs the outcome of the error report; a missing result field or a body that is not JSON
	 * falls into the catch.
	 */
	public class responseForErrorPayment extends TextHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			CLog.d("ijk_payed", "callPayStatus!!! onFailure ");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				int result = jsonObject.getInt("result");

				if (result == 0) {
					CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0");
				} else {
					CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0 others");
				}
			} catch (Exception e) {
				CLog.d("ijk_payed", "callPayStatus!!! onSuccess 0 exception");
			}
		}
	}

	/**
	 * Reads the pay date stored under "<emailId>_<g_edu_code>_pay_date", and returns -1 when that
	 * key is absent.
	 */
	private Long getPayDate() {
		SharedPreferences prefCookies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String emailId = PelrolixConfig.instance().getEmailId();

		final int edu_idx = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		final String org_code = PelrolixConfig.instance().getGlobalEC().get(edu_idx).g_edu_code;
		Long ret = prefCookies.getLong(emailId + "_" + org_code + "_pay_date", -1);

		return ret;
	}

	/**
	 * Same key pattern with the "_card_style" suffix; it returns "error" when the key is absent.
	 */
	private String getCardStyle() {
		SharedPreferences prefCookies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String emailId = PelrolixConfig.instance().getEmailId();

		final int edu_idx = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		final String org_code = PelrolixConfig.instance().getGlobalEC().get(edu_idx).g_edu_code;
		String ret = prefCookies.getString(emailId + "_" + org_code + "_card_style", "error");

		return ret;
	}
}
