/*
 * Shows a paged list of team progress rates fetched from the server, with a spinner, a no-data
 * message and an exit button. onCreate checks the global configuration, reads the intent extras,
 * sets up views and optional skin images, then requests the first page through getAllProgress. The
 * response handler parses the "data" array into PercentListItem rows and builds, extends or
 * replaces the list adapter, then posts a code to handlerWar, which updates the spinner and
 * no-data text. The scroll listener and the handler share mCountforPageNumber: reaching the bottom
 * advances it, and failed or empty responses roll it back.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.CTViewPagerPercentListAdapter;
import net.pelrolix.intro.Intro;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;

public class CTProgress extends AppCompatActivity 
{
	/**
	 * Comes from the "war_mission_last_index" extra, defaulting to 0; it is shown in
	 * ct_progress_last and passed to the adapter.
	 */
	private int missionTotalCount;
	private TextView ct_progress_last;
	private Button ct_progress_exit;
	/**
	 * When true, the exit button, title and border use the treasure drawables, and the adapter is
	 * told through setTreasure.
	 */
	private boolean is_from_treasure;
	private ProgressBar ct_progress_progress;
	private TextView ct_progress_no_data_text;
	private ListView mlv_PercentList;
	private RelativeLayout ct_progress_total_number;
	private RelativeLayout ct_progress_boarder;
	private TextView ct_progress_title;

	/**
	 * Both fields are reused for each skin image, so each holds the last file checked and the last
	 * bitmap decoded.
	 */
	private File imgFile;
	private Bitmap imageBitmapButton;

	/**
	 * Index into getGlobalEC() used to read the contents style for the no-data text and the
	 * adapter.
	 */
	private int mainViewIndex;
	private CTViewPagerPercentListAdapter adapter;
	/**
	 * Rows per page, sent as the length parameter of every request.
	 */
	private int mPageLength 							= 25;
	/**
	 * Set by onScroll when the last row is visible; consumed and cleared by onScrollStateChanged.
	 */
	private boolean lastItemVisibleFlag 				= false;
	/**
	 * Page sent as the page parameter; the first request uses 0, and each idle stop at the bottom
	 * adds one.
	 */
	private int mCountforPageNumber 					= 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_progress);
		// Without a non-empty global list, the later get(mainViewIndex) calls cannot run, so the
		// app restarts at Intro and the process exits; the return stops the rest of onCreate.
		if(PelrolixConfig.instance().getGlobalEC()==null || PelrolixConfig.instance().getGlobalEC().size()==0) {
			CLog.d("ijk_ct","payment error 14");
			finishAffinity();
			startActivity(new Intent(this, Intro.class));
			System.exit(0);
			return;
		}
		Intent int_get = getIntent();
		
		missionTotalCount = int_get.getIntExtra("war_mission_last_index", 0);
		is_from_treasure = int_get.getBooleanExtra("isFromTreasure", false);
		mainViewIndex			= int_get.getIntExtra("mainViewIndex",0);
		ct_progress_last = (TextView) findViewById(R.id.ct_progress_last);
		ct_progress_last.setText(missionTotalCount+"");

		ct_progress_total_number = (RelativeLayout) findViewById(R.id.ct_progress_total_number);
		ct_progress_total_number.setVisibility(View.INVISIBLE);
		
		// The portrait lock is skipped only when the device runs API level 26.
		if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ct_progress_progress = (ProgressBar) findViewById(R.id.ct_progress_progress);
		ct_progress_progress.setVisibility(ProgressBar.GONE);

		ct_progress_no_data_text = (TextView) findViewById(R.id.ct_progress_no_data_text); 
		ct_progress_no_data_text.setVisibility(View.INVISIBLE);

		// Styles "4" and "11" use the war_171 string as the no-data message.
		if(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style.equals("4") || PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style.equals("11"))
			ct_progress_no_data_text.setText(R.string.war_171);

		ct_progress_exit = (Button) findViewById(R.id.ct_progress_exit);
		ct_progress_exit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		mlv_PercentList = (ListView) findViewById(R.id.PercentList);
		mlv_PercentList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Paging waits until scrolling stops with the last row visible, so a fling past
				// the end sends one request, not one per scroll event.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {

					// Clearing the flag first means a second idle event does not request another
					// page until onScroll sees the bottom again.
					lastItemVisibleFlag = false;
					mCountforPageNumber = mCountforPageNumber+1;
					CLog.d("ijk_ct","getAllProgress - at the bottom!!! mCountforPageNumber is " + mCountforPageNumber);
					getAllProgress();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 25 rows, firstVisibleItem 20 and 5 visible, 20 + 5 >= 25 sets the
				// flag. The totalItemCount > 0 check keeps an empty list from starting a page
				// request.
				lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});
		ct_progress_boarder 		= (RelativeLayout)findViewById(R.id.ct_progress_boarder);
		ct_progress_title 			= (TextView)findViewById(R.id.ct_progress_title);

		// This style comes from the g_EduListIndex entry, not from mainViewIndex, and chooses the
		// ICT-style border.
		String g_contents_style		=PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_contents_style;
		if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(g_contents_style))
			ct_progress_boarder.setBackgroundResource(R.drawable.ct_progress_activity_bg_ictstyle);

		if(is_from_treasure)
		{
			ct_progress_exit.setBackgroundResource(R.drawable.z_ct_progress_exit_tr);
			ct_progress_title.setBackgroundResource(R.drawable.z_ct_btn_style_1_tr);
			ct_progress_boarder.setBackgroundResource(R.drawable.ct_progress_activity_bg_tr);
		}
		/***************************定制化***************************************************/
		imgFile = new  File(getContentsPathForMissionMap("b_exit.png"));

		// A skin image replaces the exit button background only when the file exists in the
		// contents map folder.
		if(imgFile.exists()){
			imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			Drawable dbLoad = new BitmapDrawable(imageBitmapButton);

			ct_progress_exit.setBackground(dbLoad);
		}

		imgFile = new  File(getContentsPathForMissionMap("b_progress_title.png"));

		if(imgFile.exists()){
			imageBitmapButton = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			Drawable dbLoad = new BitmapDrawable(imageBitmapButton);

			ct_progress_title.setBackground(dbLoad);
		}
		/***************************定制化***************************************************/
			
		getAllProgress();		
	}
	
	/**
	 * Handles the progress response, turning it into list rows and a handlerWar message code.
	 */
	public class AsyncHttpResponseHandlerForWarName extends AsyncHttpResponseHandler {
		

		/**
		 * A failed request hides the spinner and steps a later page's counter back, so the next
		 * scroll to the bottom re-requests the same page.
		 */
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			ct_progress_progress.setVisibility(ProgressBar.INVISIBLE);						
			if (mCountforPageNumber > 0)
				mCountforPageNumber = mCountforPageNumber - 1;
			CLog.d("ijk_ct","getAllProgress AsyncHttpResponseHandlerForWarName Request Fail!!! statusCode : "+arg0);
		}

		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			ParserJson pj;
			int j;
			
			CLog.d("ijk_ct","getAllProgress Request!!! statusCode : "+arg0);
			CLog.d("ijk_ct","getAllProgress arg2 : "+new String(arg2).trim());
			
			// Any status other than 200 is treated as an error and shows the toast through message
			// 2.
			if (arg0 == 200) 
			{
				pj = new ParserJson();
				// A body that convJson cannot parse also leads to message 2.
				if (pj.convJson(arg2)) 
				{
					ArrayList<PercentListItem> Arr_PercentItem = new ArrayList<PercentListItem>();
					ArrayList<String> jsonArray;
					
					// The parser is pointed at each array element in turn with chgJson, so one
					// ParserJson reads every row.
					jsonArray = pj.parsingArray(pj.parsingObject("data"));		
					if(jsonArray != null){						
						for (j = 0; j < jsonArray.size(); j++) 
						{
							pj.chgJson(jsonArray.get(j));
							PercentListItem Item = new PercentListItem();
							Item.setmTeamCode(pj.parsingObject("team_code"));
							Item.setmTeamTitle(pj.parsingObject("team_title"));
							Item.setmProgressRate(pj.parsingObject("progress_rate"));
							Arr_PercentItem.add(Item);
						}
						// The first successful response creates the adapter, which also serves as
						// the row click listener.
						if(mlv_PercentList.getAdapter() == null){
							adapter 					= new CTViewPagerPercentListAdapter(CTProgress.this.getApplicationContext(),Arr_PercentItem,PelrolixConfig.instance().getGlobalUC().g_session_code,missionTotalCount,false);
							adapter.setTreasure(is_from_treasure);
							adapter.setContentsStyle(PelrolixConfig.instance().getGlobalEC().get(mainViewIndex).g_contents_style);
							mlv_PercentList.setOnItemClickListener(adapter);
							mlv_PercentList.setAdapter(adapter);
							
						}else{
							// The requested page is saved before any rollback, so the
							// append-or-replace choice below follows the page that was actually
							// requested.
							int currentPageNumber = mCountforPageNumber;
							// an empty page rolls the page counter back
							if(Arr_PercentItem.size() == 0)
								mCountforPageNumber = currentPageNumber - 1;
							
							// Later pages are appended to the adapter's list. For example, page 2
							// with 25 rows grows a 50-row list to 75. Page 0 replaces the whole
							// list instead.
							if(currentPageNumber > 0){
								for(int i=0;i<Arr_PercentItem.size();i++)
									((ArrayList<PercentListItem>)((CTViewPagerPercentListAdapter)mlv_PercentList.getAdapter()).mArrPercent).add(Arr_PercentItem.get(i));
								((CTViewPagerPercentListAdapter)mlv_PercentList.getAdapter()).notifyDataSetChanged();
								
							}else{
								((CTViewPagerPercentListAdapter)mlv_PercentList.getAdapter()).mArrPercent.clear();
								((CTViewPagerPercentListAdapter)mlv_PercentList.getAdapter()).mArrPercent = Arr_PercentItem;
								((CTViewPagerPercentListAdapter)mlv_PercentList.getAdapter()).notifyDataSetChanged();
							}
						}
						// Message 1 hides the spinner and the no-data text.
						handlerWar.sendEmptyMessage(1);
						
					}else{
	                    // With no "data" array, a later page steps the counter back and keeps the
	                    // current list. On page 0 the counter is reset and message 3 shows the
	                    // no-data text.
	                    if (mCountforPageNumber > 0) {
	                        mCountforPageNumber = mCountforPageNumber - 1;
	                        handlerWar.sendEmptyMessage(1);
	                    }else{
	                    	mCountforPageNumber = 0;
	                    	handlerWar.sendEmptyMessage(3);
	                    }
	                }
					
				}				
				else
					handlerWar.sendEmptyMessage(2);
			} 
			else
				handlerWar.sendEmptyMessage(2);

		}
	}
	
    /**
     * Builds filesDir/soldelix/war_contents/<edu_code>/<file_version>/map/<name> for the
     * g_EduListIndex entry, or returns null when the configuration is missing or empty.
     */
    private String getContentsPathForMissionMap(String contentsName){
        // Returns null unless both the CP and EC configuration objects are present.
        if (PelrolixConfig.instance().getGlobalCP() == null) {
            return null;
        } else {
            if (PelrolixConfig.instance().getGlobalEC() == null) {
                return null;
            } else {
                int edu_tab_menu = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;

                if (PelrolixConfig.instance().getGlobalEC().size() > 0) {
                    // The version and edu code both come from the g_EduListIndex entry, so the
                    // path follows that entry even when mainViewIndex differs.
                    String g_file_version = PelrolixConfig.instance().getGlobalEC().get(edu_tab_menu).g_file_version;
                    String contentsPath = getFilesDir() + "/soldelix/war_contents/" + PelrolixConfig.instance().getGlobalEC().get(edu_tab_menu).g_edu_code;
                    String contentsVersionPath = contentsPath+"/"+ g_file_version;
                    return contentsVersionPath + "/map/" +contentsName;
                } else {
                    return null;
                }
            }
        }
    }


	/**
	 * Created during onCreate on the main thread, so its messages run there and may touch views.
	 * Codes: 1 is loaded, 2 is a request or parse error, 3 is no data.
	 */
	final Handler handlerWar = new Handler() 	{
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ct_progress_progress.setVisibility(ProgressBar.INVISIBLE);
				ct_progress_no_data_text.setVisibility(View.INVISIBLE);
				
				if(is_from_treasure)
				{
				}
			}
			else if (msg.what == 2)
			{
				ct_progress_progress.setVisibility(ProgressBar.INVISIBLE);
				ct_progress_no_data_text.setVisibility(View.INVISIBLE);
				// Only code 2 adds a short toast after hiding the spinner.
				Toast.makeText(getApplicationContext(), R.string.war_55,Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 3)
			{
				ct_progress_progress.setVisibility(ProgressBar.INVISIBLE);
				// Code 3 is posted only when the first page has no data array.
				ct_progress_no_data_text.setVisibility(View.VISIBLE);
			}

		}
	 }; 
	
	private void getAllProgress() {
		// The spinner stays visible until the handler's onFailure or a handlerWar message hides
		// it.
		ct_progress_progress.setVisibility(ProgressBar.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		// The edu code comes from getSelectedEduIndex, while the page and length come from this
		// activity's paging fields.
		String[] parmArr = new String[] {"type=TeamProgressForSelfGuide"
				,"session=" + PelrolixConfig.instance().getGlobalUC().g_session_code
				,"edu_code="+  PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_code
				,"team_code="+PelrolixConfig.instance().getGlobalTC().g_team_code
				,"page="+mCountforPageNumber
				,"length="+mPageLength
				};
		CLog.d("ijk_ct","getAllProgress TeamProgressForSelfGuide request!!!");
		// The query string is joined with "&" in array order, and the whole URL is passed through
		// PelrolixUtil.jspConvertToDo before the asynchronous GET is sent.
		client.get(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL()	+ "Education/TeamProgressForSelfGuide.jsp?"
				+ parmArr[0] + "&" + parmArr[1] + "&" + parmArr[2]+ "&" + parmArr[3]+ "&" + parmArr[4]+ "&" + parmArr[5]),  new AsyncHttpResponseHandlerForWarName());			
	
	}

}
