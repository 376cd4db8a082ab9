/*
 * Wraps the ct_detail_report_item layout as a LinearLayout row holding a name, a text, a
 * RadiusImageViewCT picture, a heart icon and a heart count, and exposes each child through a
 * getter. The one-argument constructor runs Init to inflate the layout and cache the children. A
 * string code can be kept alongside the row with setBackup_pf_code and read back with
 * getBackup_pf_code.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;
import net.pelrolix.util.RadiusImageViewCT;

public class CT_Detail_Report_Item_View extends LinearLayout {

	private Context mContext;

	private TextView ct_detail_report_name;
	private TextView ct_detail_report_txt;


	private RadiusImageViewCT ct_detail_report_img;
	private TextView ct_detail_report_heart_count;
	private ImageView ct_detail_report_heart;

	/**
	 * Holds whatever code a caller last stored. It is null until setBackup_pf_code is called, and
	 * nothing else in this class reads it.
	 */
	private String backup_pf_code;

	public CT_Detail_Report_Item_View(Context context) {
		super(context);
		Init(context);
	}

	public CT_Detail_Report_Item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void Init(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view lets the findViewById calls below reach its
		// children.
		layoutInflater.inflate(R.layout.ct_detail_report_item, this,
				true);

		ct_detail_report_name = (TextView) findViewById(R.id.ct_detail_report_name);
		ct_detail_report_txt = (TextView) findViewById(R.id.ct_detail_report_txt);
		// This cast requires the view under this id to be a RadiusImageViewCT, not a plain
		// ImageView.
		ct_detail_report_img = (RadiusImageViewCT) findViewById(R.id.ct_detail_report_img);
		ct_detail_report_heart_count = (TextView) findViewById(R.id.ct_detail_report_heart_count);
		ct_detail_report_heart = (ImageView) findViewById(R.id.ct_detail_report_heart);
	}

	public TextView getCt_detail_report_name() {
		return ct_detail_report_name;
	}

	public TextView getCt_detail_report_txt() {
		return ct_detail_report_txt;
	}

	public RadiusImageViewCT getCt_detail_report_img() {
		return ct_detail_report_img;
	}

	public TextView getCt_detail_report_heart_count() {
		return ct_detail_report_heart_count;
	}

	public ImageView getCt_detail_report_heart() {
		return ct_detail_report_heart;
	}

	public String getBackup_pf_code() {
		return backup_pf_code;
	}

	public void setBackup_pf_code(String backup_pf_code) {
		this.backup_pf_code = backup_pf_code;
	}

}
