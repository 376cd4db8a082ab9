/*
 * A user page with three pager tabs, a point total, an animated event balloon, a settings button
 * and navigation buttons to other screens. onCreate bails out to Intro if the global EC list is
 * empty; otherwise it wires up views, tabs and buttons, registers a broadcast receiver and starts
 * a looping handler animation. A fragment broadcast fills in the point total and the cp_event_*
 * fields, which decide whether the event balloon shows and what it says. Those fields are then
 * forwarded to CTMyPageEvent when the balloon is tapped. Settings is started for a result so a
 * logout can send the user back to CTMainView, and onDestroy stops the animation and unregisters
 * the receiver.
 */
package net.pelrolix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CTMyPage extends AppCompatActivity {

    /**
     * Request code for the settings screen. CT_LOG_OUT_SUCCESS is the result code that settings
     * must return for this page to treat it as a logout.
     */
    private static final int CT_LOG_OUT = 800;
    private static final int CT_LOG_OUT_SUCCESS = 801;

    private ImageButton ib_ct_main_1;
    private ImageButton ib_ct_main_2;
    private ImageButton ib_ct_main_3;
    private ImageButton ib_ct_main_4;
    private TextView tv_ct_my_page_money;

    private RelativeLayout rl_ct_main_2;

    private View customView1;
    private View customView2;
    private View customView3;
    private TextView customText1;
    private TextView customText2;
    private TextView customText3;

    private RelativeLayout ct_my_page_event_layout;
    private TextView ct_my_page_event_balloon;
    private TextView ct_my_page_event_text;
    /**
     * Pixel size of R.dimen.h_1px, set in onCreate. The balloon moves by this much per animation
     * step.
     */
    private int balloonMoveYOffset;
    /**
     * Each animation step changes the event text alpha by 0.07. The 11 steps in one direction add
     * up to a change of 0.77 before the direction reverses.
     */
    private float textColorAlphaOffset = 0.07F;
    /**
     * Delay in milliseconds between animation steps. One full up-and-down cycle takes 22 steps,
     * which is about 2.2 seconds.
     */
    private int textColorChangeTime = 100;
    private int textColorChangeMaxCount = 10;
    /**
     * Animation step counter, shared by both handler message types: it counts up to
     * textColorChangeMaxCount while moving up and back down to 0 while moving down.
     */
    private int textColorChangeCount = 0;

    private ImageButton ct_my_page_setting;

    /**
     * These three values come only from the fragment broadcast and stay null until the first one
     * arrives.
     */
    private String cp_event_enable;
    private String cp_event_info;
    private String cp_event_data;

    private TextView ct_my_page_id;
    private TextView ct_my_page_name;
    /**
     * Counts taps on the user name and resets to 0 each time it reaches 20.
     */
    private int countUserDebugMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_my_page);

        // Looked up before the others so it can be hidden right away. Its click listener is still
        // attached further down.
        ib_ct_main_2 = (ImageButton) findViewById(R.id.ib_ct_main_2);
        rl_ct_main_2 = (RelativeLayout) findViewById(R.id.rl_ct_main_2);

        if (PelrolixConfig.instance().removeAllContentsView()) {
            ib_ct_main_2.setVisibility(View.GONE);
            rl_ct_main_2.setVisibility(View.GONE);
        }

        // The receiver is registered before the EC check below, so onDestroy's unregister also
        // covers the early-exit path.
        registerReceiver();

        tv_ct_my_page_money = (TextView) findViewById(R.id.tv_ct_my_page_money);

        ct_my_page_event_layout = (RelativeLayout) findViewById(R.id.ct_my_page_event_layout);
        // Both event views start hidden; only the broadcast receiver can make them visible.
        ct_my_page_event_layout.setVisibility(View.INVISIBLE);
        ct_my_page_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CTMyPage.this, CTMyPageEvent.class);
                intent.putExtra("cp_event_info", cp_event_info);
                intent.putExtra("cp_event_data", cp_event_data);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivity(intent);
            }
        });
        ct_my_page_event_balloon = (TextView) findViewById(R.id.ct_my_page_event_balloon);
        ct_my_page_event_balloon.setVisibility(View.INVISIBLE);
        ct_my_page_event_balloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CTMyPage.this, CTMyPageEvent.class);
                intent.putExtra("cp_event_info", cp_event_info);
                intent.putExtra("cp_event_data", cp_event_data);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivity(intent);
            }
        });
        // getDimensionPixelSize converts the dimension to whole pixels and rounds it, so each step
        // is at least one pixel.
        balloonMoveYOffset = getResources().getDimensionPixelSize(R.dimen.h_1px);

        ct_my_page_setting = (ImageButton) findViewById(R.id.ct_my_page_setting);
        ct_my_page_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CTMyPage.this, CTMyPageSetting.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivityForResult(intent, CT_LOG_OUT);
            }
        });

        // With no global EC entries, every activity in the affinity is finished, Intro is started
        // and the process exits. The return keeps the rest of onCreate from running after that.
        if (PelrolixConfig.instance().getGlobalEC() == null || PelrolixConfig.instance().getGlobalEC().size() == 0) {
            CLog.d("ijk_ct", "payment error 5");
            finishAffinity();
            startActivity(new Intent(this, Intro.class));
            System.exit(0);
            return;
        }

        ct_my_page_name = (TextView) findViewById(R.id.ct_my_page_name);
        ct_my_page_name.setText(PelrolixConfig.instance().getGlobalUC().g_user_name);
        // The light gray background on the name is how the persisted debug-mode state shows on
        // screen when the page opens.
        if (getUserDebugMode()) {
            ct_my_page_name.setBackgroundColor(getResources().getColor(R.color.light_gray));
        } else {
            ct_my_page_name.setBackground(null);
        }
        // Every 20th tap on the user name toggles the user debug mode
        ct_my_page_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countUserDebugMode++;
                CLog.d("ijk_user_debug","countUserDebugMode is " + countUserDebugMode);
                // The counter resets here whether the mode turns on or off, so another 20 taps are
                // needed to toggle again.
                if (countUserDebugMode == 20) {
                    countUserDebugMode = 0;
                    if (getUserDebugMode()) {
                        Toast.makeText(CTMyPage.this,"Developer User Debug Mode -> Off", Toast.LENGTH_SHORT).show();
                        setUserDebugMode(false);
                        ct_my_page_name.setBackground(null);
                    } else {
                        Toast.makeText(CTMyPage.this,"Developer User Debug Mode -> On", Toast.LENGTH_SHORT).show();
                        setUserDebugMode(true);
                        ct_my_page_name.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    }
                }
            }
        });

        ct_my_page_id = (TextView) findViewById(R.id.ct_my_page_id);

        // The login-way value picks what the id line shows: the stored member id for "member", a
        // fixed string resource for each other known way, and empty text for anything else.
        String loginWay = PelrolixUtil.PreferenceUtil.getCTLoginWay(this);

        if (loginWay.equals("member")) {
            ct_my_page_id.setText(PelrolixUtil.PreferenceUtil.getCTMemberId(this));
        } else if (loginWay.equals("nonmember")) {
            ct_my_page_id.setText(R.string.jejuminsok_9);
        } else if (loginWay.equals("google")) {
            ct_my_page_id.setText(R.string.ct_string_22);
        } else if (loginWay.equals("facebook")) {
            ct_my_page_id.setText(R.string.ct_string_21);
        } else if (loginWay.equals("naver")) {
            ct_my_page_id.setText(R.string.ct_string_20);
        } else if (loginWay.equals("kakao")) {
            ct_my_page_id.setText(R.string.ct_string_19);
        } else {
            ct_my_page_id.setText("");
        }

        // When only non-member use is configured, the id line stays invisible; it keeps its layout
        // space, unlike GONE.
        if (PelrolixConfig.instance().useOnlyNonMember()) ct_my_page_id.setVisibility(View.INVISIBLE);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (PelrolixConfig.instance().isSuwonIctStyle()) {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#44291E"));
        } else {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#04D2FF"));
        }

        // All three tabs use the same custom title layout, so the selected colour is set by hand
        // in setCustomTextColor rather than by the TabLayout.
        customView1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ct_custom_tab_title_text, null);
        customText1 = (TextView)customView1.findViewById(R.id.txt_name);
        customText1.setText(R.string.ct_string_11);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView1));

        customView2 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ct_custom_tab_title_text, null);
        customText2 = (TextView)customView2.findViewById(R.id.txt_name);
        customText2.setText(R.string.ct_string_12);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView2));

        customView3 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ct_custom_tab_title_text, null);
        customText3 = (TextView)customView3.findViewById(R.id.txt_name);
        customText3.setText(R.string.ct_string_13);
        tabLayout.addTab(tabLayout.newTab().setCustomView(customView3));

        // Marks the first tab as selected at start, to match the pager's initial page 0.
        setCustomTextColor(0);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final CTPagerAdapterMyPage adapter = new CTPagerAdapterMyPage
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager and tabs are linked both ways: swiping updates the selected tab, and selecting a
        // tab moves the pager and recolours the titles.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                CLog.d("ijk_ct", "CTLogin onTabSelected is " + tab.getPosition());
                setCustomTextColor(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ib_ct_main_1 = (ImageButton) findViewById(R.id.ib_ct_main_1);
        ib_ct_main_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CTMyPage.this, CTMainView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivity(intent);
            }
        });

        ib_ct_main_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CTMyPage.this, CTAllContentsView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivity(intent);
            }
        });

        ib_ct_main_3 = (ImageButton) findViewById(R.id.ib_ct_main_3);
        ib_ct_main_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CTMyPage.this, CTAllReportView.class);
                // Unlike the other navigation buttons, which reorder an existing instance to the
                // front, this one starts the report screen with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CTMyPage.this.startActivity(intent);
            }
        });

        ct_my_page_event_text = (TextView) findViewById(R.id.ct_my_page_event_text);
        // Starts the endless balloon animation loop; it runs until onDestroy clears the handler's
        // queue.
        handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
    }

    /**
     * commit() writes the "user_debug_mode" flag synchronously to the default shared preferences,
     * so the next getUserDebugMode call sees it.
     */
    private void setUserDebugMode(boolean debugMode) {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        preference.putBoolean("user_debug_mode", debugMode);
        preference.commit();
    }

    /**
     * Reads the flag set by setUserDebugMode and returns false if it was never written.
     */
    private boolean getUserDebugMode() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("user_debug_mode", false);
    }

    /**
     * Puts the style-dependent highlight colour on the title for pos and gray on the other two.
     * Any pos other than 0 or 1 highlights the third tab.
     */
    private void setCustomTextColor(int pos){
        if (pos == 0) {
            if (PelrolixConfig.instance().isSuwonIctStyle()) {
                customText1.setTextColor(Color.parseColor("#44291E"));
            } else {
                customText1.setTextColor(Color.parseColor("#04D2FF"));
            }
            customText2.setTextColor(Color.GRAY);
            customText3.setTextColor(Color.GRAY);
        }
        else if(pos == 1){
            customText1.setTextColor(Color.GRAY);
            if (PelrolixConfig.instance().isSuwonIctStyle()) {
                customText2.setTextColor(Color.parseColor("#44291E"));
            } else {
                customText2.setTextColor(Color.parseColor("#04D2FF"));
            }
            customText3.setTextColor(Color.GRAY);
        }
        else{
            customText1.setTextColor(Color.GRAY);
            customText2.setTextColor(Color.GRAY);
            if (PelrolixConfig.instance().isSuwonIctStyle()) {
                customText3.setTextColor(Color.parseColor("#44291E"));
            } else {
                customText3.setTextColor(Color.parseColor("#04D2FF"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, every activity in this task's affinity is finished, and the key is then still
        // passed to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CT_LOG_OUT) {
            // Any other result from settings, including a plain back press, leaves this page as it
            // is.
            if (resultCode == CT_LOG_OUT_SUCCESS) {
                Intent intent = new Intent(CTMyPage.this, CTMainView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CTMyPage.this.startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Action string the point fragment broadcasts on; the receiver below is registered for this
     * action only.
     */
    public static final String BROADCAST_CT_MY_PAGE_FROM_FRAGMENT = "net.pelrolix.activity.ct.mypage";
    private BroadcastReceiver broadcastReceiverFromPointFragment = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra is shown exactly as sent; a missing extra sets the text to null, which
            // leaves the view empty.
            String total_point = intent.getStringExtra("ct_my_page_total_point");

            tv_ct_my_page_money.setText(total_point);
            CLog.d("ijk_ct", "onReceive broadcastReceiverFromPointFragment!!! ct_my_page_total_point is " + total_point);

            cp_event_enable = intent.getStringExtra("ct_my_page_cp_event_enable");
            CLog.d("ijk_ct", "onReceive broadcastReceiverFromPointFragment!!! cp_event_enable is " + cp_event_enable);
            cp_event_info = intent.getStringExtra("ct_my_page_cp_event_info");
            CLog.d("ijk_ct", "onReceive broadcastReceiverFromPointFragment!!! cp_event_info is " + cp_event_info);
            cp_event_data = intent.getStringExtra("ct_my_page_cp_event_data");
            CLog.d("ijk_ct", "onReceive broadcastReceiverFromPointFragment!!! cp_event_data is " + cp_event_data);

            // Only an enable value of "Y" can show the event views; any other value hides them.
            if (cp_event_enable.equals("Y")) {
                String str_cp_event_data = cp_event_data;
                ArrayList<String> cpEventDataList = new ParserJson().parsingArray(str_cp_event_data);

                boolean cpEventActive = false;

                if (cpEventDataList != null) {
                    for (int i = 0; i < cpEventDataList.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject(cpEventDataList.get(i));
                            // The event counts as active if any entry has cp_event_state "1" or
                            // "2"; the loop stops at the first match. For example, states ["0",
                            // "2"] make it active, and ["0", "3"] do not. Malformed entries are
                            // skipped.
                            if (jsonObject.getString("cp_event_state").equals("1")
                                    || jsonObject.getString("cp_event_state").equals("2")) {
                                cpEventActive = true;
                                break;
                            }
                        } catch (final JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }

                // No event data hides both views. Data with no active entry shows them with
                // ct_string_88, and an active entry shows them with ct_string_79.
                if (cp_event_data == null) {
                    ct_my_page_event_layout.setVisibility(View.INVISIBLE);
                    ct_my_page_event_balloon.setVisibility(View.INVISIBLE);
                } else if (!cpEventActive) {
                    ct_my_page_event_text.setText(CTMyPage.this.getString(R.string.ct_string_88));
                    ct_my_page_event_layout.setVisibility(View.VISIBLE);
                    ct_my_page_event_balloon.setVisibility(View.VISIBLE);
                } else {
                    ct_my_page_event_text.setText(CTMyPage.this.getString(R.string.ct_string_79));
                    ct_my_page_event_layout.setVisibility(View.VISIBLE);
                    ct_my_page_event_balloon.setVisibility(View.VISIBLE);
                }
            } else {
                ct_my_page_event_layout.setVisibility(View.INVISIBLE);
                ct_my_page_event_balloon.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Created on the main thread during activity construction, so every step runs on the UI
     * thread. Message 1 moves the balloon up and fades the text; message 2 reverses both.
     */
    final Handler handlerWar = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {            //  이벤트 메세지 on

                // Counting from 0 to 10 takes ten steps, and the extra step in the else branch
                // makes eleven upward steps before switching to message 2.
                if (textColorChangeCount < textColorChangeMaxCount) {
                    textColorChangeCount++;
                    ct_my_page_event_balloon.setY(ct_my_page_event_balloon.getY() - balloonMoveYOffset);
                    ct_my_page_event_text.setAlpha(ct_my_page_event_text.getAlpha() - textColorAlphaOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }else{
                    ct_my_page_event_balloon.setY(ct_my_page_event_balloon.getY() - balloonMoveYOffset);
                    ct_my_page_event_text.setAlpha(ct_my_page_event_text.getAlpha() - textColorAlphaOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }
            else if (msg.what == 2) {      //  이벤트 메세지 off
                // Mirrors the upward phase: ten decrementing steps plus this final one give eleven
                // downward steps. The balloon's Y position and the text alpha therefore return to
                // where they started before message 1 resumes.
                if (textColorChangeCount == 0) {
                    ct_my_page_event_balloon.setY(ct_my_page_event_balloon.getY() + balloonMoveYOffset);
                    ct_my_page_event_text.setAlpha(ct_my_page_event_text.getAlpha() + textColorAlphaOffset);
                    handlerWar.sendEmptyMessageDelayed(1, textColorChangeTime);
                }else{
                    textColorChangeCount--;
                    ct_my_page_event_balloon.setY(ct_my_page_event_balloon.getY() + balloonMoveYOffset);
                    ct_my_page_event_text.setAlpha(ct_my_page_event_text.getAlpha() + textColorAlphaOffset);
                    handlerWar.sendEmptyMessageDelayed(2, textColorChangeTime);
                }
            }
        }
    };

    /**
     * Wraps the Context method so the receiver always registers with the filter for the fragment
     * broadcast action.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BROADCAST_CT_MY_PAGE_FROM_FRAGMENT);
        registerReceiver(broadcastReceiverFromPointFragment, filter);
    }

    /**
     * Any exception is swallowed, such as the IllegalArgumentException that Android throws for a
     * receiver that is not registered.
     */
    private void unregisterReceiver() {
        try {
            unregisterReceiver(broadcastReceiverFromPointFragment);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending animation messages so the self-rescheduling loop stops and no step
        // touches views after destruction.
        handlerWar.removeCallbacksAndMessages(null);
        if (broadcastReceiverFromPointFragment != null) {
            unregisterReceiver();
        }
    }
}
