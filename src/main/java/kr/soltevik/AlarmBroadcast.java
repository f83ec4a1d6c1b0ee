package kr.soltevik;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Receives the daily alarm set by AppUtils.scheduleDailyAlarm and posts the reminder on the
 * channel MainActivity creates. Tapping the notification opens the game.
 */
public class AlarmBroadcast extends BroadcastReceiver {
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtils.NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher_foreground2)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_message))
				.setContentIntent(pending)
				.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
	}
}
