/*
 * Shows one evaluation entry: a name, a date, a text and five star images taken from the
 * ct_evaluate_item layout. The one-argument constructor inflates the layout into this LinearLayout
 * and caches every child. The getters return those views, so calling code sets the texts and picks
 * each star's image itself.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CT_Evaluate_Item_View extends LinearLayout {

	Context mContext;
	
	TextView ct_evaluate_name;
	TextView ct_evaluate_date;
	TextView ct_evaluate_text;
	
	/**
	 * Five separate star views, each with its own getter. Nothing here turns a rating into star
	 * images, so a caller has to set all five.
	 */
	ImageView ct_evaluate_star_1;
	ImageView ct_evaluate_star_2;
	ImageView ct_evaluate_star_3;
	ImageView ct_evaluate_star_4;
	ImageView ct_evaluate_star_5;

	public CT_Evaluate_Item_View(Context context) {
		super(context);
		Init(context);
	}
	
	public CT_Evaluate_Item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private void Init(Context context){
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true the layout becomes this view's subtree, which the lookups
		// below then search.
		layoutInflater.inflate(R.layout.ct_evaluate_item, this, true);

		// Lookups run only after inflation; each returns null if the layout lacks that id.
		ct_evaluate_name = (TextView)findViewById(R.id.ct_evaluate_name);
		ct_evaluate_date = (TextView)findViewById(R.id.ct_evaluate_date);
		ct_evaluate_text = (TextView)findViewById(R.id.ct_evaluate_text);
		
		ct_evaluate_star_1 = (ImageView)findViewById(R.id.ct_evaluate_star_1);
		ct_evaluate_star_2 = (ImageView)findViewById(R.id.ct_evaluate_star_2);
		ct_evaluate_star_3 = (ImageView)findViewById(R.id.ct_evaluate_star_3);
		ct_evaluate_star_4 = (ImageView)findViewById(R.id.ct_evaluate_star_4);
		ct_evaluate_star_5 = (ImageView)findViewById(R.id.ct_evaluate_star_5);
	}
	public TextView getCt_evaluate_name() {
		return ct_evaluate_name;
	}
	public TextView getCt_evaluate_date() {
		return ct_evaluate_date;
	}
	public TextView getCt_evaluate_text() {
		return ct_evaluate_text;
	}
	public ImageView getCt_evaluate_star_1() {
		return ct_evaluate_star_1;
	}
	public ImageView getCt_evaluate_star_2() {
		return ct_evaluate_star_2;
	}
	public ImageView getCt_evaluate_star_3() {
		return ct_evaluate_star_3;
	}
	public ImageView getCt_evaluate_star_4() {
		return ct_evaluate_star_4;
	}
	public ImageView getCt_evaluate_star_5() {
		return ct_evaluate_star_5;
	}
	
}
