/*
 * Runs one Sudoku game screen: it wires the toolbar, the keypad, the pause overlay and the
 * new-game bottom sheet to a SudokuCustomView board, and keeps an Apache Commons StopWatch in step
 * with every pause, dialog and lifecycle change. The running game is serialized with Gson into the
 * "sudoku" preferences file, from board change callbacks on a single worker thread and from
 * onPause on the UI thread, and startNewGame restores it first when present. Shown time is always
 * elapsedMillis (time carried over from earlier sessions) plus the stopwatch's own time. A solved
 * board suspends the timer; the end of the board's animation records statistics and hands a result
 * Bundle to the activity's interstitial flow, which leads to the result fragment.
 */
package kr.soltevik;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.time.StopWatch;

public class GameFragment extends Fragment{
	/**
	 * Used as the log tag for AppUtils.log calls throughout the fragment.
	 */
	private final String TAG = GameFragment.class.getSimpleName();

	private SudokuCustomView board;

	private TextView text_btn_1;
	private TextView text_btn_2;
	private TextView text_btn_3;
	private TextView text_btn_4;
	private TextView text_btn_5;
	private TextView text_btn_6;
	private TextView text_btn_7;
	private TextView text_btn_8;
	private TextView text_btn_9;

	private TextView subText1;
	private TextView subText2;
	private TextView subText3;
	private TextView subText4;
	private TextView subText5;
	private TextView subText6;
	private TextView subText7;
	private TextView subText8;
	private TextView subText9;

	private TextView hintBadge;
	private ImageView hintAds;
	private TextView penBadge;

	private ImageView undoIcon;
	private ImageView deleteIcon;
	private ImageView penIcon;
	private ImageView hintIcon;

	private TextView undoText;
	private TextView deleteText;
	private TextView penText;
	private TextView hintText;

	private Context context;
	private TextView toolbarTitle;
	private TextView toolbarSummary;
	private ImageButton newGameButton;
	private ImageButton pauseButton;
	private ImageButton themeButton;
	private ImageButton moreButton;

	/**
	 * True while digits go in as pencil notes (board.enterDigit) rather than answers
	 * (board.placeDigit); it is saved as "isPenMode" and restored with the game.
	 */
	private boolean penMode = false;
	private Toolbar toolbar;
	/**
	 * Drives timerRunnable; message 7 on this handler is used only as a flag, never handled.
	 */
	private Handler handler = new Handler();
	private StopWatch stopWatch;
	private BackPressHelper backPressHelper;
	StatisticsDbHelper statsDbHelper;

	private ConstraintLayout rootLayout;
	private BottomSheetDialog bottomSheetDialog;

	private FrameLayout pauseView;
	private LinearLayout pauseAlphaLayout;
	private ImageView pausePlayCircle;

	/**
	 * Milliseconds played in earlier sessions, restored from "ellapsedMillis" in the saved state;
	 * the stopwatch only counts the current session, so every displayed or saved time adds the
	 * two.
	 */
	private long elapsedMillis = 0;

	/**
	 * gamePrefs is the "sudoku" file holding the single saved game; settingsPrefs is the default
	 * preferences file holding user options, the theme and the auto-pencil counter.
	 */
	private SharedPreferences gamePrefs;
	private SharedPreferences settingsPrefs;
	private ActionBar actionBar = null;
	/**
	 * Set only after a rewarded hint video is shown from the hint button.
	 */
	private boolean hintRewarded = false;

	/**
	 * Result data built by onGameWon and passed to the result fragment; openResultScreen clears it
	 * again together with gameFinished.
	 */
	private Bundle gameResultArgs = null;
	private boolean gameFinished = false;
	/**
	 * Set by the level and restart buttons in the sheet and cleared in onNewGameStarted; while
	 * set, cancelling the sheet or resuming the fragment does not unhide the board.
	 */
	private boolean newGameRequested = false;
	private boolean soundEnabled;
	private boolean keepScreenOn;
	private boolean timerEnabled;
	private boolean accentCell;
	private boolean accentNumber;
	private boolean hideNumber;
	private boolean removePencil;
	private boolean remainingCountEnabled;

	private ExecutorService executor;


	private RelativeLayout numberButton1;
	private RelativeLayout numberButton2;
	private RelativeLayout numberButton3;
	private RelativeLayout numberButton4;
	private RelativeLayout numberButton5;
	private RelativeLayout numberButton6;
	private RelativeLayout numberButton7;
	private RelativeLayout numberButton8;
	private RelativeLayout numberButton9;

	/**
	 * Sends a digit from a hardware key to the board, as a note in pen mode or as an answer
	 * otherwise, matching what the on-screen digit buttons do.
	 */
	private void inputDigit(int digit) {
		if (!penMode) {
			board.placeDigit(digit);
		}
		else {
			board.enterDigit(digit);
		}
	}

