/*
 * Shows an animated loading screen while the device logs in to the server, then opens the main
 * screen or an update prompt. onCreate registers for push messages through Google Play Services
 * when it is available: it either reuses a stored registration id or registers in the background,
 * and sends that id to the server. It then asks for storage permissions on Android 6 and later,
 * and starts the login request once they are granted. Every HTTP reply comes back to success() or
 * fail(), and both act only on the login reply. A successful login stores server settings in
 * shared preferences and then shows an update popup or opens MainActivity; a failed login is
 * retried once against the alternate server domain before the screen closes.
 */
package com.caldavo.gater.anisearch;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.caldavo.gater.anisearch.cons.APIConstants;
import com.caldavo.gater.anisearch.http.KidsTimeGson;
import com.caldavo.gater.anisearch.http.KidsTimeHttpRequest;
import com.caldavo.gater.anisearch.http.KidsTimeHttpResponseModel;
import com.caldavo.gater.anisearch.model.SplashModel;
import com.caldavo.gater.anisearch.util.CompUtil;
import com.caldavo.gater.anisearch.util.DeviceUtil;
import com.caldavo.gater.anisearch.util.LogUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives every reply from the requests this activity starts through the listener methods
 * success() and fail().
 */
public class SplashActivity extends Activity implements KidsTimeHttpRequest.IKidstimeHttpListener{

	private boolean startGuideOn = false;
	private int mbrId;
	private SharedPreferences prefs;
	private String strId;
	private String strPw;
	/**
	 * Set once in onCreate as twelve digits, two each for year, month, day, hour, minute and
	 * second, and saved as the member's visit time after login.
	 */
	private String visitTime;
	/**
	 * Static, filled from the login reply and used as the message of the forced or optional update
	 * popup.
	 */
	private static String updateHardString="";
	private static String updateSoftString="";


	/**
	 * Kept in a field because the optional update popup's cancel handler reads mbrInfo.mbrId from
	 * it after success() has returned.
	 */
	private SplashModel.Login login; 
	/*-------------- GCM ------------------------*/ 
	GoogleCloudMessaging gcm;
	String regid;
	/**
	 * Passed to gcm.register when no usable registration id is stored.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	AtomicInteger msgId = new AtomicInteger();
	
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key of the registration id in the GCM preferences file, stored together with
	 * PROPERTY_APP_VERSION so that an id saved by another app version is discarded.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/*-------------------------------------------*/ 


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate and finishes this instance when a task rooted at this splash
    	// class already holds more than one activity. finish() only marks the activity, so the
    	// rest of onCreate still runs.
    	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
    	for (ActivityManager.RunningTaskInfo task : tasksInfo) {
    	    if (task.baseActivity.getClassName().equals(APIConstants.APP_PACKAGE_NAME+".SplashActivity")) {
    	        if (task.numActivities > 1) {
    	            finish();
    	        }
    	    }
    	}

        super.onCreate(savedInstanceState);

        // Must come before setContentView below, or Android throws when the window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 제목바 없애기 위해
        
