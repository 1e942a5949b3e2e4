/*
 * Hosts the Unity player as the app's activity and connects Unity to the native SDKs and to in-app
 * billing. onCreate creates the purchase manager first, shows a launch screen, installs the
 * UnityPlayer view and publishes itself in the static Instance, then asks for storage permission;
 * only after it is granted is the SDK prepared and initialised, and a denial closes the activity.
 * Unity calls the public underscore and UnityCall methods, which forward to
 * InAppPurchaseManager.Instance or to SDK helpers. Avatar results come back asynchronously through
 * UnitySendMessage to the "PlatformCallReceiver" object, under the method name Unity supplied.
 * Lifecycle, input and activity results are forwarded to the player, the billing manager and the
 * SDK.
 */
package and.ixriza.moderndead;

import and.onemt.moderndead.iap.IabDef;
import and.onemt.moderndead.iap.InAppPurchaseManager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.identifier.IdCompletionCallback;
import com.ixriza.sdk.launch.IxriZaLaunchManager;
import com.ixriza.sdk.launch.base.OnLaunchAnimationListener;
import com.ixriza.sdk.portrait.IxriZaAvatar;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;

public class UnityPlayerActivity extends AppCompatActivity {
    protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code
    
    /**
     * Static handle to the running activity; it stays null until onCreate has created and attached
     * the player view.
     */
    public static UnityPlayerActivity Instance;
	
	public static void TestLog(String AppStr, String exception){
	}
	
