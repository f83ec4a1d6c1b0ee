/*
 * A process-wide singleton that forwards named game and screen events, with their parameters, to
 * Firebase Analytics. Until init() runs with a non-null context, every log call is silently
 * dropped, because logEvent() returns early while firebaseAnalytics is null.
 */
package kr.soltevik;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
	private static AnalyticsHelper instance;
	private FirebaseAnalytics firebaseAnalytics;

	public static AnalyticsHelper getInstance() {
		if(instance == null) {
			instance = new AnalyticsHelper();
		}
		return instance;
	}

	private void logEvent(String name, Bundle data) {
		if(firebaseAnalytics == null) {
			return;
		}
		firebaseAnalytics.logEvent(name, data);
	}

	public void init(Context context) {
		if(context == null) {
			return;
		}
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * The same string fills both the screen class and the screen name of the standard screen_view
	 * event.
	 */
	public void logScreenView(String sc) {
		Bundle  data = new Bundle();
		data.putString(FirebaseAnalytics.Param.SCREEN_CLASS, sc);
		data.putString(FirebaseAnalytics.Param.SCREEN_NAME, sc);
		logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, data);
	}

	public void logColorTheme(int theme) {
		Bundle  data = new Bundle();
		data.putInt("theme", theme);
		logEvent("color_theme", data);
	}

	public void logNewGame(int level) {
		Bundle  data = new Bundle();
		data.putInt("level", level);
		logEvent("new_game", data);
	}

	public void logPuzzleMade(int level, long millis) {
		Bundle  data = new Bundle();
		data.putInt("level", level);
		data.putLong("millis", millis);
		logEvent("make_puzzle", data);
	}

	/**
	 * The caller builds this bundle, so its keys are passed through unchanged.
	 */
	public void logFinishGame(Bundle data) {
		logEvent("finish_game", data);
	}
}
