/*
 * Shows a policy screen with three collapsible sections. Each header row toggles its own text
 * between shown and hidden and swaps its arrow icon to match. All three texts start hidden. Only
 * the first section has its text set in code, by filling one string resource into another; the
 * other two keep the text the layout gives them. The back button just closes the screen.
 */
package net.pelrolix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pelrolix.R;

public class CTPolicy extends AppCompatActivity {

	private    ImageButton   ib_ct_login_back;
	
	/**
	 * Each section is a trio of clickable row, expandable text and arrow image; the three trios
	 * are wired the same way and share no state.
	 */
	private    RelativeLayout   rl_ct_policy_1st;
	private    TextView         rl_ct_policy_1st_expand_text;
	private    ImageView        rl_ct_policy_1st_bt;

	private    RelativeLayout   rl_ct_policy_2st;
	private    TextView         rl_ct_policy_2st_expand_text;
	private    ImageView        rl_ct_policy_2st_bt;
	
	private    RelativeLayout   rl_ct_policy_3st;
	private    TextView         rl_ct_policy_3st_expand_text;
	private    ImageView        rl_ct_policy_3st_bt;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ct_policy_new_gui_1);
		
        
        ib_ct_login_back = (ImageButton) findViewById(R.id.ib_ct_login_back);
        ib_ct_login_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				finish();
			}
		});        
        
        rl_ct_policy_1st_expand_text = (TextView)findViewById(R.id.rl_ct_policy_1st_expand_text);
        
        // policy_agreement_01 is used as a format string, and the name resource fills its
        // placeholder before the text is hidden.
        rl_ct_policy_1st_expand_text.setText(String.format(getString(R.string.policy_agreement_01), getString(R.string.policy_agreement_01_name)));
        rl_ct_policy_1st_expand_text.setVisibility(View.GONE);
        rl_ct_policy_1st_bt = (ImageView)findViewById(R.id.rl_ct_policy_1st_bt);
        rl_ct_policy_1st = (RelativeLayout)findViewById(R.id.rl_ct_policy_1st);
        // The text's visibility is the only state. VISIBLE collapses to GONE with the z_ct_more
        // icon, and any other value expands it with the z_ct_more_expand icon.
        rl_ct_policy_1st.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				if (rl_ct_policy_1st_expand_text.getVisibility() == View.VISIBLE)
				{
					rl_ct_policy_1st_expand_text.setVisibility(View.GONE);
			        rl_ct_policy_1st_bt.setBackgroundResource(R.drawable.z_ct_more);
				} else
				{
					rl_ct_policy_1st_expand_text.setVisibility(View.VISIBLE);
			        rl_ct_policy_1st_bt.setBackgroundResource(R.drawable.z_ct_more_expand);
				}	
			}
		});        
        
        rl_ct_policy_2st_expand_text = (TextView)findViewById(R.id.rl_ct_policy_2st_expand_text);
        // Starts collapsed like the first section, with its text coming from the layout.
        rl_ct_policy_2st_expand_text.setVisibility(View.GONE);
        rl_ct_policy_2st_bt = (ImageView)findViewById(R.id.rl_ct_policy_2st_bt);
        rl_ct_policy_2st = (RelativeLayout)findViewById(R.id.rl_ct_policy_2st);
        rl_ct_policy_2st.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				if (rl_ct_policy_2st_expand_text.getVisibility() == View.VISIBLE)
				{
					rl_ct_policy_2st_expand_text.setVisibility(View.GONE);
			        rl_ct_policy_2st_bt.setBackgroundResource(R.drawable.z_ct_more);
				} else
				{
					rl_ct_policy_2st_expand_text.setVisibility(View.VISIBLE);
			        rl_ct_policy_2st_bt.setBackgroundResource(R.drawable.z_ct_more_expand);
				}	
			}
		});        
        
      
        rl_ct_policy_3st_expand_text = (TextView)findViewById(R.id.rl_ct_policy_3st_expand_text);
        rl_ct_policy_3st_expand_text.setVisibility(View.GONE);
        rl_ct_policy_3st_bt = (ImageView)findViewById(R.id.rl_ct_policy_3st_bt);
        rl_ct_policy_3st = (RelativeLayout)findViewById(R.id.rl_ct_policy_3st);
        // Follows the same toggle rule; nothing links the sections, so any number of them can be
        // open at once.
        rl_ct_policy_3st.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				if (rl_ct_policy_3st_expand_text.getVisibility() == View.VISIBLE)
				{
					rl_ct_policy_3st_expand_text.setVisibility(View.GONE);
			        rl_ct_policy_3st_bt.setBackgroundResource(R.drawable.z_ct_more);
				} else
				{
					rl_ct_policy_3st_expand_text.setVisibility(View.VISIBLE);
			        rl_ct_policy_3st_bt.setBackgroundResource(R.drawable.z_ct_more_expand);
				}	
			}
		});        
        
 	} 	
}
