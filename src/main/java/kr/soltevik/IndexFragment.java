/*
 * Shows the home screen with continue and new-game buttons, each of which replaces the content
 * frame with a GameFragment and adds that change to the back stack so Back returns here. The
 * continue button is hidden unless the "state" flag in the "sudoku" preferences is true.
 */
package kr.soltevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class IndexFragment extends Fragment {

	private final String tag = IndexFragment.class.getSimpleName();
	private Context context;

	public IndexFragment() {}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored before onCreateView because the click listener casts context to start fragment
		// transactions.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		AppUtils.log(tag, "onCreateView()");

		View v = inflater.inflate(R.layout.activity_index, container, false);

		Button btn_continue = v.findViewById(R.id.btn_continue);
		Button btn_newgame = v.findViewById(R.id.btn_newgame);

		btn_continue.setOnClickListener(clickListener);
		btn_newgame.setOnClickListener(clickListener);

		// Hide "continue" when no saved game state exists
		SharedPreferences prefs = getActivity().getSharedPreferences("sudoku", Context.MODE_PRIVATE);
		boolean done = prefs.getBoolean("state", false);
		if (!done) {
			btn_continue.setEnabled(false);
			btn_continue.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each return to this screen, restoring the app name and hiding the up arrow that
		// the finish screen turns on.
		ActionBar ab = ((MainActivity)context).getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.app_name);
			ab.setSubtitle(null);
			ab.setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * The two branches differ only in their arguments: continue sends load true with lv 0, and new
	 * game sends load false with lv 1. Clicks on other views do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentTransaction transaction;
			Bundle bundle;

			int id = v.getId();
			if (R.id.btn_continue == id) {
				transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
				GameFragment gameFragment = new GameFragment();
				bundle = new Bundle();
				bundle.putBoolean("load", true);
				bundle.putInt("lv", 0);
				gameFragment.setArguments(bundle);
				transaction.replace(R.id.content_frame, gameFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			} else if (R.id.btn_newgame == id) {
				transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
				GameFragment gameFragment = new GameFragment();
				bundle = new Bundle();
				bundle.putBoolean("load", false);
				bundle.putInt("lv", 1);
				gameFragment.setArguments(bundle);
				transaction.replace(R.id.content_frame, gameFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	};
}
