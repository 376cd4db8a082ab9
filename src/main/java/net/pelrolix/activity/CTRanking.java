/*
 * Shows a ranking screen with the current user's own rank, points and name, plus up to five top
 * entries for the selected education. onCreate binds all views and loads optional PNG artwork from
 * the contents folder on internal storage. It then either starts the ranking request or, when the
 * education list is absent or empty, restarts the app at Intro. The HTTP response handler parses
 * the reply into the rankingList field and posts a status code to handlerWar, which calls
 * setupRanking to fill the three text views of each row. Tapping the bottom image opens
 * CTRankingInfo.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CTRanking extends AppCompatActivity {

    private ImageButton ib_ct_detail_view_back;
    private ProgressBar ranking_progress;
    private TextView ranking_no_data_text;
    /**
     * Raw list returned by ParserJson.parsingArray. It is written by the response handler and read
     * by setupRanking, which casts each element to String and parses it as one JSON object.
     */
    private ArrayList rankingList;

    /**
     * Own-ranking row: _1 holds the rank, _2 the points and _3 the name. Rows ranking_1_* to
     * ranking_5_* use the same order for response entries 1 to 5.
     */
    private TextView ranking_me_1;
    private TextView ranking_me_2;
    private TextView ranking_me_3;

    private TextView ranking_1_1;
    private TextView ranking_1_2;
    private TextView ranking_1_3;

    private TextView ranking_2_1;
    private TextView ranking_2_2;
    private TextView ranking_2_3;

    private TextView ranking_3_1;
    private TextView ranking_3_2;
    private TextView ranking_3_3;

    private TextView ranking_4_1;
    private TextView ranking_4_2;
    private TextView ranking_4_3;

    private TextView ranking_5_1;
    private TextView ranking_5_2;
    private TextView ranking_5_3;

    /**
     * Scratch fields reused for every artwork file. Each loading block overwrites them, so only
     * the last decoded bitmap stays referenced here.
     */
    private File imgFileBg;
    private Bitmap imageBitmapBg;
    private ImageView ranking_bg;
    private ImageView ranking_top;
    private ImageView ranking_middle;
    private ImageView ranking_explain;
    private ImageView ranking_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_ranking);


        ranking_progress = (ProgressBar)findViewById(R.id.ranking_progress);
        // The progress bar stays hidden until getAllRanking starts a request. The no-data text is
        // INVISIBLE, so it keeps its layout space until a handler message reveals it.
        ranking_progress.setVisibility(View.GONE);

        ranking_no_data_text = (TextView)findViewById(R.id.ranking_no_data_text);
        ranking_no_data_text.setVisibility(View.INVISIBLE);

        ranking_me_1 = (TextView)findViewById(R.id.ranking_me_1);
        ranking_me_2 = (TextView)findViewById(R.id.ranking_me_2);
        ranking_me_3 = (TextView)findViewById(R.id.ranking_me_3);

        ranking_1_1 = (TextView)findViewById(R.id.ranking_1_1);
        ranking_1_2 = (TextView)findViewById(R.id.ranking_1_2);
        ranking_1_3 = (TextView)findViewById(R.id.ranking_1_3);

        ranking_2_1 = (TextView)findViewById(R.id.ranking_2_1);
        ranking_2_2 = (TextView)findViewById(R.id.ranking_2_2);
        ranking_2_3 = (TextView)findViewById(R.id.ranking_2_3);

        ranking_3_1 = (TextView)findViewById(R.id.ranking_3_1);
        ranking_3_2 = (TextView)findViewById(R.id.ranking_3_2);
        ranking_3_3 = (TextView)findViewById(R.id.ranking_3_3);

        ranking_4_1 = (TextView)findViewById(R.id.ranking_4_1);
        ranking_4_2 = (TextView)findViewById(R.id.ranking_4_2);
        ranking_4_3 = (TextView)findViewById(R.id.ranking_4_3);

        ranking_5_1 = (TextView)findViewById(R.id.ranking_5_1);
        ranking_5_2 = (TextView)findViewById(R.id.ranking_5_2);
        ranking_5_3 = (TextView)findViewById(R.id.ranking_5_3);

        ib_ct_detail_view_back = (ImageButton)findViewById(R.id.ib_ct_detail_view_back);
        ib_ct_detail_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ranking_bg = (ImageView)findViewById(R.id.ranking_bg);
        // If the path helper returns null, string concatenation gives the relative path
        // "null/r_bg.png", and the decode is skipped when nothing exists there. This image is set
        // as the view background, while the four below replace the image content.
        imgFileBg = new File( getContentsPathForRanking() + "/r_bg.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_bg.setBackground(d3);
        }


        // The remaining images follow the same pattern with setImageDrawable. A missing file
        // leaves the drawable defined by the layout.
        ranking_top = (ImageView)findViewById(R.id.ranking_top);
        imgFileBg = new File( getContentsPathForRanking() + "/r_top.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_top.setImageDrawable(d3);
        }

        ranking_middle = (ImageView)findViewById(R.id.ranking_middle);
        imgFileBg = new File( getContentsPathForRanking() + "/r_middle.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_middle.setImageDrawable(d3);
        }

        ranking_explain = (ImageView)findViewById(R.id.ranking_explain);
        imgFileBg = new File( getContentsPathForRanking() + "/r_explain.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_explain.setImageDrawable(d3);
        }

        ranking_bottom = (ImageView)findViewById(R.id.ranking_bottom);
        imgFileBg = new File( getContentsPathForRanking() + "/r_bottom.png" );
        if ( imgFileBg.exists() ){
            imageBitmapBg = BitmapFactory.decodeFile(imgFileBg.getAbsolutePath());
            Drawable d3 = new BitmapDrawable(imageBitmapBg);
            ranking_bottom.setImageDrawable(d3);
        }
        // REORDER_TO_FRONT brings an existing CTRankingInfo instance forward instead of stacking a
        // second copy on the back stack.
        ranking_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(CTRanking.this,CTRankingInfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // The ranking request reads an entry from the education list, so a null or empty list
        // aborts here. Every activity in this task affinity is finished, Intro is started and the
        // process is ended with System.exit(0).
        if ( PelrolixConfig.instance().getGlobalEC() != null ) {
            if ( PelrolixConfig.instance().getGlobalEC().size() != 0 ) {
                getAllRanking();
            }
            else {
                CLog.d("ijk_ct", "payment error 311");
                finishAffinity();
                startActivity(new Intent(this, Intro.class));
                System.exit(0);
            }
        }
        else {
            CLog.d("ijk_ct", "payment error 311");
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
        }
    }


    /**
     * Sends one GET whose URL is built from the prefix, for example prefix +
     * "Education/getRanking.jsp?type=getRanking&user_code=S&edu_code=E&org_code=O&count=5", passed
     * through PelrolixUtil.jspConvertToDo. The reply is delivered to
     * AsyncHttpResponseHandlerForRanking, and every path there hides the progress bar shown here.
     */
    private void getAllRanking() {
        ranking_progress.setVisibility(View.VISIBLE);
        AsyncHttpClient httpClient = new AsyncHttpClient();

        String userKey = "user_code=" + PelrolixConfig.instance().getGlobalUC().g_session_code;
        // The education code is chosen by getSelectedEduIndex, while the artwork path uses
        // g_EduListIndex. The two indices are read from different config members. count=5 matches
        // the five top-rank rows.
        String eduKey = "edu_code=" + PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code;
        String orgKey = "org_code=" + PelrolixConfig.instance().getGlobalUC().g_org_code;

        String[] arrStr = {  "type=getRanking", userKey, eduKey, orgKey, "count=5"};

        CLog.d("ijk_ct", "getAllRanking getRanking request!!! " + userKey + "/" + eduKey + "/" + orgKey + "/" + "count=5");

        httpClient.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "Education/getRanking.jsp?" + arrStr[0] + "&" + arrStr[1] + "&" + arrStr[2] + "&" + arrStr[3] + "&" + arrStr[4]), new CTRanking.AsyncHttpResponseHandlerForRanking());

    }

    /**
     * Maps the reply to handlerWar codes. Code 1 means a list was parsed, 3 means the data value
     * could not be parsed into a list, and 2 means a non-200 status or a body that convJson
     * rejects.
     */
    public class AsyncHttpResponseHandlerForRanking extends AsyncHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
            // A transport failure only hides the progress bar. Unlike code 2, it shows no no-data
            // text and no toast.
            ranking_progress.setVisibility(View.INVISIBLE);
            CLog.d("ijk_ct", "getAllRanking AsyncHttpResponseHandlerForRanking Request Fail!!! statusCode : " + statusCode);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
            CLog.d("ijk_ct", "getAllRanking Request!!! statusCode : " + statusCode);

            // The body is decoded with the platform default charset for the log line only. Parsing
            // works on the raw bytes.
            String setReqRestResult = new String(arg2);
            CLog.d("ijk_ct", "getAllRanking arg2 : " + setReqRestResult.trim());
            if (statusCode == 200) {
                ParserJson parserJson = new ParserJson();
                if (parserJson.convJson(arg2)) {
                    ArrayList list = new ArrayList<String>();
                    String parsedData = parserJson.parsingObject("data");
                    // The field is assigned before the message is sent, so setupRanking, which
                    // runs later from handlerWar, reads this response.
                    rankingList = parserJson.parsingArray(parsedData);
                    if (rankingList != null) {
                        handlerWar.sendEmptyMessage(1);
                    }
                    else {
                        handlerWar.sendEmptyMessage(3);
                    }
                } else {
                    handlerWar.sendEmptyMessage(2);
                }
            } else {
                handlerWar.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the activity, which is the main thread. All view changes after the response are made here.
     */
    final Handler handlerWar = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ranking_no_data_text.setVisibility(View.INVISIBLE);
                setupRanking();
                ranking_progress.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                ranking_progress.setVisibility(View.INVISIBLE);
                ranking_no_data_text.setVisibility(View.VISIBLE);
                // Only code 2 shows the war_55 toast. Code 3 reveals the no-data text silently.
                Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                ranking_progress.setVisibility(View.INVISIBLE);
                ranking_no_data_text.setVisibility(View.VISIBLE);
            }
        }
    };

    // Entry 0 is the current user's own ranking, entries 1..5 are the top ranks
    private void setupRanking() {
        if (rankingList != null) {

            // A single entry holds only the user's own ranking, so the no-data text is shown while
            // the user row is still filled. With zero entries the loop does nothing and the text
            // stays hidden.
            if(rankingList.size() == 1){
                ranking_no_data_text.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < rankingList.size(); i++) {
                // A JSONException in one entry, such as a missing key, is printed and leaves that
                // row as the layout had it. The loop then continues with the next entry. Entries
                // past index 5 are parsed but not shown.
                try {
                    JSONObject rankData = new JSONObject((String) rankingList.get(i));
                    // Both resources serve as format patterns into which the rank and point
                    // strings are substituted.
                    String strRank = getString(R.string.ct_string_208);
                    String strPoint = getString(R.string.ct_string_209);
                    if (i == 0) {
                        // A rank of "0" leaves the own-rank view unchanged, while points and name
                        // are still set.
                        if(rankData.getString("rank").equals("0")){

                        }else{
                            ranking_me_1.setText( String.format(strRank, rankData.getString("rank"))    );

                        }
                        ranking_me_2.setText(String.format(strPoint, rankData.getString("point")));
                        // The user's name comes from the global user config, not from the response
                        // entry.
                        ranking_me_3.setText(PelrolixConfig.instance().getGlobalUC().g_user_name);
                    } else if (i == 1) {
                        // Example: entry 1 {"rank":"1","point":"120","name":"A"} fills ranking_1_1
                        // from rank and ranking_1_2 from point through the patterns, and sets
                        // ranking_1_3 to A.
                        ranking_1_1.setText(String.format(strRank, rankData.getString("rank")));
                        ranking_1_2.setText(String.format(strPoint, rankData.getString("point")));
                        ranking_1_3.setText(rankData.getString("name"));
                    }else if (i == 2) {
                        ranking_2_1.setText(String.format(strRank, rankData.getString("rank")));
                        ranking_2_2.setText(String.format(strPoint, rankData.getString("point")));
                        ranking_2_3.setText(rankData.getString("name"));
                    }else if (i == 3) {
                        ranking_3_1.setText(String.format(strRank, rankData.getString("rank")));
                        ranking_3_2.setText(String.format(strPoint, rankData.getString("point")));
                        ranking_3_3.setText(rankData.getString("name"));
                    }else if (i == 4) {
                        ranking_4_1.setText(String.format(strRank, rankData.getString("rank")));
                        ranking_4_2.setText(String.format(strPoint, rankData.getString("point")));
                        ranking_4_3.setText(rankData.getString("name"));
                    }else if (i == 5) {
                        ranking_5_1.setText(String.format(strRank, rankData.getString("rank")));
                        ranking_5_2.setText(String.format(strPoint, rankData.getString("point")));
                        ranking_5_3.setText(rankData.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        }
    }

    /**
     * Builds filesDir/soldelix/war_contents/<edu_code>/<file_version>/ranking/ for the education at
     * g_EduListIndex. It returns null when the config or the list is missing or empty. Callers
     * append "/r_*.png", so the result contains a double slash, which File accepts.
     */
    private String getContentsPathForRanking(){
        if( PelrolixConfig.instance().getGlobalCP() != null && PelrolixConfig.instance().getGlobalEC() != null ) {
            if (PelrolixConfig.instance().getGlobalEC().size() > 0) {
                String contentsPath;
                // nIndex is never compared with size(), so it must already be a valid position in
                // the education list.
                int nIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                String strFileVersion = PelrolixConfig.instance().getGlobalEC().get(nIndex).g_file_version;
                // Example: edu_code E1 and g_file_version 3 give filesDir +
                // "/soldelix/war_contents/E1/3/ranking/".
                contentsPath = getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(nIndex).g_edu_code;
                contentsPath = contentsPath + "/" + strFileVersion;
                contentsPath = contentsPath + "/ranking/";

                return contentsPath;
            } else return null;
        } else
            return null;
    }




}