	/**
	 * Renders the full stack trace of ex, causes included, by printing into a PrintWriter over a
	 * StringWriter and reading the buffer back. If that fails, for example when ex is null, it
	 * returns a short message with the second exception's text instead, so the result is never
	 * null.
	 */
	public static String GetExceptionStackTraceStr(Exception ex)
	{
		try
		{
			StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        ex.printStackTrace(pw);
	        pw.flush();
	        sw.flush();
	        String stackTraceStr = sw.getBuffer().toString();
	        return stackTraceStr;
		}
		catch(Exception exception)
		{
			return "GetExceptionStackTraceStr Exception: " + exception.getMessage();
		}
	}

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState)
    {
		// Created first so that InAppPurchaseManager.Instance exists before Unity or
		// onActivityResult can reach it; it does no billing work until loadStore is called.
		InAppPurchaseManager.Create(this);

        // Window features must be requested before any content is added, which is why this
        // precedes both super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // 32-bit pixel format without alpha for the window surface Unity renders into.
        getWindow().setFormat(PixelFormat.RGBX_8888);

		// 加载启动画面
		IxriZaLaunchManager.showLaunch(this, true, new OnLaunchAnimationListener() {
			@Override
			public void onCompleted() {
			}
		});

        // The UnityPlayer view becomes the whole content and takes focus, so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    	
    	Instance = this;

		TestLog("BuildConfig.APP_ENVIRONMENT_PUBLISH = true", "");

		// SDK start-up is chained: storage permission granted, then prepare, then in prepare's
		// completion init and registration of mMyNativeActivity as the account callback listener.
		// mMyNativeActivity is a field initialiser, so it already exists when this runs.
		IxriZaPermission.requestSDCardPermission(this, new OnPermissionResultListener() {
			@Override
			public void onGranted() {
				OneMTSDK.prepare(UnityPlayerActivity.this, new IdCompletionCallback() {
					@Override
					public void onComplete() {
						OneMTSDK.init(UnityPlayerActivity.this);

						IxriZaAccount.setOnUserCallbackListener(mMyNativeActivity);
					}
				});
			}

			@Override
			public void onDenied(List<String> deniedList) {
				// A denial ends the activity, so the game never runs without storage permission.
				finish();
			}
		});

		// Reads this package's version info; a lookup failure is only printed and does not stop
		// start-up.
		try {
    		PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
    		String packageNameStr = "packageName:" + getPackageName();
    		String versionCodeStr = "versionCode:" + info.versionCode;
    		String versionNameStr = "versionName:" + info.versionName;
		}
		catch(Exception e) {
			e.printStackTrace();
    	}
    }
	
	/**
	 * Passes a JSON command string from Unity to OneMTSDKUnityBridge and returns its string reply
	 * unchanged.
	 */
	public String UnityNativeMethod(String jsonCmdMsg) {
		return OneMTSDKUnityBridge.UnityNativeMethod(jsonCmdMsg);
	}
	
	/**
	 * Field initialisers run before onCreate, so both helpers exist by the time Unity first calls
	 * UnityCallSDK or UnityCallLocalNotify.
	 */
	MyNativeActivity mMyNativeActivity = new MyNativeActivity();
	LocalNotifyActivity mLocalNotifyActivity = new LocalNotifyActivity();
	
	public void UnityCallSDK(String data){
		mMyNativeActivity.UnityCall(data);
	}

	public void UnityCallLocalNotify(String data){
		mLocalNotifyActivity.UnityCall(data);
	}

	// 购买商品
	public void _buyProduct(String productId){
		// Valid only between onCreate and onDestroy, because InAppPurchaseManager.Destroy sets
		// Instance to null.
		InAppPurchaseManager.Instance.buyProduct(productId);
	}

	/**
	 * Holds the Unity method name a callback reports to; each subclass sends its JSON result to
	 * that method on the PlatformCallReceiver object.
	 */
	class ReturnToUnityClassBase{
		private String _returnUnityKey;
		ReturnToUnityClassBase(String returnUnityKey){
			_returnUnityKey = returnUnityKey;
		}

		String get_returnUnityKey() {
			return _returnUnityKey;
		}
	}

	/**
	 * Reports avatar uploads with callbackState 1 on success (plus avatarUrl, status, uploadTime
	 * and frozenTimes), 0 while uploading and -1 on error. The error code i is not forwarded, so
	 * Unity sees only {"callbackState":-1}.
	 */
	class SubmitAvatarCallback extends ReturnToUnityClassBase implements OnSubmitAvatarCallback
	{
		SubmitAvatarCallback(String returnUnityKey){
			super(returnUnityKey);
		}

		@Override
		public void onSuccess(SubmitAvatarResp resp) {
			JSONObject data = new JSONObject();
			try {
				data.put("callbackState", 1);
				data.put("avatarUrl", resp.getAvatarUrl());
				data.put("status", resp.getStatus());
				data.put("uploadTime", resp.getUploadTime());
				data.put("frozenTimes", resp.getFrozenTimes());

				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int i) {
			JSONObject data = new JSONObject();
			try {
				data.put("callbackState", -1);
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUploading() {
			JSONObject data = new JSONObject();
			try {
				data.put("callbackState", 0);
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pick and capture share one callback type; the chosen image comes back through
	 * onActivityResult, which hands it to onAvatarResult.
	 */
	public void _pickAvatar(String returnUnityKey){
		IxriZaAvatar.pickAvatar(this, new SubmitAvatarCallback(returnUnityKey));

	}

	public void _captureAvatar(String returnUnityKey){
		IxriZaAvatar.captureAvatar(this, new SubmitAvatarCallback(returnUnityKey));
	}

	public void _initAvatarSize(int size){
		IxriZaAvatar.init(size);
	}

	public String _getAvatarUrl(String avatarKey){
		return  IxriZaAvatar.getAvatarUrl(avatarKey);
	}

	public void _reportAvatar(String returnUnityKey, String avatarUrl){
		IxriZaAvatar.reportAvatar(avatarUrl, new ReportAvatarCallback(returnUnityKey, avatarUrl));
	}

	/**
	 * Echoes the reported URL in both success and error replies, so Unity can tell which report a
	 * reply belongs to when several are pending.
	 */
	class ReportAvatarCallback extends ReturnToUnityClassBase implements OnReportAvatarCallback {
		private String _reportUrl;
		ReportAvatarCallback(String returnUnityKey, String reportUrl){
			super(returnUnityKey);
			_reportUrl = reportUrl;
		}

		@Override
		public void onSuccess() {
			JSONObject data = new JSONObject();
			try {
				data.put("reportUrl", _reportUrl);
				data.put("callbackState", 1);
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int i) {
			JSONObject data = new JSONObject();
			try {
				data.put("reportUrl", _reportUrl);
				data.put("callbackState", -1);
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Success sends status and uploadTime with callbackState 1; an error sends only callbackState
	 * -1.
	 */
	class LatestAvatarInfoCallback extends ReturnToUnityClassBase implements GetLatestAvatarInfoCallback {
		LatestAvatarInfoCallback(String returnUnityKey){
			super(returnUnityKey);
		}

		@Override
		public void onSuccess(GetLatestAvatarInfoResp getLatestAvatarInfoResp) {
			JSONObject data = new JSONObject();
			try {
				data.put("callbackState", 1);
				data.put("status", getLatestAvatarInfoResp.getStatus());
				data.put("uploadTime", getLatestAvatarInfoResp.getUploadTime());
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int i) {
			JSONObject data = new JSONObject();
			try {
				data.put("callbackState", -1);
				UnityPlayer.UnitySendMessage("PlatformCallReceiver", get_returnUnityKey(), data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void _getLatestAvatarInfo(String returnUnityKey){
		IxriZaAvatar.getLatestAvatarInfo(new LatestAvatarInfoCallback(returnUnityKey));
	}

	// 完成交易
	public void _finishTransaction(String orderId){
		InAppPurchaseManager.Instance.finishTransaction(orderId);
	}
	// 重连回调
	public void _resumeTransaction(){
		InAppPurchaseManager.Instance.resumeTransaction();
	}
	// 拉取商品信息
	public void _loadStore(String ids){
		InAppPurchaseManager.Instance.loadStore(ids);
	}
	// 获取PublicKey
	public String _getPublicKey(){
		return InAppPurchaseManager.Instance.get_base64PublicKey();
	}

    /**
     * Billing is disposed before the player quits, while the activity is still valid.
     */
    @Override protected void onDestroy ()
    {
    	InAppPurchaseManager.Destroy();

        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause MD if this activity is paused as well.
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume MD if this activity is resumed as well.
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; every other trim level is ignored here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
    
    public static boolean IsBuildWithX86() {
		return false;
	}
    
    public static boolean IsBuildWithArm64() {
		return false;
	}

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    
    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass input events straight to UnityPlayer
    @Override public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Forward multiple-key events straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here; ordinary down and up events reach Unity
        // through onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event){
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key closes the top chat page first; a key chat doesn't take goes to Unity.
        return IMIntentUtil.onKeyDown(this, keyCode, event) || mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event){
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		// Only the purchase request code goes to the billing manager, while every result, whatever
		// its request code, is also offered to the share and avatar handlers.
		if(requestCode == IabDef.RC_REQUEST) {
			InAppPurchaseManager.Instance.onActivityResult(resultCode, data);
		}

		IxriZaShare.onShareResult(requestCode, resultCode, data);
		IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent before it is checked for
        // a push message.
        setIntent(intent);
        IxriZaPush.checkPushMessage(this, intent);
    }
}
