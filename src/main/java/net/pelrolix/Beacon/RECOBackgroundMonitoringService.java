/*
 * Ranges beacons in the background and reports each sighting as an app-wide broadcast.
 * onStartCommand schedules the sendUpdatesToUI tick one second out; its first run builds the RECO
 * manager, gathers regions from both mission configuration lists and binds, and the connect
 * callback starts ranging each region. A later start rebinds and restarts ranging on the existing
 * regions. Results are copied into mUUID, mMajor and mMinor and broadcast on BROADCAST_ACTION;
 * onDestroy cancels the pending tick, stops ranging and unbinds.
 */
package net.pelrolix.Beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.vellatra.recosdk.RECOBeacon;
import com.vellatra.recosdk.RECOBeaconManager;
import com.vellatra.recosdk.RECOBeaconRegion;
import com.vellatra.recosdk.RECOBeaconRegionState;
import com.vellatra.recosdk.RECOErrorCode;
import com.vellatra.recosdk.RECOMonitoringListener;
import com.vellatra.recosdk.RECORangingListener;
import com.vellatra.recosdk.RECOServiceConnectListener;

import soldelix.apiclass.PelrolixConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.pelrolix.util.CLog;

public class RECOBackgroundMonitoringService extends Service implements RECOMonitoringListener, RECOServiceConnectListener, RECORangingListener {

    private static final String TAG = "RECOBackgroundMonitoringService";
    public  static final boolean ENABLE_BACKGROUND_RANGING_TIMEOUT = false;
    private Intent nIntent;

    /**
     * Null until the first tick runs initRecoBeacon; a non-null mRegions is the sign that it
     * exists.
     */
    private RECOBeaconManager recoManager;

    int mCounter = 0;
    /**
     * False until the first tick has built the manager; after that, ticks only rebind and restart
     * ranging on the existing manager and regions.
     */
    boolean mReset = false;
    /**
     * Starts at 9999 and counts down to 9000 before wrapping; see popupNotification.
     */
    private int mNotificationID = 9999;

    private String mUUID;
    private String mMinor;
    private String mMajor;


    /**
     * Set in the same call that creates recoManager, so null checks on this list also guard
     * against a missing manager.
     */
    private ArrayList<RECOBeaconRegion> mRegions = null;

    /**
     * Milliseconds handed to the manager: scan for 1000, then sleep for 5000.
     */
    private long mScanPeriod = 1000L;
    private long mSleepPeriod = 5000L;

    public static final boolean SCAN_RECO_ONLY = false;

    /**
     * Bound to the looper of the main thread, where a Service is constructed, so the tick and its
     * SDK calls run there.
     */
    private final Handler handler = new Handler();

    /**
     * Receivers register for this action; extras are SIDE, UUID, MAJOR and MINOR strings, plus a
     * double ACCURACY from ranging.
     */
    public static final String BROADCAST_ACTION = "net.pelrolix.Beacon.displayevent";
    /**
     * Only ever assigned "inside", so every broadcast reports that side.
     */
    private String mInRegion = "inside";

