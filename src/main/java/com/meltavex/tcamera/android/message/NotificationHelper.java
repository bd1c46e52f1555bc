/*
 * Turns a PushMessage into a system notification whose tap target depends on its PushAction.
 * dispatch picks one notify method per action. Each method builds an Intent or a back stack, wraps
 * it in a PendingIntent with FLAG_CANCEL_CURRENT, and posts it through buildNotification. All of
 * them post under the same id, R.string.app_name, so a new notification replaces the one already
 * shown. The back stacks put a restarted HomepageActivity task under the target screen, so
 * pressing back leads to the homepage.
 */
package com.meltavex.tcamera.android.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.achievement.CardAchievementFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampLibActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;

public class NotificationHelper {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static NotificationHelper instance;

	/**
	 * Auto-cancel removes the notification once it is tapped. A null intent, as passed by
	 * notifyPlain, gives a notification that opens nothing on tap. DEFAULT_ALL asks for the
	 * default sound, vibration and lights.
	 */
	private Notification buildNotification(PushMessage pm, PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				TCameraApplication.getContext());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.launcher_ic);
		builder.setContentTitle(pm.title);
		builder.setContentText(pm.text);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(intent);
		return builder.getNotification();
	}

	public static NotificationHelper getInstance() {
		if (instance == null)
			instance = new NotificationHelper();
		return instance;
	}

	/**
	 * HomepageActivity comes first through makeRestartActivityTask, which clears the existing
	 * task, and the stamp library sits on top, so back from it returns to the homepage.
	 */
	private Intent[] buildStampLibBackStack(Context context) {
		Intent[] backStackIntents = new Intent[] {
				Intent.makeRestartActivityTask(new ComponentName(context,
						HomepageActivity.class)),
				new Intent(context, StampLibActivity.class), };
		return backStackIntents;
	}

	/**
	 * Has the same shape as buildStampLibBackStack, but puts any given target intent on top of the
	 * homepage.
	 */
	private Intent[] buildBackStack(Context context, Intent intent) {
		Intent[] backStackIntents = new Intent[] {
				Intent.makeRestartActivityTask(new ComponentName(context,
						HomepageActivity.class)), intent };
		return backStackIntents;
	}

	private void notifyPlain(PushMessage pm) {
		Log.d("Dana", "发送push无跳转");
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// The string resource id serves only as a fixed number; because every method shares it,
		// one notification shows at a time.
		int notificationId = R.string.app_name;

		manager.notify(notificationId, buildNotification(pm, null));
	}

	private void notifyWebPage(PushMessage pm) {

		Log.d("Dana", "发送push跳转到H5");

		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle bundle = new Bundle();
		String url = pm.url;
		bundle.putString("title", pm.title);
		bundle.putString("url", url);
		bundle.putBoolean("is_back_to_home", false);

		Intent intent = new Intent(TCameraApplication.getContext(),
				CommonWebViewActivity.class);
		intent.putExtras(bundle);
		// With request code 0 and FLAG_CANCEL_CURRENT, a new PendingIntent replaces any earlier
		// matching one, so the extras follow the newest message and the older notification's
		// intent stops working.
		PendingIntent pendingIntent = PendingIntent.getActivity(TCameraApplication.getContext(), 0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	private void notifyStampStore(PushMessage pm) {
		Log.d("Dana", "发送push跳转到贴纸商城");
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getActivities(TCameraApplication.getContext(), 0,
				buildStampLibBackStack(TCameraApplication.getContext()),
				PendingIntent.FLAG_CANCEL_CURRENT);
		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	private void notifyHomepage(PushMessage pm) {
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Used for local notifications: a single activity with no back stack.
		Intent resultIntent = new Intent(TCameraApplication.getContext(), HomepageActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(TCameraApplication.getContext(), 0,
				resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	private void notifyProfile(PushMessage pm) {
		Log.d("Dana", "发送push跳转到个人主页");
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = TerminalActivity.createFragmentLauncher(
				TCameraApplication.getContext(),
				ProfileMainFragment.class, null).getIntent();

		// The status extra is set only when content equals one of the two upload strings; any
		// other text sends no status. content must not be null here.
		if (pm.content
				.equals(TCameraApplication.getContext().getString(R.string.upload_success))) {
			intent.putExtra("status", "true");
		} else if (pm.content.equals(TCameraApplication.getContext().getString(
				R.string.upload_failure))) {
			intent.putExtra("status", "false");
		}

		PendingIntent pendingIntent = PendingIntent.getActivities(TCameraApplication.getContext(), 0,
				buildBackStack(TCameraApplication.getContext(), intent),
				PendingIntent.FLAG_CANCEL_CURRENT);
		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	private void notifyCardList(PushMessage pm) {
		Log.d("Dana", "发送push跳转到卡牌列表页");
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = TerminalActivity.createFragmentLauncher(
				TCameraApplication.getContext(),
				CardAchievementFragment.class, null).getIntent();

		PendingIntent pendingIntent = PendingIntent.getActivities(TCameraApplication.getContext(), 0,
				buildBackStack(TCameraApplication.getContext(), intent),
				PendingIntent.FLAG_CANCEL_CURRENT);
		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	private void notifyCamera(PushMessage pm) {
		Log.d("Dana", "发送push跳转到相机");
		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// groupId and chartId go in as longs. They stay 0 when the push gave none, since
		// GetPushReceiver copies only non-zero ids.
		Intent intent = new Intent(TCameraApplication.getContext(), CameraActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", 1);
		bundle.putLong("from_push_dys_group_id", pm.groupId);
		bundle.putLong("from_push_dys_chird_id", pm.chartId);

		bundle.putBoolean("need_photo_effect", true);
		bundle.putBoolean("is_single_photo", true);

		intent.putExtras(bundle);

		PendingIntent pendingIntent = PendingIntent.getActivities(TCameraApplication.getContext(), 0,
				buildBackStack(TCameraApplication.getContext(), intent),
				PendingIntent.FLAG_CANCEL_CURRENT);

		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

	public void dispatch(PushMessage pm) {
		// A null action throws here, as a switch on a null enum does. ACTION_LOCAL comes from
		// LocalNotificationReceiver, and GetPushReceiver never sets ACTION_PROFILE.
		switch (pm.action) {
		case NO_ACTION:
			notifyPlain(pm);
			break;
		case ACTION_TO_H5:
			notifyWebPage(pm);
			break;
		case ACTION_SHOP:
			notifyStampStore(pm);
			break;
		case ACTION_LOCAL:
			notifyHomepage(pm);
			break;
		case ACTION_PROFILE:
			notifyProfile(pm);
			break;
		case ACTION_SHOP_WHIR_STAMPS:
			notifyStampGroup(pm);
			break;
		case ACTION_CARD_LIST:
			notifyCardList(pm);
			break;
		case ACTION_TO_CAMERA_WHIT_STAMP:
			notifyCamera(pm);
			break;
		// Every current PushAction has its own case, so this branch is reached only if a constant
		// is added.
		default:
			break;
		}
	}

	public void notifyStampGroup(PushMessage pm) {

		Log.d("Dana", "发送push跳转到贴纸商城具体某一组贴纸");

		NotificationManager manager = (NotificationManager) TCameraApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(TCameraApplication.getContext(), StampLibActivity.class);
		// value_group_id carries pm.groupId, which is 0 when the push gave none.
		intent.putExtra("from_code", 3);
		intent.putExtra("value_group_id", pm.groupId);
		PendingIntent pendingIntent = PendingIntent.getActivities(TCameraApplication.getContext(), 0,
				buildBackStack(TCameraApplication.getContext(), intent),
				PendingIntent.FLAG_CANCEL_CURRENT);
		manager.notify(R.string.app_name, buildNotification(pm, pendingIntent));
	}

}