	/**
	 * Freezes the game: the stopwatch is suspended only when it is running, since
	 * StopWatch.suspend throws IllegalStateException otherwise; the board is hidden and locked,
	 * and the pause overlay and play icon show. resumeGame undoes each step.
	 */
	private void pauseGame() {
		if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
			stopWatch.suspend();
		}
		board.setBoardHidden(true);
		board.setLocked(true);
		board.invalidate();
		pauseView.setVisibility(View.VISIBLE);
		if (pauseButton != null) {
			pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bar_play));
		}
	}

	/**
	 * With resolveRefs false, typedValue.data holds the colour resource id the theme attribute
	 * points to, which ContextCompat.getColor then turns into a colour. In pen mode the badge and
	 * icon take the accent colour in bold; otherwise the normal tint in plain text.
	 */
	private void updatePenButton() {
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();

		String penText = getString((penMode) ? R.string.action_btn_str05 : R.string.action_btn_str06 );

		penBadge.setText(penText);

		if (penMode) {
			theme.resolveAttribute(R.attr.buttonAccentColor, typedValue, false);
			penBadge.setTextColor(ContextCompat.getColor(context, typedValue.data));
			penBadge.setTypeface(null, Typeface.BOLD);
			penIcon.setColorFilter(ContextCompat.getColor(context, typedValue.data), PorterDuff.Mode.MULTIPLY);
		}
		else {
			theme.resolveAttribute(R.attr.buttonImageTintColor, typedValue, false);
			penBadge.setTextColor(ContextCompat.getColor(context, typedValue.data));
			penBadge.setTypeface(null, Typeface.NORMAL);
			penIcon.setColorFilter(ContextCompat.getColor(context, typedValue.data), PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Handles the four toolbar buttons by view id: new game opens the bottom sheet, pause toggles
	 * on board.isLocked, theme opens ThemeDialog, and more opens a popup menu.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bar_btn_newgame) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				// The sheet is opened as cancelable here, unlike the forced opening in
				// startNewGame, so the user can back out to the current game.
				if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
					bottomSheetDialog.setCancelable(true);
					bottomSheetDialog.show();
				}
			}
			else if (v.getId() == R.id.bar_btn_pause) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				if (board.isLocked()) {
					resumeGame();
				}
				else {
					pauseGame();
				}
			}
			else if (v.getId() == R.id.bar_btn_theme) {
				SoundManager.play(SoundManager.SOUND_CLICK);

				ThemeDialog themeDialog = new ThemeDialog(context);

				themeDialog.setThemeChangeListener(themeChangeListener);

				// While the dialog is showing the board is hidden and the timer suspended, so the
				// puzzle cannot be studied off the clock.
				themeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
							stopWatch.suspend();
						}
						board.setBoardHidden(true);
						board.invalidate();
					}
				});

				themeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// A game the user had paused stays paused and hidden after the dialog
						// closes; only an unpaused game gets its timer and board back.
						if (! board.isLocked()) {
							if (stopWatch.isSuspended()) {
								stopWatch.resume();
							}
							board.setBoardHidden(false);
							board.invalidate();
						}

						// The dialog may have changed the text size, so the stored index is reread
						// and used to pick entries from both size arrays; with the default 2 the
						// third entry of each array is used.
						int marker = settingsPrefs.getInt("textSize", 2);
						float textSize = Float.parseFloat(context.getResources().getStringArray(R.array.textSizeArray)[marker]);
						float penSize = Float.parseFloat(context.getResources().getStringArray(R.array.penSizeArray)[marker]);

						board.setNumberSizeRatio(textSize);
						board.setHintSizeRatio(penSize);
						board.invalidate();
					}
				});

				themeDialog.show();

				Window window = themeDialog.getWindow();
				// Phones get a full-width dialog; large screens a fixed 500 dp width converted to
				// pixels.
				if (window != null) {
					if (! AppUtils.isLargeScreen(context)) {
						window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
					}
					else {
						int dialogWidth = AppUtils.dpToPx(context, 500.0F);
						window.setLayout(dialogWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
					}
				}
			}
			else if (v.getId() == R.id.bar_btn_more) {
				ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.customPopupTheme);
				PopupMenu popupMenu = new PopupMenu(ctw, getActivity().findViewById(R.id.bar_btn_more));

				//set menu resource from /res/menu/ file
				getActivity().getMenuInflater().inflate(R.menu.menu2, popupMenu.getMenu());
				Menu menu = popupMenu.getMenu();
				
				for (int i = 0; i < menu.size(); i++) {
					MenuItem menuItem = menu.getItem(i);
					
					// The auto-pencil entry shows how many free uses remain, or "AD+" once the
					// counter is at zero and a rewarded video is needed instead.
					if (menuItem.getItemId() == R.id.m2_action_autopencil) {
						int nLeft = settingsPrefs.getInt("quickpencil", 5);
						String title = (nLeft > 0) ? getString(R.string.sdk_str31, String.valueOf(nLeft)) : getString(R.string.sdk_str31, "AD+");
						menuItem.setTitle(title);
						break;
					}
				}

				PopupMenu.OnDismissListener mDismissListener = new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {
					}
				};
				popupMenu.setOnDismissListener(mDismissListener);

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						if (R.id.m2_action_theme == menuItem.getItemId()) {
						}
						else if (R.id.m2_action_stats == menuItem.getItemId()) {
	
							StatsDialog statsDialog = new StatsDialog(context);
							statsDialog.setSelectedTab(board.getDifficulty());
							statsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
										stopWatch.suspend();
									}
									board.setBoardHidden(true);
									board.invalidate();
								}
							});
							statsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (!board.isLocked()) {
										if (stopWatch.isSuspended()) {
											stopWatch.resume();
										}
										board.setBoardHidden(false);
										board.invalidate();
									}
								}
							});

							statsDialog.show();
	
							Window window = statsDialog.getWindow();
							if (window != null) {
								if (! AppUtils.isLargeScreen(context)) {
									window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
								}
								else {
									int dialogWidth = AppUtils.dpToPx(context, 500.0F);
									window.setLayout(dialogWidth, ConstraintLayout.LayoutParams.WRAP_CONTENT);
								}
							}
						}
						else if (R.id.m2_action_setting == menuItem.getItemId()) {

							// The settings screen replaces this fragment in content_frame and goes
							// on the back stack, so Back returns to the game.
							if (context != null && context instanceof FragmentActivity) {
								FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_fadeout, R.anim.enter_from_left, R.anim.exit_to_fadeout);
								transaction.replace(R.id.content_frame, new SettingsFragment());
								transaction.addToBackStack(null);
								transaction.commit();
							}

						}
						else if (R.id.m2_action_autopencil == menuItem.getItemId()) {
							// Each free use fills all candidates and stores the counter one lower,
							// default 5: with 5 left the board is filled and 4 is saved. At zero
							// the rewarded video is shown only when one is loaded; otherwise
							// nothing happens.
							int nLeft = settingsPrefs.getInt("quickpencil", 5);

							if (nLeft > 0) {
								board.fillCandidates();

								SharedPreferences.Editor editor = settingsPrefs.edit();
								editor.putInt("quickpencil", --nLeft);
								editor.apply();
							}
							else {
								if (MoPubRewardedVideos.hasRewardedVideo(getString(R.string.mopub_rewarded_pencil))) {
									AppUtils.log(TAG, "Pencil Rewarded Ads Ready!");
									MoPubRewardedVideos.showRewardedVideo(getString(R.string.mopub_rewarded_pencil));
								}
							}
						}
						else if (R.id.m2_action_removepencil == menuItem.getItemId()) {
							AppUtils.log(TAG, "All remove Memo");
							board.clearNotes();
						}
						return false;
					}
				});

				popupMenu.show();
			}
		}
	};

	/**
	 * Applies a newly chosen colour theme to every themed view on screen without recreating the
	 * fragment, then saves it under "theme"; choosing the theme already stored (default 1) does
	 * nothing.
	 */
	private ThemeDialog.ThemeChangeListener themeChangeListener = new ThemeDialog.ThemeChangeListener() {
		@Override
		public void onThemeSelected(int theme, Dialog dialog) {

			if (theme == settingsPrefs.getInt("theme", 1)) {
				return;
			}

			int resId = AppUtils.resolveThemeAttribute(context, R.attr.activityBackgroundColor);

			if (getActivity() != null && getActivity() instanceof MainActivity) {
				getActivity().findViewById(R.id.layout).setBackgroundResource(resId);

				getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(context, resId));
			}

			getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.navColor)));

			// Each colour below is resolved from a theme attribute through
			// AppUtils.resolveThemeAttribute and ContextCompat.getColor.
			rootLayout.setBackgroundResource(resId);
			pauseAlphaLayout.setBackgroundResource(resId);
			int toolbarTextColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.toolbarTextColor));
			toolbarTitle.setTextColor(toolbarTextColor);
			toolbarSummary.setTextColor(toolbarTextColor);

			int toolbarColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.toolbarIconColor));
			newGameButton.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			pauseButton.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			themeButton.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			moreButton.setColorFilter(toolbarColor, android.graphics.PorterDuff.Mode.MULTIPLY);

			getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(context, resId));

			pauseAlphaLayout.setBackgroundResource(resId);

			// themes 4, 5 and 6 are dark
			if (theme != 4 && theme != 5 && theme != 6) {
				AppUtils.setLightStatusBar(getActivity(), true);
			}
			else {
				AppUtils.setLightStatusBar(getActivity(), false);
			}

			int buttonColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.buttonImageTintColor));

			undoIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
			deleteIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
			penIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
			hintIcon.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);

			hintBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.background_badge));
			hintAds.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);

			undoText.setTextColor(buttonColor);
			deleteText.setTextColor(buttonColor);
			penText.setTextColor(buttonColor);
			hintText.setTextColor(buttonColor);

			penBadge.setTextColor(buttonColor);

			hintBadge.setTextColor(buttonColor);

			pausePlayCircle.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);

			subText1.setTextColor(buttonColor);
			subText2.setTextColor(buttonColor);
			subText3.setTextColor(buttonColor);
			subText4.setTextColor(buttonColor);
			subText5.setTextColor(buttonColor);
			subText6.setTextColor(buttonColor);
			subText7.setTextColor(buttonColor);
			subText8.setTextColor(buttonColor);
			subText9.setTextColor(buttonColor);

			int highlightColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.buttonAccentColor));
			// The nine digit labels share the accent colour, while their remaining-count labels
			// above took the plain button tint.
			text_btn_1.setTextColor(highlightColor);
			text_btn_2.setTextColor(highlightColor);
			text_btn_3.setTextColor(highlightColor);
			text_btn_4.setTextColor(highlightColor);
			text_btn_5.setTextColor(highlightColor);
			text_btn_6.setTextColor(highlightColor);
			text_btn_7.setTextColor(highlightColor);
			text_btn_8.setTextColor(highlightColor);
			text_btn_9.setTextColor(highlightColor);

			board.applyThemeColors();
			board.invalidate();

			// The loop above gave the pen badge and icon the plain tint, so pen mode needs its
			// accent look put back afterwards.
			if (penMode) {
				penBadge.setTextColor(highlightColor);
				penBadge.setTypeface(null, Typeface.BOLD);
				penIcon.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
			}

			// Rebuilding the sheet inflates its layout again, so its views pick up the new theme
			// colours; the existing dialog object is reused.
			if (bottomSheetDialog != null) {
				setupNewGameSheet();
			}

			SharedPreferences.Editor prefs = settingsPrefs.edit();
			prefs.putInt("theme", theme);
			prefs.apply();

			AnalyticsHelper.getInstance().logColorTheme(theme);
		}
	};

	/**
	 * Handles the digit, delete, undo, pen and hint buttons; nothing happens while the board is
	 * hidden or locked, so a paused game takes no input.
	 */
	private View.OnClickListener keypadListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewId = view.getId();

			if (board.isBoardHidden() || board.isLocked()) {
				return;
			}

			if (R.id.btn_1 == viewId || R.id.btn_2 == viewId || R.id.btn_3 == viewId ||
					R.id.btn_4 == viewId || R.id.btn_5 == viewId || R.id.btn_6 == viewId ||
					R.id.btn_7 == viewId || R.id.btn_8 == viewId || R.id.btn_9 == viewId) {

				// A selected value of -1 means no cell is selected, the same test that disables
				// the digit buttons in updateDigitButtons.
				if (board.getSelectedValue() == -1) {
					return;
				}

				// The digit comes from the tag set to 1 through 9 on each button in onViewCreated.
				int digit = (int) view.getTag();

				if (!penMode) {
					board.placeDigit(digit);
				}
				else {
					board.enterDigit(digit);
				}
			}
			else if (R.id.btn_delete == viewId) {

				if (board.getSelectedValue() == -1) {
					return;
				}

				board.eraseCell();
			}
			else if (R.id.btn_undo == viewId) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				board.undo();
			}
			else if (R.id.btn_pen == viewId) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				penMode = !penMode;

				updatePenButton();
			}
			else if (R.id.btn_hint == viewId) {
				// With hints left one is used at once; at zero a rewarded video is shown when
				// loaded. The badge is refreshed either way so its number and icon match the new
				// count.
				boolean isAvailable = board.getHintsLeft() > 0;

				if (isAvailable) {
					board.useHint();
				}
				else {

					if (MoPubRewardedVideos.hasRewardedVideo(getString(R.string.mopub_rewarded_hint))) {

						AppUtils.log(TAG, "Hint Rewarded Ads Ready!");

						MoPubRewardedVideos.showRewardedVideo(getString(R.string.mopub_rewarded_hint));
						hintRewarded = true;
					}
				}
				updateHintBadge();
			}
		}
	};

	/**
	 * Empties the "sudoku" file, which also drops the "state" flag, so the next startNewGame
	 * begins fresh instead of restoring.
	 */
	private void clearSavedState() {
		SharedPreferences.Editor editor = gamePrefs.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Resumes the stopwatch only when suspended, since StopWatch.resume throws otherwise, then
	 * unhides and unlocks the board and hides the overlay.
	 */
	private void resumeGame() {
		if (stopWatch.isSuspended()) {
			stopWatch.resume();
		}
		board.setBoardHidden(false);
		board.setLocked(false);
		board.invalidate();
		pauseView.setVisibility(View.GONE);

		if (pauseButton != null) {
			pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bar_pause));
		}
	}

	/**
	 * Counts each digit on the board and shows how many of it are still to be placed, 9 minus the
	 * count: with digit 3 in seven cells, its label shows "2". Cells holding values outside 1 to 9
	 * are not counted; nothing changes when the board has no grid yet.
	 */
	private void updateRemainingCounts() {
		int[][] boardArray = board.getBoard();

		if (boardArray == null) {
			return;
		}

		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int count4 = 0;
		int count5 = 0;
		int count6 = 0;
		int count7 = 0;
		int count8 = 0;
		int count9 = 0;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (boardArray[row][col] == 1) {
					count1++;
				}
				else if (boardArray[row][col] == 2) {
					count2++;
				}
				else if (boardArray[row][col] == 3) {
					count3++;
				}
				else if (boardArray[row][col] == 4) {
					count4++;
				}
				else if (boardArray[row][col] == 5) {
					count5++;
				}
				else if (boardArray[row][col] == 6) {
					count6++;
				}
				else if (boardArray[row][col] == 7) {
					count7++;
				}
				else if (boardArray[row][col] == 8) {
					count8++;
				}
				else if (boardArray[row][col] == 9) {
					count9++;
				}
			}
		}


		subText1.setText(Integer.toString(9 - count1));
		subText2.setText(Integer.toString(9 - count2));
		subText3.setText(Integer.toString(9 - count3));
		subText4.setText(Integer.toString(9 - count4));
		subText5.setText(Integer.toString(9 - count5));
		subText6.setText(Integer.toString(9 - count6));
		subText7.setText(Integer.toString(9 - count7));
		subText8.setText(Integer.toString(9 - count8));
		subText9.setText(Integer.toString(9 - count9));
	}

	/**
	 * Builds the new-game sheet; it is created once and reused, while the content view and all
	 * listeners are replaced on every call.
	 */
	private void setupNewGameSheet() {
		View view = getLayoutInflater().inflate(R.layout.bottomsheet_newgame, null);

		if (bottomSheetDialog == null) {
			bottomSheetDialog = new BottomSheetDialog(context);
		}

		bottomSheetDialog.setContentView(view);

		bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AppUtils.log(TAG, "onShow isStartGame");
				// Opening the sheet suspends the timer and hides the board, the same way the theme
				// and stats dialogs do.
				if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
					stopWatch.suspend();
				}
				board.setBoardHidden(true);
				board.invalidate();
			}
		});

		bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AppUtils.log(TAG, "onCancel isStartGame");
				if (! board.isLocked()) {
					if (stopWatch.isSuspended()) {
						stopWatch.resume();
					}

					// After a level or restart choice the sheet is cancelled in code, and the
					// board is then left hidden while the new game is prepared.
					if (! newGameRequested) {
						board.setBoardHidden(false);
						board.invalidate();
					}
				}
			}
		});

		LinearLayout easyButton = view.findViewById(R.id.tvlv1);
		LinearLayout mediumButton = view.findViewById(R.id.tvlv2);
		LinearLayout hardButton = view.findViewById(R.id.tvlv3);
		LinearLayout expertButton = view.findViewById(R.id.tvlv4);

		LinearLayout restartButton = view.findViewById(R.id.tvlvrestart);

		// Shared by the four level buttons; the view id picks the difficulty.
		View.OnClickListener levelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(SoundManager.SOUND_CLICK);

				int level = 0;

				newGameRequested = true;

				// A paused game is unpaused first so the new one does not start locked.
				if (board.isLocked()) {
					resumeGame();
				}
				if (stopWatch.isStarted()) {
					stopWatch.stop();
					stopWatch.reset();
				}
				// The save must be cleared before startNewGame, which would otherwise restore the
				// old game instead of starting the chosen level.
				clearSavedState();
				if (v.getId() == R.id.tvlv1) {
					level = AppUtils.DIFFICULTY_EASY;
				}
				else if (v.getId() == R.id.tvlv2) {
					level = AppUtils.DIFFICULTY_MEDIUM;
				}
				else if (v.getId() == R.id.tvlv3) {
					level = AppUtils.DIFFICULTY_HARD;
				}
				else if (v.getId() == R.id.tvlv4) {
					level = AppUtils.DIFFICULTY_EXPERT;
				}
				bottomSheetDialog.cancel();
				startNewGame(level);
			}
		};

		easyButton.setOnClickListener(levelClickListener);
		mediumButton.setOnClickListener(levelClickListener);
		hardButton.setOnClickListener(levelClickListener);
		expertButton.setOnClickListener(levelClickListener);

		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				newGameRequested = true;

				// Without a board there is nothing to restart, but newGameRequested has already
				// been set above.
				if (!board.hasBoard()) {
					return;
				}
				// A restart counts as a new game played at the same difficulty and resets that
				// difficulty's current winning streak.
				statsDbHelper.incrementAllSdkCount(AppUtils.convertDifficulty(board.getDifficulty()));
				if (board.hasBoard()) {
					statsDbHelper.resetCurrentWinning(AppUtils.convertDifficulty(board.getDifficulty()));
				}
				if (stopWatch.isStarted()) {
					stopWatch.stop();
					stopWatch.reset();
				}
				// The restarted game's time starts from zero: carried-over time is cleared, and
				// the stopwatch is reset before being started again below.
				elapsedMillis = 0;
				clearSavedState();
				bottomSheetDialog.cancel();

				board.resetBoard();
				updateHintBadge();
				notifyGameState(1);
				stopWatch.start();

				// Logged with -2 so analytics can tell a restart from a new game at a chosen
				// level.
				AnalyticsHelper.getInstance().logNewGame(-2);
			}
		});
	}

	/**
	 * Digit buttons are enabled only while a cell is selected, that is while getSelectedValue is
	 * not -1; runs on every selection change and on resume.
	 */
	private void updateDigitButtons() {
		if (board.getSelectedValue() == -1) {
			numberButton1.setEnabled(false);
			numberButton2.setEnabled(false);
			numberButton3.setEnabled(false);
			numberButton4.setEnabled(false);
			numberButton5.setEnabled(false);
			numberButton6.setEnabled(false);
			numberButton7.setEnabled(false);
			numberButton8.setEnabled(false);
			numberButton9.setEnabled(false);
		}
		else {
			numberButton1.setEnabled(true);
			numberButton2.setEnabled(true);
			numberButton3.setEnabled(true);
			numberButton4.setEnabled(true);
			numberButton5.setEnabled(true);
			numberButton6.setEnabled(true);
			numberButton7.setEnabled(true);
			numberButton8.setEnabled(true);
			numberButton9.setEnabled(true);
		}
	}

	/**
	 * Called once the board's animation ends after solving. Total time is the carried-over time
	 * plus this session's stopwatch time, which was suspended at the moment of solving; that total
	 * is written to the statistics, and the results are gathered for the result screen.
	 */
	private void onGameWon() {
		if (stopWatch.isStarted()) {
			stopWatch.stop();
		}

		gameFinished = true;

		long lastEllapsed = elapsedMillis + stopWatch.getTime();

		int lv = board.getDifficulty();
		int incorrects = board.getMistakes();

		statsDbHelper.recordWin(AppUtils.convertDifficulty(lv), incorrects, lastEllapsed);
		boolean newRecord = statsDbHelper.updateMinSdkTime(AppUtils.convertDifficulty(lv), lastEllapsed);
		statsDbHelper.updateMaxWinning(AppUtils.convertDifficulty(lv));
		GameStats stats = statsDbHelper.getStatistics(AppUtils.convertDifficulty(lv));
		long minTime = stats.getMinTime();
		// Average time per win at this difficulty, computed after this win is recorded: 600000 ms
		// total over 4 wins gives 150000.
		long avgTime = stats.getTotalTime() / stats.getWinCount();

		gameResultArgs = new Bundle();
		gameResultArgs.putLong("ellapsedMillis", lastEllapsed);
		gameResultArgs.putInt("lv", lv);
		gameResultArgs.putInt("incorrectCount", incorrects);
		gameResultArgs.putBoolean("isNewRecord", newRecord);
		gameResultArgs.putLong("minTime", minTime);
		gameResultArgs.putLong("avgTime", avgTime);

		AnalyticsHelper.getInstance().logFinishGame(gameResultArgs);

		elapsedMillis = 0;

		// The finished game is dropped from storage so the next launch does not restore it.
		SharedPreferences.Editor editor = gamePrefs.edit();
		editor.clear();
		editor.apply();

		// State 2 asks the activity for the finishing interstitial; when none is due,
		// openResultScreen runs straight away.
		notifyGameState(2);

		((MainActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Makes a digit's button invisible once all nine of that digit are on the board, and visible
	 * again otherwise. INVISIBLE rather than GONE keeps its space, so the keypad layout does not
	 * shift.
	 */
	private void updateDigitVisibility() {
		int[][] boardArray = board.getBoard();

		if (boardArray == null) {
			return;
		}

		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int count4 = 0;
		int count5 = 0;
		int count6 = 0;
		int count7 = 0;
		int count8 = 0;
		int count9 = 0;

		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (boardArray[row][col] == 1) {
					count1++;
				}
				else if (boardArray[row][col] == 2) {
					count2++;
				}
				else if (boardArray[row][col] == 3) {
					count3++;
				}
				else if (boardArray[row][col] == 4) {
					count4++;
				}
				else if (boardArray[row][col] == 5) {
					count5++;
				}
				else if (boardArray[row][col] == 6) {
					count6++;
				}
				else if (boardArray[row][col] == 7) {
					count7++;
				}
				else if (boardArray[row][col] == 8) {
					count8++;
				}
				else if (boardArray[row][col] == 9) {
					count9++;
				}
			}
		}

		if (count1 == 9) {
			numberButton1.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton1.setVisibility(View.VISIBLE);
		}

		if (count2 == 9) {
			numberButton2.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton2.setVisibility(View.VISIBLE);
		}

		if (count3 == 9) {
			numberButton3.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton3.setVisibility(View.VISIBLE);
		}
		if (count4 == 9) {
			numberButton4.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton4.setVisibility(View.VISIBLE);
		}
		if (count5 == 9) {
			numberButton5.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton5.setVisibility(View.VISIBLE);
		}
		if (count6 == 9) {
			numberButton6.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton6.setVisibility(View.VISIBLE);
		}
		if (count7 == 9) {
			numberButton7.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton7.setVisibility(View.VISIBLE);
		}
		if (count8 == 9) {
			numberButton8.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton8.setVisibility(View.VISIBLE);
		}
		if (count9 == 9) {
			numberButton9.setVisibility(View.INVISIBLE);
		}
		else {
			numberButton9.setVisibility(View.VISIBLE);
		}
	}

	// a saved game is restored first; a negative level without one opens the new game sheet
	private void startNewGame(int lv) {
		// A stored "state" flag, written only by saveState, wins over the requested level, so a
		// level passed while a save exists is ignored.
		if (gamePrefs.getBoolean("state", false)) {
			restoreSavedState();
		}
		else if (lv < 0) {
			// When no game can be restored the sheet is shown as non-cancelable, so a level must
			// be chosen before play; onViewCreated calls this method with -1.
			if (!bottomSheetDialog.isShowing()) {
				bottomSheetDialog.setCancelable(false);
				bottomSheetDialog.show();
			}
		}
		else {
			statsDbHelper.incrementAllSdkCount(AppUtils.convertDifficulty(lv));

			// Leaving an unfinished game breaks the winning streak at that game's difficulty, not
			// at the new one.
			if (board.hasBoard() && board.getDifficulty() != -1) {
				statsDbHelper.resetCurrentWinning(AppUtils.convertDifficulty(board.getDifficulty()));
			}

			board.newGame(lv);
			elapsedMillis = 0;
			penMode = false;
			notifyGameState(1);

			AnalyticsHelper.getInstance().logNewGame(lv);
		}

		// The title follows the board's difficulty after loading or restoring, so a restored game
		// shows its own level name.
		if (actionBar != null) {
			int sdkLevel = board.getDifficulty();
			AppUtils.log(TAG, "sdkLevel: " + sdkLevel);

			if (sdkLevel == AppUtils.DIFFICULTY_EASY)
				toolbarTitle.setText(getString(R.string.sdk_str02));
			else if (sdkLevel == AppUtils.DIFFICULTY_MEDIUM)
				toolbarTitle.setText(getString(R.string.sdk_str03));
			else if (sdkLevel == AppUtils.DIFFICULTY_HARD)
				toolbarTitle.setText(getString(R.string.sdk_str04));
			else if (sdkLevel == AppUtils.DIFFICULTY_EXPERT)
				toolbarTitle.setText(getString(R.string.sdk_str05));
			else
				toolbarTitle.setText(getString(R.string.sdk_str06));
		}

		updatePenButton();
		// The stopwatch is reset before it starts, since StopWatch.start throws when it is already
		// running or stopped without a reset.
		stopWatch.reset();
		stopWatch.start();

		// message 7 marks the timer runnable as already scheduled
		if (! handler.hasMessages(7)) {
			handler.post(timerRunnable);
			handler.sendEmptyMessage(7);
		}

		// Refreshes the hint count after a game is loaded or restored.
		updateHintBadge();
	}

	/**
	 * Reads the user options, with true as the default for each flag, and pushes them onto the
	 * window, the toolbar timer and the board; it runs on every resume so options changed in
	 * settings take effect when returning.
	 */
	private void loadPreferences() {
		soundEnabled = settingsPrefs.getBoolean("sound", true);
		keepScreenOn = settingsPrefs.getBoolean("keepscreen", true);
		timerEnabled = settingsPrefs.getBoolean("timer", true);

		accentCell = settingsPrefs.getBoolean("accentcell", true);
		accentNumber = settingsPrefs.getBoolean("accentnumber", true);
		hideNumber = settingsPrefs.getBoolean("hidenumber", true);
		removePencil = settingsPrefs.getBoolean("removepencil", true);
		boolean checkValidPencil = settingsPrefs.getBoolean("checkvalidpencil", true);
		boolean lockSolvedCell = settingsPrefs.getBoolean("locksolvedcell", true);
		remainingCountEnabled = settingsPrefs.getBoolean("remainingcount", true);
		boolean checkSolution = settingsPrefs.getBoolean("checksolution", true);

		// The stored size index picks one entry from each string array and parses it as a float
		// ratio for digits and for notes.
		int mark = settingsPrefs.getInt("textSize", 2);
		float numberSize = Float.parseFloat(context.getResources().getStringArray(R.array.textSizeArray)[mark]);
		float penSize = Float.parseFloat(context.getResources().getStringArray(R.array.penSizeArray)[mark]);

		if (keepScreenOn) {
			if (getActivity() != null) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		else {
			if (getActivity() != null) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}

		// When the timer option is off the toolbar time label is removed, and timerRunnable also
		// stops updating it.
		if (timerEnabled) {
			toolbarSummary.setVisibility(View.VISIBLE);
		}
		else {
			toolbarSummary.setVisibility(View.GONE);
		}

		board.setHighlightPeers(accentCell);
		board.setHighlightSameNumber(accentNumber);
		board.setAutoRemoveCandidates(removePencil);
		board.setCheckHints(checkValidPencil);
		board.setLockCorrect(lockSolvedCell);
		board.setStrictMode(checkSolution);
		board.setNumberSizeRatio(numberSize);
		board.setHintSizeRatio(penSize);

	}

	/**
	 * Reads back each key saveState wrote and hands the grids, undo history, selection, hint count
	 * and mistakes to board.loadGame. The local board variable shadows the field, hence this.board
	 * at the end.
	 */
	private void restoreSavedState() {
		AppUtils.log(TAG, "loadSudokuState()");

		Gson gson = new Gson();

		int lv = gamePrefs.getInt("lv", -1);

		// "posX" holds the selected column and "posY" the selected row, as written by saveState.
		int posX = gamePrefs.getInt("posX", -1);

		int posY = gamePrefs.getInt("posY", -1);

		int hintCount = gamePrefs.getInt("hintCount", 0);

		penMode = gamePrefs.getBoolean("isPenMode", false);

		elapsedMillis = gamePrefs.getLong("ellapsedMillis", 0);

		int incorrectCount = gamePrefs.getInt("incorrectCount", 0);

		String jsonBox = gamePrefs.getString("box", "{}");
		String jsonBox_user = gamePrefs.getString("box_user", "{}");
		String jsonBox_fin = gamePrefs.getString("box_fin", "{}");
		String jsonBox_pen = gamePrefs.getString("box_pen", "{}");
		String jsonUndoObject = gamePrefs.getString("undoObject", "{}");

		int[][] board = gson.fromJson(jsonBox, int[][].class);
		int[][] board_user = gson.fromJson(jsonBox_user, int[][].class);
		int[][] board_fin = gson.fromJson(jsonBox_fin, int[][].class);
		int[][] board_pen = gson.fromJson(jsonBox_pen, int[][].class);

		UndoState undoHistoryObj = gson.fromJson(jsonUndoObject, UndoState.class);

		this.board.loadGame(board, board_user, board_fin, board_pen, undoHistoryObj, lv, posX, posY, hintCount, incorrectCount);
	}

	/**
	 * Maps hardware keys to the game: keys 1 to 9 enter that digit, and the D-pad moves the
	 * selection one cell; the board's selectCell receives the new row and column as computed, one
	 * step from the current cell.
	 */
	public void handleKeyCode(int keyCode) {
		if (KeyEvent.KEYCODE_1 == keyCode) {
			inputDigit(1);
		}
		else if (KeyEvent.KEYCODE_2 == keyCode) {
			inputDigit(2);
		}
		else if (KeyEvent.KEYCODE_3 == keyCode) {
			inputDigit(3);
		}
		else if (KeyEvent.KEYCODE_4 == keyCode) {
			inputDigit(4);
		}
		else if (KeyEvent.KEYCODE_5 == keyCode) {
			inputDigit(5);
		}
		else if (KeyEvent.KEYCODE_6 == keyCode) {
			inputDigit(6);
		}
		else if (KeyEvent.KEYCODE_7 == keyCode) {
			inputDigit(7);
		}
		else if (KeyEvent.KEYCODE_8 == keyCode) {
			inputDigit(8);
		}
		else if (KeyEvent.KEYCODE_9 == keyCode) {
			inputDigit(9);
		}
		else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			board.selectCell(board.getSelectedRow(), board.getSelectedCol() - 1);
		}
		else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
			board.selectCell(board.getSelectedRow() - 1, board.getSelectedCol());
		}
		else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
			board.selectCell(board.getSelectedRow(), board.getSelectedCol() + 1);
		}
		else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
			board.selectCell(board.getSelectedRow() + 1, board.getSelectedCol());
		}
	}

	/**
	 * Sets the hint count to exactly one and shows the number badge instead of the video icon.
	 */
	public void applyHint() {
		int nNumOfHint = 1;

		board.setHintsLeft(nNumOfHint);
		hintBadge.setText("1");

		if (board.getHintsLeft() > 0) {
			hintBadge.setVisibility(View.VISIBLE);
			hintAds.setVisibility(View.GONE);
		}
		else {
			hintBadge.setVisibility(View.GONE);
			hintAds.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the remaining auto-pencil uses to 3, the count the more menu then shows.
	 */
	public void resetPencilCount() {
		SharedPreferences.Editor editor = settingsPrefs.edit();
		editor.putInt("quickpencil", 3);
		editor.apply();
	}

	/*******************************************************************************
	 * Saves the running game to the "sudoku" preferences.
	 ******************************************************************************/

	public synchronized void saveState() {

		// Nothing is saved without a board or once every cell is filled, so a solved grid never
		// overwrites the cleared storage.
		if (! board.hasBoard()) {
			return;
		}

		if (board.isBoardFull()) {
			return;
		}

		AppUtils.log(TAG, "saveSudokuState()");

		SharedPreferences.Editor editor = gamePrefs.edit();

		Gson gson = new Gson();

		// Each grid and the undo history are stored as Gson JSON strings; restoreSavedState parses
		// them back with the same types.
		String jsonBox = gson.toJson(board.getBoard());
		String jsonBox_user = gson.toJson(board.getValues());
		String jsonBox_fin = gson.toJson(board.getSolution());
		String jsonBox_pen = gson.toJson(board.getNotes());
		String jsonUndoObject = gson.toJson(board.getGameRepository());

		editor.putBoolean("state", true);

		editor.putInt("lv", board.getDifficulty());

		editor.putInt("posX", board.getSelectedCol());

		editor.putInt("posY", board.getSelectedRow());

		editor.putInt("hintCount", board.getHintsLeft());

		editor.putBoolean("isPenMode", penMode);

		editor.putString("box", jsonBox);
		editor.putString("box_user", jsonBox_user);
		editor.putString("box_fin", jsonBox_fin);
		editor.putString("box_pen", jsonBox_pen);
		editor.putString("undoObject", jsonUndoObject);

		editor.putInt("incorrectCount", board.getMistakes());

		// The saved time folds in this session's stopwatch time, so restoring puts the whole total
		// into elapsedMillis.
		editor.putLong("ellapsedMillis", elapsedMillis + stopWatch.getTime());

		editor.apply();
	}

	/**
	 * Flag 0 asks the activity to show an interstitial if one is ready; any other flag uses the
	 * due check instead.
	 */
	public void showInterstitial(int flag) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			if (flag == 0) {
				((MainActivity) getActivity()).showInterstitialIfReady();
			}
			else {
				((MainActivity) getActivity()).showInterstitialIfDue();
			}
		}
	}

	/**
	 * Tells the activity which moment this is (1 for a new game, 2 for a finished one) and asks
	 * whether an interstitial is due. A negative delay means none was shown, so the matching step
	 * runs here directly; otherwise this method does nothing more.
	 */
	public void notifyGameState(int state) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setInterstitialMode(state);
			int delay = ((MainActivity) getActivity()).showInterstitialIfDue();

			if (delay < 0) {
				if (state == 1) {
					onNewGameStarted();
				}
				else if (state == 2) {
					openResultScreen();
				}
			}
		}
	}

	/**
	 * Finishes starting a game: plays the board's entry animation, resumes a suspended stopwatch
	 * and clears newGameRequested.
	 */
	public void onNewGameStarted() {
		if (board != null) {
			board.playInitAnimation();
		}

		if (stopWatch.isSuspended()) {
			stopWatch.resume();
		}

		newGameRequested = false;
	}

	private SudokuCustomView.SelectionListener selectionListener = new SudokuCustomView.SelectionListener() {
		@Override
		public void onSelectionChanged() {
			updateDigitButtons();
		}
	};

	/**
	 * Runs after each board change: refreshes the keypad according to the options, then queues
	 * saveState on the single worker thread, so saves run one at a time in change order and off
	 * the UI thread.
	 */
	private final SudokuCustomView.ChangeListener changeListener = new SudokuCustomView.ChangeListener() {
		@Override
		public void onChanged() {
			if (hideNumber) {
				updateDigitVisibility();
			}

			if (remainingCountEnabled) {
				updateRemainingCounts();
			}

			executor.submit(new Runnable() {
                @Override
                public void run() {
                    saveState();
                }
            });
		}
	};
	
	/**
	 * The win is recorded only after the board's animation has finished.
	 */
	private final SudokuCustomView.AnimationEndListener animationEndListener = new SudokuCustomView.AnimationEndListener() {
		@Override
		public void onAnimationEnd() {
			onGameWon();
		}
	};
	
	/**
	 * Suspends the timer as soon as the board is solved, so time spent on the win animation is not
	 * counted in the recorded total.
	 */
	private final SudokuCustomView.SolvedListener solvedListener = new SudokuCustomView.SolvedListener() {
		@Override
		public void onSolved() {

			if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
				stopWatch.suspend();
			}
		}
	};

	/**
	 * Sets up everything that outlives the view: a one-thread executor for saves, the stopwatch,
	 * the back-press helper, both preference files and the statistics database. The sheet is built
	 * here, before the preferences are assigned, since none of its listeners runs until later.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		AppUtils.log(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		executor = Executors.newFixedThreadPool(1);

		context = getActivity();
		backPressHelper = new BackPressHelper(getActivity());
		stopWatch = new StopWatch();

		setupNewGameSheet();

		gamePrefs = context.getSharedPreferences("sudoku", Context.MODE_PRIVATE);
		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		statsDbHelper = new StatisticsDbHelper(context);
		statsDbHelper.initTableData();
	}

	/**
	 * Only inflates the layout; all lookups and wiring happen in onViewCreated.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		AppUtils.log(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.fragment_sudoku, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves already submitted still run before the worker thread ends.
		executor.shutdown();
	}

	/**
	 * Hides the board first so it does not show while the app is in the background, then saves the
	 * game on the UI thread, suspends the timer and stops the timer loop; onResume starts it all
	 * again.
	 */
	@Override
	public void onPause() {
		
		board.setBoardHidden(true);
		board.invalidate();

		AppUtils.log(TAG, "onPause()");
		super.onPause();

		saveState();

		if (!stopWatch.isSuspended() && stopWatch.isStarted()) {
			stopWatch.suspend();
		}
		
		handler.removeCallbacks(timerRunnable);
		handler.removeMessages(7);
	}

	/**
	 * Brings the game back after a pause. The board is unhidden only when it is not paused, the
	 * sheet is closed and no new game is pending; the stopwatch resumes only for a visible board.
	 * A locked board is then fully resumed, the timer loop is restarted, and the board state and
	 * keypad are refreshed.
	 */
	@Override
	public void onResume() {
		AppUtils.log(TAG, "onResume()");

		super.onResume();
		AnalyticsHelper.getInstance().logScreenView("sudokuView");

		// While a won game waits for its result screen, nothing is unhidden or restarted.
		if (gameFinished) {
			return;
		}

		if (! board.isLocked() && !bottomSheetDialog.isShowing() && ! newGameRequested) {
			board.setBoardHidden(false);
			board.invalidate();
		}

		loadPreferences();

		if (board.hasBoard() && ! board.isBoardHidden()) {
			if (stopWatch.isSuspended()) {
				stopWatch.resume();
			}
		}

		if (board.hasBoard() && board.isLocked()) {
			resumeGame();
		}

		if (! handler.hasMessages(7)) {
			handler.post(timerRunnable);
			handler.sendEmptyMessage(7);
		}

		if (board.hasBoard()) {
			board.updateBoardState();

			updateDigitButtons();

			if (remainingCountEnabled) {
				updateRemainingCounts();
			}
		}
	}

	/**
	 * Looks up and wires every view, installs the toolbar as the activity's action bar, tags the
	 * digit buttons with 1 to 9 and registers the board listeners. Preferences are loaded before
	 * startNewGame(-1), so a restored or new game starts with the user's board options.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		AppUtils.log(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		toolbar = view.findViewById(R.id.app_toolbar);
		toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
		toolbarSummary = toolbar.findViewById(R.id.toolbarSummary);
		newGameButton = toolbar.findViewById(R.id.bar_btn_newgame);
		pauseButton = toolbar.findViewById(R.id.bar_btn_pause);
		themeButton = toolbar.findViewById(R.id.bar_btn_theme);
		moreButton = toolbar.findViewById(R.id.bar_btn_more);

		newGameButton.setOnClickListener(toolbarClickListener);
		pauseButton.setOnClickListener(toolbarClickListener);
		themeButton.setOnClickListener(toolbarClickListener);
		moreButton.setOnClickListener(toolbarClickListener);

		((MainActivity) context).setSupportActionBar(toolbar);
		actionBar = ((MainActivity) context).getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(null);
			actionBar.setSubtitle(null);
			actionBar.setDisplayHomeAsUpEnabled(false);
			setHasOptionsMenu(true);
		}

		rootLayout = view.findViewById(R.id.layout);
		pauseView = view.findViewById(R.id.pauseView);

		pauseAlphaLayout = view.findViewById(R.id.pause_alpha_layout);

		pausePlayCircle = view.findViewById(R.id.pause_play_circle);

		// Tapping anywhere on the pause overlay resumes the game.
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				resumeGame();
			}
		});

		// fragment_sudoku.xml
		board = view.findViewById(R.id.sdkCustomView);
		LinearLayout btn_undo = view.findViewById(R.id.btn_undo);
		LinearLayout btn_delete = view.findViewById(R.id.btn_delete);
		LinearLayout btn_pen = view.findViewById(R.id.btn_pen);
		LinearLayout btn_hint = view.findViewById(R.id.btn_hint);

		hintBadge = view.findViewById(R.id.hint_badge);
		hintAds = view.findViewById(R.id.hint_ads);
		penBadge = view.findViewById(R.id.pen_badge);

		undoIcon = view.findViewById(R.id.undo_imgView);
		deleteIcon = view.findViewById(R.id.delete_imgView);
		penIcon = view.findViewById(R.id.pen_imgview);
		hintIcon = view.findViewById(R.id.hint_imgView);

		undoText = view.findViewById(R.id.undo_textView);
		deleteText = view.findViewById(R.id.delete_textView);
		penText = view.findViewById(R.id.pen_textView);
		hintText = view.findViewById(R.id.hint_textView);

		numberButton1 = view.findViewById(R.id.btn_1);
		numberButton2 = view.findViewById(R.id.btn_2);
		numberButton3 = view.findViewById(R.id.btn_3);
		numberButton4 = view.findViewById(R.id.btn_4);
		numberButton5 = view.findViewById(R.id.btn_5);
		numberButton6 = view.findViewById(R.id.btn_6);
		numberButton7 = view.findViewById(R.id.btn_7);
		numberButton8 = view.findViewById(R.id.btn_8);
		numberButton9 = view.findViewById(R.id.btn_9);

		text_btn_1 = view.findViewById(R.id.btn_num_1);
		text_btn_2 = view.findViewById(R.id.btn_num_2);
		text_btn_3 = view.findViewById(R.id.btn_num_3);
		text_btn_4 = view.findViewById(R.id.btn_num_4);
		text_btn_5 = view.findViewById(R.id.btn_num_5);
		text_btn_6 = view.findViewById(R.id.btn_num_6);
		text_btn_7 = view.findViewById(R.id.btn_num_7);
		text_btn_8 = view.findViewById(R.id.btn_num_8);
		text_btn_9 = view.findViewById(R.id.btn_num_9);

		subText1 = view.findViewById(R.id.btn_sub_1);
		subText2 = view.findViewById(R.id.btn_sub_2);
		subText3 = view.findViewById(R.id.btn_sub_3);
		subText4= view.findViewById(R.id.btn_sub_4);
		subText5 = view.findViewById(R.id.btn_sub_5);
		subText6 = view.findViewById(R.id.btn_sub_6);
		subText7 = view.findViewById(R.id.btn_sub_7);
		subText8 = view.findViewById(R.id.btn_sub_8);
		subText9 = view.findViewById(R.id.btn_sub_9);

		numberButton1.setTag(1);
		numberButton2.setTag(2);
		numberButton3.setTag(3);
		numberButton4.setTag(4);
		numberButton5.setTag(5);
		numberButton6.setTag(6);
		numberButton7.setTag(7);
		numberButton8.setTag(8);
		numberButton9.setTag(9);

		board.setSelectionListener(selectionListener);
		board.setChangeListener(changeListener);
		board.setAnimationEndListener(animationEndListener);
		board.setSolvedListener(solvedListener);

		btn_undo.setOnClickListener(keypadListener);
		btn_delete.setOnClickListener(keypadListener);
		btn_pen.setOnClickListener(keypadListener);
		btn_hint.setOnClickListener(keypadListener);

		numberButton1.setOnClickListener(keypadListener);
		numberButton2.setOnClickListener(keypadListener);
		numberButton3.setOnClickListener(keypadListener);
		numberButton4.setOnClickListener(keypadListener);
		numberButton5.setOnClickListener(keypadListener);
		numberButton6.setOnClickListener(keypadListener);
		numberButton7.setOnClickListener(keypadListener);
		numberButton8.setOnClickListener(keypadListener);
		numberButton9.setOnClickListener(keypadListener);

		loadPreferences();

		startNewGame(-1);
	}

	/**
	 * Replaces this fragment with the result fragment, passing the Bundle built in onGameWon.
	 * commitAllowingStateLoss lets the commit go through even after the activity's state was
	 * saved, accepting that the transaction may be lost if the activity is recreated. The win flag
	 * and arguments are then cleared.
	 */
	public void openResultScreen() {
		FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_fadeout, R.anim.enter_from_left, R.anim.exit_to_fadeout);
		Fragment fragment = new FinishFragment();
		fragment.setArguments(gameResultArgs);

		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

		gameFinished = false;
		gameResultArgs = null;
	}

	/**
	 * The badge and video icon switch places only when a rewarded hint video is loaded; otherwise
	 * their visibility stays as it was. The number is always refreshed.
	 */
	public void updateHintBadge() {
		AppUtils.log(TAG, "LHS");
		if (MoPubRewardedVideos.hasRewardedVideo(getString(R.string.mopub_rewarded_hint))) {
			if (board.getHintsLeft() > 0) {
				hintBadge.setVisibility(View.VISIBLE);
				hintAds.setVisibility(View.GONE);
			}
			else {
				hintBadge.setVisibility(View.GONE);
				hintAds.setVisibility(View.VISIBLE);
			}
		}

		hintBadge.setText(String.valueOf(board.getHintsLeft()));
	}

	/**
	 * Redraws the toolbar time twice a second from the carried-over time plus the stopwatch; with
	 * the timer option off it returns without posting itself again, which ends the loop.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {

			if (!timerEnabled) {
				return;
			}

			long lastEllapsed = elapsedMillis + stopWatch.getTime();

			String timerValue = AppUtils.formatDuration(lastEllapsed);

			if (actionBar != null) {
				toolbarSummary.setText(timerValue);
			}

			handler.postDelayed(this, 500L);
		}
	};

	/**
	 * Passes Back presses on to the helper created in onCreate.
	 */
	public void onBackPressed() {
		if (backPressHelper != null) {
			backPressHelper.onBackPressed();
		}
	}
}
