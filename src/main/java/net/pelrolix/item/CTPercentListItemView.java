/*
 * Builds a list row from the ct_percent_item_view layout and hands its child views to calling
 * code, which fills in the name, the numbers, the star image and the two progress-bar backgrounds.
 * Both constructors run Init, which inflates the layout into this RelativeLayout and then caches
 * each child by id. The getters only return those cached references, so they hold nothing until
 * Init has finished.
 */
package net.pelrolix.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CTPercentListItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Each reference is filled once by Init. It stays null if the inflated layout has no view with
	 * the matching id, because findViewById returns null for an unknown id.
	 */
	private TextView ct_progress_list_name;
	private TextView ct_progress_list_number;
	private TextView ct_progress_last_number;
	private TextView ct_progress_first_number;
	private ImageView ct_progress_list_star;

	private RelativeLayout ct_progress_list_layout;
	private RelativeLayout war_rl_page_progress_bar_bg;
	private RelativeLayout war_rl_page_progress_bar_bg_treasure;
	private RelativeLayout ct_progress_list_number_layout;
	private RelativeLayout ct_progress_list_star_layout;

	private Context mContext;

	public CTPercentListItemView(Context context) {
		super(context);
		Init(context);
	}

	public CTPercentListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		mContext = context;

		// Inflating with attachToRoot set to true makes the layout's views children of this view.
		// That is why the findViewById calls below, run on this view, can find them.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ct_percent_item_view, this,
				true);

		// The lookups must come after inflation. Each cast assumes the view under that id has the
		// named type; otherwise a ClassCastException is thrown while the row is being constructed.
		ct_progress_list_name = (TextView) findViewById(R.id.ct_progress_list_name);
		ct_progress_list_number = (TextView) findViewById(R.id.ct_progress_list_number);
		ct_progress_list_star = (ImageView) findViewById(R.id.ct_progress_list_star);
		ct_progress_list_layout = (RelativeLayout) findViewById(R.id.ct_progress_list_layout);
		war_rl_page_progress_bar_bg = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg);
		ct_progress_list_number_layout = (RelativeLayout) findViewById(R.id.ct_progress_list_number_layout);
		ct_progress_list_star_layout = (RelativeLayout) findViewById(R.id.ct_progress_list_star_layout);
		ct_progress_last_number = (TextView) findViewById(R.id.ct_progress_last_number);
		ct_progress_first_number = (TextView) findViewById(R.id.ct_progress_first_number);
		war_rl_page_progress_bar_bg_treasure = (RelativeLayout) findViewById(R.id.war_rl_page_progress_bar_bg_treasure);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each getter returns the live view, not a copy, so text, visibility or image changes a caller
	 * makes show up directly in this row.
	 */
	public TextView get_ct_progress_list_name() {
		return ct_progress_list_name;
	}

	public TextView get_ct_progress_list_number() {
		return ct_progress_list_number;
	}

	public ImageView get_ct_progress_list_star() {
		return ct_progress_list_star;
	}

	public RelativeLayout get_ct_progress_list_layout() {
		return ct_progress_list_layout;
	}

	public RelativeLayout get_ct_progress_list_number_layout() {
		return ct_progress_list_number_layout;
	}

	public RelativeLayout get_ct_progress_list_star_layout() {
		return ct_progress_list_star_layout;
	}

	public RelativeLayout get_war_rl_page_progress_bar_bg() {
		return war_rl_page_progress_bar_bg;
	}

	public TextView get_ct_progress_last_number() {
		return ct_progress_last_number;
	}

	public TextView get_ct_progress_first_number() {
		return ct_progress_first_number;
	}

	public RelativeLayout get_war_rl_page_progress_bar_bg_treasure() {
		return war_rl_page_progress_bar_bg_treasure;
	}

}
