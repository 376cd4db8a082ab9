/*
 * Builds one list row per PercentListItem: a team title, a star when the item's rate is exactly
 * 100, and a progress bar whose width and label positions are scaled from that rate. getView turns
 * the rate into a mission count out of totalCount, then turns that count into pixels of the
 * parent's width less two side margins. The collection flag fixed in the constructor and the
 * treasure, Ul and contents-style values set later choose the backgrounds and which labels show.
 * The setters only affect rows built by later getView calls.
 */
package net.pelrolix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.item.CTPercentListItemView;
import net.pelrolix.item.PercentListItem;
import net.pelrolix.util.CLog;

@SuppressLint("ResourceAsColor")
public class CTViewPagerPercentListAdapter  extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Used both to create row views and to read dimension resources and screen configuration in
     * getView.
     */
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Mission total shown as the last number and used as the divisor when scaling the bar width.
     */
    private int totalCount				= 0;

    String TAG 					= "CTViewPagerPercentListAdapter";

    /**
     * Held as passed in, not copied; getCount, getItem and getView all read this list directly.
     */
    public ArrayList<PercentListItem> mArrPercent;

    private boolean isTreasure			 = false;
    /**
     * Only consulted when isTreasure is true, where it picks between the two treasure layout
     * backgrounds.
     */
    private boolean isUl				 = false;

    /**
     * Fixed at construction; when true every row hides the first and last numbers and uses the
     * treasure bar background.
     */
    private boolean isCollectionStyle	 = false;

    /**
     * Stored and exposed only; nothing that draws rows in this adapter reads it.
     */
    private String mSessionCode;


    /**
     * Null until setContentsStyle is called; null skips the ICT style check in getView.
     */
    private String contentsStyle;

    public CTViewPagerPercentListAdapter(Context context, ArrayList<PercentListItem> percentItem, String missionSessionCodeValue, int totalMissionCount, boolean _isCollectionStyle) {

        super();
        mContext = context;
        this.totalCount 		= totalMissionCount;
        mArrPercent 		= 	percentItem;
        mInflater 			= 	(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setSessionCode(missionSessionCodeValue);
        this.isCollectionStyle = _isCollectionStyle;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int currentMissionIndex;
        int percentInt;


        CTPercentListItemView view;
        // A recycled row is reused as is, so the cast assumes every convertView came from this
        // adapter.
        if (convertView == null) {
            view 				= 		new CTPercentListItemView(mContext);
        } else {
            view 				= 	(CTPercentListItemView) convertView;
        }

        view.get_ct_progress_list_name().setText(mArrPercent.get(position).getmTeamTitle());

        //100%인 경우 별 달아주기
        int percentInt100 = Integer.parseInt(mArrPercent.get(position).getmProgressRate());

        // The rate string is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException; only exactly 100 shows the star.
        if(percentInt100 == 100)
        {
            view.get_ct_progress_list_star().setVisibility(view.VISIBLE);
        }else
        {
            view.get_ct_progress_list_star().setVisibility(view.GONE);
        }

        // progressbar set ==============================================================

        percentInt = Integer.parseInt(mArrPercent.get(position).getmProgressRate());

        // 퍼센티지를 반올림해서 미션 현재 카운트 설정
        currentMissionIndex = (int) Math.round(totalCount * percentInt/ 100.0);

        // Example: totalCount 7 and rate 50 give round(350 / 100.0) = round(3.5) = 4, so the row
        // reads 4 of 7.
        view.get_ct_progress_list_number().setText(currentMissionIndex+"");
        view.get_ct_progress_last_number().setText(totalCount+"");

        // 콜렉션 스타일 세팅 입력
        if(this.isCollectionStyle)
        {
            // Collection style leaves only the current number visible and swaps the plain bar
            // background for the treasure one.
            view.get_ct_progress_last_number().setVisibility(View.INVISIBLE);
            view.get_ct_progress_first_number().setVisibility(View.INVISIBLE);

            view.get_ct_progress_list_number().setTextColor(Color.BLACK);

            view.get_war_rl_page_progress_bar_bg().setVisibility(View.INVISIBLE);
            view.get_war_rl_page_progress_bar_bg_treasure().setVisibility(View.VISIBLE);
        }

        // These configuration values are only logged.
        int smallestScreenWidthDpBadge		= mContext.getResources().getConfiguration().smallestScreenWidthDp;
        int densityDpBadge					= mContext.getResources().getConfiguration().densityDpi;

        CLog.d("ijk_ct", "smallestScreenWidthDp is "+smallestScreenWidthDpBadge);
        CLog.d("ijk_ct", "densityDpi is "+densityDpBadge);
        CLog.d("ijk_ct", "parent getWidth is "+ parent.getWidth() + "/getHeight is "+ parent.getHeight());
        CLog.d("ijk_ct", "totalMissionCount is "+totalCount+" /currentMissionIndex is "+currentMissionIndex + "/percentInt is "+percentInt );

        // Usable width is the parent's width less h_30px on each side; for example, a 1080px
        // parent with a 30px h_30px gives 1020.
        int WidthInt 			= 		(parent.getWidth()  - (mContext.getResources().getDimensionPixelSize(R.dimen.h_30px) * 2));
        // Integer division truncates: 4 of 7 across 1020px gives 4080 / 7 = 582.
        int barPointWidth		= 		((currentMissionIndex * WidthInt) / totalCount);

        int numberPosition = barPointWidth -  mContext.getResources().getDimensionPixelSize(R.dimen.h_50px);
        CLog.d("ijk_ct", "numberPosition is "+numberPosition);
        // With a 50px h_50px the labels sit 50px left of the bar end, so 582 gives 532; short bars
        // clamp them to 0 so they never start left of the row.
        if(numberPosition < 0) numberPosition = 0;

        CLog.d("ijk_ct", "view.get_war_rl_page_progress_bar_bg().getWidth() is "+WidthInt +"/barPointWidth is "+barPointWidth);

        int HeightInt 			= 		mContext.getResources().getDimensionPixelSize(R.dimen.h_45px);
        int barPointHeight		= 		HeightInt;

        CLog.d("ijk_ct", "view.get_war_rl_page_progress_bar_bg().getHeight() is "+HeightInt +"/barPointHeight is "+barPointHeight);

        // The bar keeps a fixed h_45px height while its width follows progress.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                barPointWidth, barPointHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.h_15px);
        layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.h_15px);

        view.get_ct_progress_list_layout().setLayoutParams(layoutParams);
        // setX moves the number and star labels together so both follow the bar end.
        view.get_ct_progress_list_number_layout().setX(numberPosition);
        view.get_ct_progress_list_star_layout().setX(numberPosition);

        // 레이아웃 뷰 설정하기

        if(this.contentsStyle != null)
        {
            // This runs before the treasure branch, so when both apply, the treasure backgrounds
            // overwrite these two.
            if(PelrolixConfig.instance().noSwipeAndShowNaviAtBottomAndIctStyle(this.contentsStyle))
            {
                view.get_ct_progress_list_layout().setBackgroundResource(R.drawable.ct_seekbar_layout_ictstyle);

                view.get_ct_progress_list_number().setBackgroundResource(R.drawable.z_ct_progress_number_ictstyle);
            }
        }



        if(this.isTreasure)
        {
            // The Ul flag changes only the bar background; the number background is the same in
            // both treasure cases.
            if(this.isUl)
            {
                view.get_ct_progress_list_layout().setBackgroundResource(R.drawable.ct_seekbar_layout_ul);
            }else
            {
                view.get_ct_progress_list_layout().setBackgroundResource(R.drawable.ct_seekbar_layout_tr);
            }

            view.get_ct_progress_list_number().setBackgroundResource(R.drawable.z_ct_progress_number_tr);
        }

        return view;
    }

    public int getCount() {
        return mArrPercent.size();
    }

    public Object getItem(int position) {
        return mArrPercent.get(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * The position doubles as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public String getSessionCode() {
        return mSessionCode;
    }

    public void setSessionCode(String mSessionCode) {
        this.mSessionCode = mSessionCode;
    }

    /**
     * Takes effect on rows built by later getView calls.
     */
    public void setTreasure(boolean _isTreasureInput)
    {
        this.isTreasure = _isTreasureInput;
    }

    public void setUl(boolean _isUlInput)
    {
        this.isUl = _isUlInput;
    }

    public void setContentsStyle(String _contentStyle)
    {
        this.contentsStyle = _contentStyle;
    }


}
