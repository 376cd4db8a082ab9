/*
 * Reads JSON API responses and copies their fields into the shared PelrolixConfig singleton, then
 * drives the screen that sent the request. reqParsing does the real work: it switches on the API
 * number, and then on a per-API switch value. Four APIs do more than log. 104 fills the user and
 * attendance config. 105 rebuilds the global edu list and reports to CTMainView. 106 fills the
 * team config and then either starts self-guide or requests 109. 109 builds the mission list,
 * merges it with locally saved clear state and sets up beacons. Both 106 and 109 read the edu
 * entry at g_EduListIndex, so the list built by 105 must already hold that entry. DataHandling is
 * a second dispatcher whose targets only log.
 */
package soldelix.http;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import soldelix.apiclass.PelrolixConfig;
import soldelix.parserjson.ParserJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pelrolix.Beacon.BeaconLink;
import net.pelrolix.Beacon.BeaconMissionInfo;
import net.pelrolix.activity.CTDetailView;
import net.pelrolix.activity.CTMainView;
import net.pelrolix.util.CLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw API responses into the app-wide state held by PelrolixConfig, and calls back into the
 * screen that made the request. The screen is kept as a plain Object and cast by API number, so
 * each API must be called with the screen type its branch expects.
 */
public class Datahandling {
    String TAG = "Datahandling";
    /**
     * Parsed once, when the object is built, from the global user config. Construction therefore
     * needs g_user_type to hold an integer string; otherwise Integer.parseInt throws
     * NumberFormatException. Later changes to g_user_type do not reach this copy.
     */
    int mUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
    /**
     * The screen passed to the most recent reqParsing call. Each call replaces it, so a branch
     * always acts on the caller of that call, never on an earlier one.
     */
    private Object mRefObj = null;
    private final String NEW_LINE = "\n";

    /**
     * Stores the screen that later branches cast and call back into.
     */
    public void setRefView(Object idxRefObj)
    {
        this.mRefObj = idxRefObj;
    }
    /**
     * Returns the raw Object. Each branch casts it to the screen type it expects, so passing
     * another type throws ClassCastException at that cast.
     */
    public Object getRefView()
    {
        return mRefObj;
    }

