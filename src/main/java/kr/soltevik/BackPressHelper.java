/*
 * Turns back presses into a two-step exit: a first press shows a short toast, and a second press
 * within 2000 ms finishes the activity.
 */
package kr.soltevik;

import android.app.Activity;
import android.widget.Toast;

public class BackPressHelper {
	private long lastBackPress = 0;
	private Activity activity;
	private Toast toast;

	public BackPressHelper(Activity activity) {
		this.activity = activity;
	}

	public void onBackPressed() {
		// lastBackPress starts at 0, so the first press always lands here and creates the toast
		// that the other branch cancels.
		if(System.currentTimeMillis() > lastBackPress + 2000) {
			lastBackPress = System.currentTimeMillis();
			showExitToast();
		} else if(System.currentTimeMillis() <= lastBackPress + 2000) {
			activity.finish();
			toast.cancel();
		}
	}

	public void showExitToast() {
		toast = Toast.makeText(activity, activity.getString(R.string.sdk_str01), Toast.LENGTH_SHORT);
		toast.show();
	}
}