    /**
     * Runs once, one second after each onStartCommand, and never reposts itself.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            // Repeat start: bind again and start ranging here directly, in addition to whatever
            // onServiceConnect starts after the bind connects.
            if (mReset) {
                recoBind();

                for (RECOBeaconRegion region : mRegions) {
                    try {
                        recoManager.startRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // First start: build once, then flip mReset so later starts take the branch above.
                initRecoBeacon();
                mReset = true;
            }
        }

    };
    @Override
    public void onCreate() {
        super.onCreate();
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        nIntent = intent;

        // Clears the last reported beacon; only the region and ranging callbacks refill these
        // fields.
        mUUID = "";
        mMinor = "";
        mMajor = "";

        // Removing first collapses back-to-back starts into one tick, one second after the latest
        // start.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
        CLog.d("ijk_RecoSDK_bg_service", "0 - onStartCommand");
        // After the process is killed the service is not recreated until a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    /**
     * Assigns recoManager, so it must run before any bind or ranging call. A major or minor that
     * is not a decimal integer makes Integer.parseInt throw NumberFormatException, which escapes
     * the tick before bind and before mReset is set, so the next start runs this again. A beacon
     * listed in both mission lists yields two regions.
     */
    private void initRecoBeacon() {
        recoManager = RECOBeaconManager.getInstance(getApplicationContext(),
                false,
                false);
        // Only a ranging listener is registered with the manager here.
        recoManager.setRangingListener(this);

        recoManager.setScanPeriod(mScanPeriod);
        recoManager.setSleepPeriod(mSleepPeriod);

        mRegions = new ArrayList<RECOBeaconRegion>();

        ArrayList<PelrolixConfig.EduMissionConf> mission_list = PelrolixConfig.instance().getGloablEMC();
        Iterator<PelrolixConfig.EduMissionConf> ite = mission_list.iterator();
        PelrolixConfig.EduMissionConf conf = null;
        while (ite.hasNext()) {
            conf = ite.next();

            for (BeaconMissionInfo info : conf.getBeaconMssionInfoList()) {
                RECOBeaconRegion region = new RECOBeaconRegion(info.puuid,
                        Integer.valueOf(Integer.parseInt(info.major)) , Integer.valueOf(Integer.parseInt(info.minor)), info.beacon_tag);
                mRegions.add(region);
            }
        }

        ArrayList<PelrolixConfig.EduMissionConf> detailmission_list = PelrolixConfig.instance().getGloablEMC_Detail_View();
        ite = detailmission_list.iterator();
        conf = null;
        while (ite.hasNext()) {
            conf = ite.next();

            for (BeaconMissionInfo info : conf.getBeaconMssionInfoList()) {
                RECOBeaconRegion region = new RECOBeaconRegion(info.puuid,
                        Integer.valueOf(Integer.parseInt(info.major)) , Integer.valueOf(Integer.parseInt(info.minor)), info.beacon_tag);
                CLog.d("ijk_RecoSDK", "Beacon Data : .."+info.puuid + "... / Major : " + info.major + " / minor : " + info.minor);
                mRegions.add(region);
            }
        }

        // Binding last means onServiceConnect finds the full mRegions list.
        recoManager.bind(this);

    }

    /**
     * Throws NullPointerException if called before initRecoBeacon has created recoManager.
     */
    public void recoBind() {

        recoManager.bind(this);
    }