        // Same preferences file that initLayout opens again and that every login setting is
        // written to.
        prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_splash);
        initLayout();
        // Without Play Services, push registration is skipped but the permission check and login
        // still run.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());

            // getRegistrationId returns "" when no id is stored or the app version changed.
            // Background registration then sends the new id to the server itself.
            if (regid.isEmpty()) {
                registerInBackground();
            }
            else{
                // A stored id is sent to the server again on every launch.
                requestRegId(regid); //regid를 서버에 전송
            }            

            Log.i("KIDSTIME_DEBUG", "regid : "+regid);
        } else {
            Log.i("KIDSTIME_DEBUG", "No valid Google Play Services APK found.");
        }
        
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.KOREA);
        Date currentTime = new Date();
        visitTime = formatter.format(currentTime);
        

        //  Marshmallow 이상이면 권한 체크 필요
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both storage permissions must already be granted for login to start here; otherwise
            // the login waits for the answer in onRequestPermissionsResult. Below Android 6 these
            // permissions are granted at install, so login starts at once.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                requestLogin(); //권한간단 통과
            } else {
                Log.d("permission", "permission denied to WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE requesting it");
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};

            	     requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        }
        else {
            requestLogin(); //권한간단 통과
        }
    }
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CODE = 7001;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {

                // The results follow the order of the requested array, so index 0 is write and
                // index 1 is read. Any denial closes the screen after the toast, so the app cannot
                // go past this screen without both permissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                		&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                   requestLogin();
                } else {
                	CompUtil.showToast(this, "앱 실행 및 즐겨찾기/검색 기능을 위해 반드시 필요한 권한입니다. 권한을 허용해주세요.");
                	finish();
                }
                return;
            }
        }
    }

    /*-------------------------------------------------------------------*/

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
    	// When the application context is missing, asks the ActivityManager to restart the whole
    	// package before the normal resume.
    	if ( getApplicationContext() == null || getApplication() == null ) {
    		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
    		am.restartPackage(APIConstants.APP_PACKAGE_NAME);
    	}
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	finish();
    }

    /**
     * Builds the login request against the current SERVER_DOMAIN and sends it. success() and
     * fail() recognise the reply by this same path string.
     */
    private void requestLogin(){

        KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/kidstime_login.php");
        httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_login.php"));
        String tempId = prefs.getString("kidstime_temp_id", "");
        String wifiMacAddress = DeviceUtil.getWifiMacAddress(getApplicationContext());
        String deviceID = DeviceUtil.getDeviceId(this);
        // The mobile id sent is chosen in this order: a stored temp id, then the Wi-Fi MAC
        // address, then the device id. For example, with no temp id and a null MAC, deviceID is
        // sent twice; with a temp id stored, the temp id wins whatever the MAC is.
        if ( wifiMacAddress == null || wifiMacAddress.equals("")) {
        	wifiMacAddress = DeviceUtil.getDeviceId(this);
        }
        if ( !"".equals(tempId)) {
        	wifiMacAddress = tempId;
        }
        httpRequest.addParam("mbrMbleId", wifiMacAddress);
        httpRequest.addParam("mbrMbleAppVer", DeviceUtil.getAppVersion(getApplication()));
        httpRequest.addParam("deviceID", deviceID);
        httpRequest.addParam("tempID", tempId);
        httpRequest.addParam("appPackageName", this.getPackageName());
        LogUtil.println(Log.INFO, "wifiMacAddress : "+wifiMacAddress);
        LogUtil.println(Log.INFO, "mbrMbleAppVer : "+DeviceUtil.getAppVersion(getApplication()));
        httpRequest.requestHttp(this);
    }
    /**
     * Same request as requestLogin, but it first switches the global SERVER_DOMAIN to the
     * alternate host. The switch stays for every later URL built by getRequestApiUrl, and fail()
     * reads it to stop retrying.
     */
    private void requestLogin_alter(){

    	APIConstants.SERVER_DOMAIN = APIConstants.SERVER_DOMAIN_ALTER;

        KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/kidstime_login.php");
        httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_login.php"));
        String tempId = prefs.getString("kidstime_temp_id", "");
        String wifiMacAddress = DeviceUtil.getWifiMacAddress(getApplicationContext());
        String deviceID = DeviceUtil.getDeviceId(this);
        if ( wifiMacAddress == null || wifiMacAddress.equals("")) {
        	wifiMacAddress = DeviceUtil.getDeviceId(this);
        }
        if ( !"".equals(tempId)) {
        	wifiMacAddress = tempId;
        }
        httpRequest.addParam("mbrMbleId", wifiMacAddress);
        httpRequest.addParam("mbrMbleAppVer", DeviceUtil.getAppVersion(getApplication()));
        httpRequest.addParam("deviceID", deviceID);
        httpRequest.addParam("tempID", tempId);
        httpRequest.addParam("appPackageName", this.getPackageName());
        LogUtil.println(Log.INFO, "wifiMacAddress : "+wifiMacAddress);
        LogUtil.println(Log.INFO, "mbrMbleAppVer : "+DeviceUtil.getAppVersion(getApplication()));
        httpRequest.requestHttp(this);
    }
    /**
     * This uses the same id rules as requestLogin. success() and fail() act only on the login
     * key, so this reply, or its failure, is just logged.
     */
    private void requestRegId(String regId){

        KidsTimeHttpRequest httpRequest = new KidsTimeHttpRequest("/kidstime/kidstime_reg_pushkey.php");
        httpRequest.setUrl(APIConstants.getRequestApiUrl("/kidstime/kidstime_reg_pushkey.php"));
        String tempId = prefs.getString("kidstime_temp_id", "");
        String wifiMacAddress = DeviceUtil.getWifiMacAddress(getApplicationContext());
        String deviceID = DeviceUtil.getDeviceId(this);
        if ( wifiMacAddress == null || wifiMacAddress.equals("")) {
        	wifiMacAddress = DeviceUtil.getDeviceId(this);
        }
        if ( !"".equals(tempId)) {
        	wifiMacAddress = tempId;
        }
        httpRequest.addParam("mbrMbleId", wifiMacAddress);
        // Carries the push registration id; the other parameters match the login request.
        httpRequest.addParam("mbleOsPushKey", regId);
        httpRequest.addParam("deviceID", deviceID);
        httpRequest.addParam("tempID", tempId);
        httpRequest.addParam("appPackageName", this.getPackageName());
        httpRequest.requestHttp(this);
    }
    /*-------------------------------------------------------------------*/
    private void initLayout() {
    	// Opens the same file onCreate already opened, so prefs keeps pointing at the same
    	// preferences.
    	prefs = getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        ImageView imageLoading = (ImageView) findViewById(R.id.imageLoading);
        // The cast needs the layout's imageLoading drawable to be an AnimationDrawable, or it
        // throws ClassCastException. A frame animation plays only after start().
        AnimationDrawable frameAnimation = (AnimationDrawable) imageLoading.getDrawable();
        frameAnimation.start();
    }

 /*-------------------------------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*------------------------- GCM --------------------------------------*/
    //Google Play Services 를 사용할 수 있는 환경인지 체크한다.
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false. A recoverable error differs only in
        // skipping the log line, and no resolution dialog is shown.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("KIDSTIME_DEBUG", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    // 저장되어 있는 RegistrationId 를 불러온다.
    private String getRegistrationId(Context context) {
        // Separate from kidstime_pref_name: this file is named after the class's simple name and
        // holds only the GCM id and its app version.
        final SharedPreferences prefs = getGCMPreferences(context);

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i("KIDSTIME_DEBUG", "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new app version.

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // Integer.MIN_VALUE is the default when no version was stored with the id.
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.i("KIDSTIME_DEBUG", "App version changed.");
            return "";
        }
        return registrationId;
    }

    // 등록아이디를 저장해 놓은 preference를 읽어온다.
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    // 현재 앱버전을 가져온다.
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode of this installed package; a lookup failure for its own package is
            // rethrown unchecked.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // 백그라운드에서 아이디를 등록한다.
    private void registerInBackground() {
        // gcm.register blocks on the network, so it runs in doInBackground. On IOException the id
        // is neither sent nor stored, so the next launch tries again.
        new AsyncTask<String,String,String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // The id is sent to the server before it is saved locally.
                    requestRegId(regid); //regid를 서버에 전송

                    // 등록아이디 저장
                    storeRegistrationId(getApplicationContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // onPostExecute runs on the main thread and only logs the success or error text
                // built in the background.
                Log.i("KIDSTIME_DEBUG", msg);
            }
        }.execute(null, null, null);
    }

    // 등록아이디를 preference 에 저장한다.
    private void storeRegistrationId(Context context, String regId) {
        // Saves the id with the current versionCode, so getRegistrationId can tell when an upgrade
        // makes it stale. commit() writes before returning.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("KIDSTIME_DEBUG", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
	@Override
	public void success(KidsTimeHttpResponseModel result) {
        LogUtil.println(Log.VERBOSE, result.messageKey+" : "+result.resultMap);
        

        // Only the login reply is handled here; the push key reply is only logged above.
        if ( result.messageKey.equals("/kidstime/kidstime_login.php") ) {
            
            login = KidsTimeGson.convertJson2Model(SplashModel.Login.class, result.resultMap);
            // successYn is compared with "y" ignoring case; any other value shows an error toast
            // and closes the screen.
            if (login.successYn.equalsIgnoreCase("y")) {
            	
            	// Stays 0 if this package's info cannot be read.
            	int appVersionCode= 0;
                try {
                	appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            	
            	String interstitialOpt = login.interstitialOpt;
            	String interstitialViewerOpt = login.interstitialViewerOpt;
            	String bannerOpt = login.bannerOpt;
            	int deactiveVersionCode = login.deactiveVersionCode;
            	
            	String imageActive = login.imageActive;
            	String mode = "Y";
            	// mode becomes "N" only when this build's versionCode equals the server's
            	// deactiveVersionCode. For example, versionCode 57 with deactive 57 gives "N", and
            	// with 58 gives "Y".
            	if ( appVersionCode == deactiveVersionCode ) {
            		mode = "N";
            	}

            	String hostName = login.hostName;
            	String getVodHost = login.getVodHost;
            	int interstitialTime = login.interstitialTime;
            	String bannerHostName = login.bannerHostName;
            	String forceUpdate = login.mbrInfo.forceUpdate;
            	String updateUrl = login.mbrInfo.updateUrl;
            	String isEvaluatePopup = login.isEvaluatePopup;
            	String tnkOption = login.tnkOption;
            	String fbOption = login.fbOption;
            	String youtubeViewOption = login.youtubeViewOption;
            	updateHardString = login.updateHardString;
            	updateSoftString = login.updateSoftString;

        		SharedPreferences.Editor editor = prefs.edit();
        		
        		// An empty host keeps the current value; a non-empty one replaces the process-wide
        		// setting used by later requests.
        		if ( !"".equals(hostName)) {
                	APIConstants.SERVER_DOMAIN = hostName;
                }
                if ( !"".equals(getVodHost)) {
                	APIConstants.API_GET_VOD_LIST = getVodHost;
                }
                
                // These settings are committed before the update check, so they are saved
                // whichever branch follows.
                editor.putInt("kidstime_interstitial_time", interstitialTime);
                editor.putString("kidstime_update_url", updateUrl);
                editor.putInt("kidstime_app_version_code", appVersionCode);
                editor.putString("kidstime_app_mode", mode);
                editor.putInt("kidstime_app_deactive_version_code", deactiveVersionCode);
                editor.putString("kidstime_image_active", imageActive);
                editor.putString("kidstime_interstitial_opt", interstitialOpt);
                editor.putString("kidstime_interstitial_viewer_opt", interstitialViewerOpt);
                editor.putString("kidstime_banner_opt", bannerOpt);
                editor.putString("kidstime_banner_host_name", bannerHostName);
                editor.putString("kidstime_is_evaluate_popup", isEvaluatePopup);
                editor.putString("kidstime_tnk_option", tnkOption);
                editor.putString("kidstime_fb_option", fbOption);
                editor.putString("kidstime_youtubeview_option", youtubeViewOption);
                editor.commit();

                // The server's version number is parsed as an integer and compared with the
                // installed one. A server value of "58" with 57 installed shows the popup, while
                // "57" goes on to the main screen. An empty forceUpdate counts as optional, and an
                // empty URL falls back to the store page of this package.
                if( Integer.valueOf(login.mbrInfo.mbrMbleAppVer) > DeviceUtil.getAppVersion(getApplication() ) ) {
                	if (forceUpdate.isEmpty()) {
                		forceUpdate = "N";
                	}
                	if (updateUrl.isEmpty()) {
                		updateUrl = "market://details?id="+getPackageName();
                	}
                	updateConfirmPopup(forceUpdate, updateUrl);
                }
                else {
                    // When tempId is "Y", the server's mbrMbleId is saved as kidstime_temp_id, and
                    // the next login sends it as the mobile id.
                    if(login.mbrInfo.tempId.equals("Y")) {
                    	editor.putString("kidstime_temp_id" , login.mbrInfo.mbrMbleId);
                		editor.commit();
                    }
                    if ( !"".equals(login.mbrInfo.msg) ) {
                    	CompUtil.showToast(getApplicationContext(), login.mbrInfo.msg);
                    }
                    // Member identity and ad timing are stored only on this path, before
                    // MainActivity starts and this screen closes.
                    editor.putInt("kidstime_member_id" , login.mbrInfo.mbrId);
                    editor.putString("kidstime_member_mobile_id" , login.mbrInfo.mbrMbleId);
                    
                    
                    editor.putInt("kidstime_ad_change_cycle_time" , login.adCycleTime);
                    editor.putInt("kidstime_ad_start_time" , login.adStartTime);
                    editor.putString("kidstime_member_visit_time" , visitTime);
                    editor.commit();

                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }else {
                 LogUtil.println(Log.INFO, result.messageKey);
                 CompUtil.showToast(this.getBaseContext(), "알 수 없는 오류로 접속에 실패했습니다.\n잠시 후 다시 시도해주세요.");
            	 finish();
            }
        }
	}

	@Override
	public void fail(KidsTimeHttpResponseModel result) {
		// Both the message key and the returned message are logged for every failed request.
		LogUtil.println(Log.INFO, result.messageKey+" : "+result.resultMap);
        LogUtil.println(Log.INFO, result.returnMessage);
		// Only the login's failure (on either host) is acted on; other failures are just logged.
		if ( !result.messageKey.equals("/kidstime/kidstime_login.php") ) {
			return;
		}
		// The first login failure switches to the alternate domain and retries. After that
		// SERVER_DOMAIN equals the alternate, so a second failure shows the network toast and
		// closes the screen.
		if ( APIConstants.SERVER_DOMAIN.compareToIgnoreCase(APIConstants.SERVER_DOMAIN_ALTER) != 0 ) {
			requestLogin_alter();
		} else {
	        CompUtil.showToast(this.getBaseContext(), "네트워크 장애가 발생했습니다.\n잠시 후 다시 시도해주세요.");
	        finish();
		}
	}
	
	/**
	 * A forceUpdate of "y" in any case shows the hard update text, and its cancel button exits.
	 * Any other value shows the soft text, and its cancel button continues into the app. In both
	 * popups OK opens updateUrl with ACTION_VIEW, and the back key is disabled.
	 */
	private void updateConfirmPopup(String forceUpdate, final String updateUrl) {
		if ( forceUpdate.equalsIgnoreCase("y") ) {
			new PopupConfirmActivity.Builder(getApplicationContext(), 2131230804L)
			.setMessage(updateHardString)
			.setOkBtnText("예")
			.setCancelBtnText("나가기")
			.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(updateUrl));
			        // onActivityResult here only calls super, so no result for 3001 is acted on.
			        startActivityForResult(intent, 3001);
				}
			}).setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setBackKeyActive(false).show();
		} else {
			new PopupConfirmActivity.Builder(getApplicationContext(), 2131230803L)
			.setMessage(updateSoftString)
			.setOkBtnText("예")
			.setCancelBtnText("나중에")
			.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setData(Uri.parse(updateUrl));
			        startActivityForResult(intent, 3001);
				}
			}).setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping the update stores only the member id and visit time; the mobile id
					// and ad timings stored on the normal path are not written here.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("kidstime_member_id" , login.mbrInfo.mbrId);
		            editor.putString("kidstime_member_visit_time" , visitTime);
					editor.commit();
	
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
			}).setBackKeyActive(false).show();
		}
	}
}
