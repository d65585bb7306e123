/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived pulls
 * type, title, alert text and lottery id from the data map, each with a fallback when the key is
 * absent. It stores the type in a field and then builds the notification. buildContentIntent reads
 * that field to pick the screen a tap opens, and a lottery id is passed on as an extra. The field
 * is shared state, so it must be set before showNotification runs.
 */
package com.solrelix.dottery.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.gifters.GiftersActivity;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MessagingService extends FirebaseMessagingService {

	public enum NotificationTarget {DEFAULT, PROFILE}

	private enum NotificationType { LOTTERY_STARTS, LOTTERY_FINISHED, POINTS, REFERRAL_CODE_USED,
		LOTTERY_FINISH_NOTIFIER, OFFERWALL, SHOW_GIFTERS, DEFAULT }

	/**
	 * Set per message in onMessageReceived and read later by buildContentIntent, rather than
	 * passed as a parameter.
	 */
	private NotificationType type;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> extras = remoteMessage.getData();

		// For example a "type" value of "lottery_finished" is upper-cased with Locale.US to
		// LOTTERY_FINISHED. A missing key, an unknown name or a null value falls back to DEFAULT.
		type = parseTypeExtra(extras, "type", NotificationType.DEFAULT);
		String title = getStringExtra(extras, "title", getString(R.string.text_notif_title));
		String alert = getStringExtra(extras, "alert", "");
		// -1 when absent; lottery branches still use it as both the request code and the extra.
		int lotteryId = getIntExtra(extras, "lottery_id", -1);

		// A random notification id means each message posts its own entry instead of replacing an
		// earlier one.
		Random random = new Random();
		int id = random.nextInt();

		showNotification(id, title, alert, lotteryId);
	}

	private void showNotification(int id, String title, String text, int lotteryId) {
		// Build and show the notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(buildContentIntent(lotteryId))
				.setTicker(getString(R.string.text_notif_title))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setSmallIcon(getNotificationIcon())
				.setColor(ContextCompat.getColor(this, R.color.main_black))
				.setAutoCancel(true);

		notificationManager.notify(id, notificationBuilder.build());
	}


	private int getNotificationIcon() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_notification : R.mipmap.ic_notification;
	}

	private PendingIntent buildContentIntent(int lotteryId) {

		PendingIntent pendingIntent;

		// Each branch below uses its own request code, so the PendingIntents for different types
		// do not overwrite each other's extras. Lottery branches use the lottery id, so each
		// lottery's notification keeps its own extras.
		if (type.name().equals(NotificationType.DEFAULT.name())) {
			Intent intent = new Intent(this, MainActivity.class);
			pendingIntent = PendingIntent.getActivity(this, 7, intent, 0);
			return pendingIntent;
		}

		switch (type) {
			case LOTTERY_STARTS: {
				Intent intent = new Intent(this, LotteryDetailsActivity.class);
				intent.putExtra("lotteryId", lotteryId);
				// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that
				// already exists, so the newest lotteryId is delivered.
				pendingIntent = PendingIntent.getActivity(this, lotteryId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case LOTTERY_FINISHED: {
				Intent intent = new Intent(this, LotteryDetailsActivity.class);
				intent.putExtra("lotteryId", lotteryId);
				pendingIntent = PendingIntent.getActivity(this, lotteryId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			}
			case POINTS: {
				Intent intent = new Intent(this, MainActivity.class);
				pendingIntent = PendingIntent.getActivity(this, 2, intent, 0);
				break;
			}
			case REFERRAL_CODE_USED: {
				Intent intent = new Intent(this, MainActivity.class);
				// The target is passed as an ordinal int, so MainActivity has to read it back as
				// an int and map it onto NotificationTarget.
				intent.putExtra("type", NotificationTarget.PROFILE.ordinal());

				pendingIntent = PendingIntent.getActivity(this, 3, intent, 0);
				break;
			}
			case LOTTERY_FINISH_NOTIFIER: {
				Intent intent = new Intent(this, LotteryDetailsActivity.class);
				intent.putExtra("lotteryId", lotteryId);

				// Flag 0 keeps the extras of a matching existing PendingIntent; since the request
				// code is the lottery id, such a match carries the same id anyway.
				pendingIntent = PendingIntent.getActivity(this, lotteryId, intent, 0);
				break;
			}
			case OFFERWALL:{
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("type", NotificationTarget.PROFILE.ordinal());
				pendingIntent = PendingIntent.getActivity(this, 5, intent, 0);
				break;
			}
			case SHOW_GIFTERS: {
				Intent intent = new Intent(this, GiftersActivity.class);
				pendingIntent = PendingIntent.getActivity(this, 6, intent, 0);
				break;
			}
			default: {
				Intent intent = new Intent(this, MainActivity.class);
				Random random = new Random();

				pendingIntent = PendingIntent.getActivity(this, random.nextInt(), intent, 0);
				break;
			}
		}

		return pendingIntent;
	}

	//extras parsing

	private NotificationType parseTypeExtra(Map extras, String key, NotificationType defaultValue) {
		try {
			return extras.containsKey(key)
					? NotificationType.valueOf(((String) extras.get(key)).toUpperCase(Locale.US))
					: defaultValue;
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	private String getStringExtra(Map extras, String key, String defaultValue) {
		return extras.containsKey(key)
				? (String) extras.get(key)
				: defaultValue;
	}

	/**
	 * The value arrives as a string and is parsed as a decimal integer, for example "42" becomes
	 * 42.
	 */
	private int getIntExtra(Map extras, String key, int defaultValue ) {
		return extras.containsKey(key)
				? Integer.valueOf((String) extras.get(key))
				: defaultValue;
	}
}
