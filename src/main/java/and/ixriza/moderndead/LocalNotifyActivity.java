/*
 * Schedules local notification alarms on commands sent from Unity as JSON. UnityCall reads
 * "method_name" and dispatches through a name-to-handler map. Scheduling registers a broadcast
 * receiver and sets an AlarmManager alarm whose PendingIntent uses a request code from an
 * incrementing counter. Cleaning rebuilds the same intent for every code from 1 up to that
 * counter, cancels each alarm and resets the counter. The counter and the single receiver field
 * are the state shared between these calls.
 */
package and.ixriza.moderndead;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocalNotifyActivity {

	/**
	 * Keys here must match the "method_name" values Unity sends; an unknown name is ignored by
	 * UnityCall.
	 */
	LocalNotifyActivity() {
		_innerFuncMap = new HashMap<String, NativeInnerFunc>();
		_innerFuncMap.put("ScheduleLocalNotification", new NativeInnerFunc() {
			@Override
			public void CallFunc(JSONObject jsonObject) throws Exception {
				ScheduleLocalNotification(jsonObject);
			}
		});
		_innerFuncMap.put("CleanNotification", new NativeInnerFunc() {
			@Override
			public void CallFunc(JSONObject jsonObject) throws Exception {
				CleanNotification(jsonObject);
			}
		});
	}
	
	@FunctionalInterface
	private interface NativeInnerFunc {
		void CallFunc(JSONObject jsonObject) throws Exception;
	}
	
	Map<String, NativeInnerFunc> _innerFuncMap;
	
	private LocalNotifyReceiver mReceiver;

	/**
	 * Number of alarms scheduled since the last clean. Each alarm uses its own value as request
	 * code, so later alarms do not replace earlier ones.
	 */
	private int mRequestCode = 0;
	private String mLocalNotifyAction = "and.ixriza.moderndead.LocalNotifyAction";
	private String mLocalNotifyCategory = "and.ixriza.moderndead.LocalNotifyCategory";
	
	/**
	 * PendingIntent matching ignores extras, so the action, category and request code are enough
	 * to find each alarm. For example, after three schedules this cancels codes 1, 2 and 3, then
	 * resets the counter to 0.
	 */
	public void CleanNotification(JSONObject jsonObject) throws Exception {
		UnityPlayerActivity.TestLog("LocalNotifyActivity.CleanNotification", "");
		
		if (mReceiver != null) {
			UnityPlayerActivity.Instance.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
		AlarmManager am = (AlarmManager)UnityPlayerActivity.Instance
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mLocalNotifyAction);
		intent.addCategory(mLocalNotifyCategory);
		for (int requestCode = 1; requestCode <= mRequestCode; ++requestCode) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity.Instance, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingIntent);
		}
		
		mRequestCode = 0;
	}
	
	/**
	 * Requires "message", "delaySecond" and "isRepeatDay". A missing key throws JSONException,
	 * which UnityCall catches and prints.
	 */
	public void ScheduleLocalNotification(JSONObject jsonObject) throws Exception {
		String message = jsonObject.getString("message");
		int delaySecond = jsonObject.getInt("delaySecond");
		boolean isRepeatDay = jsonObject.getBoolean("isRepeatDay");
		
		String title = "Modern Dead";
		
		UnityPlayerActivity.TestLog("LocalNotifyActivity.ScheduleLocalNotification title = " + title, "");
		UnityPlayerActivity.TestLog("LocalNotifyActivity.ScheduleLocalNotification message = " + message, "");
		UnityPlayerActivity.TestLog("LocalNotifyActivity.ScheduleLocalNotification delaySecond = " + delaySecond, "");
		UnityPlayerActivity.TestLog("LocalNotifyActivity.ScheduleLocalNotification isRepeatDay = " + isRepeatDay, "");
		
		// A negative delay returns before the receiver or counter is touched; a zero delay fires
		// almost at once.
		if (delaySecond < 0) {
			return;
		}
		
		// Only one receiver stays registered. Earlier pending alarms still reach the new one
		// because it uses the same filter.
		if (mReceiver != null) {
			UnityPlayerActivity.Instance.unregisterReceiver(mReceiver);
		}
		mReceiver = new LocalNotifyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mLocalNotifyAction);
		intentFilter.addCategory(mLocalNotifyCategory);
		UnityPlayerActivity.Instance.registerReceiver(mReceiver, intentFilter);
		
		mRequestCode++;
		
		// 这里new一个Intent，所以ACTION与broadcast接收器匹配
		Intent intent = new Intent(mLocalNotifyAction);
		intent.addCategory(mLocalNotifyCategory);
		
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("requestCode", mRequestCode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity.Instance, mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//FLAG_CANCEL_CURRENT先取消原来的PendingIntent，再为当前的intent创建PengdingIntent，FLAG_UPDATE_CURRENT则保存原来的PendingIntent而更新其中的Extras，如果原来不存在PengdingIntent，则创建一个
		
		if (isRepeatDay) {
			// The base is elapsedRealtime to match ELAPSED_REALTIME_WAKEUP. The 1000L multiply
			// avoids int overflow, e.g. 600 seconds gives now + 600000 ms.
			long delayTime = SystemClock.elapsedRealtime() + delaySecond * 1000L;
			setAlarmRepeatTimer(delayTime, pendingIntent);
		}
		else {
			long delayTime = SystemClock.elapsedRealtime() + delaySecond * 1000L;
			setAlarmTimer(delayTime, pendingIntent);
		}
		
		UnityPlayerActivity.TestLog("LocalNotifyActivity.ScheduleLocalNotification", "end");
	}
	
	/**
	 * Null or empty input returns early; any exception from parsing or from a handler is printed
	 * and swallowed.
	 */
	public void UnityCall(String str) {
        UnityPlayerActivity.TestLog("LocalNotifyActivity.UnityCall", str);
		if (str == null || str.length() <= 0) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			String methodName = jsonObject.getString("method_name");
			if (_innerFuncMap.containsKey(methodName)) {
				NativeInnerFunc nativeInnerFunc = _innerFuncMap.get(methodName);
				nativeInnerFunc.CallFunc(jsonObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * First fires at delayTime, then once per day. On API 19 and later, setRepeating is inexact.
	 */
	public void setAlarmRepeatTimer(long delayTime, PendingIntent pendingIntent) {
		AlarmManager am = (AlarmManager) UnityPlayerActivity.Instance.getSystemService(Context.ALARM_SERVICE);
		
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	//添加定时
	public void setAlarmTimer(long delayTime, PendingIntent pendingIntent) {
		// Picks the most precise call available: API 23+ may fire even in idle mode, 19–22 fire
		// exactly, and older versions use set, which was exact on those releases.
		AlarmManager am = (AlarmManager) UnityPlayerActivity.Instance.getSystemService(Context.ALARM_SERVICE);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion >= 23) {
			am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, pendingIntent);
		}
		else if (sdkVersion >= 19) {
			am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, pendingIntent);
		}
		else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, delayTime, pendingIntent);
		}
	}
}
