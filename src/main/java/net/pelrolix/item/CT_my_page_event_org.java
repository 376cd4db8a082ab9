/*
 * Builds a box from the ct_my_page_event_org_box layout that holds three pairs, each an image and
 * a text, and gives callers each view through its own getter. The one-argument constructor
 * inflates the layout into this LinearLayout, then looks up the pairs in order 1, 2, 3. No Context
 * is kept; the one passed in is used only for inflation.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CT_my_page_event_org extends LinearLayout {

    /**
     * Pair 1. Pairs 2 and 3 follow the same pattern, with the matching number suffix in both the
     * field names and the view ids.
     */
    private ImageView ct_my_page_event_org_img_1;
    private TextView ct_my_page_event_org_text_1;

    private ImageView ct_my_page_event_org_img_2;
    private TextView ct_my_page_event_org_text_2;

    private ImageView ct_my_page_event_org_img_3;
    private TextView ct_my_page_event_org_text_3;

	public CT_my_page_event_org(Context context) {
		super(context);
		Init(context);
	}
	
	public CT_my_page_event_org(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void Init(Context context){
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot set to true makes these views children of this box, so the
		// lookups below can find them by id.
		layoutInflater.inflate(R.layout.ct_my_page_event_org_box, this, true);

		ct_my_page_event_org_img_1 = (ImageView)findViewById(R.id.ct_my_page_event_org_img_1);
		ct_my_page_event_org_text_1 = (TextView)findViewById(R.id.ct_my_page_event_org_text_1);

		ct_my_page_event_org_img_2 = (ImageView)findViewById(R.id.ct_my_page_event_org_img_2);
		ct_my_page_event_org_text_2 = (TextView)findViewById(R.id.ct_my_page_event_org_text_2);

		ct_my_page_event_org_img_3 = (ImageView)findViewById(R.id.ct_my_page_event_org_img_3);
		ct_my_page_event_org_text_3 = (TextView)findViewById(R.id.ct_my_page_event_org_text_3);
	}

	/**
	 * Returns the cached view, not a copy, so setting its image through this getter changes the
	 * box on screen.
	 */
	public ImageView getct_my_page_event_org_img_1() {
		return ct_my_page_event_org_img_1;
	}

	public TextView getct_my_page_event_org_text_1() {
		return ct_my_page_event_org_text_1;
	}

	public ImageView getct_my_page_event_org_img_2() {
		return ct_my_page_event_org_img_2;
	}

	public TextView getct_my_page_event_org_text_2() {
		return ct_my_page_event_org_text_2;
	}

	public ImageView getct_my_page_event_org_img_3() {
		return ct_my_page_event_org_img_3;
	}

	public TextView getct_my_page_event_org_text_3() {
		return ct_my_page_event_org_text_3;
	}
}