    /**
     * A RemoteException or NullPointerException for one region is printed and the loop moves on to
     * the next.
     */
    protected void stop(ArrayList<RECOBeaconRegion> regions) {
        CLog.d("ijk_RecoSDK_bg_service", "22 - stop");
        for (RECOBeaconRegion region : regions) {
            try {
                recoManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mCounter is reset even when no manager exists, but not when unbind throws RemoteException.
     */
    private void unbind() {
        CLog.d("ijk_RecoSDK_bg_service", "21 - unbind");
        try {
            if (mRegions != null) {
                recoManager.unbind();
            }
            mCounter = 0;
         } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        CLog.d("ijk_RecoSDK_bg_service", "20 - onDestroy");
        super.onDestroy();

        // A tick still pending would build the manager and bind after this. If the first tick
        // never ran, there is no manager to stop or unbind.
        handler.removeCallbacks(sendUpdatesToUI);
        if (mRegions != null) {
            stop(mRegions);
            unbind();
        }
    }

    private void displayLoggingInfo() {

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("SIDE", mInRegion);
        intent.putExtra("UUID", mUUID);
        intent.putExtra("MAJOR", mMajor);
        intent.putExtra("MINOR", mMinor);
        sendBroadcast(intent);

    }

    private void displayLoggingInfo(String side, String uuid, String major, String minor) {

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("SIDE", side);
        intent.putExtra("UUID", uuid);
        intent.putExtra("MAJOR", major);
        intent.putExtra("MINOR", minor);
        sendBroadcast(intent);

    }

    /**
     * Adds ACCURACY, the beacon's distance estimate from ranging, to the four-extra broadcast.
     */
    private void displayLoggingInfo(String side, String uuid, String major, String minor, double accuracy) {

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("SIDE", side);
        intent.putExtra("UUID", uuid);
        intent.putExtra("MAJOR", major);
        intent.putExtra("MINOR", minor);
        intent.putExtra("ACCURACY", accuracy);
        sendBroadcast(intent);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Starts ranging every region; a failure on one is printed and the rest still start.
     */
    @Override
    public void onServiceConnect() {
        CLog.d("ijk_RecoSDK_bg_service", "0 - onServiceConnect");
        for (RECOBeaconRegion region : mRegions) {
            // Ranging
            try {
                recoManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the inside state broadcasts, with the region's proximity UUID and its major and minor
     * as decimal strings; outside sends nothing and leaves the stored fields unchanged.
     */
    @Override
    public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {
        CLog.d("ijk_ct_bt", "RECOBeaconRegionInside is " + RECOBeaconRegionState.RECOBeaconRegionInside + " / sUUID is " + region.getProximityUuid());
        CLog.d("ijk_RecoSDK", "1 - didDetermineStateForRegion");

        if (state.equals(RECOBeaconRegionState.RECOBeaconRegionInside)) {


            String strUuid = region.getUniqueIdentifier();
            String sUUID = region.getProximityUuid();
            int iMajor = region.getMajor();
            int iMinor = region.getMinor();

            CLog.d("ijk_RecoSDK", "RECOBackgroundMonitoringService.didDetermineStateForRegion() RECOBeaconRegionInside iMajor:" + iMajor + ", iMinor:" + iMinor);
            String strPayload = "RegionName : " + strUuid + "\n";
            strPayload += "Proximity UUID : " + sUUID + "\n";
            strPayload += "Major : " + Integer.toString(iMajor) + "\n";
            strPayload += "Minor : " + Integer.toString(iMinor);

            strUuid = region.getUniqueIdentifier();
            mInRegion = "inside";
            mUUID = sUUID;
            mMajor = Integer.toString(iMajor);
            mMinor = Integer.toString(iMinor);

            CLog.d("ijk_ct_bt", "displayLoggingInfo mUUID is " + mUUID + "/mMajor is " + mMajor + "/mMinor is " + mMinor);
            displayLoggingInfo(mInRegion, mUUID, mMajor, mMinor);

        } else if (state.equals(RECOBeaconRegionState.RECOBeaconRegionOutside)) {
        }
    }

    @Override
    public void didEnterRegion(RECOBeaconRegion region, Collection<RECOBeacon> recoBeacons) {
        CLog.d("ijk_RecoSDK", "2 - didEnterRegion");
    }

    @Override
    public void didExitRegion(RECOBeaconRegion recoRegion) {
        CLog.d("ijk_RecoSDK", "3 - didExitRegion");
    }

    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion recoRegion) {
        CLog.d("ijk_RecoSDK", "4 - didStartMonitoringForRegion");
    }

    private void popupNotification(String title) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
        Date date = new Date();
        String formattedDate = dateFormat.format(date);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title + " " + formattedDate)
                .setContentText(title);
        builder.setStyle(new Notification.InboxStyle());
        Notification n = builder.build();
        notificationManager.notify(mNotificationID, n);

        // Worked numbers: 9999 becomes 9998, and 9000 gives 8999 % 1000 + 9000 = 9999, so ids
        // cycle through 9000 to 9999.
        mNotificationID = (mNotificationID - 1) % 1000 + 9000;
    }


    /**
     * Returning null means clients can start this service but not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        CLog.d("ijk_RecoSDK", "5 - onBind");
        return null;
    }

    @Override
    public void onServiceFail(RECOErrorCode recoErrorCode) {
        CLog.d("ijk_RecoSDK", "6 - onServiceFail");
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion recoRegion, RECOErrorCode recoErrorCode) {
        CLog.d("ijk_RecoSDK", "7 - monitoringDidFailForRegion");
    }

    /**
     * One broadcast per ranged beacon, none for an empty collection. UUID, major and minor come
     * from the region, so beacons in one callback differ only in ACCURACY.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<RECOBeacon> recoBeacons, RECOBeaconRegion recoRegion) {

        String strUuid = recoRegion.getProximityUuid();
        int iMajor = recoRegion.getMajor();
        int iMinor = recoRegion.getMinor();
        ArrayList<RECOBeacon> strRegion = new ArrayList<RECOBeacon>(recoBeacons);


        for (RECOBeacon recoBeacon : strRegion) {
            CLog.d("ijk_RecoSDK_bg_service", "9 -  inside!!!");

            mInRegion = "inside";
            mUUID = strUuid;
            mMajor = Integer.toString(iMajor);
            mMinor = Integer.toString(iMinor);
            double distance = recoBeacon.getAccuracy();

            displayLoggingInfo(mInRegion, mUUID, mMajor, mMinor, distance);
        }
    }

    @Override
    public void rangingBeaconsDidFailForRegion(RECOBeaconRegion region, RECOErrorCode errorCode) {

        CLog.d("ijk_RecoSDK", "10 -  rangingBeaconsDidFailForRegion");
    }
}
