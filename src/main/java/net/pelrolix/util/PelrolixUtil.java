/*
 * Static helpers used across the app. They write JPEG thumbnails for images and videos, rewrite
 * API URLs from .jsp paths to .do paths, check for an active network, and turn a fixed-layout
 * timestamp into localized text. They also encrypt strings with AES using a key taken from a
 * string resource. PreferenceUtil persists login values in the app's default SharedPreferences as
 * matching get/set pairs. AWSUtil swaps manifest-stored credentials for temporary STS session
 * credentials and wraps an S3 client in a TransferManager.
 */
package net.pelrolix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.model.Credentials;
import com.amazonaws.services.securitytoken.model.GetSessionTokenRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.pelrolix.R;

import soldelix.apiclass.PelrolixConfig;

import org.apache.commons.codec.binary.Base64;

public class PelrolixUtil {
    public PelrolixUtil() { }

    // creat a thumnail
    public static void createThumanil(String srcPath, String dstPath, String name){

        // decodeFile gives null if the source cannot be decoded; the later scale call then throws,
        // and the general catch below prints the error.
        Bitmap ThumbImage = BitmapFactory.decodeFile(srcPath);
        OutputStream out = null;

        File path = new File(dstPath);
        // mkdirs also creates any missing parent folders of the destination.
        if(!path.exists()){
            path.mkdirs();
        }

        File f = new File(path + File.separator + name);

        try{
            // If the file already exists, createNewFile leaves it alone, and opening the stream
            // truncates it.
            f.createNewFile();

            out = new FileOutputStream(f);

            // Stretches to exactly 400x400 without keeping the aspect ratio, unlike the center
            // crop in makeThumbNail.
            ThumbImage = Bitmap.createScaledBitmap(ThumbImage, 400, 400, true);

            // Always writes JPEG at quality 90, whatever extension the name has.
            ThumbImage.compress(Bitmap.CompressFormat.JPEG, 90, out);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // If a step failed before the stream was opened, out is still null; the close then
            // throws, and this catch prints it as well.
            try{
                out.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    public static boolean makeThumbNail(String strSrcPath, String strThumbPath) {

        CLog.d("kcn", "PelrolixUtil.makeThumbNail() strSrcPath:" + strSrcPath);
        CLog.d("kcn", "PelrolixUtil.makeThumbNail() strThumbPath:" +strThumbPath);

        Bitmap bitmap = null;
        boolean bComplete = false;

        try {
            Bitmap orgImage= BitmapFactory.decodeFile(strSrcPath);
            // extractThumbnail scales the image so its shorter side reaches 400, then crops the
            // center to 400x400, which keeps the aspect ratio.
            bitmap = ThumbnailUtils.extractThumbnail(orgImage, 400, 400);

            // The output file is opened before the bitmap is checked, so it is created even when
            // no thumbnail results.
            FileOutputStream fos= new FileOutputStream(strThumbPath);

            if(bitmap != null)
            {
                // The method returns true only if compress reports success; a null bitmap or an
                // IOException leaves it false.
                bComplete = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bComplete;
    }


    public static boolean makeThumbNailForVideo(String strSrcPath, String strThumbPath) {

        CLog.d("kcn", "PelrolixUtil.makeThumbNailForVideo() strSrcPath:" + strSrcPath);
        CLog.d("kcn", "PelrolixUtil.makeThumbNailForVideo() strThumbPath:" +strThumbPath);

        Bitmap bitmap = null;
        boolean bComplete = false;

        try {
            // MINI_KIND asks for a reduced-size frame from the video; the result is null when no
            // frame can be extracted, and the method then returns false.
            bitmap = ThumbnailUtils.createVideoThumbnail(strSrcPath, MediaStore.Video.Thumbnails.MINI_KIND);

            FileOutputStream fos= new FileOutputStream(strThumbPath);

            if(bitmap != null)
            {
                bComplete = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bComplete;
    }

    public static String jspConvertToDo(String url){

        String jspChanged = url.replaceAll("JSP_API_3/","");
        jspChanged = jspChanged.replaceAll("ins_test_2/","");
        // The dot is escaped so that only a literal ".jsp" matches, not any character followed by
        // "jsp".
        jspChanged = jspChanged.replaceAll("\\.jsp",".do");
        return jspChanged;
    }


    // network check
    public static boolean isNetworkAvailable(Context _context){

        ConnectivityManager connectivity = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This only checks that some active network exists; it does not test whether that network
        // is actually connected.
        if(connectivity.getActiveNetworkInfo() == null){
            return false;
        }
        return true;
    }

    /**
     * All keys live in the default SharedPreferences file, so every getter and setter here shares
     * one store. The CT keys are kept apart from the plain login keys.
     */
    public static class PreferenceUtil {
        static final String KEY_LOGIN_ID        = "login id";
        static final String KEY_LOGIN_PW        = "login pw";
        static final String KEY_LOGIN_AUTO      = "login auto";
        static final String KEY_NON_MEMBER_ID   = "non member id";

        static final String KEY_CT_MEMBER_ID        = "ct_member_id";
        static final String KEY_CT_MEMBER_PW        = "ct_member_pw";
        static final String KEY_CT_NON_MEMBER_ID    = "ct_non_member_id";
        static final String KEY_CT_NON_MEMBER_PW    = "ct_non_member_pw";
        static final String KEY_CT_NON_MEMBER_NAME  = "ct_non_member_name";
        static final String KEY_CT_LOGIN_WAY        = "ct_login_way";

        public static void setLoginId(Context _context, String setLoginId) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_LOGIN_ID, setLoginId);
            // commit writes synchronously on the calling thread; its boolean result is ignored
            // here and in every other setter.
            preferences.commit();
        }

        public static String getLoginId(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            // Each string getter returns an empty string when nothing has been stored yet.
            return preferences.getString(KEY_LOGIN_ID, "");
        }

        public static void setLoginPw(Context _context, String setLoginPw) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_LOGIN_PW, setLoginPw);
            preferences.commit();
        }

        public static String getLoginPw(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_LOGIN_PW, "");
        }

        public static void setLoginAuto(Context _context, boolean setLoginAuto) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putBoolean(KEY_LOGIN_AUTO, setLoginAuto);
            preferences.commit();
        }

        public static boolean getLoginAuto(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            // The auto-login flag reads as false until it has been set.
            return preferences.getBoolean(KEY_LOGIN_AUTO, false);
        }

        public static void setNonMemberId(Context _context, String setNonMemberId) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_NON_MEMBER_ID, setNonMemberId);
            preferences.commit();
        }

