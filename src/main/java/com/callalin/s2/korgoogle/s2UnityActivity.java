/*
 * Bridges a Unity game to Android services: Unity script code calls the public static methods, and
 * results flow back through UnityPlayer.UnitySendMessage to named game objects. onCreate caches
 * the device ID, vibrator and activity manager in statics, starts push registration and subscribes
 * to battery broadcasts, so the static helpers that use those fields need the activity to have
 * been created first. Dialogs, web views, banners and video run on the UI thread through
 * runOnUiThread, with the activity and target objects kept in static fields that later calls
 * reuse. Payment, sign-in and permission results come back through the activity callbacks and are
 * forwarded to Unity.
 */
package com.callalin.s2.korgoogle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.tornetor.yui.GooglePlusManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import tw.com.mycard.paymentsdk.unity.PSDKActivity;

public class s2UnityActivity extends UnityPlayerActivity 
{
	/**
	 * Last movie URL passed to PlayMovieURL; RePlayMovieAlertMsg replays this same URL when its
	 * positive button is pressed.
	 */
	static String _strUrl;
	private static String _strUrlWeb;

	private static String _android_id = "";
	/**
	 * Shared progress dialog; PlayMovieURL, ShowProgreesDlg and DismissProgreesDlg all replace or
	 * clear this one reference.
	 */
	public static ProgressDialog mSpinner = null;
	public static Toast mToast = null;
	private static Vibrator _vibe = null;
	private static ActivityManager _activityMgr = null;
	/**
	 * 1024 * 1024, used to turn byte counts into megabytes.
	 */
	private static int MEGABYTE = 1048576;
	/**
	 * Window brightness saved by ScreenSleep as a 0..1 fraction; 0 means nothing saved, and
	 * ScreenWakeUp then does nothing.
	 */
	private static float BackupLight = 0.0f;
	/**
	 * Request code for the payment activity started in runPayment; onActivityResult matches on it
	 * to route the result.
	 */
	public static int RESULT_CODE_MYCARD = 99431;
	
	/**
	 * Last activity handed to the dialog, toast and movie helpers; DismissProgreesDlg reuses it,
	 * so it must be set by an earlier call.
	 */
	static Activity _activity = null;	
	private static VideoViewBridge _video = null;
	private static Activity _activityWeb = null;
	private static WebViewBridge _web = null;
	/**
	 * Game object name handed to WebViewBridge, which uses it as the target of its Unity messages.
	 */
	private static String _goName = null;
	private static int _left = 0;
	private static int _top = 0;
	private static int _right = 0;
	private static int _bottom = 0;
	
	private static BannerBridge _banner = null;
	
	
	private final int MY_PERMISSION_REQUEST_CHECK = 100;
	private final int MY_PERMISSION_REQUEST_ALL_AGREE = 101;
	private final String PERMISSION_AGREE = "AGREE";
	private final String PERMISSION_REJECT = "REJECT";
	

