/*
 * Shows a team's portfolio list as a grid of thumbnails. onCreateView builds the views with the
 * spinner showing and calls loadReport. loadReport sends a GET request from a worker thread with
 * mResponseHandler attached. That handler parses the JSON reply into a new list and posts it in a
 * Message to handler, which swaps it into mArrayData and refreshes AllContentsAdapter. Tapping a
 * cell opens CTMyPortfolioDetail for a result, and onActivityResult writes the returned share flag
 * back into the entry saved in currentPosition.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.CTMyPortfolioAllClass;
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

public class CTTabFragmentPortfolio extends Fragment {

    /**
     * Request code for the detail screen. 912 and 913 are the result codes that screen may return,
     * and onActivityResult maps them to share flag "Y" and "N". Any other result leaves the entry
     * unchanged.
     */
    private static final int CT_SHARE_PORTFOLIO = 911;
    private static final int CT_SHARE_PORTFOLIO_Y = 912;
    private static final int CT_SHARE_PORTFOLIO_N = 913;

    private LinearLayout ct_detail_view_layout;
    private ProgressBar pb_ct_detail_view;

    private CTGridView gv_ct_all_contents;
    private AllContentsAdapter allContentsAdapter;

    private TextView ct_fragment_portfolio_no_data;

    /**
     * Backing list for the adapter. Its contents are replaced only inside handler, never while the
     * reply is still being parsed, so the grid never reads a half-filled list.
     */
    private ArrayList<CTMyPortfolioAllClass> mArrayData = new ArrayList<>();

    /**
     * Index of the last tapped cell, kept so onActivityResult knows which entry the detail
     * screen's answer belongs to.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ct_tab_fragment_portfolio, container, false);

        CLog.d("ijk_ct", "CTTabFragmentPortfolio onCreateView!!!!! ");

        ct_detail_view_layout = (LinearLayout) rootView.findViewById(R.id.ct_detail_view_layout);
        pb_ct_detail_view = (ProgressBar) rootView.findViewById(R.id.pb_ct_detail_view);
        // The spinner starts visible and the no-data text starts hidden, until a message to
        // handler decides which one to show.
        pb_ct_detail_view.setVisibility(View.VISIBLE);

        gv_ct_all_contents = (CTGridView) rootView.findViewById(R.id.gv_ct_all_contents);
        // The adapter constructor calls getActivity(), so it must be built while the fragment is
        // attached, which holds in onCreateView.
        allContentsAdapter = new AllContentsAdapter();
        gv_ct_all_contents.setAdapter(allContentsAdapter);

        ct_fragment_portfolio_no_data = (TextView) rootView.findViewById(R.id.ct_fragment_portfolio_no_data);
        ct_fragment_portfolio_no_data.setVisibility(View.INVISIBLE);

        // Each call to onCreateView fires a fresh request. When the reply arrives, the shown list
        // is replaced, not appended to.
        loadReport();

        return rootView;
    }

    public void loadReport() {
        // Network work runs on a new thread so the UI thread is not blocked. Results come back
        // only through mResponseHandler and handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HTTP_Network nw = new HTTP_Network();

                nw.responseHandler = mResponseHandler;
                nw.nAPI = 131;

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("type", "getTeamPortfolioListForSelfGuide"));
                params.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
                params.add(new BasicNameValuePair("org_code", PelrolixConfig.instance().getGlobalUC().g_org_code));
                params.add(new BasicNameValuePair("party_code", PelrolixConfig.instance().getGlobalUC().g_party_code));
                // edu_code and theme_type are always sent as "-1". The session, org, party and
                // team codes come from the shared PelrolixConfig state and must be set before this
                // runs.
                params.add(new BasicNameValuePair("edu_code", "-1"));
                params.add(new BasicNameValuePair("theme_type", "-1"));
                params.add(new BasicNameValuePair("team_code", PelrolixConfig.instance().getGlobalTC().g_team_code));

                // Region overrides language: locale zh_TW or zh_HK sends "zh2", while zh_CN sends
                // "zh" and ko_KR sends "ko".
                String language  = getResources().getConfiguration().locale.getLanguage();
                String region  = getResources().getConfiguration().locale.getCountry();
                if (region.equals("TW") || region.equals("HK")) {
                    language = "zh2";
                }
                params.add(new BasicNameValuePair("device_lang", language));

                for (int i=0; i<params.size(); i++) {
                    CLog.d("ijk_ct", "CTTabFragmentPortfolio getTeamPortfolioListForMSG params is " + params.get(i));
                }
                // The .jsp path is passed through PelrolixUtil.jspConvertToDo before the request
                // is made.
                nw.requestGet(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Category/getTeamPortfolioListForSelfGuide.jsp"), params);
            }
        }).start();
    }

    /**
     * Turns each outcome into a message for handler: 1 carries the parsed list, 2 means failure or
     * no list, and 3 is result code 2005. A status other than 200 throws instead of posting, so no
     * message reaches handler in that case. Always returns null.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = null;
            String recvString = null;

            int nResponse = response.getStatusLine().getStatusCode();

            switch (nResponse) {
                case HttpStatus.SC_OK:
                    entity = response.getEntity();

                    if (entity != null) {
                        recvString = EntityUtils.toString(entity);
                        // The body is trimmed and re-encoded as UTF-8 bytes because convJson takes
                        // a byte array.
                        String trimString = recvString.trim();
                        CLog.d("ijk_ct", "CTTabFragmentPortfolio recvString is " + trimString);

                        Charset charset = Charset.forName("UTF-8");
                        byte[] array = trimString.getBytes(charset);

                        ParserJson pj = new ParserJson();
                        boolean bRet = pj.convJson(array);
                        String res = null;

                        if (bRet) {
                            res = pj.parsingObject("result");
                            String portfolio_info = null;

                            if (res.equals("0")) {
                                ArrayList<String> list = new ArrayList<>();
                                portfolio_info = pj.parsingObject("portfolio_info");
                                // portfolio_info is read as a string and then split into one JSON
                                // string per entry.
                                list = pj.parsingArray(portfolio_info);

                                if (list != null) {
                                    // Entries go into a fresh list rather than into mArrayData,
                                    // and the whole list is handed over in msg.obj. That way
                                    // mArrayData is only touched inside handler.
                                    ArrayList<CTMyPortfolioAllClass> newData = new ArrayList<>();

                                    for (int i=0; i < list.size(); i++) {
                                        // chgJson points the same parser at entry i, so the
                                        // parsingObject calls below read that entry's fields. With
                                        // three entries, for example, the loop builds three
                                        // objects in server order.
                                        pj.chgJson(list.get(i));
                                        CTMyPortfolioAllClass ctMyPortfolioAllClass = new CTMyPortfolioAllClass();
                                        ctMyPortfolioAllClass.setmPfThumbImg(pj.parsingObject("pf_thum_img"));
                                        ctMyPortfolioAllClass.setmEduName(pj.parsingObject("edu_name"));
                                        ctMyPortfolioAllClass.setmText(pj.parsingObject("mission_desc"));
                                        ctMyPortfolioAllClass.setmDate(pj.parsingObject("pf_reg_date"));
                                        ctMyPortfolioAllClass.setmShareYN(pj.parsingObject("share_yn"));
                                        ctMyPortfolioAllClass.setmPfCode(pj.parsingObject("pf_code"));
                                        ctMyPortfolioAllClass.setmTeamCode(pj.parsingObject("team_code"));
                                        ctMyPortfolioAllClass.setmEduCode(pj.parsingObject("edu_code"));

                                        newData.add(ctMyPortfolioAllClass);
                                    }

                                    // An empty array still sends message 1 with an empty list. The
                                    // screen then shows the no-data text without a toast.
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = newData;
                                    handler.sendMessage(msg);

                                } else {
                                    // A missing or unreadable array is reported as failure
                                    // (message 2), which also shows the warning toast.
                                    Message msg = handler.obtainMessage();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }

                            } else if (res.equals("2005")) { // 세션키 오류
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                break;

                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            }

                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                    break;

                default:
                    throw new ClientProtocolException("Unexpected response status: "
                            + nResponse);
            }

            return null;
        }
    };

    /**
     * Applies results on the thread this Handler was created on, which is the thread that built
     * the fragment, normally the main thread where views can be touched. Messages 1 and 2 return
     * early when getActivity() is null, that is, when the fragment is detached.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getActivity() == null) return;

                // Clearing and then calling addAll replaces the data but keeps the same list
                // object that the adapter reads. notifyDataSetChanged then redraws the grid.
                mArrayData.clear();
                mArrayData.addAll((ArrayList<CTMyPortfolioAllClass>) msg.obj);
                allContentsAdapter.notifyDataSetChanged();

                // With 0 items the no-data text is shown. With 1 or more it stays hidden.
                if (mArrayData.size() > 0) {
                    ct_fragment_portfolio_no_data.setVisibility(View.INVISIBLE);

                } else {
                    ct_fragment_portfolio_no_data.setVisibility(View.VISIBLE);
                }

                pb_ct_detail_view.setVisibility(View.INVISIBLE);

            } else if (msg.what == 2) {
                if (getActivity() == null) return;
                ct_fragment_portfolio_no_data.setVisibility(View.VISIBLE);
                pb_ct_detail_view.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), getString(R.string.war_84), Toast.LENGTH_SHORT).show();

            } else if (msg.what == 3) {
                // The session error shows the empty state and hides the spinner, without a toast.
                ct_fragment_portfolio_no_data.setVisibility(View.VISIBLE);
                pb_ct_detail_view.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Grid adapter over mArrayData. Positions map one to one to list indexes, and the item id is
     * the position itself.
     */
    private class AllContentsAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public AllContentsAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            CLog.d("ijk_ct", "AllContentsAdapter getCount");
            return mArrayData.size();
        }

        @Override
        public Object getItem(int position) {
            CLog.d("ijk_ct", "AllContentsAdapter getItem position is " + position);
            return mArrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            CLog.d("ijk_ct", "AllContentsAdapter getItemId position is " + position);
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every field below is set again on each call. Otherwise
            // a cell could show a previous row's image or text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ct_item_fragment_portfolio, parent, false);
            }

            RadiusImageViewCT imageView = (RadiusImageViewCT) convertView.findViewById(R.id.iv_port_thumb);

            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.drawable.ct_main_view_round_bg);

            String thumbUrl = mArrayData.get(position).getmPfThumbImg();

            // The thumbnail is loaded from the entry's URL through MkCache into the cell's image
            // view.
            MkCache.getMkCahceInstance(getActivity().getApplicationContext()).load(thumbUrl).into(imageView);

            RadiusImageViewCT imageBgView = (RadiusImageViewCT) convertView.findViewById(R.id.iv_port_thumb_bg);

            imageBgView.setAdjustViewBounds(true);
            imageBgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The second image view gets the dimming round background and FIT_XY scaling, while
            // the thumbnail uses CENTER_CROP.
            imageBgView.setBackgroundResource(R.drawable.ct_main_view_round_bg_dimming);

            TextView textView = (TextView) convertView.findViewById(R.id.tv_port_thumb_text);

            String eduName = mArrayData.get(position).getmEduName();

            textView.setText(eduName);

            // A new listener is set on each call, so a recycled cell opens the entry at its
            // current position. position is captured by the anonymous class, which Java allows
            // because it is effectively final.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CLog.d("ijk_ct", "AllContentsAdapter position is " + position);

                    Intent intent = new Intent(getActivity(), CTMyPortfolioDetail.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    intent.putExtra("mEduCode", mArrayData.get(position).getmEduCode());
                    intent.putExtra("mPfCode", mArrayData.get(position).getmPfCode());
                    intent.putExtra("mTeamCode", mArrayData.get(position).getmTeamCode());
                    intent.putExtra("mShareYN", mArrayData.get(position).getmShareYN());

                    // Stored before starting the activity so the result can be matched to this
                    // entry.
                    currentPosition = position;

                    // Calling the fragment's own startActivityForResult routes the result to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, CT_SHARE_PORTFOLIO);

                }
            });

            return convertView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the share flag is updated locally, with no redraw or new request. A result other
        // than 912 or 913, such as a back press, leaves the flag as it was.
        switch (requestCode) {
            case CT_SHARE_PORTFOLIO : {
                if (resultCode == CT_SHARE_PORTFOLIO_Y) {
                    mArrayData.get(currentPosition).setmShareYN("Y");
                } else if (resultCode == CT_SHARE_PORTFOLIO_N) {
                    mArrayData.get(currentPosition).setmShareYN("N");
                }
                break;
            }
        }
    }
}
