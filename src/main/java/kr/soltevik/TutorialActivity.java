/*
 * Runs a six-page swipeable tutorial: a ViewPager2 builds one TutorialPageFragment per position,
 * and TabLayoutMediator links a tab to each page. Pages 1 to 4 host a paused SudokuCustomView
 * started from a preset, and the last page, like the toolbar skip item, closes the tutorial. The
 * static fromMenu flag, set from the starting intent's "from" extra, decides whether closing
 * simply returns or opens MainActivity first. onDestroy always records that the tutorial was seen.
 */
package kr.soltevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class TutorialActivity extends AppCompatActivity {
	private ViewPager2         pager;
	private TabLayout          tabs;
	/**
	 * Static so the static fragment class can read it; onCreate sets it before the pager creates
	 * any page.
	 */
	private static boolean     fromMenu;

	public class PageAdapter extends FragmentStateAdapter {
		/**
		 * Fixed at six to match the layouts tutorial_page0 to tutorial_page5 chosen in
		 * onCreateView.
		 */
		private final int pageCount = 6;
		public PageAdapter(@NonNull FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}
		@NonNull @Override
		public Fragment createFragment(int position) {
			Fragment fragment = new TutorialPageFragment();
			Bundle  args = new Bundle();

			// The position travels in the arguments bundle, which the framework keeps when it
			// recreates the fragment.
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}
		@Override
		public int getItemCount() {
			return pageCount;
		}
	}

	public static class TutorialPageFragment extends Fragment {
		private int      position;
		private Context  activity;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity = getActivity();
			Bundle bundle = getArguments();
			if(bundle != null) {
				position = bundle.getInt("position");
			}
		}

		@Nullable
		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
		                         @Nullable Bundle savedInstanceState) {
			// Any position other than 0 to 4 falls through to the last layout.
			return position == 0 ? inflater.inflate(R.layout.tutorial_page0, container, false) :
			       position == 1 ? inflater.inflate(R.layout.tutorial_page1, container, false) :
			       position == 2 ? inflater.inflate(R.layout.tutorial_page2, container, false) :
			       position == 3 ? inflater.inflate(R.layout.tutorial_page3, container, false) :
			       position == 4 ? inflater.inflate(R.layout.tutorial_page4, container, false) :
				                   inflater.inflate(R.layout.tutorial_page5, container, false);
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Pages 0 and 5 have no sdkCustomView. Every other page expects one and sets it up
			// before it is shown.
			if(position != 0 && position != 5) {
				SudokuCustomView sdk = view.findViewById(R.id.sdkCustomView);
				sdk.setPaused(true);
				if(position == 1) {
					sdk.setShowSelection(false);
					sdk.newGameWithPreset(-1, false, false);
				} else if(position == 2) {
					sdk.newGameWithPreset(40, false, false);
				} else if(position == 3) {
					sdk.newGameWithPreset(40, false, true);
				} else {
					sdk.newGameWithPreset(40, true, false);
				}
			} else if(position == 5) {
				Button btn = view.findViewById(R.id.btn_end_tutorial);
				// When opened from the menu, the button gets a different label and only closes
				// this screen; otherwise it first starts MainActivity.
				if(fromMenu) {
					btn.setText(getString(R.string.sdk_str29));
				}
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(!fromMenu) {
							Intent intent = new Intent(activity, MainActivity.class);
							startActivity(intent);
						}
						((TutorialActivity)activity).finish();
					}
				});
			}
		}
	}

	private PageAdapter createAdapter() {
		return new PageAdapter(this);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_App_01);
		setContentView(R.layout.tutorial_fragment);
		AppUtils.setLightStatusBar(this, true);

		// Any value other than 1, including a missing extra (which defaults to 0), counts as the
		// first-run path.
		fromMenu = getIntent().getIntExtra("from", 0) == 1;

		Toolbar toolbar = findViewById(R.id.app_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.tutorial_str01));

		if(fromMenu) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		pager = findViewById(R.id.viewpager2);
		tabs = findViewById(R.id.tabs);
		pager.setAdapter(createAdapter());
		// The strategy sets no text or icon, so each page gets a bare tab.
		new TabLayoutMediator(tabs, pager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
			}
		}).attach();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip item exists only on the first-run path; when opened from the menu, the up arrow
		// closes the screen instead.
		if(!fromMenu) {
			getMenuInflater().inflate(R.menu.menu_tutorial, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs however the screen is destroyed, so after any visit the tutorial flag is 1.
		// apply() saves without blocking.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("tutorial", 1);
		editor.apply();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Home finishes but still returns super's result, while skip finishes and consumes the
		// event with true.
		if(item.getItemId() == android.R.id.home) {
			this.finish();
		} else if(item.getItemId() == R.id.m2_skip) {
			if(!fromMenu) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
