/*
 * Checks attendance beacon regions on a repeating five-second cycle and broadcasts each region
 * reported as inside. The first sendUpdatesToUI tick builds a monitoring manager over the regions
 * from the attendance configuration and binds, and the connect callback starts monitoring each
 * region. Each later tick binds, requests the state of every region, stops monitoring and unbinds;
 * the answers reach didDetermineStateForRegion, which counts them and broadcasts inside states on
 * BROADCAST_ACTION. onDestroy cancels the cycle, stops monitoring and unbinds.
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
import com.vellatra.recosdk.RECOServiceConnectListener;

import soldelix.apiclass.PelrolixConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import net.pelrolix.util.CLog;

public class RECOBackgroundMonitoringServiceAttendance extends Service implements RECOMonitoringListener, RECOServiceConnectListener {

    private static final String TAG = "RECOBackgroundMonitoringService";

    private Intent nIntent;

    private RECOBeaconManager recoManager;

    /**
     * Counts state callbacks; unbind resets it to 0.
     */
    int mCounter = 0;
    /**
     * False until the first tick; after that every tick runs the bind, query, stop and unbind
     * cycle.
     */
    boolean mReset = false;
    private int mNotificationID = 9999;

    private String mUUID;
    private String mMinor;
    private String mMajor;


    private ArrayList<RECOBeaconRegion> mRegions = null;

    private long mScanPeriod = 1000L;
    private long mSleepPeriod = 5000L;
    private long mRegionExpirationTime = 7200000L;

    public static final boolean SCAN_RECO_ONLY = true;
    public static final boolean ENABLE_BACKGROUND_RANGING_TIMEOUT = true;

    private final Handler handler = new Handler();

    public static final String BROADCAST_ACTION = "net.pelrolix.Beacon.displayevent";
    /**
     * Never assigned anything but "inside".
     */
    private String mInRegion = "inside";

    /**
     * Reposts itself 5000 ms after each run on either branch, so after one start it runs until
     * onDestroy removes it: ticks fall at 1 s, 6 s, 11 s and so on after the start.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            // Order in a tick: bind, request each region's state, stop monitoring, unbind; state
            // answers land in didDetermineStateForRegion.
            if (mReset) {
                recoBind();

                for (RECOBeaconRegion region : mRegions) {
                    try {
                        recoManager.requestStateForRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                if (mRegions != null) {
                    stop(mRegions);
                }
                unbind();
            } else {
                initRecoBeacon();
                mReset = true;
            }

            handler.postDelayed(this, 5000);
        }

    };
    @Override
    public void onCreate() {
        super.onCreate();
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        nIntent = intent;

        // Clears the last reported beacon before the cycle restarts.
        mUUID = "";
        mMinor = "";
        mMajor = "";

        // Cancelling first means a repeat start restarts the cycle at one second instead of
        // running two cycles.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

        return START_NOT_STICKY;
    }

    private void initRecoBeacon() {
        // Passes SCAN_RECO_ONLY, true here, as the first flag, and registers only a monitoring
        // listener.
        recoManager = RECOBeaconManager.getInstance(getApplicationContext(),
                SCAN_RECO_ONLY, true);
        recoManager.setMonitoringListener(this);

        recoManager.setScanPeriod(mScanPeriod);
        recoManager.setSleepPeriod(mSleepPeriod);

        mRegions = new ArrayList<RECOBeaconRegion>();

        // A major or minor that is not a decimal integer makes Integer.parseInt throw, which
        // leaves run before the bind and before the repost at its end, so the cycle stops until
        // the next start.
        for (BeaconMissionInfo info : PelrolixConfig.instance().getGloablATC().getAttendanceInfoList()) {
            RECOBeaconRegion region = new RECOBeaconRegion(info.puuid,
                    Integer.valueOf(Integer.parseInt(info.major)) , Integer.valueOf(Integer.parseInt(info.minor)), info.beacon_tag);
            CLog.d("ijk", "Attendance Beacon Data : .."+info.puuid + "... / Major : " + info.major + " / minor : " + info.minor + " / tag : " + info.beacon_tag);
            mRegions.add(region);
        }

        recoManager.bind(this);

    }

    public void recoBind() {

        recoManager.bind(this);
    }

    /**
     * A RemoteException or NullPointerException for one region is printed and the loop continues
     * with the next.
     */
    protected void stop(ArrayList<RECOBeaconRegion> regions) {
        for (RECOBeaconRegion region : regions) {
            try {
                recoManager.stopMonitoringForRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-null mRegions shows the manager exists; mCounter returns to 0 unless unbind throws
     * RemoteException.
     */
    private void unbind() {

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
        super.onDestroy();

        // Ends the five-second cycle; a tick left pending would rebind after destruction.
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

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Starts monitoring every region once a bind connects; a failure on one is printed and the
     * rest still start.
     */
    @Override
    public void onServiceConnect() {
        for (RECOBeaconRegion region : mRegions) {
            // Monitoring
            try {
                recoManager.startMonitoringForRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call adds one to mCounter; only the inside state broadcasts, carrying the region's
     * proximity UUID and its major and minor as decimal strings.
     */
    @Override
    public void didDetermineStateForRegion(RECOBeaconRegionState state, RECOBeaconRegion region) {

        mCounter = mCounter + 1;
        String count = Integer.toString(mCounter);

        if (state.equals(RECOBeaconRegionState.RECOBeaconRegionInside)) {

            String strUuid = region.getUniqueIdentifier();
            String sUUID = region.getProximityUuid();
            int iMajor = region.getMajor();
            int iMinor = region.getMinor();

            String strPayload = "RegionName : " + strUuid + "\n";
            strPayload += "Proximity UUID : " + sUUID + "\n";
            strPayload += "Major : " + Integer.toString(iMajor) + "\n";
            strPayload += "Minor : " + Integer.toString(iMinor);

            strUuid = region.getUniqueIdentifier();
            mInRegion = "inside";
            mUUID = sUUID;
            mMajor = Integer.toString(iMajor);
            mMinor = Integer.toString(iMinor);

            displayLoggingInfo(mInRegion, mUUID, mMajor, mMinor);

        } else if (state.equals(RECOBeaconRegionState.RECOBeaconRegionOutside)) {
        }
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

        // Counts down from 9999 to 9000, then 8999 % 1000 + 9000 wraps back to 9999.
        mNotificationID = (mNotificationID - 1) % 1000 + 9000;
    }


    @Override
    public void didEnterRegion(RECOBeaconRegion recoRegion, Collection<RECOBeacon> recoBeacons) {
    }

    @Override
    public void didExitRegion(RECOBeaconRegion recoRegion) {
    }

    @Override
    public void didStartMonitoringForRegion(RECOBeaconRegion recoRegion) {
    }

    @Override
    public void monitoringDidFailForRegion(RECOBeaconRegion recoRegion, RECOErrorCode recoErrorCode) {
    }

    /**
     * Null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onServiceFail(RECOErrorCode recoErrorCode) {
    }

}
