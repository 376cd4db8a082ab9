package soldelix.apiclass;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

import net.pelrolix.Beacon.BeaconMissionInfo;

import org.json.JSONArray;

/**
 * Process-wide configuration and session state. Nearly every field is static, so all instances
 * share one set of values, and instance() only decides when the containers are first allocated.
 */
public class PelrolixConfig {

    /**
     * Not final, so it can be flipped at runtime. Every reader sees the change.
     */
    public static boolean mIsReleaseMode = true;

    /**
     * Final and compiled in. Every server-dependent getter below (URL prefixes, org and party
     * codes, the session code, the payment URL) switches on this single value, so changing it
     * moves all of them together.
     */
    public static final ServerType mServerType = ServerType.REAL;
    /**
     * Read by the request layer to choose how calls are sent.
     */
    public static final MethodType mMethodType = MethodType.POST;

    /**
     * Inner, non-static holders used only as namespaces for constants. Only URL_PREFIX and
     * DOWN_URL_PREFIX are read by the getters below.
     */
    class TestServer {
        private static final String URL_PREFIX =              "https://test.site-a.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA =        "https://test.site-b.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_OJH =    "https://test.site-d.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_YCS =    "https://test.site-f.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_YKS =    "https://test.site-g.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_CW =     "https://test.site-c.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_TB =     "https://test.site-e.example/API/JSP_API_3/";
        private static final String DOWN_URL_PREFIX =         "https://s3-ap-northeast-1.amazonaws.com/";
    }
    class RealServer {
        private static final String URL_PREFIX =              "https://www.site-a.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA =        "https://www.site-b.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_OJH =    "https://www.site-d.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_YCS =    "https://www.site-f.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_YKS =    "https://www.site-g.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_CW =     "https://www.site-c.example/API/JSP_API_3/";
        private static final String URL_PREFIX_GABIA_TB =     "https://www.site-e.example/API/JSP_API_3/";
        private static final String DOWN_URL_PREFIX =         "https://s3-ap-northeast-1.amazonaws.com/";

        /**
         * Declared but not returned by any getter here.
         */
        private static final String URL_PREFIX_SUWON_ICT =    "https://www.site-h.example/API/JSP_API_3/";

        /**
         * Plain HTTP on a custom port. Android blocks cleartext traffic by default from API 28
         * unless the network security config allows it.
         */
        private static final String URL_PREFIX_JEJU_MINSOK =  "http://site-i.example:8081/API/JSP_API_3/";
        private static final String DOWN_URL_PREFIX_JEJU_MINSOK =    "https://s3-ap-northeast-1.amazonaws.com/";

        private static final String URL_PREFIX_NETTHINK =         "http://203.0.113.10/JSP_API_3/";
        private static final String DOWN_URL_PREFIX_NETTHINK =         "http://site-j.example";
    }
    class LocalServer {
        /**
         * A LAN address. It is reachable only from the same local network, and only with cleartext
         * traffic allowed.
         */
        private static final String URL_PREFIX =              "http://192.168.1.81/API/ins_test_2/";
        private static final String DOWN_URL_PREFIX =         "http://s3-ap-northeast-1.amazonaws.com/";
    }

    /**
     * Upper bound on individual entries in the percent view, exposed through
     * getNumberOfMaxIndividual.
     */
    private static final int INDIVIDUAL_MAX = 150;
    /**
     * Upper bound on team entries in the percent view, exposed through getNumberOfMaxTeam.
     */
    private static final int TEAM_MAX = 50;
    /**
     * Pixel limit for saved camera images, exposed through getCameraImageWidthMax.
     */
    private static final int CAMERA_IMAGE_WIDTH_MAX = 5000;
    private static final int CAMERA_IMAGE_HEIGHT_MAX = 5000;

    private static String        g_recommend_contents;                              // 추천 컨텐츠
    private static String        g_popular_contents;                                // 인기 컨텐츠
    public String getRecommendContents() {
        return g_recommend_contents;
    }
    public void  setRecommendContents(final String _data) {
        g_recommend_contents = _data;
    }
    public String getPopularContents() {
        return g_popular_contents;
    }
    public void  setPopularContents(final String _data) {
        g_popular_contents = _data;
    }


    private static String        g_advertise;                               // 광고
    private static String        g_other_contents;                          // 다른 컨텐츠
    private static String        g_main_contents;                           // 주요 컨텐츠
    /**
     * Caps the working height. A device 1920 tall gets 1080, and one 800 tall gets 800.
     */
    private final int           desiredHeight   = 1080;
    public int getDesiredHeight() {
        // mDeviceHeight starts at 0, so this returns 0 until something records the real screen
        // size.
        if(mDeviceHeight > desiredHeight) {
            return desiredHeight;
        }
        return mDeviceHeight;
    }
    /**
     * Caps the working width. A device 1440 wide gets 720, and one 480 wide gets 480.
     */
    private final int           desiredWidth    = 720;
    public int getDesiredWidth() {
        if(mDeviceWidth > desiredWidth) {
            return desiredWidth;
        }
        return mDeviceWidth;
    }
    public boolean showNFCCheckPopup() { return false; }

