/*
 * Shows a portfolio as a swipeable pager of pages and lets the user turn its sharing on and off.
 * onCreate reads the portfolio, course and team codes and the current share flag from the
 * launching intent, then fetches the page list asynchronously. The response fills two
 * index-aligned lists, one image URL and one text per page, and the pager adapter builds each page
 * from them. Tapping the share header on any page flips the shared mShareYN flag at once and posts
 * it on a background thread; the handler then either confirms the change on every built page or
 * flips the flag back. The back button and the back key both finish with a result code that
 * carries the final flag.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CTMyPortfolioDetail extends AppCompatActivity {
	/**
	 * Image URL per page, at the same index as mArrayDataText; its size is the page count.
	 */
	private ArrayList<String>  mArrayData = new ArrayList<String>();
	/**
	 * Report text per page, read from pf_exp; a null or empty entry makes a thumbnail-only page
	 * unless it is the last page.
	 */
	private ArrayList<String>  mArrayDataText = new ArrayList<String>();
	private ViewPager ct_my_portfolio_vp;

	private ImageViewPagerAdapter pagerAdapter;

	private String mEduCode;
	private String mPfCode;
	private String mTeamCode;
	
	/**
	 * Holds "Y" or "N". It is flipped before the share request is sent, so while a request is
	 * pending it already holds the requested state. It is also what decides the result code on
	 * exit.
	 */
	private String mShareYN;
	/**
	 * Reassigned both by the adapter and by the message 3 loop, so after a confirmed toggle they
	 * refer to the last child in the pager.
	 */
	private TextView ct_detail_one_report_top_text;
	private TextView ct_detail_one_report_top_share_text;
	private RelativeLayout ct_detail_one_report_top_share_text_layout;
	private ProgressBar ct_progress_progress;
	
    /**
     * Set when a share request starts and cleared only by message 3 or 4, so taps made in between
     * are ignored.
     */
    private boolean isSendingNow = false;
    
    /**
     * Result codes handed to the caller on exit; the choice between them depends only on mShareYN
     * at that moment.
     */
    private final static int  CT_SHARE_PORTFOLIO_Y = 912; 
    private final static int  CT_SHARE_PORTFOLIO_N = 913; 
	
	/**
	 * Runs on the main thread: 2 reports a failed load, 3 confirms a share toggle, 4 reports a
	 * failed share.
	 */
	final Handler handlerWar = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 2) 
			{
				Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
		    	CLog.d("ijk_treasure", "getPortfolioListForSelfGuide response 2");			    	
			} else if (msg.what == 3) 
			{
		    	// mShareYN was already flipped before the request, so this shows the new state; on
		    	// failure (4) it is flipped back to the state the server still has. Every page built
		    	// so far has its own header, and each shows the new state.
				Toast.makeText(getApplicationContext(), mShareYN.equals("Y") ? R.string.ct_string_153 : R.string.ct_string_154, Toast.LENGTH_SHORT).show();
				// getChildCount covers only the pages the pager currently holds as views; pages
				// built later read mShareYN in instantiateItem, so they match as well.
				for (int i = 0; i < ct_my_portfolio_vp.getChildCount(); i++)
				{
					View page = ct_my_portfolio_vp.getChildAt(i);
					ct_detail_one_report_top_text = (TextView) page.findViewById(R.id.ct_detail_one_report_top_text);
					ct_detail_one_report_top_share_text = (TextView) page.findViewById(R.id.ct_detail_one_report_top_share_text);
			    	if (mShareYN.equals("Y"))
			    	{
						ct_detail_one_report_top_text.setVisibility(View.VISIBLE);
						ct_detail_one_report_top_share_text.setText(getString(R.string.war_18));
			    	} else
			    	{
						ct_detail_one_report_top_text.setVisibility(View.INVISIBLE);
						ct_detail_one_report_top_share_text.setText(getString(R.string.war_14));
			    	}
				}
		    	
		    	CLog.d("ijk_treasure", "getPortfolioListForSelfGuide response 2");			    	
		    	
		    	// Clearing the flag here and in case 4 is the only thing that lets taps on the
		    	// share header start a new request.
		    	isSendingNow = false;
		    	ct_progress_progress.setVisibility(View.GONE);
			} else if (msg.what == 4) 
			{
				// The headers need no update here, because they are redrawn only on a confirmed
				// change and still show the old state.
				mShareYN = mShareYN.equals("Y") ? "N" : "Y";
				Toast.makeText(getApplicationContext(), R.string.war_55, Toast.LENGTH_SHORT).show();
		    	CLog.d("ijk_treasure", "getPortfolioListForSelfGuide response 2");			    	
		    	
		    	isSendingNow = false;
		    	ct_progress_progress.setVisibility(View.GONE);
			}
			
		}
	};
	
	/**
	 * Runs on the thread started by sharePortfolio, so it only posts message 3 or 4 to handlerWar
	 * and never touches views. A status other than 200, an empty entity, JSON that fails to parse,
	 * or a result other than "0" each end as message 4. It returns null because the outcome
	 * travels only by message.
	 */
	ResponseHandler<String> mResponseHandlerForSharePortfolio = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) throws IOException {
			HttpEntity entity = null;
			switch (response.getStatusLine().getStatusCode()) {
			
			case HttpStatus.SC_OK:
				entity = response.getEntity();
				if (entity != null) {
					// Trimmed and turned into UTF-8 bytes because convJson takes a byte array.
					String strresult = EntityUtils.toString(entity).trim();
					byte[] bytes = strresult.getBytes(Charset.forName("UTF-8"));
					
					ParserJson par= new ParserJson();
					// Only a result of "0" counts as success.
					if (par.convJson(bytes) && "0".equals(par.parsingObject("result"))) 
					{						
						CLog.d("ijk_treasure", "mResponseHandlerForSharePortfolio result is "+par.parsingObject("result") + " /result_desc is "+par.parsingObject("result_desc"));
						
			    		Message msg = handlerWar.obtainMessage();
			    		msg.what = 3; 
			    		handlerWar.sendMessage(msg);
					} else 
					{
			    		Message msg = handlerWar.obtainMessage();
			    		msg.what = 4; 
			    		handlerWar.sendMessage(msg);
					}
			    	
				} else {
		    		Message msg = handlerWar.obtainMessage();
		    		msg.what = 4; 
		    		handlerWar.sendMessage(msg);
				}
				break;
			default: 
	    		Message msg = handlerWar.obtainMessage();
	    		msg.what = 4; 
	    		handlerWar.sendMessage(msg);
				break;
			}
			return null;
		}
	};	
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ct_my_portfolio_detail);
	    
	    ct_progress_progress = (ProgressBar) findViewById(R.id.ct_progress_progress);
	    // Hidden until a share request starts; loading the portfolio list shows no progress bar.
	    ct_progress_progress.setVisibility(View.GONE);
	    
        ImageButton   ib_ct_login_back = (ImageButton)findViewById(R.id.ct_my_portfolio_back);
        ib_ct_login_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				// The result code reports the share state as it stands now; pressed during a
				// request, that is the requested state still waiting for its reply.
				if (mShareYN.equals("Y"))
				{
					setResult(CT_SHARE_PORTFOLIO_Y);
				} else
				{
					setResult(CT_SHARE_PORTFOLIO_N);
				}
				finish();
			}
		});        
	    
		// The three codes go into both requests, and mShareYN sets the starting header state of
		// every page.
		Intent intent = getIntent();
		mEduCode =intent.getStringExtra("mEduCode");
		mPfCode =intent.getStringExtra("mPfCode");
		mTeamCode =intent.getStringExtra("mTeamCode");
		mShareYN =intent.getStringExtra("mShareYN");
		
		ct_my_portfolio_vp = (ViewPager) findViewById(R.id.ct_my_portfolio_vp);

		// The adapter starts on empty lists, so the pager shows no pages until the load succeeds.
		pagerAdapter = new ImageViewPagerAdapter(this);
		
		ct_my_portfolio_vp.setAdapter(pagerAdapter);
		
		// get Portfolio
		getPortfolioListForSelfGuide();

	}
	/**
	 * Turns the list response into the two lists. Each entry of the portfolio_info array is a JSON
	 * object whose pf_thum_img and pf_exp go to the same index, so a response with three entries
	 * gives three pages. A non-200 status, a body that fails to parse or a missing array posts
	 * message 2.
	 */
	private class AsyncHttpResponseHandlerForPort extends AsyncHttpResponseHandler 
	{
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			CLog.d("ijk_treasure", "getPortfolioListForSelfGuide Request!!! statusCode : " + statusCode);
			CLog.d("ijk_treasure", "getPortfolioListForSelfGuide arg2 : " + new String(responseBody).trim()); 
	    	if (statusCode == HttpStatus.SC_OK)
	    	{
				ParserJson par= new ParserJson();
				if (par.convJson(responseBody)) 
				{						
					String temp= par.parsingObject("portfolio_info");
							
					ArrayList<String> arraydata = par.parsingArray(temp);
								
					if (arraydata != null)
					{
						// Cleared only once a valid array has arrived, so a failed response leaves
						// the current pages as they were.
						mArrayData.clear();
						mArrayDataText.clear();

						for (int i=0; i < arraydata.size() ; i++) 
						{
							String v_wk = arraydata.get(i);
		    				// chgJson points the same parser at one entry, so the parsingObject
		    				// calls that follow read that entry's fields.
		    				par.chgJson(v_wk);
		    				
		    				mArrayData.add(par.parsingObject("pf_thum_img"));
		    				mArrayDataText.add(par.parsingObject("pf_exp"));
		    				CLog.d("ijk_treasure", "getPortfolioListForSelfGuide report text ("+i+") is " + par.parsingObject("pf_exp"));			    	
						}
						
			    		// onSuccess runs on the main thread: the pager is told where its lists change,
			    		// before any layout can see them.
			    		pagerAdapter.notifyDataSetChanged();
					} else
					{
			    		Message msg = handlerWar.obtainMessage();
			    		msg.what = 2; 
			    		handlerWar.sendMessage(msg);
					}
				} else 
				{
		    		Message msg = handlerWar.obtainMessage();
		    		msg.what = 2; 
		    		handlerWar.sendMessage(msg);
				}			
	    		
	    	} else 
	    	{
	    		Message msg = handlerWar.obtainMessage();
	    		msg.what = 2; 
	    		handlerWar.sendMessage(msg);
	    	}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// A transport failure is only logged; no toast is shown and the pager keeps its
			// current lists.
			CLog.d("ijk_treasure", "getPortfolioListForSelfGuide response  statusCode : " + statusCode);	
		}
		
	}	
	
	
	
	/**
	 * Builds a GET URL with the session and the three codes as query parameters, in the order
	 * session, pf_code, edu_code, team_code. The URL is passed through jspConvertToDo before the
	 * request is sent.
	 */
	private void getPortfolioListForSelfGuide() 
	{
        
        AsyncHttpClient client = new AsyncHttpClient();
        
    	String param1 = PelrolixConfig.instance().getGlobalUC().g_session_code;
		
		String strarr[] = new String[4];
		strarr[0] = "session="+ param1;
		strarr[1] = "pf_code=" + mPfCode;
		strarr[2] = "edu_code=" + mEduCode;
		strarr[3] = "team_code=" + mTeamCode;
	 
		
		CLog.d("ijk_treasure", "getPortfolioListForSelfGuide  params : " + strarr);	
	 
        String fullUrl = PelrolixConfig.instance().getPrefixURL() + "Category/getPortfolioListForSelfGuide.jsp?";
        fullUrl+=strarr[0]+"&";
        fullUrl+=strarr[1]+"&";
        fullUrl+=strarr[2]+"&";
        fullUrl+=strarr[3];
        
        fullUrl = PelrolixUtil.jspConvertToDo(fullUrl);

        client.get(fullUrl, new AsyncHttpResponseHandlerForPort());
        
	}	
	
	/**
	 * Posts the share state on a new thread rather than the main thread. The session, edu_code,
	 * pf_code and share_yn are sent, but not the team code. The reply goes to
	 * mResponseHandlerForSharePortfolio, which hands the outcome back through handlerWar.
	 */
	private void sharePortfolio() 
	{
		new Thread(new Runnable() {
	        public void run() 
	        {
		        HTTP_Network   net = new HTTP_Network();
	    		
	    		net.responseHandler = mResponseHandlerForSharePortfolio;
	    		net.nAPI = 139;
	
	    		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	    		
	    		String URL_PREFIX = PelrolixConfig.instance().getPrefixURL();
	    		String param1 = PelrolixConfig.instance().getGlobalUC().g_session_code;
	    		
	    		postParameters.add(new BasicNameValuePair("type", "setPortfolioShare"));
	    		postParameters.add(new BasicNameValuePair("session", param1));
	    		postParameters.add(new BasicNameValuePair("edu_code", mEduCode));
	    		postParameters.add(new BasicNameValuePair("pf_code", mPfCode));
	    		// Read when the thread runs; it still holds the value set by the tap that started
	    		// the request, because isSendingNow blocks further taps until the reply.
	    		postParameters.add(new BasicNameValuePair("share_yn", mShareYN));
	    		
	    		
	    		CLog.d("ijk_treasure", "call setPortfolioShare!!!");
	    		net.requestPost(PelrolixUtil.jspConvertToDo(URL_PREFIX + "Category/setPortfolioShare.jsp"), postParameters);
	        }}).start();
	}

	
	/**
	 * Every page inflates its own copy of the share header, and the activity fields point at the
	 * most recently created one; message 3 updates the header of every page built.
	 */
	public class ImageViewPagerAdapter extends PagerAdapter {
		private Context mContext = null;

		public ImageViewPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;

			if (mContext != null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.ct_item_my_portfolio_detail, container, false);
			}

			ct_detail_one_report_top_text = (TextView) v.findViewById(R.id.ct_detail_one_report_top_text);
			ct_detail_one_report_top_share_text = (TextView) v.findViewById(R.id.ct_detail_one_report_top_share_text);
			// Each page reads the current flag as it is built, so pages created after a toggle
			// already match it.
			if (mShareYN.equals("Y"))
	    	{
				ct_detail_one_report_top_text.setVisibility(View.VISIBLE);
				ct_detail_one_report_top_share_text.setText(getString(R.string.war_18));
	    	} else
	    	{
				ct_detail_one_report_top_text.setVisibility(View.INVISIBLE);
				ct_detail_one_report_top_share_text.setText(getString(R.string.war_14));
	    	}
			
			ct_detail_one_report_top_share_text_layout = (RelativeLayout)  v.findViewById(R.id.ct_detail_one_report_top_share_text_layout);
			ct_detail_one_report_top_share_text_layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					// A tap during a pending request is dropped. Otherwise the flag is flipped
					// before sharePortfolio reads it; for example, "Y" becomes "N" and "N" is what
					// gets posted.
					if (!isSendingNow)
					{
				    	if (mShareYN.equals("Y"))
				    	{
				    		mShareYN = "N";
				    	} else
				    	{
				    		mShareYN = "Y";
				    	}

						isSendingNow = true;
						ct_progress_progress.setVisibility(View.VISIBLE);						
						sharePortfolio();
					}
				}
			});

			
			ImageView iv_port_thumb = (ImageView) v.findViewById(R.id.iv_port_thumb);
			
			RelativeLayout  iv_port_thumb_last_report = (RelativeLayout) v.findViewById(R.id.iv_port_thumb_last_report);
			
			ImageView iv_port_thumb_last_report_image = (ImageView) v.findViewById(R.id.ct_detail_one_report_img);
			TextView     iv_port_thumb_last_report_text = (TextView) v.findViewById(R.id.ct_detail_one_report_txt);
			
			// pages without a report text show only the thumbnail; the last page always shows the report layout
			String data = null;
			// With 3 pages, positions 0 and 1 show a thumbnail only when their text is null or
			// empty. Position 2 fails the first test (3 < 3 is false), so it always takes the
			// report branch.
			if (((position+1) < mArrayData.size()) && ((mArrayDataText.get(position) == null) || (mArrayDataText.get(position).equals(""))))
			{
				iv_port_thumb_last_report.setVisibility(View.INVISIBLE);
				iv_port_thumb.setVisibility(View.VISIBLE);
				
				iv_port_thumb.setAdjustViewBounds(true);
				// FIT_XY stretches the thumbnail to the view bounds; the report image below uses
				// CENTER_CROP instead.
				iv_port_thumb.setScaleType(ScaleType.FIT_XY);
				
				data = mArrayData.get(position);
				MkCache.getMkCahceInstance(getApplicationContext()).load(data).into(iv_port_thumb);
		      
			} else
			{
				iv_port_thumb_last_report.setVisibility(View.VISIBLE);
				iv_port_thumb.setVisibility(View.INVISIBLE);

				
				iv_port_thumb_last_report_image.setAdjustViewBounds(true);
				iv_port_thumb_last_report_image.setScaleType(ScaleType.CENTER_CROP);
				
				data = mArrayData.get(position);
				MkCache.getMkCahceInstance(getApplicationContext()).load(data).into(iv_port_thumb_last_report_image);
			
				
				CLog.d("ijk_treasure", "position is "+position);
				CLog.d("ijk_treasure", "mArrayDataText.get(position) is "+mArrayDataText.get(position));
				
				// On the last page the text can be null or empty, and then the report layout shows
				// no text.
				iv_port_thumb_last_report_text.setText(mArrayDataText.get(position));
			}
			
			
			// The page view is itself the key object: isViewFromObject matches it by identity and
			// destroyItem removes it.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {			
			// Both lists are cleared and filled together, so indexing mArrayDataText by any valid
			// position stays in range.
			return mArrayData.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same result rule as the back button, and the event is still passed to the
		// superclass after finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mShareYN.equals("Y"))
			{
				setResult(CT_SHARE_PORTFOLIO_Y);
			} else
			{
				setResult(CT_SHARE_PORTFOLIO_N);
			}
		    finish();			
		}
        return super.onKeyDown(keyCode, event);
	}

}
