/*
 * Builds the settings screen from R.xml.preference and wires its entries. The tutorial, privacy
 * and terms entries open an activity or a link, the notification switch schedules or cancels the
 * daily alarm, and the info entry shows the app's version name. onCreateView installs the
 * fragment's toolbar as the action bar and colours its text from a theme attribute.
 */
package kr.soltevik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

	private final String tag = SettingsFragment.class.getSimpleName();

	Context context;

	public SettingsFragment() {}

	/**
	 * Pops the top back-stack entry, returning to the screen that opened settings.
	 */
	public void goBack() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// PreferenceFragmentCompat runs onCreatePreferences inside super.onCreate, before this
		// line. That is why onCreatePreferences uses getActivity() rather than context.
		context = getActivity();
	}

	/**
	 * Returning false leaves the click unconsumed, so the preference's own click handling still
	 * runs after the launch.
	 */
	private Preference.OnPreferenceClickListener linkClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String action = preference.getKey();

			if ("tutorial".equalsIgnoreCase(action)) {
				Intent i = new Intent(context, TutorialActivity.class);
				i.putExtra("from", 1);
				startActivity(i);
			} else if ("privacy".equalsIgnoreCase(action)) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_privacy)));
				startActivity(i);
			} else if ("terms".equalsIgnoreCase(action)) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_terms)));
				startActivity(i);
			}

			return false;
		}
	};

	private Preference.OnPreferenceChangeListener notificationChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String action = preference.getKey();
			if ("notification".equalsIgnoreCase(action)) {
				// newValue is cast to Boolean, so this key must belong to a two-state preference;
				// true schedules the alarm and false cancels it.
				if ((Boolean)newValue)
					AppUtils.scheduleDailyAlarm(context);
				else
					AppUtils.cancelDailyAlarm(context);

				// Returning true accepts the change so the new value is stored; other keys fall
				// through to false, which rejects their change.
				return true;
			}

			return false;
		}
	};

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.preference);

		// findPreference returns null for a key missing from R.xml.preference, so each key used
		// here must exist there.
		Preference pref = findPreference("notification");
		pref.setOnPreferenceChangeListener(notificationChangeListener);

		pref = findPreference("tutorial");
		pref.setOnPreferenceClickListener(linkClickListener);
		pref = findPreference("privacy");
		pref.setOnPreferenceClickListener(linkClickListener);
		pref = findPreference("terms");
		pref.setOnPreferenceClickListener(linkClickListener);

		pref = findPreference("info");
		String verName;
		// If the package lookup fails, the summary falls back to "ver x.x".
		try {
			PackageInfo pi = getActivity().getPackageManager().
				getPackageInfo(getActivity().getPackageName(), 0);
			verName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			verName = "x.x";
		}
		pref.setSummary("ver " + verName);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The toolbar is looked up in the view built by super.onCreateView; context is already set
		// here because onCreate runs first.
		Toolbar toolbar = v.findViewById(R.id.app_toolbar);
		((MainActivity)context).setSupportActionBar(toolbar);
		ActionBar ab = ((MainActivity)context).getSupportActionBar();
		if (ab != null) {
			ab.setTitle(getString(R.string.pref_str19));
			ab.setSubtitle(null);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		// With resolveRefs false, a reference stays unresolved, so typedValue.data is the colour
		// resource id that ContextCompat.getColor then looks up; the attribute must therefore
		// point at a colour resource rather than hold a literal colour.
		theme.resolveAttribute(R.attr.toolbarTextColor, typedValue, false);
		toolbar.setTitleTextColor(ContextCompat.getColor(context, typedValue.data));
		toolbar.setSubtitleTextColor(ContextCompat.getColor(context, typedValue.data));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.getInstance().logScreenView("preferenceView");

	}
}