    /**
     * Builds a new array on every call, so callers may change the result without touching later
     * calls. The entries are matched by the caller, and this method only supplies them.
     */
    public String[] getInvalidNameList() {
        String[] inValidName = new String[]{
                "penis", "자지", "보지", "cunt", "vulva", "섹스", "sex", "씨발"
                , "씨팔", "시발", "시팔", "씹", "창녀", "prostitute", "좆", "좃"
                , "오입", "개새끼", "씹새끼", "십새끼", "지랄", "성교", "유방"
                , "글래머", "빠구리", "썅년", "썅놈", "쌍년", "쌍놈"
        };
        return inValidName;
    }

    private final boolean MOD_FLAG = false;

    public enum ServerType {
        REAL,
        TEST,
        LOCAL
    }
    public enum MethodType {
        GET,
        POST
    }

    public static int      mDeviceWidth    = 0;
    public static int      mDeviceHeight   = 0;
    /**
     * True on API 29 and above, the level from which the storage access framework path is used.
     */
    public boolean checkOsVersionForSaf() {
        boolean result = false;

        if(Build.VERSION.SDK_INT >= 29) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public String getPushProjectID() {
        return "PUSH_PROJECT_ID";
    }

    public boolean isShowingRnDResultPopup() { return false; }
    public boolean enableGpsDebugMode() { return false; }
    public String getFileUriProvider() {
        return "net.pelrolix.kj.fileprovider";
    }

    private static PelrolixConfig PelrolixInstance = null;
    /**
     * Lazy singleton with no synchronization. The first call allocates every shared container. Two
     * threads racing on the first call can each build a new set, and the later set overwrites the
     * earlier one. Call it once from the main thread before any worker uses it.
     */
    public static PelrolixConfig instance() {

        // The containers are created only inside this branch. Code that builds PelrolixConfig with
        // the public constructor, without ever calling instance(), finds every list and conf
        // object still null.
        if(PelrolixInstance == null) {
            PelrolixInstance = new PelrolixConfig();

            g_uc = new UserConf();
            g_ec = new ArrayList<>();
            g_emc = new ArrayList<>();
            g_emc_detail_view = new ArrayList<>();
            g_atc = new AttendanceConf();
            g_tc = new TeamConf();
            g_rc = new RegConf();
            g_tl = new ArrayList<>();
            g_pc = new PercentConf();
            g_cp = new PelrolixParam();
            g_mtc = new MyThemeConf();
            g_stdying_edu_conf = new EduConf();
            g_msp = new MissionSubmitPath();
            g_dolbal_after_ar_finish = new ArrayList<>();
            g_dolbal_mission_index = new ArrayList<>();
            g_dolbal_mission_status = new ArrayList<>();
            g_detail_view_mission_bt_status = new ArrayList<>();

            g_ct_allContentList = new ArrayList<Integer>();
            g_ct_allContentList_category1 = new ArrayList<String>();

            g_shortest_path = new ArrayList<>();
            g_course_custom_yn_local = new ArrayList<>();
            g_course_custom_sequence_local = new ArrayList<>();

            // These timer strings start empty rather than null, so callers can compare them
            // without a null check. That holds only after instance() has run.
            g_time_check_start = "";
            g_time_check_end = "";
            g_time_check_run = "";

            g_isGcmPush = false;
            g_gcmType = "";
            g_gcmMessage = "";
            g_gcmEventUrl = "";
        }

        return PelrolixInstance;
    }

    /**
     * Stays public, and a new object shares the same static state. It does not reset anything that
     * instance() set up.
     */
    public PelrolixConfig() {}

    // 선택한 미션 인덱스를 저장 및 반환한다.
    private static  int g_emc_selected_mission_index;
    public int getSelectedMissionIndex() {
        return g_emc_selected_mission_index;
    }
    public void setSelectedMissionIndex(final int _data) {
        g_emc_selected_mission_index = _data;
    }


    // 전체 컨텐츠 목록을 반환한다.
    private static ArrayList<Integer>        g_ct_allContentList = null;
    public ArrayList<Integer> getCTAllContentList() {
        return g_ct_allContentList;
    }

    // 전체 컨텐츠 목록의 카테고리를 반환한다.
    private static ArrayList<String>        g_ct_allContentList_category1 = null;
    public ArrayList<String> getCTAllContentListCategory1() {
        return g_ct_allContentList_category1;
    }


    // 선택한 콘텐츠 정보를 저장한다.
    private static EduConf                  g_stdying_edu_conf = null;

    /**
     * Returns the position in g_ec whose edu code matches the currently studying course, or -1 if
     * none matches. This throws if setSelectedEduIndex has never been called, because
     * g_stdying_edu_conf then holds a fresh EduConf whose code is "0" and may not be in the list.
     * It also throws if g_ec holds an entry whose code is null.
     */
    public int getSelectedEduIndex() {
        for(int i=0; i<g_ec.size(); i++) {
            // Codes are compared as strings, so "07" and "7" count as different courses.
            if(g_ec.get(i).g_edu_code.equals(g_stdying_edu_conf.g_edu_code)) {
                return i;
            }
        }

        return -1;
    }
    /**
     * Returns the code of the course set by setSelectedEduIndex. Before that, it returns the
     * default "0" of the EduConf built in instance().
     */
    public String getCurrentStudyingEduCode() {return g_stdying_edu_conf.g_edu_code;}
    /**
     * Stores the very object from g_ec, not a copy, so later edits through either reference show
     * in both. An index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void setSelectedEduIndex(final int _index) {
        g_stdying_edu_conf = g_ec.get(_index);
    }

    // 선택한 테마 코드를 저장 및 반환한다.
    private static String  g_emc_selected_themecode;
    public String getSelectedThemeCode() {
        return g_emc_selected_themecode;
    }
    public void setSelectedThemeCode(final String _data) {
        g_emc_selected_themecode = _data;
    }

    // 이메일 아이디
    private static String g_email_id;
    public String getEmailId() { return g_email_id; }
    public void setEmailId(final String _email) { g_email_id = _email; }

    private static String g_statistic;
    public String getStatistic() { return g_statistic; }
    public void setStatistic(final String _statistic) { g_statistic = _statistic; }

    public String getAdvertise() { return g_advertise; }
    public void setAdvertise(final String _advertise) { g_advertise = _advertise; }

    public String getOtherContents() { return g_other_contents; }
    public void setOtherContents(final String _other_contents) { g_other_contents = _other_contents; }

    public String getMainContents() { return g_main_contents; }
    public void setMainContents(final String _main_contents) { g_main_contents = _main_contents; }

    // UserConf 데이터를 저장한다.
    private static UserConf g_uc = null;

    // EduConf 데이터를 저장한다.
    private static ArrayList<EduConf> g_ec = null;

    // EduMission 데이터를 저장한다.
    private static ArrayList<EduMissionConf> g_emc = null;

    // EduMission 데이터를 저장한다 - Detail View
    private static ArrayList<EduMissionConf> g_emc_detail_view = null;

    // AttendanceConf 데이터를 저장한다.
    private static AttendanceConf g_atc = null;

    // TeamConf 데이터를 저장한다.
    private static TeamConf g_tc = null;

    // RegConf 데이터를 저장한다.
    private static RegConf g_rc = null;

    // TeamList를 저장한다. {팀 정보}
    private static ArrayList<TeamList> g_tl = null;

    // 퍼센트를 결정하기 위해 선택된 코스를 저장하는 전역변수;
    private static PercentConf g_pc = null;

    // 원활한 서비스를 위해 필요한 변수들 및 기능들
    private static PelrolixParam g_cp = null;

    // 내 작업 학습 테마 설정을 위해 필요한 변수들 및 기능들
    private static MyThemeConf g_mtc = null;

    private static MissionSubmitPath g_msp = null;

    // 돌발미션을 실행할 비콘의 정보를 저장한다.
    private static ArrayList<BeaconMissionInfo> g_dolbal_after_ar_finish = null;

    // 돌발미션의 실행 미션의 순서를 저장한다.
    private static ArrayList<Integer> g_dolbal_mission_index = null;

    // 돌발미션 상태를 저장한다.
    private static ArrayList<Integer> g_dolbal_mission_status = null;

    // 디테일 뷰 미션 버튼 상태를 저장한다.
    private static ArrayList<Boolean> g_detail_view_mission_bt_status = null;

    // 최단 거리 계산 방식으로 정렬된 미션 순서
    private static ArrayList<Integer> g_shortest_path = null;

    // 코스 선택 페이지에서 한개의 코스 선택시 코스별 미션 순서를 정해줄수있는 기능 여부를 저장
    private static ArrayList<String> g_course_custom_yn_local = null;

    // 코스 선택 페이지에서 한개의 코스 선택시 코스별 미션 순서의 index 배열값을 저장
    private static ArrayList<ArrayList<Integer>> g_course_custom_sequence_local = null;

    // 시간 체크 정보
    private static String g_time_check_start;
    private static String g_time_check_end;
    private static String g_time_check_run;

    // FCM 푸시 관련
    private static boolean g_isGcmPush = false;
    private static String g_gcmType;
    private static String g_gcmMessage;
    private static String g_gcmEventUrl;

    /**
     * Returns a boxed Boolean, autoboxed from the primitive, so it is never null.
     */
    public Boolean getGcmPush() {
        return g_isGcmPush;
    }
    public void setGcmPush(boolean _data) { g_isGcmPush = _data; }
    public String getGcmType() { return g_gcmType; }
    public void setGcmType(String _type) { g_gcmType = _type; }
    public String getGcmMsg() { return g_gcmMessage; }
    public void setGcmMsg(String _msg) { g_gcmMessage = _msg; }
    public String getGcmUrl() { return g_gcmEventUrl; }
    /**
     * The trailing semicolon is an empty member declaration and is legal Java.
     */
    public void setGcmUrl(String _url) { g_gcmEventUrl = _url; };

    public UserConf getGlobalUC()                           { return g_uc; }
    public ArrayList<EduConf> getGlobalEC()                 { return g_ec; }
    public ArrayList<EduMissionConf> getGloablEMC()         { return g_emc; }
    public ArrayList<EduMissionConf> getGloablEMC_Detail_View() {return g_emc_detail_view;}
    public ArrayList<BeaconMissionInfo> getDolbalBeaconAfterARFinish() {
        return g_dolbal_after_ar_finish;
    }
    public ArrayList<Integer> getDolbalMissionIndex() {
        return g_dolbal_mission_index;
    }
    public ArrayList<Integer> getDolbalMissionStatus() {
        return g_dolbal_mission_status;
    }
    public ArrayList<Boolean> getDetailViewBtStatus() {
        return g_detail_view_mission_bt_status;
    }

    public AttendanceConf getGloablATC()                    { return g_atc; }
    public void setGloablATC(AttendanceConf _data)          { g_atc = _data; }

    public RegConf getGlobalRC()                            { return g_rc; }
    public TeamConf getGlobalTC()                           { return g_tc; }
    public ArrayList<TeamList> getGlobalTL()                { return g_tl; }
    public PercentConf getGlobalPC()                        { return g_pc; }
    public PelrolixParam getGlobalCP()                       { return g_cp; }
    public MyThemeConf getGlobalMTC()                       { return g_mtc; }
    public MissionSubmitPath getGlobalMSP()                 { return g_msp; }

    public ArrayList<Integer> getShortestPath()             { return g_shortest_path; }
    public ArrayList<String> getCourseCustomYnLocal()    { return g_course_custom_yn_local; }
    public ArrayList<ArrayList<Integer>> getCourseCustomSequenceLocal()    { return g_course_custom_sequence_local; }

    public String getTimeCheckStart() { return g_time_check_start; }
    public void setTimeCheckStart(String _time) {g_time_check_start = _time; }
    public String getTimeCheckEnd() { return g_time_check_end; }
    public void setTimeCheckEnd(String _time) {g_time_check_end = _time; }
    public String getTimeCheckRun() { return g_time_check_run; }
    public void setTimeCheckRun(String _time) {g_time_check_run = _time; }

    // 퍼센트 페이지를 위해, 선택된 코스를 저장한다.
    public static class PercentConf{
        /**
         * "0" marks "not chosen yet" for these string fields. Checks against null will not detect
         * the unset state.
         */
        public String           g_selected_educode = "0";
        public String           g_selected_eduname = "0";
        public int              g_callflow_index = 0;
        public String           g_selected_edu_themetype = "0";

        // 팀/강사 선택을 함에 있어서 기본 선택코스의 정보를 저장하는 변수들;
        public String           g_default_educode = "0";
        public String           g_default_eduname = "0";

        // 팀/개인 정보 입력에 관한 변수들;
        public String           g_selected_orgcode = "0";
        public String           g_selected_orgname = "0";
        public String           g_selected_partyname = "0";

        PercentConf() {}
    }

    // 내 미션 정보
    public static class MyMissionClass {
        public String g_MyMissionTitle = "0";           // 미션 제목
        public String g_MyMissionDesc = "0";            // 미션 상세 설명
        public String g_MyMissionCode = "0";            // 미션 코드

        /**
         * -1 means no grid cell is touched.
         */
        public int g_MyMissionTouchedIndex = -1;        // 선택한 미션의 그리드 번호

        public ArrayList<String> g_MyWorkSheetGalleryPaths = null;          // 각 미션별 파일 Path 정보 - 갤러리
        public ArrayList<String> g_MyWorkThumGalleryPaths = null;           // 각 미션별 Thumb 파일 Path 정보 - 갤러리

        public ArrayList<String> g_MyAWS3Urls = null;                       // 각 미션별 AWS3 URL 정보
        public ArrayList<String> g_MyAWS3ThumUrls = null;                   // 각 미션별 AWS3 Thumb URL 정보
    }

    public int getSelectedPercentTeamIndex() { return g_pc_selected_percent_team_index; }
    public void  setSelectedPercentTeamIndex(final int _index) { g_pc_selected_percent_team_index = _index; }

    public int getSelectedGoodMissionIndex() { return g_pc_selected_good_mission_index; }
    public void  setSelectedGoodMissionIndex(final int _index) { g_pc_selected_good_mission_index = _index; }

    private static int g_pc_selected_percent_team_index;
    private static int g_pc_selected_good_mission_index;

    // 내 테마 설정 정보를 저장한다.
    public static class MyThemeConf{
        /**
         * Null until a theme is loaded. MyThemeConfClear puts it back to null, so readers must
         * check for null.
         */
        public  ArrayList<MyMissionClass> g_MyMissionList = null;
        public  int g_MyWorksheetIndex = 0;
        public  int g_MyWorkThumIndex = 0;
        public  String g_MyThemeDate = "0";
        public  String g_MyThemeThumbUrl = "0";                         // AWS3 파일 Path
        public  String g_MyThemeTitle = "0";                            // 테마 이름
        public  String g_MyThemeDesc = "0";                             // 테마 상세 설명
        public  int g_MyMissionTouchedIndex = 0;                        // 선택한 미션의 그리드 번호
        public  int g_MyMissionListIndex = 0;                           // 미션들의 인덱스
        public  String g_MyThemeThumbUrl_s = "0";                       // AWS3 파일 Path
        public  String g_MyThemeCode;

        public  boolean g_isModifiedAndAdd = false;                     // 수정되고 추가된건지 아닌지 확인
        public  boolean g_isFromModify = false;                         // 수정에서 왔는지 여부

        MyThemeConf() {}

        /**
         * Reset to the unselected state. The touched index goes to -1, not the field's initial 0,
         * and g_MyThemeCode goes to "0", not the initial null. g_MyMissionListIndex and
         * g_MyThemeThumbUrl_s are left unchanged.
         */
        public void MyThemeConfClear() {
             g_MyMissionList = null;
             g_MyWorksheetIndex = 0;
             g_MyWorkThumIndex = 0;
             g_MyThemeDate = "0";
             g_MyThemeThumbUrl = "0";
             g_MyThemeTitle = "0";
             g_MyThemeDesc = "0";
             g_MyMissionTouchedIndex = -1;
             g_MyThemeCode = "0";
             g_isModifiedAndAdd = false;
             g_isFromModify = false;
        }
    }

    // 원활한 서비스를 위한 공용 변수들
    public static class PelrolixParam {
        /**
         * Null until the messenger fills them. Readers must check before calling get.
         */
        public HashMap<String, String> g_PNewMessageSize = null;
        public HashMap<String, String> g_POldMessageSize = null;
        public boolean g_Message_Prefresh = false;

        public boolean g_Message_refresh = false;
        public HashMap<String, Integer> g_NewMessageSize = null;                          // 각 방별 새로운 메시지의 개수를 저장
        public HashMap<String, Integer> g_OldMessageSize = null;                          // 각 방별 옛날 메시지의 개수를 저장
        public int g_EduListIndex = 0;
        public boolean g_isMessangerStart = true;
        public boolean g_isThemeEduListRefesh = false;                  // 테마 에듀 리스트를 새로고침 할것인지 아닌지 체크;
        public boolean g_isDemo = false;
        public String g_JoinOrgCode;
        public String g_JoinOrgName = "0";
        public String g_JoinStudentUserName;
        public String g_JoinStudentOrgNameList;
        public String g_JoinStudentUserCode;
        public String g_JoinStudentStatus;
        public String g_JoinStudentUserEmail;
        public String g_JoinTeacherName;
        public String g_JoinTeacherOrgName;
        public String g_JoinTeacherPartyName;
        public String g_JoinTeacherOrgCode;
        public String g_JoinTeacherPartyCode;
        public boolean g_isDemoProfile = false;                         // 프로파일 정보를 사용자가 입력했는가 아닌가를 나타내는 state
        public boolean g_isDemoMsgBelowButtonPlus = false;
        public boolean g_isMyTheme = true;
        public int g_keyboardHeight = 0;
        public boolean g_isReload = false;
        /**
         * Defaults to 2 until the device type is set.
         */
        public int g_DeviceType = 2;
        public boolean g_isDebugTitle = false;
        public String g_GcmRegitID = null;
        public int g_GcmPushNotiIndex = 0;
        public boolean g_isBluetooth = false;
        public boolean g_isCurrentEduInlcudedBeaconMission = false;
        public boolean g_willBeaconLoop = true;
        /**
         * -1 means no beacon mission is active.
         */
        public int g_beaconMissionIndex = -1;

        PelrolixParam() {}
    }

    // 가입에 관련된 data를 담는다.
    public static class RegConf {
        public boolean g_regconf_on = false;
        /**
         * "-1" marks unset in this class, unlike the "0" used in most other confs.
         */
        public String g_theme_code = "-1";
        public String g_theme_whocallme = "-1";
        public String g_theme_cate_code = "-1";

        RegConf() {}
    }

    // 팀 리스트를 저장한다.
    public static class TeamList {
        public String g_edu_code = "0";
        public String g_team_code = "0";
        public String g_team_name = "0";
    }

    // 팀 정보 관련 데이터를 담는다.
    public static class TeamConf {
        /**
         * "-1" marks unset. The string fields below that default to "0" or "" use different
         * sentinels, so check each field against its own default.
         */
        public String g_IsTeam = "-1";
        public String g_team_code = "-1";
        public String g_team_name = "-1";
        public String g_edu_join_code = "-1";
        public String g_gift_receive_yn = "-1";
        public String g_IsTeamSel = "-1";
        public String g_team_type = "0";
        public String g_isExpiration = "0";                 // 사용 중인 기관/팀의 만료기간 여부를 나타냄.
        public String g_is_union_pay = "";                  // 공동 구매 상품인지를 나타냄.
        public String g_use_union_pay = "";                 // 공동 구매 상품을 사용함을 나타냄.
        public String g_code_use_number = "";               // 공동 구매코드의 사용횟수를 나타냄.

        // 무료 학습 페이지에서 추가한 것인가를 의미하는 변수;
        // 무료 학습 -> Y, 기본값 : N
        public String g_is_from_free_trial = "N";
    }

    // 출석 비콘 정보를 담는다.
    public static class AttendanceConf {
        /**
         * The setter replaces the list reference without copying it, so later changes made by the
         * caller show here.
         */
        private ArrayList<BeaconMissionInfo> g_attendance_beacon_list = new ArrayList<>();
        public void setAttendanceInfoList(ArrayList<BeaconMissionInfo> _beacon_info_list) {
            g_attendance_beacon_list = _beacon_info_list;
        }
        public ArrayList<BeaconMissionInfo> getAttendanceInfoList() {
            return g_attendance_beacon_list;
        }
    }

    // 교육미션 conf
    public static class EduMissionConf {
        public String g_mission_code = "0";
        public String g_mission_title = "0";
        public String g_mission_desc = "0";
        public String g_mission_thumb = "0";
        public String g_mission_level = "0";
        public String g_mission_good_count = "0";
        public String g_mission_theme_type = "0";
        public String g_mission_room_code = "0";
        public String g_mission_status = "0";
        public String g_mission_isbeacon = "0";
        /**
         * Defaults to kind "1", not "0" like the other fields.
         */
        public String g_mission_mission_kind = "1";
        public String g_mission_beacon_status = "0";
        public boolean g_willBeaconLoop = true;

        public String g_mission_puuid = "0";
        public String g_mission_major = "0";
        public String g_mission_minor = "0";

        public boolean g_mission_isopen = false;
        public String g_mission_edu_miss_code = "0";
        /**
         * Has no default, so it stays null until it is assigned.
         */
        public String g_mission_percent;
        private ArrayList<BeaconMissionInfo> g_beacon_mission_info_list = new ArrayList<>();

        /**
         * Stores the caller's list as-is. Passing null makes the getter return null.
         */
        public void setBeaconMissionInfoList(ArrayList<BeaconMissionInfo> _beacon_info_list) {
            g_beacon_mission_info_list = _beacon_info_list;
        }
        public ArrayList<BeaconMissionInfo> getBeaconMssionInfoList() {
            return g_beacon_mission_info_list;
        }

        // GPS 위치기반 다이얼로그 관련
        public String g_mission_gps_exist = "N";                // GPS 위치기반 미션 활성화 유무
        public String g_mission_gps_popup = "N";                // GPS 위치기반 다이얼로그 표시 유무
        public String g_mission_gps_latitude = "0";             // GPS 위치 위도
        public String g_mission_gps_longitude = "0";            // GPS 위치 경도
        public String g_mission_gps_radius = "0";               // GPS 위치 반경
        public String g_mission_timer_max = "0";               // 타이머 미션의 최대 시간
    }

    // 교육 conf
    public static class EduConf {
        /**
         * Has no default, so it stays null until it is assigned.
         */
        public String g_edu_exp;
        public String g_edu_code = "0";
        public String g_edu_img = "0";
        public String g_edu_thum_img = "0";

        public String g_edu_name = "0";
        public String g_edu_cate_code = "0";
        public String g_edu_cate_name = "0";
        public String g_edu_th_code = "0";
        public String g_edu_th_name = "0";
        public String g_edu_th_type = "0";
        public String g_edu_expose = "Y";

        // 최단 거리 계산을 위한 변수들
        public String g_is_shortest_path = "";
        public String g_shortest_path_mission_count = "";
        public String g_shortest_path_db_file = "";
        public ArrayList<String> g_shortest_path_list_title = new ArrayList<String>();
        /**
         * Kept parallel to g_shortest_path_list_title. Entry i of each list describes the same
         * path, so add to or remove from both together.
         */
        public ArrayList<JSONArray> g_shortest_path_list_index_json = new ArrayList<JSONArray>();

        // 코스별 미션 순서 나만의 코스 만들기 변수
        public String g_course_custom_yn = "";
        /**
         * Per-course mission order as indexes. It starts empty rather than null.
         */
        public ArrayList<Integer> g_course_custom_sequence = new ArrayList<Integer>();

        // 설명 이미지
        public String g_explain_img = "";

        // 컨텐츠 파일 주소 및 버전 정보
        public String g_file_address = "";
        public String g_file_version = "";

        // beacon {돌발 미션} accuracy
        public String g_dolbal_accuracy = "";

        // Detail View 오차 범위
        public String g_detail_view_accuracy = "";

        // 오디오 가이드 기능 사용 여부
        public String g_is_audio_guide = "";

        // 코스 가격
        public String g_edu_price = "";

        // 지도 가이드 사용 유무
        public String g_is_map_guide = "";

        // 위도 경도 정보
        public String g_gps_latitude = "";
        public String g_gps_longitude = "";

        // 별점 평균
        public String g_star_average = "";

        // 코스의 주소 정보
        public String g_location = "";

        // 이벤트 정보
        public String g_is_event = "";
        public String g_event_url = "";

        // 컨텐츠의 카테고리 저장
        public String g_category_1 = "";

        // 크레커 보상금
        public String g_pelrolix_reward = "";

        // 리뷰 보상금
        public String g_review_reward = "";

        // 코스 간략 설명
        public String g_edu_info = "";

        // 코스 상세 설명
        public String g_edu_info_detail = "";

        // 코스 공지사항
        public String g_edu_notice = "";

        // 무료 미션 번호
        public String g_free_mission_no = "0";

        // 힌트 출력회수
        public String g_hint_number = "";

        // 인앱 광고 사용유무
        public String g_inapp_enable = "";

        // 컨텐츠 구분
        public String g_contents_distinction = "0";

        // 상품 쿠폰번호
        public String g_coupon_list = "";

        public String g_ar_time_out = "";                               // AR 타임아웃 시간을 저장한다.
        public String g_title_color = "";                               // 컨텐츠의 타이틀 색상 정보

        public String g_bad_user = "";
        public String g_other_info = "";                                    // 기타 정보
        public String g_contents_style = "";                               // AR/TTS 컨텐츠 구분 정보

        // 보고서 작성 부분
        public String g_report_api = "";                                    // 보고서 생성때 필요한 API변수가 들어오는 변수
        public String g_report_session = "";                                // 보고서 생성때 필요한 Session변수가 들어오는 변수
        public String g_report_edu_code = "";                               // 보고서 생성때 필요한 Edu Code 변수가 들어오는 변수
        public String g_report_user_org_code = "";                          // 보고서 생성때 필요한 Org Code 변수가 들어오는 변수
        public String g_report_theme_type = "";                             // 보고서 생성때 필요한 Theme Type 변수가 들어오는 변수
        public String g_report_org_code = "";                               // 보고서 생성때 필요한 Organization Code 변수가 들어오는 변수
    }


    // 회원 정보 관련 데이터를 담는다.
    public static class UserConf {
        /**
         * "0" means no session yet.
         */
        public String g_session_code = "0";
        /**
         * Has no default, so it stays null until login fills it.
         */
        public String g_user_name;
        public String g_user_type = "0";
        public String g_party_code = "0";
        public String g_party_name = "0";
        public String g_org_code = "0";
        public String g_org_name = "0";
        public String g_user_org_code = "0";
        public String g_parent_code = "0";
        public String g_parent_user_name = "0";
        public String g_parent_user_email = "0";

        // 출석 관련 변수들
        public String g_attendance_go = "0";                            // 출석 상태(IN)
        public String g_attendance_go_time = "0";                       // 출석 시간(IN)
        public String g_attendance_leave = "0";                         // 출석 상태(OUT)
        public String g_attendance_leave_time = "0";                    // 출석 시간(OUT)

        // 그룹 코드 보유 여부
        public String g_has_group_code = "";

        // 보고서 화면에서 사용하기 위해 저장한 세션 코드
        public String g_session_code_save_for_all_report_activity = "0";

        // 총 코인
        public String g_ct_total_coin = "0";
    }

    // 보고서 리포트 생성할 때 미션별 이미지패스 저장을 위한 ArrayList
    public static class MissionSubmitPath {
        /**
         * All four lists are null until a report is assembled.
         */
        public ArrayList<String> ms_ImgPath = null;
        public ArrayList<String> ms_ImgPathMain = null;

        public ArrayList<String> as_ImgPath = null;
        public ArrayList<String> as_AWSPath = null;
    }

    /**
     * Fixed values in this build. Callers branch on these flags rather than on configuration data.
     */
    public boolean getARIsNotReady() {
        return false;
    }

    public boolean resetNonMemberID() { return true; }
    public boolean removeAllContentsView() { return true; }

    public boolean getNoGiftSystem() { return true; }

    public boolean isRecoBeacon() { return true; }

    public String getBeaconSystemName() { return "NO"; }

    public boolean enableDebugMode() {
        return true;
    }

    public boolean useOnlyNonMember() {
        return true;
    }

    // 접두사 prefix
    public String getPrefixURL() {
        // Shorthand for module 1, the only module that has an address.
        return this.getPrefixURL(1);
    }

    // 모듈 1 에 대한 API 서버 주소를 반환한다.
    public String getPrefixURL(final int _module) {
        String URL_DEST = "";
        if(_module == 1) {
            // mServerType is final, so only one branch ever runs in a given build. The trailing
            // else-if for LOCAL leaves the result empty for any future enum value.
            if(mServerType == ServerType.REAL) {

                URL_DEST = RealServer.URL_PREFIX;

            } else if(mServerType == ServerType.TEST) {

                URL_DEST = TestServer.URL_PREFIX;

            } else if(mServerType == ServerType.LOCAL) {

                URL_DEST = LocalServer.URL_PREFIX;

            }
        }

        return withServerSetting(URL_DEST);
    }

    /**
     * The setting pelrolix.server (a base address such as http://127.0.0.1:8080) takes the place
     * of an address's own scheme, host and port; unset, the address stays as it is.
     */
    public static String withServerSetting(String url) {
        String server = System.getProperty("pelrolix.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Ignores the module and picks the file download host for the current server type. The REAL
     * and TEST hosts are the same.
     */
    public String getDownloadPrefixURL() {
        String URL_DEST = "";

        if(mServerType == ServerType.REAL) {

            URL_DEST = RealServer.DOWN_URL_PREFIX;

        } else if(mServerType == ServerType.TEST) {

            URL_DEST = TestServer.DOWN_URL_PREFIX;

        } else if(mServerType == ServerType.LOCAL) {

            // The LOCAL download host uses http while the others use https.
            URL_DEST = LocalServer.DOWN_URL_PREFIX;
        }

        return withServerSetting(URL_DEST);
    }

    // 퍼센트 아이템의 최대 개수
    public int getNumberOfMaxIndividual() {
        return INDIVIDUAL_MAX;
    }

    public int getNumberOfMaxTeam() {
        return TEAM_MAX;
    }

    // 저장소에 대한 이미지의 저장 사이즈 설정함.
    public int getCameraImageWidthMax() {
        return CAMERA_IMAGE_WIDTH_MAX;
    }

    public int getCameraImageHeightMax() {
        return CAMERA_IMAGE_HEIGHT_MAX;
    }

    public boolean getModeFrag() {
        return false;
    }

    public String getApiName() {
        return "creccerplay";
    }
    public String getResetHiddenKey() {return "RESET_HIDDEN_KEY"; }

    public boolean checkAppVersion() {
        return true;
    }

    // 카카오 채팅 URL
    public static String get_kakao_chat_url() { return "http://pf.kakao.com/_Channel"; }

    // 네트워크별 설정
    public static String get_manager_org_name() { return "org_kj"	; }			// 조직명
    public static String get_manager_party_name() { return "party_kj"; }			// 당사자명
    /**
     * Content org code, which depends on the server type. REAL gives "410", and TEST and LOCAL
     * both give "447".
     */
    public static String get_manager_org_code() { return mServerType == ServerType.REAL ? "410"	: "447"		; }	// 콘텐츠 기관 코드
    /**
     * Content party code. REAL gives "1018", and every other type gives "1044".
     */
    public static String get_manager_party_code() { return mServerType == ServerType.REAL ? "1018" : "1044"; }		    // 콘텐츠 당사자 코드
    public static String get_manager_app_type() { return "25"; }

    // 초기 세션 코드 정보 및 결제 정보(URL)
    public static String get_manager_initial_session_code() {
        // The initial value is overwritten on both branches below. Only REAL differs from the
        // rest.
        String code = "11918";

        if(mServerType == ServerType.REAL) {
            code = "40049";
        } else {
            code = "11918";
        }

        return code;
    }
    public static String get_manager_payment_url() {
        // Test endpoint unless REAL. LOCAL also gets the test URL.
        String response = "http://test.site-k.example/test/charge.do";

        if(mServerType == ServerType.REAL) {
            response = "http://www.site-k.example/test/charge.do";
        } else {
            response = "http://test.site-k.example/test/charge.do";
        }

        return withServerSetting(response);
    }

    /**
     * A prefix that callers presumably extend to form a non-member id.
     */
    public static String get_non_member_id() {
        return "kj_a_";
    }
    public static String get_manager_org_type() { return "25"		; }


    /**
     * Always 1 in this build.
     */
    public int getGUIStye() {

        int GUI_STYLE = 1;

        return GUI_STYLE;
    }

    public boolean getZoomEnable() {
        boolean zoom_enable = false;

        return zoom_enable;
    }

    public boolean getMagnifyPortfolio() {

        boolean magnify_portfolio = false;

        return magnify_portfolio;
    }

    public boolean getAutoClearEnable() {
        boolean auto_clear_enable = false;

        return auto_clear_enable;
    }

    public boolean getPassEvenIfReportMission(){ return false;}

    public boolean getShowWarningPopup(){
        return false;
    }

    // 신고 최대 가능 카운트
    public int getReportMaxCount(){
        return 5;
    }

    // 외장 메모리 APP 폴더 지정
    public String getExternalDownloadPath(){
        return "soldelix/kj";
    }

    // APP package name
    public String getPackageName() {
        return "net.pelrolix.kj";
    }

    public boolean isSuwonIctStyle() { return true; }
    public boolean noSwipeAndShowNaviAtBottomAndIctStyle(String _testNumber) {
        return true;
    }

}