	/**
	 * Receives battery updates and sends Unity three messages: a debug summary, the plug type and
	 * the charge percentage.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
	{		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Skips the update when no Unity activity exists yet, since UnitySendMessage would
			// have no receiver.
			if(UnityPlayer.currentActivity == null)
				return;
			
			int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			int _scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int _level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// Integer percentage of the scale, e.g. level 45 on scale 50 gives 4500 / 50 = 90.
			int _ratio = (_level * 100) / _scale;
			
			String _strPlug = null;

			switch (plug) 
			{
			case BatteryManager.BATTERY_PLUGGED_AC:
				_strPlug = "AC";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				_strPlug = "USB";
				break;
			// Any other plug value, including 0 when the extra is absent, is reported as
			// disconnected.
			default:
				_strPlug = "DISCONNECTED";
				break;
			}
			String _strStatus = null;

			switch (status) 
			{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				_strStatus = "charging";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				_strStatus = "discharging";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				_strStatus = "not charging";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				_strStatus = "fully charged";
				break;
			default:
				_strStatus = "unknwon status";
				break;
			}
			
			String _text = "_strPlug: " + _strPlug + " _strStatus: "+ _strStatus + " scale: " + _scale + " level: " + _level + " ratio: " +_ratio;
			
			UnityPlayer.UnitySendMessage("MainFramework", "BatteryReceiver", _text );
			UnityPlayer.UnitySendMessage("MainFramework", "BatteryPlug", _strPlug );
			UnityPlayer.UnitySendMessage("MainFramework", "BatteryLevel", Integer.toString(_ratio) );
		}
	};
	
	
	@Override
	@SuppressLint("NewApi") 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Permits all operations on this thread, so blocking work such as the HTTP request in
		// CheckApkVer does not raise StrictMode violations when run on it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		_android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID); 
		_vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		_activityMgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Starts push registration with the sender ID; the token later read by GetDeviceToken is
		// stored in CommonUtilities.
		TokenCheck();
		// Battery-changed is a sticky broadcast, so the receiver gets the current state right
		// after registering as well as later changes.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	protected void onDestroy() 
	{
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
	
	/**
	 * Empty body without calling super, so the back key does not finish the Unity activity.
	 */
	@Override
	public void onBackPressed() 
	{
	}
	
