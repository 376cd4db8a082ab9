/*
 * Shows a paged list of portfolio entries fetched from the server and lets the user like or report
 * each one. onCreate calls loadReport, which requests a page on a worker thread. mResponseHandler
 * parses the reply into mArrayData and posts a code to handler, which inflates one row per entry
 * on the UI thread and advances mPageNumber. Scrolling to the bottom requests the next page while
 * no request is pending and isLastPage is false. A double tap on an image sends a like through
 * clickGoodOnPortfolio, and the report button opens a reason dialog whose choice flows through
 * handlerWar to a confirmation and then to reportToServerForReject, with a report counter in
 * default SharedPreferences capping how many reports may be sent.
 */
package net.pelrolix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTReportClass;
import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;
import net.pelrolix.util.RadiusImageViewCT;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Worker threads started here never touch views; every network result is turned into a message
 * code on handler, and the dialog steps are chained through handlerWar, so all view changes happen
 * on the UI thread.
 */
public class CTDetailReportMoreActivity extends
		AppCompatActivity {

	/**
	 * Its visibility doubles as the in-flight flag for paging: VISIBLE means a page request is
	 * pending, the scroll listener only starts a load while it is INVISIBLE, and handler hides it
	 * again on codes 1, 2 and 3.
	 */
	private ProgressBar pb_ct_detail_view;
	private LinearLayout ct_detail_view_layout;
	private ScrollView ct_detail_view_scroll_view;

	private static final int CT_DETAIL_VIEW_GO_TO_REPORT_ALL_SUCCESS = 951;

	/**
	 * Created lazily by showProgressDialog and reused; it stays up while a report is being sent
	 * and is dismissed when handler gets code 14 or 15.
	 */
	private ProgressDialog HProgressDialog;

	private TextView ct_report_abusive;

	/**
	 * Reassigned to each row's button as rows are built, so after a page is shown it refers to the
	 * last row built; the click listeners capture their own row values instead.
	 */
	private RelativeLayout ct_detail_view_report_to_server;

	/**
	 * The g_reject_* and g_org_code fields are copied from the chosen row when the report dialog
	 * is confirmed with a reason checked, and are read later by the worker thread in
	 * reportToServerForReject.
	 */
	private String g_reject_user_code;
	private String g_reject_edu_code;
	private String g_org_code;
	private String g_reject_team_code;
	private String g_reject_pf_code;

	/**
	 * The row view whose report was confirmed; handler removes it from the list only after the
	 * server accepts the report (code 14).
	 */
	private View removeView;

	/**
	 * otherCommentsText is the free text typed in the report dialog; reportText starts as the
	 * checked option's label and is replaced by the free text when that label is ct_string_184 and
	 * the text is not empty.
	 */
	private String otherCommentsText;
	private String reportText;

	/**
	 * Zero-based page index sent as "page". It is incremented only after a page has been shown
	 * (code 1), so a failed or empty reply (codes 2 and 3) leaves it unchanged and the next load
	 * asks for the same page.
	 */
	private int mPageNumber = 0;
	/**
	 * Rows asked for per request; a reply with fewer rows marks the last page, e.g. 7 rows back
	 * from a request for 10 sets isLastPage.
	 */
	private int mPageLength = 10;

	/**
	 * Holds only the most recently parsed page: the response handler clears it before filling it,
	 * so handler appends just the new rows to the layout.
	 */
	private ArrayList<CTReportClass> mArrayData = new ArrayList<CTReportClass>();
	private boolean isLastPage = false;
	/**
	 * Time and row index of the last first tap on an image, used to detect a double tap on the
	 * same row.
	 */
	private long btnPressTime = 0;
	private int btnSelectedIndex = 0;

	/**
	 * pf_code of the like currently in flight; on success (code 6) it is appended to
	 * arrayReportPfCodeSave.
	 */
	private String reportPfCodeSave;
	private ArrayList<String> arrayReportPfCodeSave = new ArrayList<String>();

	/**
	 * Runs on the worker thread started by loadReport, so it only fills mArrayData and posts a
	 * message; views are built later in handler on the UI thread. Codes sent: 1 = a page was
	 * parsed, 2 = server result "2005", 3 = any other result, a missing array or unparsable JSON.
	 * A non-200 status posts 3 before throwing, so the progress bar is hidden and paging can retry.
	 */
	ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			int nStatusCode = response.getStatusLine().getStatusCode();

			if (nStatusCode != HttpStatus.SC_OK) {
				handler.sendEmptyMessage(3);
				throw new ClientProtocolException("Unexpected response status: "
						+ nStatusCode);
			} else {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					String tempStr = EntityUtils.toString(entity);
					// The text is trimmed before conversion so surrounding whitespace does not
					// reach the JSON parser.
					tempStr = tempStr.trim();
					CLog.d("ijk_ct", "CTDetailReportMoreActivity recvString is " + tempStr);
					byte[] pJson = tempStr.getBytes(Charset.forName("UTF-8"));

					ParserJson pParserJson = new ParserJson();
					String data = null;

					if (pParserJson.convJson(pJson) == true) {
						data = pParserJson.parsingObject("result");

						if (data.equals("0")) {
							// The "seeMorePortfolio" value is read as a string and then split by
							// parsingArray into one JSON string per entry; a null list is reported
							// as code 3.
							data = pParserJson.parsingObject("seeMorePortfolio");
							ArrayList<String> parseObject = pParserJson.parsingArray(data);
							String tempObject = null;

							if (parseObject != null) {
								mArrayData.clear();

								for (int i = 0; i < parseObject.size(); i++) {
									tempObject = parseObject.get(i);
									// chgJson points the same parser at this entry's JSON, so
									// every following parsingObject call reads a field of the
									// current entry.
									pParserJson.chgJson(tempObject);

									CTReportClass addRe = new CTReportClass();
									data = pParserJson.parsingObject("user_name");
									addRe.setmName(data);

									data = pParserJson.parsingObject("edu_name");
									addRe.setmOrgName(data);

									data = pParserJson.parsingObject("pf_thum_img");
									addRe.setmImage(data);

									data = pParserJson.parsingObject("pf_exp");
									addRe.setmText(data);

									data = pParserJson.parsingObject("pf_reg_date");
									addRe.setmDate(data);

									data = pParserJson.parsingObject("goodCnt");
									addRe.setmGoodCount(data);

									data = pParserJson.parsingObject("good_yn");
									addRe.setmGoodYN(data);

									data = pParserJson.parsingObject("pf_code");
									addRe.setmPfCode(data);

									data = pParserJson.parsingObject("edu_miss_code");
									addRe.setmEduMissionCode(data);

									data = pParserJson.parsingObject("user_code");
									addRe.setmUserCode(data);

									data = pParserJson.parsingObject("team_code");
									addRe.setmTeamCode(data);

									data = pParserJson.parsingObject("org_code");
									addRe.setmOrgCode(data);

									data = pParserJson.parsingObject("edu_code");
									addRe.setmEduCode(data);

									// Looks up the title color by a linear scan of the global
									// edu-code list and takes the first match; if nothing matches
									// the color stays empty and handler falls back to the default
									// color when building the row.
									String getCode = pParserJson.parsingObject("edu_code");
									String getColor = "";
									for (int j=0; j<PelrolixConfig.instance().getGlobalEC().size(); j++) {
										if (PelrolixConfig.instance().getGlobalEC().get(j).g_edu_code.equals(getCode)) {
											getColor = PelrolixConfig.instance().getGlobalEC().get(j).g_title_color;
											break;
										}
									}
									addRe.setmTitleColor(getColor);

									mArrayData.add(addRe);
								}

								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
							}
						} else if (data.equals("2005")) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
			return null;
		}
	};

	/**
	 * Runs on the UI thread. Codes: 1 builds rows for mArrayData, 2 marks the last page, 3 only
	 * hides the progress bar, 4 hides a like animation, 5 and 7 report a failed like, 6 a sent
	 * like, 14 and 15 a report result.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				for (int i = 0; i < mArrayData.size(); i++) {
					View v = View.inflate(CTDetailReportMoreActivity.this,
							R.layout.ct_detail_view_report, null);

					/**
					 * like animation
					 */
					final ImageView ct_report_touch_good = (ImageView) v
							.findViewById(R.id.ct_report_touch_good);
					// The like animation is started right away but kept invisible; a like makes it
					// visible and code 4 hides it one second later.
					ct_report_touch_good.setVisibility(View.INVISIBLE);
					final AnimationDrawable frameAnimationOn = (AnimationDrawable) ct_report_touch_good
							.getBackground();
					frameAnimationOn.start();

					TextView ct_detail_view_name = (TextView) v
							.findViewById(R.id.ct_detail_view_name);
					ct_detail_view_name.setText(mArrayData.get(i).getmName());

					TextView ct_detail_view_org_name = (TextView) v
							.findViewById(R.id.ct_detail_view_org_name);
					ct_detail_view_org_name.setText(mArrayData.get(i)
							.getmOrgName());

					/**
					 * round view
					 */
					final RadiusImageViewCT ct_detail_view_img = (RadiusImageViewCT) v
							.findViewById(R.id.ct_detail_view_img);
					ct_detail_view_img.setAdjustViewBounds(true);
					ct_detail_view_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ct_detail_view_img
							.setBackgroundResource(R.drawable.ct_main_view_round_bg);
					String url = mArrayData.get(i).getmImage();

					Context context = getApplicationContext();
					MkCache.getMkCahceInstance(context).load(url)
							.into(ct_detail_view_img);

					RelativeLayout ct_detail_view_name_layout = (RelativeLayout) v
							.findViewById(R.id.ct_detail_view_org_name_layout);

					GradientDrawable bgShape = (GradientDrawable) ct_detail_view_name_layout
							.getBackground();
					// An empty title color uses "#00c2ff"; any other value must be a color string
					// Color.parseColor accepts.
					bgShape.setColor(Color.parseColor(mArrayData.get(i).getmTitleColor().equals("")?"#00c2ff":mArrayData.get(i).getmTitleColor()));

					final TextView ct_detail_view_heart_count = (TextView) v
							.findViewById(R.id.ct_detail_view_heart_count);

					final String cntString = getString(R.string.ct_string_6);
					String cnt1 = String.format(cntString, mArrayData.get(i).getmGoodCount());

					// The count as it came from the server, kept as the baseline that decides
					// whether this row may still be liked.
					final int getOrgCount = Integer.parseInt(mArrayData.get(i)
							.getmGoodCount());

					ct_detail_view_heart_count.setText(cnt1);

					final ImageView ct_detail_view_heart = (ImageView) v
							.findViewById(R.id.ct_detail_view_heart);
					final String report_good_yn = mArrayData.get(i).getmGoodYN();
					// The heart is drawn filled when the entry is already liked or when the
					// session is the manager's initial session code.
					if (report_good_yn.equals("Y")
							|| PelrolixConfig.instance().getGlobalUC().g_session_code
									.equals(PelrolixConfig.get_manager_initial_session_code())) {
						ct_detail_view_heart
								.setBackgroundResource(R.drawable.z_ct_feed_like);
					} else {
						ct_detail_view_heart
								.setBackgroundResource(R.drawable.z_ct_feed_like_off);
					}

					final String goodReportPfCode = mArrayData.get(i)
							.getmPfCode();
					final String goodReportMissionCode = mArrayData.get(i)
							.getmEduMissionCode();

					TextView ct_detail_view_text = (TextView) v
							.findViewById(R.id.ct_detail_view_text);
					ct_detail_view_text.setText(mArrayData.get(i).getmText());

					TextView ct_detail_view_date = (TextView) v
							.findViewById(R.id.ct_detail_view_date);
					ct_detail_view_date.setText(mArrayData.get(i).getmDate());

					// The row index is captured so the tap listener can check that both taps of a
					// double tap hit the same row.
					final int index = i;
					// a second tap on the same image within 500 ms sends a like
					ct_detail_view_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap more than 500 ms after the stored time only records this tap.
							// E.g. a tap at t=1000 is stored; a tap on the same row at t=1300
							// satisfies 1300 <= 1500 and goes on, while a tap on another row
							// inside the window fails the index check and does nothing without
							// moving the stored time.
							if (System.currentTimeMillis() > btnPressTime + 500) {
								btnPressTime = System.currentTimeMillis();
								btnSelectedIndex = index;
								return;
							}

							if (System.currentTimeMillis() <= btnPressTime + 500
									&& btnSelectedIndex == index) {

								// Sessions "0" and the manager initial session may not like; they
								// get a toast and nothing is sent.
								if (PelrolixConfig.instance().getGlobalUC().g_session_code
										.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code
										.equals(PelrolixConfig.get_manager_initial_session_code())) {

									Toast.makeText(getApplicationContext(), R.string.ct_string_124,
											Toast.LENGTH_SHORT).show();

								} else {
									// While the animation from an earlier like is showing, further
									// double taps on this row are ignored.
									if (ct_report_touch_good.getVisibility() != View.VISIBLE) {

										String cntStringCHK = getString(R.string.ct_string_6);
										String cntCHK = "";
										cntCHK = String.format(cntStringCHK, getOrgCount+"");
										// A like is sent only if the entry came back as "N" and
										// the label still shows the original count. E.g. goodCnt
										// "3": the label is formatted with "3", a like changes it
										// to the "4" text, so a later double tap no longer matches
										// and posts code 5 instead of sending again.
										if (report_good_yn.equals("N")
												&& ct_detail_view_heart_count
														.getText().equals(
																cntCHK)) {
											String cntAdd = String.format(cntString, getOrgCount+1+"");
											ct_report_touch_good
													.setVisibility(View.VISIBLE);
											ct_detail_view_heart_count
													.setText(cntAdd);
											Message msg = handler
													.obtainMessage();
											msg.what = 4;
											msg.obj = ct_report_touch_good;
											// Code 4 carries this row's animation view and hides
											// it after 1000 ms.
											handler.sendMessageDelayed(msg,
													1000);
											ct_detail_view_heart
													.setBackgroundResource(R.drawable.z_ct_feed_like);

											// Stored before the request starts so that code 6 can
											// record which portfolio was liked.
											reportPfCodeSave = goodReportPfCode;

											clickGoodOnPortfolio(
													goodReportPfCode,
													goodReportMissionCode);
										} else {
											handler.sendEmptyMessage(5);
										}
									}
								}
							}
						}
					});

					// The row's codes are captured as finals so the dialog, opened later, reports
					// this row and not whatever row was built last.
					final String f_reject_user_code = mArrayData.get(i)
							.getmUserCode();
					final String f_reject_edu_code = mArrayData.get(i)
							.getmEduCode();
					final String f_org_code = mArrayData.get(i).getmOrgCode();
					final String f_reject_team_code = mArrayData.get(i)
							.getmTeamCode();
					final String f_pf_code = mArrayData.get(i).getmPfCode();

					ct_detail_view_report_to_server = (RelativeLayout) v
							.findViewById(R.id.ct_detail_view_report_to_server);
					ct_detail_view_report_to_server
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v2) {

									// Sessions "0" and the manager initial session may not report;
									// they get a toast and no dialog opens.
									if (PelrolixConfig.instance().getGlobalUC().g_session_code
											.equals("0") || PelrolixConfig.instance().getGlobalUC().g_session_code
											.equals(PelrolixConfig.get_manager_initial_session_code())) {

										Toast.makeText(getApplicationContext(), R.string.ct_string_194,
												Toast.LENGTH_SHORT).show();
										return;
									}

									LayoutInflater inflater = getLayoutInflater();
									final View dialogView = inflater.inflate(
											R.layout.ct_report_to_server, null);

									final RadioGroup rg = (RadioGroup) dialogView
											.findViewById(R.id.dialog_rg);

									final EditText edit_name = (EditText) dialogView
											.findViewById(R.id.dialog_edit);

									edit_name
											.addTextChangedListener(new TextWatcher() {
												@Override
												public void beforeTextChanged(
														CharSequence s,
														int start, int count,
														int after) {
												}

												@Override
												public void onTextChanged(
														CharSequence s,
														int start,
														int before, int count) {

													// typing selects the last (free text) option
													((RadioButton) rg.getChildAt(
															rg.getChildCount() - 1))
															.setChecked(true);
												}

												@Override
												public void afterTextChanged(
														Editable s) {
												}
											});

									AlertDialog.Builder builder = new AlertDialog.Builder(
											CTDetailReportMoreActivity.this);
									builder.setTitle(getString(R.string.ct_string_180));
									builder.setView(dialogView);

									builder.setPositiveButton(

									getString(R.string.com_02),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// -1 means no reason is checked; code 9 shows a
													// warning dialog and nothing is stored.
													int id = rg.getCheckedRadioButtonId();

													if (id == -1) {
														Message msg1 = handlerWar
																.obtainMessage();
														msg1.what = 9;
														handlerWar
																.sendMessage(msg1);
													} else {
														otherCommentsText = edit_name
																.getText()
																.toString();
														RadioButton rb = (RadioButton) rg
																.findViewById(id);
														reportText = rb
																.getText()
																.toString();

														// Copied into fields because the request runs later
														// on a worker thread started from handlerWar's
														// confirmation.
														g_reject_user_code = f_reject_user_code;
														g_reject_edu_code = f_reject_edu_code;
														g_org_code = f_org_code;
														g_reject_team_code = f_reject_team_code;
														g_reject_pf_code = f_pf_code;

														Message msg1 = handlerWar
																.obtainMessage();
														msg1.what = 10;
														handlerWar
																.sendMessage(msg1);

														// v is the row view from the enclosing loop (the
														// click parameter is v2), so the row removed on
														// success is the one reported.
														removeView = v;
													}

												}
											});

									builder.setNegativeButton(
											getString(R.string.com_01),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});

									AlertDialog alert = builder.create();
									// Touching outside does not close the dialog, so it ends only
									// through one of its two buttons.
									alert.setCanceledOnTouchOutside(false);
									alert.show();
								}
							});

					ct_report_abusive = (TextView) v
							.findViewById(R.id.ct_report_abusive);
					ct_report_abusive.setVisibility(View.INVISIBLE);

					ct_detail_view_layout.addView(v);
				}

				// mArrayData holds just this page, so its size is the page's row count.
				if (mArrayData.size() < mPageLength) {
					isLastPage = true;
				}

				mPageNumber++;

				pb_ct_detail_view.setVisibility(View.INVISIBLE);

			} else if (msg.what == 2) {
				// Result "2005" stops further paging without adding rows or advancing the page
				// number.
				isLastPage = true;

				pb_ct_detail_view.setVisibility(View.INVISIBLE);

			} else if (msg.what == 3) {
				pb_ct_detail_view.setVisibility(View.INVISIBLE);

			} else if (msg.what == 4) {
				final ImageView ct_report_touch_good = (ImageView) msg.obj;
				ct_report_touch_good.setVisibility(View.INVISIBLE);
			} else if (msg.what == 5) {
				// 좋아요 보내기 실패
				Toast.makeText(getApplicationContext(),
						getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT)
						.show();

			} else if (msg.what == 6) {
				// 좋아요 보내기 성공
				arrayReportPfCodeSave.add(reportPfCodeSave);
				Toast.makeText(getApplicationContext(),
						getString(R.string.goodfrag_op1), Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 7) {
				// 좋아요 보내기 실패
				Toast.makeText(getApplicationContext(),
						getString(R.string.goodfrag_op2), Toast.LENGTH_SHORT)
						.show();

			} else if (msg.what == 14) {
				// 보고 보내기 성공
				dismissProgressDialog();

				Toast.makeText(getApplicationContext(), R.string.ct_string_189,
						Toast.LENGTH_SHORT).show();

				// The stored report count is raised only after the server accepts a report, so
				// failed sends do not use up the limit.
				int getCount = getReportCount() + 1;
				saveReportCount(getCount);

				ct_detail_view_layout.removeView(removeView);

				int getcount2 = ct_detail_view_layout.getChildCount();
				// Once the last row is removed by reporting, the screen closes.
				if (getcount2 <= 0) {
					finish();
				}

			} else if (msg.what == 15) {
				// 보고 보내기 실패
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.war_55,
						Toast.LENGTH_SHORT).show();

			}
		}
	};
	/**
	 * Runs the report dialog flow on the UI thread: code 9 warns that no reason was chosen, code
	 * 10 asks for confirmation before sending.
	 */
	final Handler handlerWar = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CTDetailReportMoreActivity.this);
				builder.setTitle(getString(R.string.ct_string_180));
				builder.setMessage(getString(R.string.ct_string_186));
				builder.setPositiveButton(

				getString(R.string.com_02),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				alert.show();

			} else if (msg.what == 10) {

				// Proceeds only when the positive button of the reason dialog has stored both
				// texts.
				if (otherCommentsText != null && reportText != null) {

					String getString = getString(R.string.ct_string_187);
					String setString = "";
						// The confirmation shows the checked option's label; the swap to the free
						// text happens later, inside reportToServerForReject.
						setString = String.format(getString, reportText);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CTDetailReportMoreActivity.this);
					builder.setTitle(getString(R.string.ct_string_180));
					builder.setMessage(setString);
					builder.setPositiveButton(

					getString(R.string.com_02),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									//report_send
									int report_count = getReportCount();
									// The limit is skipped only when "user_debug_mode" is set.
									// E.g. with a maximum of 3 and a stored count of 3 the toast
									// appears and nothing is sent.
									if (report_count >= PelrolixConfig.instance().getReportMaxCount() &&
											getUserDebugMode() == false) {

										Toast.makeText(getApplicationContext(), R.string.ct_string_225,
												Toast.LENGTH_SHORT).show();
										return;
									}

									// The progress dialog is shown before the request starts so
									// that codes 14 and 15 always have something to dismiss.
									showProgressDialog(getString(R.string.ct_string_188));
									reportToServerForReject();

								}
							});

					builder.setNegativeButton(getString(R.string.com_01),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(false);
					alert.show();
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_detail_report_more);

		ct_detail_view_layout = (LinearLayout) findViewById(R.id.ct_detail_view_layout);
		ct_detail_view_scroll_view = (ScrollView) findViewById(R.id.ct_detail_view_scroll_view);

		pb_ct_detail_view = (ProgressBar) findViewById(R.id.pb_ct_detail_view);
		// Showing the bar before the first load also marks that load as in flight, so the scroll
		// listener cannot start a second request for page 0.
		pb_ct_detail_view.setVisibility(View.VISIBLE);

		loadReport();

		ct_detail_view_scroll_view.getViewTreeObserver()
				.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						// 스크롤 끝 감지

						int nScrollY = ct_detail_view_scroll_view.getScrollY();

						View view = ct_detail_view_scroll_view
								.getChildAt(0);

						// diff is the largest scroll offset the child allows, e.g. a child bottom
						// of 2400 in an 800-pixel-high view gives 1600, reached when getScrollY()
						// returns 1600.
						int diff = (view.getBottom() - (ct_detail_view_scroll_view
								.getHeight()));

						// the bottom is reached when diff equals the scroll position
						if (diff == nScrollY) {
							CLog.d("ijk_ct", "CTDetailReportMoreActivity scroll here is at the bottom!!!!! ");

							// Both checks are needed: isLastPage stops requests past the end, and
							// the bar's visibility stops a second request while one is pending.
							if (isLastPage == false) {
								if (pb_ct_detail_view.getVisibility() == View.INVISIBLE) {
									pb_ct_detail_view.setVisibility(View.VISIBLE);
									loadReport();
								}
							}
						}
					}
				});

	}

	/**
	 * Starts one worker thread per call; mPageNumber and mPageLength are read when the thread
	 * runs, and the reply is handled by mResponseHandler.
	 */
	public void loadReport() {

		{

			Thread thread = new Thread(new Runnable() {
				public void run() {
					HTTP_Network mNetApi = new HTTP_Network();
					mNetApi.responseHandler = mResponseHandler;
					mNetApi.nAPI = 555;

					ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					String strURL = PelrolixConfig.instance().getPrefixURL();

					String tempSession = PelrolixConfig.instance().getGlobalUC().g_session_code;
					String tempPage = "" + mPageNumber;
					String tempLength = "" + mPageLength;

					int nEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

					// The current edu entry is picked from the global list by g_EduListIndex, so
					// that index must be valid for the list.
					String tempEduCode = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_edu_code;
					String tempOrgCode = PelrolixConfig.instance().getGlobalUC().g_org_code;

					// The report settings replace the defaults only when all six report fields of
					// the current edu entry are non-empty; if any is empty the user session, edu
					// code and org code are sent as they are.
					if (PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api.equals("")
							|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session.equals("")
							|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_edu_code.equals("")
							|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_user_org_code.equals("")
							|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_theme_type.equals("")
							|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_org_code.equals("")) {

						CLog.d("ijk_report_others", "reportToServerForReject NO data!!!");

					} else {

						tempSession = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session;
						tempEduCode = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_edu_code;
						tempOrgCode = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_org_code;

						String getApiName = PelrolixConfig.instance().getApiName();
						String getApiResult = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api;

						// replaceAll treats the API name as a regular expression and replaces
						// every match in the prefix URL with the entry's report API.
						strURL = strURL.replaceAll(getApiName, getApiResult);
					}

					parameters.add(new BasicNameValuePair("type",
							"seeMorePortfolio"));
					parameters.add(new BasicNameValuePair("session",
							tempSession));

					parameters.add(new BasicNameValuePair("edu_code",
							tempEduCode));
					parameters.add(new BasicNameValuePair("org_code",
							tempOrgCode));
					parameters.add(new BasicNameValuePair("page", tempPage));
					parameters.add(new BasicNameValuePair("length", tempLength));

					// device_lang: TW and HK locales are sent as zh2
					String language = getResources().getConfiguration().locale.getLanguage();
					String country = getResources().getConfiguration().locale.getCountry();
					if (country.equals("TW") || country.equals("HK")) {
						language = "zh2";
					}
					parameters.add(new BasicNameValuePair("device_lang", language));

					CLog.d("ijk_ct", "CTDetailReportMoreActivity params is "
							+ parameters);

					String getFeedURL = PelrolixUtil.jspConvertToDo(strURL
							+ "Education/seeMorePortfolio.jsp");
					mNetApi.requestPost(getFeedURL, parameters);
				}
			});

			thread.start();
		}
	}

	/**
	 * commit() writes synchronously; the key is the one getReportCount reads.
	 */
	private void saveReportCount(int newCount) {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor layoutPrefsEditor = prefs.edit();
		layoutPrefsEditor.putInt("report_count_limitation", newCount);
		layoutPrefsEditor.commit();
	}

	/**
	 * Returns 0 when no report has been counted yet.
	 */
	private int getReportCount() {
		Context context = getApplicationContext();
		SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(context);
		PelrolixConfig.instance().getEmailId();

		int getReportCount = perf.getInt("report_count_limitation", 0);

		return getReportCount;
	}

	/**
	 * Defaults to false, so the report limit applies unless the flag was stored as true.
	 */
	private boolean getUserDebugMode() {
		Context context = getApplicationContext();
		SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(context);

		return perf.getBoolean("user_debug_mode", false);
	}

	/**
	 * Sends the report for the row stored in the g_reject_* fields and reportText; the reply goes
	 * to mResponseHandlerReport, which posts code 14 or 15.
	 */
	private void reportToServerForReject() {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				HTTP_Network mNetApi = new HTTP_Network();
				mNetApi.responseHandler = mResponseHandlerReport;
				mNetApi.nAPI = 126;

				// When the checked option is ct_string_184 and text was typed, the typed text is
				// sent as report_text instead of the label.
				if (reportText.equals(getString(R.string.ct_string_184))) {
					if (!otherCommentsText.equals("")) {
						reportText = otherCommentsText;
					}
				}

				String strURL = (PelrolixConfig.instance().getPrefixURL())
						+ "Education/setRejectReportData.jsp";

				String session_code = PelrolixConfig.instance().getGlobalUC().g_session_code;

				int nEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

				// With all six report fields set, only the session and the URL are replaced; the
				// edu, org and team codes sent still come from the reported row.
				if (PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_edu_code.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_user_org_code.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_theme_type.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_org_code.equals("")) {

					CLog.d("ijk_report_others", "reportToServerForReject NO data!!!");

				} else {

					session_code = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session;

					String getApiName = PelrolixConfig.instance().getApiName();
					String getApiResult = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api;

					strURL = strURL.replaceAll(getApiName, getApiResult);
				}

				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

				parameters.add(new BasicNameValuePair("type",
						"setRejectReportData"));
				parameters.add(new BasicNameValuePair("user_code",
						session_code));
				parameters.add(new BasicNameValuePair("reject_user_code",
						g_reject_user_code));
				parameters.add(new BasicNameValuePair("reject_edu_code",
						g_reject_edu_code));
				parameters
						.add(new BasicNameValuePair("org_code", g_org_code));
				parameters.add(new BasicNameValuePair("report_text", reportText));
				// report_choice is always sent as "0"; the chosen reason travels in report_text.
				parameters.add(new BasicNameValuePair("report_choice", "0"));
				parameters.add(new BasicNameValuePair("reject_team_code",
						g_reject_team_code));
				parameters.add(new BasicNameValuePair("reject_pf_code",
						g_reject_pf_code));

				String getReportURL = PelrolixUtil.jspConvertToDo(strURL);
				mNetApi.requestPost(getReportURL, parameters);
			}

		});
		thread.start();

	}

	/**
	 * Posts code 14 only when the reply parses and its result is "0"; a non-200 status, unparsable
	 * JSON or any other result posts 15. "0".equals(data) also covers data staying null after a
	 * failed parse.
	 */
	ResponseHandler<String> mResponseHandlerReport = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			int nStatusCode = response.getStatusLine().getStatusCode();

			if (nStatusCode != HttpStatus.SC_OK) {

				handler.sendEmptyMessage(15); // 보고하기 실패

				throw new ClientProtocolException("Unexpected response status: "
						+ nStatusCode);
			} else {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					String recvString = EntityUtils.toString(entity);
					byte[] pJson = recvString.getBytes(Charset.forName("UTF-8"));

					ParserJson pParserJson = new ParserJson();
					String data = null;

					if (pParserJson.convJson(pJson) == true) {
						data = pParserJson.parsingObject("result");
					}

					if ("0".equals(data)) {

						handler.sendEmptyMessage(14); // 보고하기 성공
					} else {

						handler.sendEmptyMessage(15); // 보고하기 실패
					}
				}
			}
			return null;
		}
	};

	/**
	 * The dialog is created once, cannot be cancelled by the user, and only its message changes on
	 * later calls.
	 */
	private void showProgressDialog(String strMsg) {
		if (HProgressDialog == null) {
			HProgressDialog = new ProgressDialog(this);
			HProgressDialog.setCancelable(false);
			HProgressDialog.setCanceledOnTouchOutside(false);
		}

		HProgressDialog.setMessage(strMsg);
		HProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (HProgressDialog != null) {
			HProgressDialog.dismiss();
		}
	}

	/**
	 * Posts code 6 when the result is 0 and code 7 for any other result; a non-200 status throws
	 * without posting a code.
	 */
	ResponseHandler<String> mResponseHandlerForGood = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			int nStatusCode = response.getStatusLine().getStatusCode();

			if (nStatusCode != HttpStatus.SC_OK) {
				throw new ClientProtocolException("Unexpected response status: "
						+ nStatusCode);
			} else {
				HttpEntity entity = response.getEntity();
				CLog.d("ijk_ct", "API 134 Success # status : " + nStatusCode);
				if (entity != null) {
					String recvString = EntityUtils.toString(entity);
					byte[] pJson = recvString.getBytes(Charset.forName("UTF-8"));

					ParserJson pParserJson = new ParserJson();

					if (pParserJson.convJson(pJson) == true) {
						String data = pParserJson.parsingObject("result");
						if (Integer.parseInt(data) == 0) {
							// 좋아요

							Message msg = handler.obtainMessage();
							msg.what = 6;
							handler.sendMessage(msg);
						} else {
							// 에러

							Message msg = handler.obtainMessage();
							msg.what = 7;
							handler.sendMessage(msg);
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * Sends a like for one portfolio on a worker thread with requestGet, unlike the page and
	 * report requests, which use requestPost; the reply goes to mResponseHandlerForGood.
	 */
	public void clickGoodOnPortfolio(final String goodReportPfCode,
			final String goodReportMissionCode) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				HTTP_Network mNetApi = new HTTP_Network();
				mNetApi.responseHandler = mResponseHandlerForGood;
				mNetApi.nAPI = 134;

				// Despite its name this holds the session code, sent as "session"; it is replaced
				// by the report session when all six report fields of the current edu entry are
				// set.
				String tempEduCode = PelrolixConfig.instance().getGlobalUC().g_session_code;

				String strURL = (PelrolixConfig.instance().getPrefixURL()) + "Category/addGoodPortfolioForSelfGuide.jsp";

				int nEduListIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

				if (PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_edu_code.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_user_org_code.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_theme_type.equals("")
						|| PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_org_code.equals("")) {

					CLog.d("ijk_report_others", "addGoodPortfolioForSelfGuide NO data!!!");

				} else {

					tempEduCode = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_session;

					String getApiName = PelrolixConfig.instance().getApiName();
					String getApiResult = PelrolixConfig.instance().getGlobalEC().get(nEduListIndex).g_report_api;

					strURL = strURL.replaceAll(getApiName, getApiResult);
				}

				ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

				parameters.add(new BasicNameValuePair("type", "addGoodPortfolioForSelfGuide"));
				parameters.add(new BasicNameValuePair("session", tempEduCode));
				parameters.add(new BasicNameValuePair("pf_code", goodReportPfCode));
				parameters.add(new BasicNameValuePair("edu_miss_code", goodReportMissionCode));

				// Each parameter is logged separately with its index.
				for (int i = 0; i < parameters.size(); i++) {
					CLog.d("ijk_ct", "clickGoodOnPortfolio params (" + i + ") is " + parameters.get(i));
				}

				String getReportURL = PelrolixUtil.jspConvertToDo(strURL);
				mNetApi.requestGet(getReportURL, parameters);
			}

		});
		thread.start();
	}

}
