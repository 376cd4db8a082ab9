/*
 * Shows up to four title and description pairs taken from a JSON array passed in the
 * "locationInfoString" intent extra, plus a tappable home-page row. onCreate parses the array,
 * fills the text views by position, then shows the home-page row only if the first entry supplied
 * a link. Tapping the background layout or the exit row closes the screen. All work happens once,
 * in onCreate; nothing is refreshed afterwards.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelix.parserjson.ParserJson;

import java.util.ArrayList;

import net.pelrolix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLocationInfoMore extends AppCompatActivity {

    /**
     * Written only from the first entry's "link" value. It stays null when the extra is missing or
     * empty, or when the first entry lacks a link, and a null or empty value keeps the home-page
     * row invisible.
     */
    private String homePageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ct_location_info_more);

        // Portrait is requested on every API level except exactly Android O (API 26), where the
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String locationInfoString = getIntent().getStringExtra("locationInfoString");

        // With a null or empty extra, nothing is parsed and all eight text views keep whatever
        // text the layout gives them.
        if (locationInfoString != null && !locationInfoString.equals("")) {

            TextView ctLocationTitle1 = (TextView) findViewById(R.id.ct_location_title_1);
            TextView ctLocationTitle2 = (TextView) findViewById(R.id.ct_location_title_2);
            TextView ctLocationTitle3 = (TextView) findViewById(R.id.ct_location_title_3);
            TextView ctLocationTitle4 = (TextView) findViewById(R.id.ct_location_title_4);
            TextView ctLocationInfo1 = (TextView) findViewById(R.id.ct_location_info_1);
            TextView ctLocationInfo2 = (TextView) findViewById(R.id.ct_location_info_2);
            TextView ctLocationInfo3 = (TextView) findViewById(R.id.ct_location_info_3);
            TextView ctLocationInfo4 = (TextView) findViewById(R.id.ct_location_info_4);

            // Each list element is one array item as a JSON string. A null result skips filling
            // entirely, and entries past the fourth are read but never shown.
            ArrayList<String> locationInfoList = new ParserJson().parsingArray(locationInfoString);
            if (locationInfoList != null) {
                for (int i = 0; i < locationInfoList.size(); i++) {
                    try {
                        // A JSONException leaves that entry partly applied. For example, if the
                        // first entry has "title" and "desc" but no "link", both texts are set,
                        // homePageUrl stays null, and the loop moves on to the next entry.
                        JSONObject jsonObject = new JSONObject(locationInfoList.get(i));
                        if (i == 0) {
                            ctLocationTitle1.setText(jsonObject.getString("title"));
                            ctLocationInfo1.setText(jsonObject.getString("desc"));
                            homePageUrl = jsonObject.getString("link");
                        } else if (i == 1) {
                            ctLocationTitle2.setText(jsonObject.getString("title"));
                            ctLocationInfo2.setText(jsonObject.getString("desc"));
                        } else if (i == 2) {
                            ctLocationTitle3.setText(jsonObject.getString("title"));
                            ctLocationInfo3.setText(jsonObject.getString("desc"));
                        } else if (i == 3) {
                            ctLocationTitle4.setText(jsonObject.getString("title"));
                            ctLocationInfo4.setText(jsonObject.getString("desc"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        RelativeLayout ct_location_info = (RelativeLayout) findViewById(R.id.ct_location_info_homepage);

        if (homePageUrl != null && !homePageUrl.equals("")) {
            ct_location_info.setVisibility(View.VISIBLE);
        } else {
            ct_location_info.setVisibility(View.INVISIBLE);
        }

        ct_location_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homePageUrl.matches(".*http.*")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePageUrl));
                    startActivity(intent);
                }
            }
        });

        // Tapping the surrounding layout closes the screen just as the exit row does.
        RelativeLayout ctLocationInfoLayout = (RelativeLayout) findViewById(R.id.ct_location_info_layout);

        ctLocationInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout ctLocationInfoExit = (RelativeLayout) findViewById(R.id.ct_location_info_exit);

        ctLocationInfoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
