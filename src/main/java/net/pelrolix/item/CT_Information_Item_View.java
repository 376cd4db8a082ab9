/*
 * Shows an info row built from the ct_info_item layout: an icon and three text lines. The
 * one-argument constructor inflates the layout into this LinearLayout and stores each child. The
 * getters hand those views to callers to fill in.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CT_Information_Item_View extends LinearLayout {

	Context mContext;
	
	ImageView ct_info_icon;
	TextView ct_info_line_1;
	TextView ct_info_line_2;
	TextView ct_info_line_3;
	
	
	public CT_Information_Item_View(Context context) {
		super(context);
		Init(context);
	}
	
	public CT_Information_Item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void Init(Context context){
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view means the findViewById calls below search the freshly
		// inflated children.
		layoutInflater.inflate(R.layout.ct_info_item, this, true);

		ct_info_icon = (ImageView)findViewById(R.id.ct_info_icon);
		ct_info_line_1 = (TextView)findViewById(R.id.ct_info_line_1);
		ct_info_line_2 = (TextView)findViewById(R.id.ct_info_line_2);
		ct_info_line_3 = (TextView)findViewById(R.id.ct_info_line_3);
	}
	public ImageView get_ct_info_icon() {
		return ct_info_icon;
	}
	public TextView get_ct_info_line_1() {
		return ct_info_line_1;
	}
	public TextView get_ct_info_line_2() {
		return ct_info_line_2;
	}
	public TextView get_ct_info_line_3() {
		return ct_info_line_3;
	}
	
	
	
}