    /**
     * Compares two dotted version names part by part and returns negative, zero or positive, like
     * compareTo. Each part is cut at its first non-digit and stripped of leading zeros, and a
     * missing part counts as an empty string. Longer digit strings count as larger, and equal
     * lengths compare as text, so no number is ever parsed and a long part cannot overflow.
     * Example: "2.01" against "2.1-beta" gives "1" and "1", so the result is 0.
     */
    private static int compareVersionNames(String a, String b)
    {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // "0" and "00" both reduce to an empty string, so "2.0" and "2" compare equal.
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            // Comparing lengths first makes "10" larger than "9", which a plain text compare would
            // get wrong.
            if (sa.length() != sb.length()) return sa.length() - sb.length();
            int c = sa.compareTo(sb);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Parses one response for API idxApi and updates global state. idxSw picks the variant inside
     * an API, and idxRefObj is the calling screen. Returns false when convJson rejects the bytes
     * or the API number has no case. Every other case returns true, including cases that only log
     * and switch values that no branch handles.
     */
    public boolean reqParsing(byte[] idxByte, int idxApi, Object idxRefObj, int idxSw )
    {
        String tUTF8_STR;
        // The screen is stored before parsing, so even a failed parse leaves it as the current
        // reference view.
        setRefView(idxRefObj);

        // This decodes with the platform default charset (UTF-8 on Android), and the string is
        // used only for the log line below.
        tUTF8_STR = new String(idxByte);
        CLog.v("kcn", "reqParsing.. api:" + idxApi + ", response : " + tUTF8_STR);

        ParserJson pares = new ParserJson();
        // When convJson fails, no global state is touched and the method returns false from the
        // else branch.
        if( true == pares.convJson(idxByte) )
        {
            switch( idxApi )
            {
                // These API numbers are accepted but only log a marker, so reqParsing returns true
                // for them without reading any field.
                case 17 : CLog.d("ijk_ct_reduce","------ 32 ------");
                    break;
                case 24 :	CLog.d("ijk_ct_reduce","------ 24 ------");
                    break;
                case 86 : CLog.d("ijk_ct_reduce","------ 31 ------");
                    break;
                case 90 : CLog.d("ijk_ct_reduce","------ 18 ------");
                    break;
                // API 91 is accepted with no action at all and still counts as success.
                case 91 :
                    break;
                case 92 : CLog.d("ijk_ct_reduce","------ 04 ------");
                    break;
                case 97 : CLog.d("ijk_ct_reduce","------ 03 ------");
                    break;
                case 100: CLog.d("ijk_ct_reduce", "------ 23 ------");
                    break;
                case 101: CLog.d("ijk_ct_reduce", "------ 25 ------");
                    break;
                case 102: CLog.d("ijk_ct_reduce", "------ 29 ------");
                    break;
                // API 104 fills the global user config from top-level fields, then rebuilds the
                // attendance beacon list. Every switch value runs this branch; only switch 2
                // changes where the party and org codes come from.
                case 104: {
                    String strApiResult, strLocation, strUserName;

                    strApiResult = pares.parsingObject("result");


                    strUserName = pares.parsingObject("user_org_code");
                    PelrolixConfig.instance().getGlobalUC().g_user_org_code = strUserName.toString();


                    strLocation = pares.parsingObject("party_code");
                    // With switch 2, the party code comes from the manager value in PelrolixConfig
                    // and the response's party_code is ignored. The org code below follows the
                    // same rule.
                    if(idxSw == 2)
                        PelrolixConfig.instance().getGlobalUC().g_party_code = PelrolixConfig.get_manager_party_code();
                    else
                        PelrolixConfig.instance().getGlobalUC().g_party_code = strLocation.toString();

                    CLog.d("kcn", "party_code : "+PelrolixConfig.instance().getGlobalUC().g_party_code);

                    strLocation = pares.parsingObject("party_name");
                    PelrolixConfig.instance().getGlobalUC().g_party_name = strLocation.toString();


                    strLocation = pares.parsingObject("org_code");
                    if(idxSw == 2)
                        PelrolixConfig.instance().getGlobalUC().g_org_code = PelrolixConfig.get_manager_org_code();
                    else
                        PelrolixConfig.instance().getGlobalUC().g_org_code = strLocation.toString();

                    CLog.d("kcn", "org_code : "+PelrolixConfig.instance().getGlobalUC().g_org_code);

                    strLocation = pares.parsingObject("org_name");
                    PelrolixConfig.instance().getGlobalUC().g_org_name = strLocation.toString();
                    CLog.d("kcn", "g_org_name : "+PelrolixConfig.instance().getGlobalUC().g_org_name);

                    strLocation = pares.parsingObject("user_name");
                    PelrolixConfig.instance().getGlobalUC().g_user_name = strLocation.toString();

                    // The parent fields are written only when parsingObject returns non-null, so a
                    // response without them keeps the values from an earlier call.
                    strLocation = pares.parsingObject("parent_code");
                    if(strLocation != null) {
                        PelrolixConfig.instance().getGlobalUC().g_parent_code = strLocation.toString();
                        CLog.d("kcn", "g_parent_code : "+PelrolixConfig.instance().getGlobalUC().g_parent_code);
                    }

                    strLocation = pares.parsingObject("parent_user_name");
                    if(strLocation != null){
                        PelrolixConfig.instance().getGlobalUC().g_parent_user_name = strLocation.toString();
                        CLog.d("kcn", "g_parent_user_name : "+PelrolixConfig.instance().getGlobalUC().g_parent_user_name);
                    }

                    strLocation = pares.parsingObject("parent_user_email");
                    if(strLocation != null){
                        PelrolixConfig.instance().getGlobalUC().g_parent_user_email = strLocation.toString();
                        CLog.d("kcn", "g_parent_user_email : "+PelrolixConfig.instance().getGlobalUC().g_parent_user_email);
                    }

                    // Each of the four attendance fields falls back to "0" when absent. A reader
                    // of g_attendance_go therefore gets "0" rather than null after any 104
                    // response.
                    strLocation = pares.parsingObject("attendance_go");
                    if(strLocation == null) PelrolixConfig.instance().getGlobalUC().g_attendance_go = "0";
                    else PelrolixConfig.instance().getGlobalUC().g_attendance_go = strLocation.toString();
                    CLog.d("ijk", "attendance_go : "+ PelrolixConfig.instance().getGlobalUC().g_attendance_go);

                    strLocation = pares.parsingObject("attendance_go_time");
                    if(strLocation == null) PelrolixConfig.instance().getGlobalUC().g_attendance_go_time = "0";
                    else PelrolixConfig.instance().getGlobalUC().g_attendance_go_time = strLocation.toString();
                    CLog.d("ijk", "attendance_go_time : "+ PelrolixConfig.instance().getGlobalUC().g_attendance_go_time);

                    strLocation = pares.parsingObject("attendance_leave");
                    if(strLocation == null) PelrolixConfig.instance().getGlobalUC().g_attendance_leave = "0";
                    else PelrolixConfig.instance().getGlobalUC().g_attendance_leave = strLocation.toString();
                    CLog.d("ijk", "attendance_leave : "+ PelrolixConfig.instance().getGlobalUC().g_attendance_leave);

                    strLocation = pares.parsingObject("attendance_leave_time");
                    if(strLocation == null) PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time = "0";
                    else PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time = strLocation.toString();
                    CLog.d("ijk", "attendance_leave_time : "+ PelrolixConfig.instance().getGlobalUC().g_attendance_leave_time);

                    // attendance_list is a JSON array. Each element becomes one BeaconMissionInfo
                    // built from its uuid, major, minor and tag.
                    strLocation = pares.parsingObject("attendance_list");

                    ArrayList<String> attendanceinfoarry = pares.parsingArray(strLocation);
                    PelrolixConfig.AttendanceConf attendanceConf = new PelrolixConfig.AttendanceConf();
                    ArrayList<BeaconMissionInfo> tBeaconInfoList = new ArrayList<BeaconMissionInfo>();

                    if(attendanceinfoarry != null)
                    {
                        for (int stack2=0; stack2<attendanceinfoarry.size(); stack2++) {
                            // chgJson moves the parser onto this element, so the following
                            // parsingObject calls read the element and no longer read the
                            // top-level response. Nothing after this loop reads top-level fields.
                            pares.chgJson(attendanceinfoarry.get(stack2));
                            String str_puuid = pares.parsingObject("uuid");
                            String str_major = pares.parsingObject("major");
                            String str_minor = pares.parsingObject("minor");
                            BeaconMissionInfo tBeaconInfo = new BeaconMissionInfo(str_puuid, str_major, str_minor);
                            tBeaconInfo.setBeacon_tag(pares.parsingObject("tag"));
                            tBeaconInfoList.add(tBeaconInfo);
                        }
                        attendanceConf.setAttendanceInfoList(tBeaconInfoList);
                    }
                    else
                    {
                        // When the array is absent, the list gets a single placeholder with empty
                        // uuid, major, minor and tag in place of real entries.
                        BeaconMissionInfo tBeaconInfo = new BeaconMissionInfo("", "", "");
                        tBeaconInfo.setBeacon_tag("");
                        tBeaconInfoList.add(tBeaconInfo);
                        attendanceConf.setAttendanceInfoList(tBeaconInfoList);
                    }
                    // A new AttendanceConf replaces the global one on every 104 response; nothing
                    // from the previous list is kept.
                    PelrolixConfig.instance().setGloablATC(attendanceConf);


                    CLog.d("ijk_ct_reduce","------ 19 ------");
                }
                break;
                // API 105 acts only for switch 1. It stores content blocks, then rebuilds the
                // global edu list from edu_codes and reports success or failure to CTMainView. Any
                // other switch value returns true and changes nothing.
                case 105: {
                    String result;

                    if (idxSw == 1) {
                        result = pares.parsingObject("mainContents");
                        PelrolixConfig.instance().setMainContents(result);

                        result = pares.parsingObject("recommendContents");
                        PelrolixConfig.instance().setRecommendContents(result);

                        result = pares.parsingObject("popularContents");
                        PelrolixConfig.instance().setPopularContents(result);

                        // The reference view must be a CTMainView here; its application context is
                        // used only to read the default preferences.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (((CTMainView)getRefView()).getApplicationContext());
                        boolean mode = prefs.getBoolean("debug_mode",false);

                        // When the debug_mode preference is true, main contents are set again to
                        // the value just read for popularContents.
                        if (mode){
                            PelrolixConfig.instance().setMainContents(result);
                        }



                        String tempStrStatistic = pares.parsingObject("userStatisticEduCode");
                        CLog.d("ijk_billing_test", "tempStrStatistic : "+tempStrStatistic);
                        PelrolixConfig.instance().setStatistic(tempStrStatistic);

                        result = pares.parsingObject("advertiseContents");
                        PelrolixConfig.instance().setAdvertise(result);


                        result = pares.parsingObject("anotherContents");
                        PelrolixConfig.instance().setOtherContents(result);

                        // The global edu list is cleared before the array is examined. If
                        // edu_codes is missing, the list stays empty and the screen is told the
                        // call failed.
                        result = pares.parsingObject("edu_codes");
                        if (!PelrolixConfig.instance().getGlobalEC().isEmpty()) {
                            PelrolixConfig.instance().getGlobalEC().clear();
                        }

                        ArrayList<String> educodearray = pares.parsingArray(result);
                        if (educodearray != null) {
                            for (int stack = 0; stack < educodearray.size(); stack++) {
                                // One EduConf is built per array element and appended at the end.
                                // Its position in the global list therefore equals its position in
                                // edu_codes, and later lookups by stack and by g_EduListIndex
                                // depend on that.
                                PelrolixConfig.EduConf tEduConf = new PelrolixConfig.EduConf();

                                // From here on, parsingObject reads this edu element rather than
                                // the top-level response.
                                pares.chgJson(educodearray.get(stack));
                                result = pares.parsingObject("edu_code");
                                tEduConf.g_edu_code = result;
                                CLog.d("ijk_ct", "tEduConf.g_edu_code is " + tEduConf.g_edu_code);
                                result = pares.parsingObject("edu_name");
                                tEduConf.g_edu_name = result;
                                CLog.d("ijk_ct", "tEduConf.g_edu_name is " + tEduConf.g_edu_name);
                                result = pares.parsingObject("edu_exp");
                                tEduConf.g_edu_exp = result;
                                result = pares.parsingObject("edu_img");
                                tEduConf.g_edu_img = result;
                                result = pares.parsingObject("edu_thum_img");
                                tEduConf.g_edu_thum_img = result;
                                result = pares.parsingObject("cat_code");
                                tEduConf.g_edu_cate_code = result;
                                result = pares.parsingObject("cat_name");
                                tEduConf.g_edu_cate_name = result;
                                result = pares.parsingObject("th_code");
                                tEduConf.g_edu_th_code = result;
                                CLog.d("JH", "th_code ? "+pares.parsingObject("th_code"));
                                result = pares.parsingObject("th_name");
                                tEduConf.g_edu_th_name = result;
                                result = pares.parsingObject("theme_type");
                                tEduConf.g_edu_th_type = result;
                                result = pares.parsingObject("disp_yn");
                                tEduConf.g_edu_expose = result;
                                result = pares.parsingObject("contents_style");
                                tEduConf.g_contents_style = result;

                                // is_course is stored as the shortest-path flag; "Y" enables the
                                // course fields below.
                                result = pares.parsingObject("is_course");
                                tEduConf.g_is_shortest_path = result;



                                // The three course lists start empty, so an edu that is not a
                                // course, or has no course data, ends with empty lists.
                                tEduConf.g_shortest_path_list_title.clear();
                                tEduConf.g_shortest_path_list_index_json.clear();
                                tEduConf.g_course_custom_sequence.clear();

                                // Course entries are read with org.json directly instead of
                                // chgJson. This keeps the parser on the current edu element, and
                                // the reads of course_custom_yn and every later key depend on
                                // that.
                                if(tEduConf.g_is_shortest_path.equals("Y")){
                                    result = pares.parsingObject("course_db");
                                    tEduConf.g_shortest_path_db_file = result;
                                    result = pares.parsingObject("course_mission_no");
                                    tEduConf.g_shortest_path_mission_count = result;
                                    result = pares.parsingObject("course_list_info");
                                    ArrayList<String> courselistinfo = pares.parsingArray(result);
                                    if(courselistinfo != null){
                                        for(int stack1=0; stack1<courselistinfo.size(); stack1++) {





                                            try {
                                                JSONArray tJsonArrSequence;
                                                String c_info = courselistinfo.get(stack1);

                                                JSONObject jObject= new JSONObject(c_info);

                                                // A JSONException for one entry is caught per
                                                // iteration, so later entries are still read.
                                                tEduConf.g_shortest_path_list_title.add(jObject.getString("title"));
                                                tJsonArrSequence = jObject.getJSONArray("course_sequence");

                                                // The sequence strings become integers and are
                                                // sorted ascending before storage. Example:
                                                // ["3","1","2"] is stored as the JSONArray [1,2,3].
                                                List<Integer> tTempList = new ArrayList<Integer>();
                                                for(int i=0;i<tJsonArrSequence.length();i++){
                                                    tTempList.add(Integer.parseInt(tJsonArrSequence.getString(i)));
                                                }
                                                Collections.sort(tTempList);
                                                JSONArray tJsonArr = new JSONArray(tTempList);
                                                tEduConf.g_shortest_path_list_index_json.add(tJsonArr);



                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }



                                        }
                                    }

                                    result = pares.parsingObject("course_custom_yn");
                                    tEduConf.g_course_custom_yn = result;

                                    // A server-side custom order is used only when its length
                                    // equals course_mission_no. Example: a count of "5" with four
                                    // entries sets the flag back to "N" and leaves the sequence
                                    // empty.
                                    if(tEduConf.g_course_custom_yn.equals("Y")){
                                        result = pares.parsingObject("course_custom_sequence");
                                        ArrayList<String> CustomSequenceArray = pares.parsingArray(result);
                                        if(CustomSequenceArray != null){
                                            if(CustomSequenceArray.size() != Integer.parseInt(tEduConf.g_shortest_path_mission_count)){
                                                tEduConf.g_course_custom_yn = "N";
                                            }else{
                                                for(int stack1=0; stack1<CustomSequenceArray.size(); stack1++) {
                                                    tEduConf.g_course_custom_sequence.add(Integer.parseInt(CustomSequenceArray.get(stack1)));
                                                }
                                            }
                                        }
                                    }

                                    // A locally saved "Y" at this edu's position overrides the
                                    // server. The custom sequence becomes the locally stored list
                                    // for the same position, taken by reference, whatever the
                                    // server sent.
                                    if(PelrolixConfig.instance().getCourseCustomYnLocal() != null){
                                        if((PelrolixConfig.instance().getCourseCustomYnLocal().size() > stack) && PelrolixConfig.instance().getCourseCustomYnLocal().get(stack) != null ){
                                            if(PelrolixConfig.instance().getCourseCustomYnLocal().get(stack).equals("Y")){
                                                tEduConf.g_course_custom_yn = "Y";
                                                tEduConf.g_course_custom_sequence.clear();
                                                tEduConf.g_course_custom_sequence = PelrolixConfig.instance().getCourseCustomSequenceLocal().get(stack);
                                            }
                                        }
                                    }
                                }

                                // These keys are read whether or not the edu is a course.
                                result = pares.parsingObject("explain_img");
                                tEduConf.g_explain_img = result;
                                result = pares.parsingObject("file_address");
                                tEduConf.g_file_address = result;
                                result = pares.parsingObject("a_dolbal_accuracy");
                                tEduConf.g_dolbal_accuracy = result;
                                result = pares.parsingObject("a_audio_accuracy");
                                tEduConf.g_detail_view_accuracy = result;
                                result = pares.parsingObject("audio_guide_yn");
                                tEduConf.g_is_audio_guide = result;
                                result = pares.parsingObject("edu_price");
                                tEduConf.g_edu_price = result;
                                // Map guide is always "N"; no response field sets it.
                                tEduConf.g_is_map_guide = "N";
                                result = pares.parsingObject("file_version");
                                tEduConf.g_file_version = result;

                                // Only NameNotFoundException from getPackageInfo is caught here,
                                // and the cast needs the reference view to be a CTMainView.
                                try {
                                    String file_address_old = pares.parsingObject("file_address_old");
                                    String file_address_old_version = pares.parsingObject("file_address_old_version");
                                    String file_address_old_a_version = pares.parsingObject("file_address_old_a_version");
                                    CLog.d("ijk_version_update", "file_address_old is "+file_address_old);
                                    CLog.d("ijk_version_update", "file_address_old_version is "+file_address_old_version);
                                    CLog.d("ijk_version_update", "file_address_old_a_version is "+file_address_old_a_version);

                                    CTMainView tMainView = (CTMainView) getRefView();
                                    PackageInfo info = null;
                                    info = tMainView.getPackageManager().getPackageInfo(tMainView.getPackageName(), 0);
                                    CLog.d("ijk_version_update", "my app version is "+info.versionName);

                                    // Without file_address_old_a_version, the current address and
                                    // version stay in place.
                                    if(file_address_old_a_version != null){
                                        // Versions are compared part by part as numbers. For
                                        // example "1.10" is newer than "1.9".
                                        if(compareVersionNames(file_address_old_a_version, info.versionName) < 0){
                                            CLog.d("ijk_version_update", "my app is latest");
                                        }else{
                                            // This path runs when the old-file version is equal to
                                            // or newer than the installed app. Example: old-file
                                            // version "2.5" against app "2.4" gives a positive
                                            // result, so the old file address and version replace
                                            // the current ones.
                                            CLog.d("ijk_version_update", "my app is old and replace with old version");
                                            tEduConf.g_file_address = file_address_old;
                                            tEduConf.g_file_version = file_address_old_version;
                                        }
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // Servers other than REAL and TEST get fixed sample content
                                if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.REAL || PelrolixConfig.mServerType == PelrolixConfig.ServerType.TEST) {
                                }else {
                                    // The fixed sample version depends on position: "1" for the
                                    // first edu, "21" for the second and "33" for every later one.
                                    // The explain image and file address are the same fixed values
                                    // at every position.
                                    if(stack == 0){
                                        tEduConf.g_explain_img = "http://files.example/theme_thumb/sample.PNG";
                                        tEduConf.g_file_address = "http://files.example/link_template/sample.zip";
                                        tEduConf.g_file_version = "1";
                                    }else if(stack == 1){
                                        tEduConf.g_explain_img = "http://files.example/theme_thumb/sample.PNG";
                                        tEduConf.g_file_address = "http://files.example/link_template/sample.zip";
                                        tEduConf.g_file_version = "21";
                                    }else{
                                        tEduConf.g_explain_img = "http://files.example/theme_thumb/sample.PNG";
                                        tEduConf.g_file_address = "http://files.example/link_template/sample.zip";
                                        tEduConf.g_file_version = "33";
                                    }




                                }

                                // The following fields are copied as returned, null included.
                                tEduConf.g_pelrolix_reward = pares.parsingObject("finish_point");
                                tEduConf.g_review_reward = pares.parsingObject("review_point");
                                tEduConf.g_edu_info = pares.parsingObject("experience_space");
                                tEduConf.g_edu_info_detail = pares.parsingObject("experience_space_detail");

                                // Category alternates with position: index 0 gives "1", index 1
                                // gives "2", index 2 gives "1" again. No response field takes
                                // part.
                                if(stack % 2 == 0){
                                    tEduConf.g_category_1 = "1";
                                }else{
                                    tEduConf.g_category_1 = "2";
                                }

                                tEduConf.g_is_event = pares.parsingObject("event_exist");
                                tEduConf.g_event_url = pares.parsingObject("event_info");
                                tEduConf.g_star_average = pares.parsingObject("star_average");
                                tEduConf.g_ar_time_out = pares.parsingObject("ar_time_out");

                                tEduConf.g_location = pares.parsingObject("location_name");
                                // A null, empty or literal "null" location becomes the fixed
                                // default text.
                                if(tEduConf.g_location == null || tEduConf.g_location.equals("") || tEduConf.g_location.equals("null")){
                                    tEduConf.g_location = "크레커";
                                }
                                tEduConf.g_contents_distinction = pares.parsingObject("contents_distinction");
                                tEduConf.g_other_info = pares.parsingObject("other_info");
                                // other_info is parsed separately in each of the three blocks. A
                                // missing title_color therefore does not stop bad_user or the
                                // report fields from being read.
                                try{
                                    if(tEduConf.g_other_info != null){
                                        JSONObject tJsonObj = new JSONObject(tEduConf.g_other_info);
                                        String tTemp = tJsonObj.getString("title_color");
                                        tEduConf.g_title_color = tTemp;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try{
                                    if(tEduConf.g_other_info != null) {
                                        JSONObject tJsonObj = new JSONObject(tEduConf.g_other_info);

                                        String tTemp = tJsonObj.getString("bad_user");
                                        tEduConf.g_bad_user = tTemp;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Inside this block, the first missing key ends the block. Fields
                                // assigned before it keep their values. Example: with r_a and r_s
                                // present and r_e absent, only the report api and session are set.
                                try{
                                    if(tEduConf.g_other_info != null) {
                                        JSONObject tJsonObj = new JSONObject(tEduConf.g_other_info);
                                        tEduConf.g_report_api = tJsonObj.getString("r_a");
                                        tEduConf.g_report_session = tJsonObj.getString("r_s");
                                        tEduConf.g_report_edu_code = tJsonObj.getString("r_e");
                                        tEduConf.g_report_user_org_code = tJsonObj.getString("r_u");
                                        tEduConf.g_report_theme_type = tJsonObj.getString("r_t");
                                        tEduConf.g_report_org_code = tJsonObj.getString("r_o");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                tEduConf.g_coupon_list = pares.parsingObject("coupon_list");

                                tEduConf.g_hint_number = pares.parsingObject("hint_number");
                                // Hint number, latitude and longitude share one rule: null, empty
                                // or literal "null" becomes "0", so later numeric use sees a digit
                                // string.
                                if(tEduConf.g_hint_number == null || tEduConf.g_hint_number.equals("") || tEduConf.g_hint_number.equals("null")){
                                    tEduConf.g_hint_number = "0";
                                }

                                tEduConf.g_inapp_enable = pares.parsingObject("inapp_enable");

                                tEduConf.g_gps_latitude = pares.parsingObject("latitude");
                                if(tEduConf.g_gps_latitude == null || tEduConf.g_gps_latitude.equals("") || tEduConf.g_gps_latitude.equals("null")){
                                    tEduConf.g_gps_latitude = "0";
                                }

                                tEduConf.g_gps_longitude = pares.parsingObject("longitude");
                                if(tEduConf.g_gps_longitude == null || tEduConf.g_gps_longitude.equals("")  || tEduConf.g_gps_longitude.equals("null")){
                                    tEduConf.g_gps_longitude = "0";
                                }
                                tEduConf.g_edu_notice = pares.parsingObject("notice_read_me");

                                // A failure while reading free_mission_no is only logged, and the
                                // edu is still added.
                                try{
                                    tEduConf.g_free_mission_no = pares.parsingObject("free_mission_no");
                                }catch (Exception e){
                                    CLog.d("ijk_ct", "free trial - Api 105 g_free_mission_no : no Value !!!!");
                                }


                                // Appending at the end keeps global order equal to response order,
                                // and the local overrides above rely on that.
                                PelrolixConfig.instance().getGlobalEC().add(tEduConf);
                            }

                            // Success is reported only after every edu element has been added.
                            CTMainView tMainView = (CTMainView) getRefView();
                            tMainView.callResponse(true);
                        } else {
                            // A missing edu_codes array is reported as failure, with the global
                            // list already cleared.
                            CTMainView tMainView = (CTMainView) getRefView();
                            tMainView.callResponse(false);
                        }
                    }
                }
                break;
                // API 106 handles switch values 1 to 5 in the same way: it fills the global team
                // config, then chooses the next step for the CTDetailView.
                case 106: {
                    if( idxSw == 1 || idxSw == 2 || idxSw == 3 || idxSw == 4 || idxSw == 5 ){
                        String tStrResult;

                        tStrResult = pares.parsingObject("isteam");
                        PelrolixConfig.instance().getGlobalTC().g_IsTeamSel = tStrResult;
                        CLog.d("ijk_ct", "Api 106 isTeam : "+pares.parsingObject("isteam"));

                        tStrResult = pares.parsingObject("team_code");
                        PelrolixConfig.instance().getGlobalTC().g_team_code = tStrResult;
                        CLog.d("ijk_ct", "Api 106 team_code : "+pares.parsingObject("team_code"));

                        tStrResult = pares.parsingObject("team_name");
                        PelrolixConfig.instance().getGlobalTC().g_team_name = tStrResult;
                        CLog.d("JH", "Api 106 team_name : "+pares.parsingObject("team_name"));

                        tStrResult = pares.parsingObject("team_type");
                        PelrolixConfig.instance().getGlobalTC().g_team_type = tStrResult;




                        // This lookup needs the global edu list from 105 to hold an entry at
                        // g_EduListIndex; otherwise get throws IndexOutOfBoundsException.
                        int currenteduindex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                        PelrolixConfig.EduConf educonf = PelrolixConfig.instance().getGlobalEC().get(currenteduindex);


                        // An edu priced "0" gets the fixed join code "12345" and the response
                        // value is not read. The same literal decides the self-guide path below.
                        if(educonf.g_edu_price.equals("0"))
                        {
                            PelrolixConfig.instance().getGlobalTC().g_edu_join_code = "12345";
                        }else{
                            tStrResult = pares.parsingObject("edu_join_code");
                            PelrolixConfig.instance().getGlobalTC().g_edu_join_code = tStrResult;
                        }
                        CLog.d("JH", "Api 106 edu_join_code : "+pares.parsingObject("edu_join_code"));

                        // A failure while reading is_from_free_trial is logged, and the rest of
                        // the branch still runs.
                        try{
                            CLog.d("ijk_ct", "free trial -  Api 106 is_from_free_trial : "+pares.parsingObject("is_from_free_trial"));
                            PelrolixConfig.instance().getGlobalTC().g_is_from_free_trial = pares.parsingObject("is_from_free_trial");
                        }catch (Exception e){
                            CLog.d("ijk_ct", "free trial -  Api 106 is_from_free_trial : no Value !!!!");
                        }

                        PelrolixConfig.instance().getGlobalTC().g_isExpiration = pares.parsingObject("isExpiration");
                        CLog.d("JH", "Api 106 isExpiration : "+pares.parsingObject("isExpiration"));

                        // A missing gift_receive_yn becomes "N".
                        tStrResult = pares.parsingObject("gift_receive_yn");
                        if(tStrResult == null){
                            PelrolixConfig.instance().getGlobalTC().g_gift_receive_yn = "N";
                        } else {
                            PelrolixConfig.instance().getGlobalTC().g_gift_receive_yn = tStrResult;
                        }
                        CLog.d("JH", "Api 106 gift_receive_yn : "+pares.parsingObject("gift_receive_yn"));

                        // A missing team code, or the text "null", forces team selection off with
                        // "0", whatever isteam held.
                        if((PelrolixConfig.instance().getGlobalTC().g_team_code == null) || PelrolixConfig.instance().getGlobalTC().g_team_code.equals("null")){
                            PelrolixConfig.instance().getGlobalTC().g_IsTeamSel = "0";
                        }


                        PelrolixConfig.instance().getGlobalTC().g_is_union_pay = pares.parsingObject("ticket_code");
                        PelrolixConfig.instance().getGlobalTC().g_use_union_pay = pares.parsingObject("ticket_confirm_yn");
                        PelrolixConfig.instance().getGlobalTC().g_code_use_number = pares.parsingObject("code_use_no");



                        // The reference view must be a CTDetailView for this branch.
                        CTDetailView tCTDetailView = (CTDetailView) getRefView();

                        CLog.d("ijk_ct", "!!!!!CHECK!!!!! PelrolixConfig.instance().getGlobalTC().g_edu_join_code is "+PelrolixConfig.instance().getGlobalTC().g_edu_join_code+"/g_team_code is "+PelrolixConfig.instance().getGlobalTC().g_team_code);

                        // && binds tighter than ||, so this reads: team code present and not
                        // "null", or join code non-null. With no team and no join code, the app
                        // reboots.
                        if(PelrolixConfig.instance().getGlobalTC().g_team_code != null && !PelrolixConfig.instance().getGlobalTC().g_team_code.equals("null") || PelrolixConfig.instance().getGlobalTC().g_edu_join_code != null)
                        {
                            // No team plus the fixed join code starts self-guide with that code.
                            // Any other case, such as a real team code, requests API 109 with
                            // switch 1. Example: a free edu with no team takes the self-guide
                            // path.
                            if((PelrolixConfig.instance().getGlobalTC().g_team_code == null || PelrolixConfig.instance().getGlobalTC().g_team_code.equals("null")) && PelrolixConfig.instance().getGlobalTC().g_edu_join_code.equals("12345")){
                                tCTDetailView.callTakePartTeamForSelfGuide("12345");
                            }else{
                                tCTDetailView.sndMainReqHTTP(109, tCTDetailView, 1);
                            }
                        }
                        else
                        {
                            // Reached when neither a team code nor a join code came back.
                            CLog.d("ijk_ct","payment error 10");
                            tCTDetailView.rebootApp();
                        }
                    }
                }
                break;
                // API 107 logs only for switch 2, and every value returns true.
                case 107 :
                    if( idxSw != 1 )
                    {
                        if( idxSw == 2 ){
                            CLog.d("ijk_ct_reduce","------ 21 ------");
                        }
                    }
                    break;
                case 108 : CLog.d("ijk_ct_reduce","------ 20 ------");
                    break;
                // API 109 builds the global mission list for the selected edu. Switch 1 rebuilds
                // everything. Every switch value still casts to CTDetailView and ends at
                // goToMissionMapAfterCallAPI.
                case 109:{
                    // The beacon flag is reset first. When only beacon-less missions or detail
                    // views follow, it stays false and user type 2 turns the beacon service off.
                    PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission = false;
                    String dolbal_and_detailview_result = "";
                    String tTempResultString;

                    CTDetailView tCTDetailView = (CTDetailView) getRefView();
                    // Both mission lists and the parallel dolbal index and status lists are
                    // emptied first, so old missions never mix with the new response.
                    if( idxSw == 1 ){
                        if(PelrolixConfig.instance().getGloablEMC().size() > 0){
                            PelrolixConfig.instance().getGloablEMC().clear();
                        }

                        if(PelrolixConfig.instance().getGloablEMC_Detail_View().size() > 0){
                            PelrolixConfig.instance().getGloablEMC_Detail_View().clear();
                        }

                        dolbal_and_detailview_result = pares.parsingObject("data");
                        CLog.d("kcn", "109 tmpStr : "+dolbal_and_detailview_result);
                        if(PelrolixConfig.instance().getDolbalMissionIndex().size()>0)
                            PelrolixConfig.instance().getDolbalMissionIndex().clear();
                        if(PelrolixConfig.instance().getDolbalMissionStatus().size()>0)
                            PelrolixConfig.instance().getDolbalMissionStatus().clear();

                        ArrayList<String> missionlistarray = pares.parsingArray(dolbal_and_detailview_result);

                        if(missionlistarray != null) {



                            // One flag per mission, all false at first, indexed by mission
                            // position.
                            ArrayList<Boolean> isCleard = new ArrayList<>();
                            for(int stack1=0; stack1<missionlistarray.size(); stack1++){
                                isCleard.add(stack1, false);
                            }

                            // Missions saved locally as cleared are marked cleared below
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tCTDetailView);
                            // The key joins the user id and the selected edu's code, so cleared
                            // state is kept per user and per edu.
                            String user_id = PelrolixConfig.instance().getEmailId();
                            int currenteduindex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
                            String mission_clear_index = user_id + "_" + PelrolixConfig.instance().getGlobalEC().get(currenteduindex).g_edu_code + "_mission_clear_index";

                            String tStr = prefs.getString(mission_clear_index, "NotFound");
                            CLog.d("ijk_msg", "loadMissionClearIndex and "+mission_clear_index+" -> "+tStr);
                            // The stored value is a list's text form, for example "[0, 1, 3]",
                            // which is stripped down to "0,1,3"; each entry marks the mission at
                            // that position, so here missions 0, 1 and 3 are marked.
                            if( !tStr.equals("NotFound") && !tStr.equals("[]") && !tStr.equals("") ){
                                tStr = tStr.replaceAll("\\[", "");
                                tStr = tStr.replaceAll("\\]", "");
                                tStr = tStr.replaceAll("\\s","");
                                String splitArr[] = tStr.split(",");
                                for( int stack1=0; stack1<splitArr.length; stack1++){
                                    try{
                                        int clearIndex = Integer.parseInt(splitArr[stack1]);
                                        // Out-of-range or non-numeric entries are skipped.
                                        // Example: with three missions, the stored "[0, 5]" marks
                                        // only mission 0.
                                        if(clearIndex >= 0 && clearIndex < isCleard.size())
                                            isCleard.set(clearIndex, true);
                                    } catch(NumberFormatException nfe) {
                                        CLog.d("ijk_msg", "loadMissionClearIndex NumberFormatException found!!!");
                                    }
                                }
                            }


                            // Set to 1 at the first mission that is not dolbal and not cleared;
                            // earlier missions leave it 0.
                            int first_mission = 0;
                            for (int stack1=0; stack1<missionlistarray.size(); stack1++) {
                                // The parser moves onto this mission's JSON for the reads that
                                // follow.
                                pares.chgJson(missionlistarray.get(stack1));


                                PelrolixConfig.EduMissionConf tEduMissionConf = new PelrolixConfig.EduMissionConf();


                                tTempResultString = pares.parsingObject("edu_miss_state");
                                tEduMissionConf.g_mission_status = tTempResultString;

                                // A locally cleared mission gets status "4" whatever the server
                                // sent.
                                if(isCleard.get(stack1)){
                                    tEduMissionConf.g_mission_status = "4";
                                }

                                tTempResultString = pares.parsingObject("mission_level");
                                tEduMissionConf.g_mission_level = tTempResultString;

                                tTempResultString = pares.parsingObject("mission_thumb");
                                tEduMissionConf.g_mission_thumb = tTempResultString;

                                tTempResultString = pares.parsingObject("mission_title");
                                tEduMissionConf.g_mission_title = tTempResultString;

                                tTempResultString = pares.parsingObject("mission_code");
                                tEduMissionConf.g_mission_code = tTempResultString;

                                tTempResultString = pares.parsingObject("mission_percent");
                                tEduMissionConf.g_mission_percent = tTempResultString;

                                tTempResultString = pares.parsingObject("theme_type");
                                tEduMissionConf.g_mission_theme_type = tTempResultString;

                                tTempResultString = pares.parsingObject("mission_desc");
                                tEduMissionConf.g_mission_desc = tTempResultString;

                                // Every mission starts as non-beacon; the flag becomes "1" only
                                // after a beacon_list array is read.
                                tEduMissionConf.g_mission_isbeacon = "0";

                                tTempResultString = pares.parsingObject("beacon_status");
                                tEduMissionConf.g_mission_beacon_status = tTempResultString;

                                // beacon_status "1" marks the mission open, which decides the
                                // dolbal status below.
                                if(tEduMissionConf.g_mission_beacon_status.equals("1")){
                                    tEduMissionConf.g_mission_isopen = true;
                                }

                                tTempResultString = pares.parsingObject("miss_kind");
                                tEduMissionConf.g_mission_mission_kind = tTempResultString;


                                // Kind "2" missions are dolbal. Their position and a status are
                                // appended to two parallel global lists. The status is 2 when
                                // cleared ("4"), 1 when open and 0 otherwise. Example: a dolbal
                                // mission at position 3 with beacon_status "1" that is not cleared
                                // adds 3 and 1.
                                if( tEduMissionConf.g_mission_mission_kind.equals("2")){
                                    PelrolixConfig.instance().getDolbalMissionIndex().add(stack1);
                                    if(tEduMissionConf.g_mission_status.equals("4")){
                                        PelrolixConfig.instance().getDolbalMissionStatus().add(2);
                                    } else{
                                        if( tEduMissionConf.g_mission_isopen == true ){
                                            PelrolixConfig.instance().getDolbalMissionStatus().add(1);
                                        }else{
                                            PelrolixConfig.instance().getDolbalMissionStatus().add(0);
                                        }
                                    }
                                }else{
                                    if( !tEduMissionConf.g_mission_status.equals("4") && first_mission == 0 ){
                                        first_mission = 1;
                                    }
                                }




                                // The GPS fields are stored as returned strings.
                                tTempResultString = pares.parsingObject("gps_exist");
                                tEduMissionConf.g_mission_gps_exist = tTempResultString;

                                tTempResultString = pares.parsingObject("gps_latitude");
                                tEduMissionConf.g_mission_gps_latitude = tTempResultString;

                                tTempResultString = pares.parsingObject("gps_longitude");
                                tEduMissionConf.g_mission_gps_longitude = tTempResultString;

                                tTempResultString = pares.parsingObject("gps_radius");
                                tEduMissionConf.g_mission_gps_radius = tTempResultString;

                                tTempResultString = pares.parsingObject("gps_popup");
                                tEduMissionConf.g_mission_gps_popup = tTempResultString;

                                tTempResultString = pares.parsingObject("edu_miss_code");
                                tEduMissionConf.g_mission_edu_miss_code = tTempResultString;

                                tTempResultString = pares.parsingObject("beacon_list");
                                // Each beacon entry is moved into with chgJson, so the parser
                                // leaves the mission's JSON in this loop.
                                ArrayList<String> beaconlistarray = pares.parsingArray(tTempResultString);

                                final ArrayList<BeaconMissionInfo> tBeaconInfoList  = new ArrayList<BeaconMissionInfo>();

                                if(beaconlistarray == null){
                                    tEduMissionConf.g_mission_isbeacon = "0";
                                } else {
                                    for (String beaconstr : beaconlistarray) {
                                        BeaconMissionInfo tBeaconInfo;
                                        pares.chgJson(beaconstr);
                                        String str_minor = pares.parsingObject("minor");
                                        String str_major = pares.parsingObject("major");

                                        String str_puuid = pares.parsingObject("uuid");
                                        CLog.d("ijk_ct_bt", "bt puuid is "+str_puuid);
                                        // Hyphens are removed from the uuid before the beacon is
                                        // built.
                                        String str_uuid = str_puuid.replaceAll("-", "");
                                        CLog.d("ijk_ct_bt", "after replace, bt puuid is "+str_uuid);
                                        tBeaconInfo = new BeaconMissionInfo(str_uuid, str_major, str_minor);
                                        tBeaconInfo.setBeacon_index(pares.parsingObject("beacon_index"));
                                        tBeaconInfo.setBeacon_tag(pares.parsingObject("beacon_tag"));
                                        tBeaconInfo.setBeacon_beacon_jeju_id(pares.parsingObject("jejuid"));
                                        tBeaconInfo.setMap_index(pares.parsingObject("map_index"));
                                        tBeaconInfo.setMap_url(pares.parsingObject("map_url"));

                                        // beacon_link is a JSON array of objects with a title and
                                        // a url. A malformed array is only logged, and the beacon
                                        // is still added.
                                        String tTempStr = pares.parsingObject("beacon_link");
                                        try {
                                            JSONArray tLinkArray = new JSONArray(tTempStr);
                                            if(tLinkArray.length() > 0){
                                                ArrayList<BeaconLink> tBeaconLink = new ArrayList<BeaconLink>();
                                                for(int stack4=0; stack4 < tLinkArray.length(); stack4++){
                                                    JSONObject jObject= tLinkArray.getJSONObject(stack4);
                                                    tBeaconLink.add(new BeaconLink(jObject.getString("beacon_link_title"), jObject.getString("beacon_link_url")));
                                                    tBeaconInfo.setBeacon_link(tBeaconLink);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        tBeaconInfo.setX(pares.parsingObject("x"));
                                        tBeaconInfo.setY(pares.parsingObject("y"));
                                        // A dolbal beacon records the mission position as its
                                        // dolbal index.
                                        if(tEduMissionConf.g_mission_mission_kind.equals("2") == true)
                                        {
                                            tBeaconInfo.setDolbalOrDetailView("Dolbal");
                                            tBeaconInfo.setDolbalIndex(stack1);
                                        }

                                        tBeaconInfoList.add(tBeaconInfo);
                                    }

                                    // Non-null beacon_list marks the mission as a beacon mission
                                    // even when the array is empty.
                                    tEduMissionConf.g_mission_isbeacon = "1";
                                    tEduMissionConf.setBeaconMissionInfoList(tBeaconInfoList);
                                }

                                // The beacon loop moved the parser onto beacon entries, so it is
                                // moved back to this mission before ul_timer_max is read. Without
                                // this, the value would come from the last beacon.
                                pares.chgJson(missionlistarray.get(stack1));
                                tTempResultString = pares.parsingObject("ul_timer_max");
                                tEduMissionConf.g_mission_timer_max = tTempResultString;
                                CLog.d("ijk_timer", "g_mission_timer_max is i "+stack1+" / "+tEduMissionConf.g_mission_timer_max);

                                // Missions are appended in response order, so the global position
                                // matches stack1 and the indices stored in the dolbal and clear
                                // lists.
                                PelrolixConfig.instance().getGloablEMC().add(tEduMissionConf);

                                // With several beacon missions, g_beaconMissionIndex ends at the
                                // last one's position.
                                String tIsBeacon = tEduMissionConf.g_mission_isbeacon;
                                if((tIsBeacon != null) && tIsBeacon.equals("1"))
                                {
                                    PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission = true;
                                    PelrolixConfig.instance().getGlobalCP().g_beaconMissionIndex = stack1;
                                }

                            }

                            // Detail views from the screen become extra one-beacon entries in a
                            // separate global list. They are added only after the server missions
                            // are built.
                            if(PelrolixConfig.instance().getGlobalCP() != null &&
                                    PelrolixConfig.instance().getGlobalEC() != null &&
                                    PelrolixConfig.instance().getGlobalEC().size() > 0
                                    )
                            {
                                CLog.d("ijk_ct", "ctDetailView.queryDetilViewExist is "+ tCTDetailView.queryDetilViewExist());
                                if(tCTDetailView.queryDetilViewExist()){
                                    int tCount = tCTDetailView.queryDetilViewCount();
                                    for( int stack4=0; stack4 < tCount ; stack4++ ){
                                        int index = stack4 + 1;
                                        // Detail views are queried by 1-based index, while stack4
                                        // is 0-based.
                                        tCTDetailView.queryDetailView( Integer.toString(index) );

                                        // Media type 3 entries are skipped and never become
                                        // beacons.
                                        if(tCTDetailView.queryDetailViewMediaType() == 3)
                                        {
                                            continue;
                                        }

                                        PelrolixConfig.EduMissionConf tEduMissionConf = new PelrolixConfig.EduMissionConf();

                                        ArrayList<BeaconMissionInfo> tBeaconInfoList = new ArrayList<BeaconMissionInfo>();

                                        String minor = tCTDetailView.queryDetilViewMinor();
                                        String major = tCTDetailView.queryDetilViewMajor();
                                        String uuid = tCTDetailView.queryDetilViewUUID();
                                        int tag = tCTDetailView.queryDetailViewTag();
                                        // A detail view becomes a beacon only when uuid, major and
                                        // minor are non-empty and its tag is neither -1 nor 0.
                                        if(minor != null && major != null && uuid != null && tag != -1 && !minor.equals("") && !major.equals("") && !uuid.equals("") && tag != 0) {
                                            uuid = uuid.replaceAll("-", "");
                                            BeaconMissionInfo tBeaconInfo = new BeaconMissionInfo(uuid, major, minor);
                                            tBeaconInfo.setDolbalOrDetailView("DetailView");
                                            // The dolbal index stays 0-based, while beacon index
                                            // and map index use the 1-based number. Example:
                                            // stack4 0 gives dolbal index 0 and beacon index "1".
                                            tBeaconInfo.setDolbalIndex(stack4);
                                            tBeaconInfo.setBeacon_index(Integer.toString(index));
                                            tBeaconInfo.setBeacon_tag(Integer.toString(tag));
                                            tBeaconInfo.setBeacon_beacon_jeju_id(Integer.toString(tag));
                                            tBeaconInfo.setMap_index(Integer.toString(index));
                                            tBeaconInfo.setMap_url("dummy");
                                            tBeaconInfo.setX("0");
                                            tBeaconInfo.setY("0");
                                            tBeaconInfoList.add(tBeaconInfo);

                                            tEduMissionConf.setBeaconMissionInfoList(tBeaconInfoList);
                                            PelrolixConfig.instance().getGloablEMC_Detail_View().add(tEduMissionConf);
                                            PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission = true;
                                        }
                                    }
                                }
                            }

                            // g_user_type is read again here instead of using mUserType, so a
                            // change after construction is seen. Only type 2 toggles Bluetooth and
                            // the beacon service.
                            if( Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type) == 2 ){
                                if(PelrolixConfig.instance().getGlobalCP().g_isCurrentEduInlcudedBeaconMission){
                                    tCTDetailView.turnOnBT();
                                    tCTDetailView.BeaconService_on();
                                }else{
                                    tCTDetailView.BeaconService_off();
                                }
                            }

                        } else {
                            // A missing mission array leaves the cleared lists empty, and the map
                            // call below still runs.
                            CLog.d( "kcn", "Datahandling.reqParsing() Internal Error API 109-1: It's not found MissionList of selected education" );
                        }
                    }

                    // Runs for every switch value, including ones that skipped the rebuild above.
                    tCTDetailView.goToMissionMapAfterCallAPI();
                }
                break;

                // Unknown API numbers are logged and return false without touching state.
                default : CLog.d( "kcn", "Datahandling.reqParsing() Out of API bound");
                    return false;
            }
        }
        else
        {
            CLog.d("kcn", "Datahandling.reqParsing() UTF-8 conversion fail");
            return false;
        }

        return true;
    }

    /**
     * A second dispatcher keyed by API number and switch value. The API and switch pairs it does
     * not list fall through and do nothing. It neither reads a response nor sets the reference
     * view.
     */
    public void DataHandling(Object idxRefObj, int idxApi, int idxSw) {
        switch (idxApi) {
            case 17:
                if (idxSw == 1 || idxSw == 2) {
                    processAPI_17_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 86:
                if (idxSw == 1) {
                    processAPI_86_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 90:
                if (idxSw == 1) {
                    processAPI_90_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 92:
                if (idxSw == 1) {
                    processAPI_92_SW_1(idxRefObj, idxApi, idxSw);
                }
                if (idxSw == 2) {
                    processAPI_92_SW_2(idxRefObj, idxApi, idxSw);
                }
                if (idxSw == 3) {
                    processAPI_92_SW_3(idxRefObj, idxApi, idxSw);
                }
                break;
            case 97:
                if (idxSw == 1) {
                    processAPI_97_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            // Switch values 1 to 4 all go to the same handler.
            case 100:
                if (idxSw == 1
                        || idxSw == 2
                        || idxSw == 3
                        || idxSw == 4) {
                    processAPI_100_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 101:
                if (idxSw == 1) {
                    processAPI_101_SW_1(idxRefObj, idxApi, idxSw);
                }
                if (idxSw == 2) {
                    processAPI_101_SW_2(idxRefObj, idxApi, idxSw);
                }
                break;
            case 102:
                if (idxSw == 1) {
                    processAPI_102_SW_1(idxRefObj, idxApi, idxSw);
                }
                if (idxSw == 2) {
                    processAPI_102_SW_2(idxRefObj, idxApi, idxSw);
                }
                if (idxSw == 3) {
                    processAPI_102_SW_3(idxRefObj, idxApi, idxSw);
                }
                break;
            case 117:
                if (idxSw == 1) {
                    processAPI_117_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 34:
                if (idxSw == 1) {
                    processAPI_34_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
            case 35:
                if (idxSw == 1) {
                    processAPI_35_SW_1(idxRefObj, idxApi, idxSw);
                }
                break;
        }
    }
    /**
     * Each processAPI method below only writes a log marker; none changes state or calls back a
     * screen.
     */
    public void processAPI_34_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 16 ------");
    }

    public void processAPI_35_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 10 ------");
    }

    public void processAPI_100_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 14 ------");
    }

    public void processAPI_102_SW_2(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 12 ------");
    }

    public void processAPI_102_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 01 ------");
    }

    public void processAPI_102_SW_3(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 07 ------");
    }

    public void processAPI_101_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 02 ------");
    }

    public void processAPI_101_SW_2(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 08 ------");
    }

    public void processAPI_97_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 17 ------");
    }

    public void processAPI_92_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 05 ------");
    }

    public void processAPI_92_SW_2(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 06 ------");
    }

    public void processAPI_92_SW_3(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 11 ------");
    }

    public void processAPI_86_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 09 ------");
    }

    public void processAPI_90_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 22 ------");
    }

    public void processAPI_17_SW_1(Object idxRefObj, int idxApi, int idxSw){
        CLog.d("ijk_ct_reduce","------ 13 ------");
    }

    /**
     * Takes no action at all.
     */
    public void processAPI_117_SW_1(Object idxRefObj, int idxApi, int idxSw){
    }


}