        public static String getNonMemberId(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_NON_MEMBER_ID, "");
        }



        public static void setCTMemberId(Context _context, String setId) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_MEMBER_ID, setId);
            preferences.commit();
        }

        public static String getCTMemberId(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_MEMBER_ID, "");
        }

        public static void setCTMemberPw(Context _context, String setPw) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_MEMBER_PW, setPw);
            preferences.commit();
        }

        public static String getCTMemberPw(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_MEMBER_PW, "");
        }

        public static void setCTNonMemberId(Context _context, String setId) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_NON_MEMBER_ID, setId);
            preferences.commit();
        }

        public static String getCTNonMemberId(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_NON_MEMBER_ID, "");
        }

        public static void setCTNonMemberPw(Context _context, String setPw) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_NON_MEMBER_PW, setPw);
            preferences.commit();
        }

        public static String getCTNonMemberPw(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_NON_MEMBER_PW, "");
        }

        public static void setCTNonMemberName(Context _context, String setName) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_NON_MEMBER_NAME, setName);
            preferences.commit();
        }

        public static String getCTNonMemberName(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_NON_MEMBER_NAME, "");
        }

        public static void setCTLoginWay(Context _context, String setWay) {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(_context).edit();
            preferences.putString(KEY_CT_LOGIN_WAY, setWay);
            preferences.commit();
        }

        public static String getCTLoginWay(Context _context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
            return preferences.getString(KEY_CT_LOGIN_WAY, "");
        }

    } // inner calss PreferenceUtil Class


    /**
     * Builds a localized time message from a timestamp laid out as "yyyy-MM-dd HH:mm:ss". opt
     * selects the format: 1 fills year, month, day, time label, hour and minute; 2 fills only time
     * label, hour and minute. Any other opt, or input of the wrong length, returns an empty
     * string.
     */
    public static String getAttendanceMessage(Context _context, String strDate, String strFormat, int opt){
        String strRet = "";

        // Fields are read by fixed character positions, so only the exact 19-character layout is
        // parsed; anything else yields "".
        if( strDate.length() == 19 ){
            String strYear      = strDate.substring(0, 4);
            String strMonth     = strDate.substring(5, 7);
            String strDay       = strDate.substring(8, 10);
            String strHour      = strDate.substring(11, 13);
            String strMinute    = strDate.substring(14, 16);
            String strSecond    = strDate.substring(17, 19);

            int iHour   = Integer.parseInt(strHour);
            String strTime = "";
            // Example: hour "15" with opt 1 picks csf_op22 and becomes 3, while hour "09" picks
            // csf_op21 and stays 9.
            if( iHour >= 12 ) {
                if( opt == 1 ) {
                    strTime = _context.getString(R.string.csf_op22);
                } else if (opt == 2){
                    strTime = _context.getString(R.string.csf_op24);
                }

                // Hour 12 stays 12, hours 13 to 23 become 1 to 11, and hour 0 stays 0.
                if( iHour >= 13 ){
                    iHour = iHour - 12;
                }

            } else {
                if( opt == 1 ) {
                    strTime = _context.getString(R.string.csf_op21);
                } else if (opt == 2){
                    strTime = _context.getString(R.string.csf_op23);
                }
            }

            String strHourTemp      = Integer.toString(iHour);
            // Parsing and re-printing drops leading zeros, so minute "05" becomes "5" and month
            // "03" becomes "3".
            String strMinuteTemp    = Integer.toString(Integer.parseInt(strMinute));
            String strMonthTemp     = Integer.toString(Integer.parseInt(strMonth));
            String strDayTemp       = Integer.toString(Integer.parseInt(strDay));

            // strFormat must have placeholders matching these argument counts: six for opt 1 and
            // three for opt 2.
            if( opt == 1 ) {
                strRet = String.format(strFormat, strYear, strMonthTemp, strDayTemp, strTime, strHourTemp, strMinuteTemp);
            } else if (opt == 2){
                strRet = String.format(strFormat, strTime, strHourTemp, strMinuteTemp);
            }
        }

        return strRet;
    }

    /*
    *   AES 암호화
    * */
    public static String encAES(Context context, String ori) {

        // The same resource string supplies both the IV and the key.
        String encStr = context.getString(R.string.ct_string_encode);
        String enc = "";

        try {
            // The string must have at least 16 characters; otherwise substring throws, and the
            // method returns "encAES_Error".
            String iv = encStr.substring(0, 16);

            byte[]  keyBytes = new byte[16];
            byte[]  b = encStr.getBytes("UTF-8");

            int len = b.length;

            // Only the first 16 UTF-8 bytes are kept, which gives an AES-128 key. Since at least
            // 16 characters exist, there are always at least 16 bytes, so the key is fully filled.
            if (len > keyBytes.length) {
                len = keyBytes.length;
            }

            System.arraycopy(b, 0, keyBytes, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV uses the platform default charset rather than UTF-8; if those bytes are not
            // exactly 16 long, init throws, and the error string is returned.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(ori.getBytes("UTF-8"));

            // PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes, so a 5-byte input
            // gives 16 bytes and 24 Base64 characters.
            enc = new String(Base64.encodeBase64(encrypted));

        } catch (Exception e) {
            CLog.d("ijk_ct_encAES", "encAES Error!!!");
            // Any failure is reported by returning this fixed string rather than by throwing.
            enc = "encAES_Error";
        }

        return enc;

    }


    public static class AWSUtil{

        /**
         * Reads the access and secret keys from the app's manifest meta-data and exchanges them
         * through STS GetSessionToken for temporary session credentials. It then builds an S3
         * client with those credentials. The STS call is a blocking network request, so on Android
         * it belongs off the main thread. Every call creates a new TransferManager.
         */
        public static TransferManager getAWSTransferManager(Context context) {
            ApplicationInfo ai = null;
            try {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            Bundle bundle = ai.metaData;
            String AWS_ACCESS_KEY = bundle.getString("aws_access_key");
            String AWS_SECRET_KEY = bundle.getString("aws_secrete_key");
            BasicAWSCredentials credentials = new BasicAWSCredentials(AWS_ACCESS_KEY, AWS_SECRET_KEY);

            AWSSecurityTokenServiceClient stsClient = new AWSSecurityTokenServiceClient(credentials);
            // Both endpoints go through PelrolixConfig.withServerSetting before they are set on
            // the clients.
            stsClient.setEndpoint(PelrolixConfig.withServerSetting("https://sts.amazonaws.com"));
            Credentials s3Credentials = stsClient.getSessionToken(new GetSessionTokenRequest()).getCredentials();
            // The S3 client is given the temporary key, secret and session token, never the
            // long-lived keys.
            BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(s3Credentials.getAccessKeyId(), s3Credentials.getSecretAccessKey(), s3Credentials.getSessionToken());

            AmazonS3Client s3Client = new AmazonS3Client(sessionCredentials);
            s3Client.setEndpoint(PelrolixConfig.withServerSetting("https://s3-ap-northeast-1.amazonaws.com"));

            return new TransferManager(s3Client);

        }
    }


} // class