	/**
	 * Reports one string to Unity: REJECT if any permission with a non-empty name was denied under
	 * the check request, otherwise AGREE. An empty result array and unknown request codes also
	 * yield AGREE.
	 */
	@SuppressLint("Override") 
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)  
	{
		String strResult = PERMISSION_AGREE;
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CHECK: {
                for(int i=0;i<grantResults.length;i++)
            	{
            		if(grantResults[i]==PackageManager.PERMISSION_DENIED )
            		{
            			if(permissions.length>i && permissions[i]!=null && permissions[i].length()>0)
            			{
            				strResult = PERMISSION_REJECT ;
            				break;
            			}
            		}
            	}
                break;
            }
            case MY_PERMISSION_REQUEST_ALL_AGREE:
            {
            	strResult = PERMISSION_AGREE;
            	 break;
            }
            default:
           	 break;
        }
        
        UnityPlayer.UnitySendMessage("PermissionCheckManager", "onRequestPermissionsResult", strResult);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Payment results are matched by request code; every other result goes to
	    // GooglePlusManager when it carries data.
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == RESULT_CODE_MYCARD){
	    	Log.e("ActivityResult", "requestCode : " + requestCode);
	    	Log.e("ActivityResult", "resultCode : " + resultCode);
	    	Log.e("ActivityResult", "Data : " + data);
	    	if (resultCode == RESULT_OK){
                UnityPlayer.UnitySendMessage("MyCard_BillingObject", "PayCompleted", data.getStringExtra("PaySdkResult"));
            }
	    	else{
                UnityPlayer.UnitySendMessage("MyCard_BillingObject", "PayCancel", "Pay Cancel");
	    	}
	    }else{
	    	Log.e("ActivityResult", "requestCode : " + requestCode);
	    	Log.e("ActivityResult", "resultCode : " + resultCode);
	    	Log.e("ActivityResult", "Data : " + data);
	    	if(data != null){
	    		GooglePlusManager.onActivityResult_Bridge(requestCode, resultCode, data);
	    	} else{
	    		// A sign-in request that returns no data is reported to Unity as a user cancel.
	    		if(requestCode == GooglePlusManager.RC_GET_AUTH_CODE){
	    			UnityPlayer.UnitySendMessage("YUI", "_OnUserCancel", "use canceled");
	    		}
	    	}
	    }
	}
	
	private void TokenCheck()
	{
		GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
	}
	
	public static String getAndID()
	{
		return _android_id;
	}
	
	/**
	 * Hashes each signing certificate with SHA-1 and Base64-encodes it, keeping only the last one.
	 * Returns null if no signatures are found or any step throws.
	 */
	public static String GetAppSignature(Activity activity)
	{
	    String keyhash=null;
		try 
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) 
		    {
				MessageDigest md = MessageDigest.getInstance("SHA1");
		        md.update(signature.toByteArray());
		        keyhash=new String(Base64.encode(md.digest(), Base64.DEFAULT));
		    }
		}
		catch(Exception e)
		{
		   Log.e("GetAppSignature","Exception="+e);
		}
	    return keyhash;
	}
	/**
	 * Uses the vibrator cached in onCreate, so it needs the activity to have been created.
	 */
	public static void Vibrator(long milliSeconds)
	{		
		_vibe.vibrate(milliSeconds);
	}
	
	/**
	 * Stores the activity and URL in statics, then on the UI thread opens the video dialog and a
	 * progress spinner. With ShowToast false the spinner is hidden at once rather than dismissed,
	 * so mSpinner still holds it.
	 */
	public static void PlayMovieURL(Activity activity, String url, final boolean ShowToast)
	{
		_activity = activity;
		_strUrl = url;	
		_activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				_video = new VideoViewBridge();
				_video.CreateDlg(_activity, _strUrl, ShowToast);
				mSpinner = ProgressDialog.show(_activity, "", "\ufffd\u03b5\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd. \ufffd\ufffd\u00f8\ufffd \ufffd\ufffd\u0677\ufffd \ufffd\u05bc\ufffd\ufffd\ufffd...", true);
				
				if(ShowToast)
				{
					mToast = Toast.makeText(_activity, "\u022d\ufffd\ufffd\ufffd\ufffd \ufffd\u03b9\ufffd \ufffd\ufffd\u0121\ufffd\u03f8\ufffd \ufffd\ufffd\udba3\uddb8\ufffd \ufffd\u0471\ufffd \ufffd\ufffd \ufffd\u05bd\ufffd\ufffd\u03f4\ufffd.", Toast.LENGTH_LONG);
					mToast.show();
				}
				else
					mSpinner.hide();				
			}
		});
	}	
	
	public static void WebURL(Activity activity, String url)
	{
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
	}
	
	/**
	 * Clears every WebView cookie, then syncs so the removal is written to storage.
	 */
	public static void RemoveCookie(Activity activity)
	{
		CookieSyncManager cookieSync = CookieSyncManager.createInstance(activity);
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);
		cookieMgr.removeAllCookie();
		cookieSync.sync();
	}
	
	/**
	 * Saves the activity, URL and game object name in statics, then builds a WebViewBridge on the
	 * UI thread that posts postData to the URL.
	 */
	public static void ConnectWebPage_PostUrl(Activity activity, String goName, String url, boolean Visility, final byte[] postData, boolean FullScreen, int SizeX, int SizeY)
	{				
		_activityWeb = activity;
		_strUrlWeb = url ;
		_goName = goName;
		Log.i("ConnectWebPage_PostUrl", "url ="+url);
		_activityWeb.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				_web = new WebViewBridge();
				_web.Init_PostURL(_activityWeb, _goName, _strUrlWeb, Visility, postData, FullScreen, SizeX, SizeY);
			}
		});
	}	
	
	
	/**
	 * Needs ConnectWebPage_PostUrl to have run first, since that sets both _web and _activityWeb
	 * used here.
	 */
	public static void DestoryWebPage()
	{
		if(_web!=null)
		{
			_activityWeb.runOnUiThread(new Runnable()
			{
				public void run()
				{
					_web.Destory();				
				}
			});
		}
	}	
	
	/**
	 * Margins are kept in statics before the null check, so they are stored even when no web page
	 * is open.
	 */
	public static void SetMarginsWebPage(int left, int top, int right, int bottom)
	{		
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
		if(_web!=null)
		{
			_activityWeb.runOnUiThread(new Runnable()
			{
				public void run()
				{
					_web.SetMargins(_left, _top, _right, _bottom);
				}
			});
		}
	}
	
	/**
	 * Ints and the auth token share the private preferences file "log"; commit writes
	 * synchronously before returning.
	 */
	public static void SaveSharedPreferences(Activity activity, String Key, int data)
	{
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();		
		editor.putInt(Key, data);
		editor.commit();
	}
	
	public static int GetSharedPreferences(Activity activity, String Key)
	{
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);
		// Returns 0 for a key that was never saved.
		return pref.getInt(Key, 0);
	}
	
	public static void SaveOauthToken(Activity activity, String OauthToken)
	{
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();		
		editor.putString("authToken", OauthToken);
		editor.commit();
		Log.i("SaveOauthToken", "SaveOauthToken saved");
	}
	
	public static String GetOauthToken(Activity activity)
	{
		SharedPreferences pref = activity.getSharedPreferences("log", Activity.MODE_PRIVATE);
		// Returns an empty string when no token was saved.
		return pref.getString("authToken", "");
	}	
	
	public static boolean IsWifiConnect(Activity activity)
	{
		ConnectivityManager _conmgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _netinfo = _conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Counts a Wi-Fi link that is still connecting as connected.
		return _netinfo.isConnectedOrConnecting();
	}
	
	public static void ConnectGooglePlay(Activity activity, String marketURL)
	{
		Uri uri = Uri.parse(marketURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
		// Ends the whole process right after starting the store intent, so the game does not keep
		// running behind it.
		System.exit(0);
	}
	
	public static String GetDeviceToken()
	{
		return CommonUtilities.REGISTRATION_ID;
	}
	
	public static long GetCid()
	{
		return CommonUtilities.USER_CID;
	}
	
	public static float GetFreeMemInfo()
	{		
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		_activityMgr.getMemoryInfo(memInfo);
		// Available memory in megabytes, e.g. 524288000 bytes gives 500.0.
		return memInfo.availMem / (float) MEGABYTE;
	}
	
	public static void RePlayMovieAlertMsg(Activity activity)
    {
		_activity = activity;
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{					
		    	new AlertDialog.Builder(_activity)
		    	.setTitle("\ufffd\u02f8\ufffd")
		    	.setMessage("\ufffd\ufffd\ufffd\ufffd \ufffd\u04b7\ufffd\ufffd\ufffd\ufffd\u2fe1 \ufffd\ufffd\ufffd\ufffd\ufffd\u07fd\ufffd\ufffd\u03f4\ufffd.\r\n\ufffd\u067d\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u04b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00f5\ufffd \ufffd\ufffd\u01b0\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u05bc\ufffd\ufffd\ufffd")
		    	.setPositiveButton("\ufffd\ufffd\u00f5\ufffd", new DialogInterface.OnClickListener() 
		    	{
		    		public void onClick(DialogInterface dialog, int which)
		    		{
		    			PlayMovieURL(_activity, _strUrl, true);
		    		}
		    	})
		    	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		    	{  
		            public void onClick(DialogInterface dialog, int which)  
		            {  
		            }  
		        })		    	
		    	.create()
		    	.show();						
			}
		});
	}	
	
	public static String GetOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Dismisses any existing spinner on the calling thread, then shows the new one on the UI
	 * thread.
	 */
	public static void ShowProgreesDlg(Activity activity, final String Msg)
	{
		if(mSpinner != null)
		{
			mSpinner.dismiss();
			mSpinner = null;
		}
				
		_activity = activity;
		_activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				mSpinner = ProgressDialog.show(_activity, "", Msg, true);				
			}
		});
	}
	
	public static void DismissProgreesDlg()
	{		
		if(_activity == null)
			return;
		// Queued on the UI thread behind a ShowProgreesDlg that has not run yet, so its dialog goes too.
		_activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if(mSpinner != null)
				{
					mSpinner.dismiss();
					mSpinner = null;
				}
			}
		});
	}	
	
	public static void Toast(Activity activity, final String msg)
	{
		_activity = activity;
		_activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast toast = Toast.makeText(_activity, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 50);
				toast.show();
			}
		});
	}
	
	public static String GetPhonyNumber(Activity activity)
	{
		TelephonyManager telMgr = (TelephonyManager)activity.getSystemService(TELEPHONY_SERVICE);
		return telMgr.getLine1Number();
	}
	
	public static String GetPhonyAgencyName(Activity activity)
	{
		TelephonyManager telMgr = (TelephonyManager)activity.getSystemService(TELEPHONY_SERVICE);
		return telMgr.getNetworkOperatorName();
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	public static void CallTelephone(Activity activity, String phoneNum)
	{
	    Intent call = new Intent(Intent.ACTION_DIAL);  
	    call.setData(Uri.parse("tel:" + phoneNum));  
	    activity.startActivity(call);
	}
	
	/**
	 * Sends straight through SmsManager with no sent or delivery intents, so the caller gets no
	 * confirmation.
	 */
	public static void SendSMS(String phoneNumber, String message)
	{
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, null, null);
	}
	
	public static String GetPackageName(Activity activity)
	{
		return activity.getPackageName();
	}
	
	public static String GetFileDir(Activity activity)
	{
		return activity.getExternalFilesDir(null).getPath();
	}
	
	public static String GetRootDir(Activity activity)
	{
		return Environment.getExternalStorageDirectory().getPath();
	}	
	
	public static String GetTokenError()
	{
		return CommonUtilities.NOTICE_ERROR;
	}
	
	// Free external storage in megabytes, or -1 on failure
	public static long GetSDCardCapacity()
	{
	    try 
	    {
	    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
	    	stat.restat(Environment.getExternalStorageDirectory().getPath());
	    	// Cast to long before multiplying to avoid int overflow, e.g. 100000 blocks * 4096
	    	// bytes = 409600000 / 1048576 = 390 MB after integer division.
	    	return ((long)stat.getAvailableBlocks() * stat.getBlockSize()) / MEGABYTE;
		}
        catch(Exception e) 
        {
            e.printStackTrace();
        }   
 
        return -1;
	}
	
	public static void ScreenSleep(final Activity activity) 
	{
		try
		{
			activity.runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run() 
			    {
			    	try
					{
			    		// System brightness runs 0..255 and window brightness 0..1, so 128 becomes
			    		// about 0.502.
			    		BackupLight = Settings.System.getInt(activity.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS)/255.0f;
					}
					catch(Exception e)
					{
						Log.i("log13", "ScreenSleep BackupLight Exception ="+e.getMessage());
					}
					WindowManager.LayoutParams lpSleep = activity.getWindow().getAttributes();
					// Dims only this window; the system setting read above is left unchanged.
					lpSleep.screenBrightness = 0.1f;
					activity.getWindow().setAttributes(lpSleep);						    
			    }
			});												
		}
		catch(Exception e)
		{
			Log.i("log13", "ScreenSleep Exception ="+e.getMessage());
		}		
	}
	
	public static void ScreenWakeUp(final Activity activity)
	{
		try
		{
			if(BackupLight > 0)
			{
				activity.runOnUiThread(new Runnable()
				{
				    @Override
				    public void run() 
				    {						    	
						WindowManager.LayoutParams lpWake = activity.getWindow().getAttributes();
						lpWake.screenBrightness =  BackupLight;
						activity.getWindow().setAttributes(lpWake);							
						// Clears the saved value so a second wake-up without a new sleep does
						// nothing.
						BackupLight = 0.0f;
				    }
				});											
			}
		}
		catch(Exception e)
		{
			Log.i("log13", "ScreenWake Exception ="+e.getMessage());
		}		
	}
	
	public static void OpenBanner(final Activity activity, final String goName, final String url, final int sizeX, final int sizeY, final boolean bVisibility)
	{
		activity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				_banner = new BannerBridge();
				_banner.Init(activity, goName, url, sizeX, sizeY, bVisibility);
			}
		});
	}
	
	public static void CloseBanner(final Activity activity)
	{
		if(_banner!=null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					_banner.Destory();				
				}
			});
		}
	}
	
	/**
	 * Scans installed packages for the Play Store package and returns its version name, or an
	 * empty string if it is not found.
	 */
	public static String GetGoogleMarketVersion(Activity activity)
	{
		String strVer="";
		List<PackageInfo> packages= activity.getPackageManager().getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
		for(PackageInfo packageInfo : packages) 
		{
			if(packageInfo.packageName.equals("com.android.vending"))
			{
			    strVer = packageInfo.versionName;
			}
		}
		return strVer;
	}
	
	/**
	 * Returns true for silent or vibrate ringer modes, and false for normal mode or when no
	 * AudioManager is available.
	 */
	public static boolean VolumeMute(Activity activity)
	{
		AudioManager audioMgr = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		boolean bResult = false;
		if(audioMgr != null)
		{
			switch (audioMgr.getRingerMode()) 
			{
			    case AudioManager.RINGER_MODE_SILENT:
			    	bResult = true;
			        break;
			    case AudioManager.RINGER_MODE_VIBRATE:
			    	bResult = true;
			        break;			    
			}
		}
		return bResult;
	}
	
	// Asks the server whether the given package version is allowed
	public static boolean CheckApkVer(String strPackge, int ver)
	{
		// Every path below overwrites this value, so the initial true never reaches the caller.
		boolean nRet = true;
		
		String checkUrl = String.format("http://version-check.example/mobile/vercheck.aspx?code=%s&ver=%d", strPackge, ver);
		Log.e("CheckApkVer","String="+checkUrl);
			 
		DefaultHttpClient client = new DefaultHttpClient();
			        
		try 
		{
			HttpPost post = new HttpPost(checkUrl);

			HttpParams params = client.getParams();
			// Connect and read time out after 3000 ms each; a timeout lands in the catch and
			// yields false.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 3000);			
			HttpResponse response = client.execute(post);
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"utf-8"));			 
			String line = null;
			String result = "";
			while ((line = bufreader.readLine()) != null)
			{
				// Lines are joined with no separator, so only a body that reads exactly "true"
				// allows the version.
				result += line;
			}
			Log.e("CheckApkVer","result="+result);
			if(result.contentEquals("true"))
			{
				nRet = true;
			}
			else
			{
				nRet = false;
			}
			client.getConnectionManager().shutdown(); 
			return nRet;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			nRet = false;
		}
		client.getConnectionManager().shutdown(); 
		
		return nRet;
	}
	
	
	/**
	 * Starts the payment SDK activity for a result that onActivityResult forwards to Unity. A null
	 * authCode only logs, and no activity starts.
	 */
	public static void runPayment(String authCode, String isTest) 
	{
		
        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity, PSDKActivity.class);
        if(authCode == null){
            Log.e("test","authCode is null");
        }
        else{
        	intent.putExtra("AuthCode", authCode);
            // Case-insensitive, so "TRUE" or "True" also set test mode.
            if(isTest.toLowerCase().equals("true")){
            	intent.putExtra("isTest", true);
            }else{
            	intent.putExtra("isTest", false);
            }
            intent.putExtra("Other", "NULL");
            intent.putExtra("Count", 1);
            intent.putExtra("Param0", "yes");
            Log.e("test","ClassName =tw.com.mycard.paymentsdk.unity.PSDKActivity");
            Log.e("test","AuthCode set");
            Log.e("test","isTest ="+isTest);
            UnityPlayer.currentActivity.startActivityForResult(intent, RESULT_CODE_MYCARD);
        }
    } 
}
