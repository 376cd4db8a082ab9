/*
 * Presents one selectable list entry, with an image, a category, a title and a description, plus a
 * check box. The box's state is mirrored into a PortEdu_ItemWarShortestPathList and reported to a
 * PortEduListActivityWarShortestPathList. Callers must pass the item with setPortEdu_Item and the
 * activity with setPortEdu_List before any check change, because both check-state setters call
 * into them. Touches toggle the box through setPortEdu_isCheckedByTouch, which consults the
 * activity's maxCountExceed before marking; setPortEdu_isChecked applies a state directly. Each
 * applied change writes "Y" or "N" to the item and calls setCountOnTitle on the activity.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pelrolix.R;
import net.pelrolix.activity.PortEduListActivityWarShortestPathList;

public class PortEdu_Item_ViewWarShortestPathList extends LinearLayout {

    Context mContext;

    ImageView mPortEdu_img;
    TextView mPortEdu_category;
    TextView mPortEdu_title;
    TextView mPortEdu_desc;

    RelativeLayout mPortEdu_rl_check_box;
    ImageView img_check_box;
    /**
     * Local record of the box state. The click handlers read it to decide which way to toggle; it
     * starts unchecked.
     */
    boolean isChecked = false;

    /**
     * Set by setPortEdu_List and setPortEdu_Item. Both are dereferenced on check changes, so a
     * change made before they are set throws a NullPointerException.
     */
    PortEduListActivityWarShortestPathList warShortestPathList;
    PortEdu_ItemWarShortestPathList listItem;

    public PortEdu_Item_ViewWarShortestPathList(Context context) {
        super(context);
        Init(context);
    }

    public PortEdu_Item_ViewWarShortestPathList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void Init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.v_portedu_list_item_war_shortest_path_list, this, true);

        mPortEdu_img = (ImageView) findViewById(R.id.portedu_img);
        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        mPortEdu_img.setAdjustViewBounds(true);
        mPortEdu_img.setScaleType(ImageView.ScaleType.FIT_XY);
        mPortEdu_category = (TextView) findViewById(R.id.portedu_category);
        mPortEdu_title = (TextView) findViewById(R.id.portedu_title);
        mPortEdu_desc = (TextView) findViewById(R.id.portedu_desc);

        img_check_box = (ImageView) findViewById(R.id.img_check_box);

        // Tapping either the check image or its enclosing layout runs the same toggle, so both hit
        // areas behave alike.
        img_check_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked == false) {
                    setPortEdu_isCheckedByTouch(true);
                } else {
                    setPortEdu_isCheckedByTouch(false);
                }
            }
        });

        mPortEdu_rl_check_box = (RelativeLayout) findViewById(R.id.rl_check_box);
        mPortEdu_rl_check_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked == false) {
                    setPortEdu_isCheckedByTouch(true);
                } else {
                    setPortEdu_isCheckedByTouch(false);
                }
            }

        });
    }

    public ImageView getPortEdu_img() {
        return mPortEdu_img;
    }

    /**
     * Replaces only the stored reference. The view already in the layout is not swapped out, but
     * later getter calls return the new object.
     */
    public void setPortEdu_img(ImageView portEdu_img) {
        mPortEdu_img = portEdu_img;
    }

    public TextView getPortEdu_category() {
        return mPortEdu_category;
    }

    public void setPortEdu_category(TextView portEdu_category) {
        mPortEdu_category = portEdu_category;
    }

    public TextView getPortEdu_title() {
        return mPortEdu_title;
    }

    public void setPortEdu_title(TextView portEdu_title) {
        mPortEdu_title = portEdu_title;
    }

    public TextView getPortEdu_desc() {
        return mPortEdu_desc;
    }

    public void setPortEdu_desc(TextView portEdu_desc) {
        mPortEdu_desc = portEdu_desc;
    }

    /**
     * Applies the state without consulting maxCountExceed, for both values. It still updates the
     * image, writes the item's flag and refreshes the title count.
     */
    public void setPortEdu_isChecked(Boolean aIsChecked) {
        isChecked = aIsChecked;
        if (aIsChecked) {
            img_check_box.setBackgroundResource(R.drawable.war_policy_check_on);
            listItem.setPortEdu_is_check_box("Y");
            warShortestPathList.setCountOnTitle();
        } else {
            img_check_box.setBackgroundResource(R.drawable.war_policy_check);
            listItem.setPortEdu_is_check_box("N");
            warShortestPathList.setCountOnTitle();
        }

    }

    public void setPortEdu_isCheckedByTouch(Boolean aIsChecked) {
        // the flag follows the box: a check that the limit refuses leaves it unchecked
        isChecked = aIsChecked && !warShortestPathList.maxCountExceed(true);

        // The branch follows the requested value, not the result. Trace: the box is unchecked and
        // a tap passes true; if maxCountExceed returns true, isChecked becomes false and the inner
        // block is skipped. The image, the item's flag and the title are then left as they were.
        if (aIsChecked) {
            // the box is only marked while the selection limit is not exceeded
            if (isChecked) {
                img_check_box.setBackgroundResource(R.drawable.war_policy_check_on);
                listItem.setPortEdu_is_check_box("Y");
                warShortestPathList.setCountOnTitle();
            }
        } else {
            // Unchecking is never refused: it always resets the image, writes "N" to the item and
            // refreshes the count.
            img_check_box.setBackgroundResource(R.drawable.war_policy_check);
            listItem.setPortEdu_is_check_box("N");
            warShortestPathList.setCountOnTitle();
        }

    }

    public void setPortEdu_Item(PortEdu_ItemWarShortestPathList item) {
        listItem = item;
    }

    public void setPortEdu_List(PortEduListActivityWarShortestPathList list) {
        warShortestPathList = list;
    }
}
