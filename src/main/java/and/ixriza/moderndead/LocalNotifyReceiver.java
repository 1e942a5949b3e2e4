/*
 * Posts a local notification when a broadcast with one fixed action arrives. It reads the message
 * body and a request code from the intent and looks up the app's label and icon. It builds a
 * notification that reopens UnityPlayerActivity when tapped, choosing the builder path by API
 * level, and posts it with the request code as its id. If the label or icon lookup fails, nothing
 * is posted.
 */
package and.ixriza.moderndead;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Posts a local notification when it receives the "and.ixriza.moderndead.LocalNotifyAction"
 * broadcast. The title shown is always the app label and the text comes from the "message" extra.
 */
public class LocalNotifyReceiver extends BroadcastReceiver
{
	/**
	 * Shared by every notification this receiver posts, so on Android O and later they all land in
	 * one channel.
	 */
	private String mChannelId = "and.ixriza.moderndead.LocalNotifyReceiver";
	/**
	 * Draws the drawable onto an ARGB_8888 bitmap of its intrinsic size; setBounds makes it fill
	 * the whole canvas. A drawable with no intrinsic size reports -1, which makes createBitmap
	 * throw; onReceive catches that and posts nothing.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable)
	{
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	public void TestLog(String str)
	{
    	System.out.println("AndroidLog ------------- LocalNotifyReceiver." + str);
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Putting the constant first keeps a null action from throwing; every other action is
		// ignored.
		if ("and.ixriza.moderndead.LocalNotifyAction".equals(intent.getAction()))
		{
			TestLog("onReceive_1");		
				String title = intent.getStringExtra("title");
				String body = intent.getStringExtra("message");
				// Doubles as the notification id in notify, so a second broadcast with the same
				// code, or with none (default 0), replaces the earlier notification instead of
				// adding one.
				int requestCode = intent.getIntExtra("requestCode", 0);
				
				TestLog(body);
				PackageManager pm = context.getPackageManager();
				String packageName = context.getPackageName();//根据包名获取应用名称、icon等信息
				PackageInfo packageInfo = null;
				int resId = 0;
				String appName = "";
				Bitmap largeIcon = null;
				// Any failure here abandons the whole notification. For example, labelRes is 0
				// when the label is not a string resource, getString(0) throws, and the method
				// returns.
				try
				{
					packageInfo = pm.getPackageInfo(packageName, 0);
					resId = packageInfo.applicationInfo.labelRes;
					appName = context.getResources().getString(resId);
					Drawable d = pm.getApplicationIcon(pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA));
					largeIcon = getBitmapFromDrawable(d);
				} catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				Intent startIntent = new Intent(Intent.ACTION_MAIN);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setComponent(new ComponentName(context, UnityPlayerActivity.class));
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than from an Activity.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
				// PendingIntent, which is harmless here because startIntent carries no extras.
				PendingIntent pt = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager mNManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notify = null;
				// Android O and later require a channel. Re-creating an existing channel id only
				// updates its name, so the importance, lights and vibration set below take effect
				// only the first time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O版本适配
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel = new NotificationChannel(mChannelId, appName, importance);
					notificationChannel.setBypassDnd(true);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.setShowBadge(true);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.GREEN);
					notificationChannel.enableVibration(true);
					// Durations are in milliseconds and alternate between off and on, starting
					// with a delay: wait 100, vibrate 200, wait 300, vibrate 400, and so on.
					notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
					mNManager.createNotificationChannel(notificationChannel);
					notify = new Notification.Builder(context,mChannelId)
							.setSmallIcon(R.drawable.app_icon)
							.setLargeIcon(largeIcon)
							.setContentTitle(appName)
							.setContentText(body)
							.setContentIntent(pt)
							.setAutoCancel(true)
							.build();
				}else if (Build.VERSION.SDK_INT >= 21) {
					notify = new Notification.Builder(context)
							.setSmallIcon(R.drawable.app_icon)
							.setLargeIcon(largeIcon)
							.setContentTitle(appName)
							.setContentText(body)
							.setContentIntent(pt)
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true)
							.build();
				} else
				{
					// Below API 21 setVisibility is not available, so it is left out.
					notify = new Notification.Builder(context)
							.setSmallIcon(R.drawable.app_icon)
							.setLargeIcon(largeIcon)
							.setContentTitle(appName)
							.setContentText(body)
							.setContentIntent(pt)
							.setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true)
							.build();
				}
				if (notify != null)
				{
					// The request code becomes the notification id, so the same code replaces an
					// existing notification rather than stacking.
					mNManager.notify(requestCode, notify);
				}
		}
	}
}
