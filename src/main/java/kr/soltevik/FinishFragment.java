/*
 * Shows the result screen after a finished puzzle: it reads the run's figures from the fragment
 * arguments, fills the labels, plays an entrance spring, a delayed sound and a cycling background,
 * and offers new-game, share and statistics actions plus a rating prompt. onCreate stores the host
 * activity as context, which later steps use and cast to MainActivity, so the host must be that
 * activity. The decoded celebration bitmap is kept in a field so onDestroy can recycle it. The
 * system-bar styling is reapplied from the theme preference on resume, on destroy and after the
 * statistics dialog closes.
 */
package kr.soltevik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.emitters.StreamEmitter;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class FinishFragment extends Fragment {

	private final String tag = FinishFragment.class.getSimpleName();

	Bitmap bitmap;
	private final int code = 923145;

	private TextView titleView;

	private KonfettiView konfettiView;
	private SudokuConfettiView confettiView;

	private boolean dirty = false;

	private Context context;

	public FinishFragment() {}

	/**
	 * Picks a power-of-two decode divisor from the size that a bounds-only decode left in options.
	 * Example with reqWidth 1080 and a 3000-pixel longer side: 3000/1 and 3000/2=1500 are both at
	 * least 1080, so the size doubles to 4, where 750 ends the loop and 4 is returned. When the
	 * longer side is already at most reqWidth the loop is skipped and 2 is returned, so the result
	 * is never below 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		final int largest = Math.max(width, height);
		int inSampleSize = 1;

		if (largest > reqWidth) {
			// Double the sample size until the longer side fits below the requested width
			while (largest / inSampleSize >= reqWidth)
				inSampleSize *= 2;
		}

		return inSampleSize == 1 ? 2 : inSampleSize;
	}

	/**
	 * Decodes in two passes: the first only fills outWidth and outHeight, and the second decodes
	 * pixels at the divisor chosen against the display width in pixels, so the bitmap's size
	 * follows the screen rather than the source image.
	 */
	private Bitmap decodeSampledBitmap(Resources resources, int id) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, id, options);

		// Real device width
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, metrics.widthPixels);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, id, options);
	}

	private void startConfetti() {
		if (konfettiView == null)
			return;

		int LT_ORANGE = ContextCompat.getColor(context, R.color.lt_orange);
		int LT_PINK = ContextCompat.getColor(context, R.color.lt_pink);
		int LT_PURPLE = ContextCompat.getColor(context, R.color.lt_purple);
		int LT_YELLOW = ContextCompat.getColor(context, R.color.lt_yellow);

		konfettiView.build()
			.addColors(LT_ORANGE, LT_PINK, LT_PURPLE, LT_YELLOW)
			.setDirection(0.0, 359.0)
			.setSpeed(1f, 5f)
			.setFadeOutEnabled(true)
			.setMaxAcceleration(1.30f)
			.setTimeToLive(2500L)
			.addShapes(Shape.Circle.INSTANCE, Shape.Square.INSTANCE)
			.addSizes(new Size(10, 6f))
			.setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
			.streamFor(50, StreamEmitter.INDEFINITE);
	}

	/**
	 * Reads the stored theme index, 1 when unset: indices 4, 5 and 6 pass false to
	 * AppUtils.applySystemBars, and every other index passes true; isOnDestroy is forwarded
	 * unchanged.
	 */
	private void applyThemeBackground(boolean isOnDestroy) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int idx = preferences.getInt("theme", 1);
		switch (idx) {
		case 4:
		case 5:
		case 6:
			AppUtils.applySystemBars(getActivity(), false, isOnDestroy);
			break;
		default:
			AppUtils.applySystemBars(getActivity(), true, isOnDestroy);
			break;
		}
	}

	public void goBack() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached here because onViewCreated and the click handlers read context, and onCreate runs
		// before either.
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_finish, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.log(tag, "onDestory");

		// Frees the pixels of the bitmap decoded in onViewCreated; nulling the field makes this
		// check fail on any later call.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		applyThemeBackground(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// confettiView comes from findViewById in onViewCreated and may be null, hence the checks
		// here and in onResume.
		if (confettiView != null)
			confettiView.pause();
	}

	@Override
	public void onResume() {
		AppUtils.log(tag, "onResume()");
		super.onResume();
		AnalyticsHelper.getInstance().logScreenView("finishView");

		applyThemeBackground(false);

		if (confettiView != null)
			confettiView.resume();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Toolbar toolbar = view.findViewById(R.id.app_toolbar);
		((MainActivity)context).setSupportActionBar(toolbar);
		ActionBar ab = ((MainActivity)context).getSupportActionBar();
		if (ab != null) {
			ab.setTitle(null);
			ab.setSubtitle(null);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		bitmap = decodeSampledBitmap(getResources(), R.drawable.celebrate);

		ImageView festivalImage = view.findViewById(R.id.festivalImg01);
		festivalImage.setImageBitmap(bitmap);

		// Springs the image's vertical translation toward 0 on a low, bouncy spring, so any
		// starting offset settles back with an overshoot.
		SpringAnimation springAnimation = new SpringAnimation(festivalImage, DynamicAnimation.TRANSLATION_Y);
		SpringForce force = new SpringForce();
		force.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
		force.setStiffness(SpringForce.STIFFNESS_LOW);
		force.setFinalPosition(0);
		springAnimation.setSpring(force);
		springAnimation.start();

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				SoundManager.play(SoundManager.SOUND_FINISH2);
			}
		}, 500);

		confettiView = view.findViewById(R.id.confettiView);

		titleView = view.findViewById(R.id.finishTitle);

		// Seeded with the current time and used once to pick a title; the same title is later put
		// into the share text.
		Random rnd = new Random(System.currentTimeMillis());
		String[] rndText = getResources().getStringArray(R.array.finishTitleStringArray);
		String title = rndText[rnd.nextInt(rndText.length)];
		titleView.setText(title);

		// Without arguments the screen shows zero times and errors, no record, and level -1, which
		// falls to the INVALID CODE label. With arguments but no lv key, getInt returns 0 instead.
		Bundle bundle = getArguments();
		long ellapsedMillis = 0;
		int incorrectCount = 0;
		int lv = -1;
		boolean isRecord = false;
		long shortTime = 0;
		long avgTime = 0;
		if (bundle != null) {
			ellapsedMillis = bundle.getLong("ellapsedMillis", 0);
			incorrectCount = bundle.getInt("incorrectCount", 0);
			lv = bundle.getInt("lv");
			isRecord = bundle.getBoolean("isNewRecord");
			shortTime = bundle.getLong("minTime");
			avgTime = bundle.getLong("avgTime");
		}

		TextView finLv = view.findViewById(R.id.fin_lv);
		TextView finEllapsed = view.findViewById(R.id.fin_ellapsed);
		TextView finIncorrect = view.findViewById(R.id.fin_incorrect);

		TextView finShortTime = view.findViewById(R.id.fin_shorttime);
		TextView finAvgTime = view.findViewById(R.id.fin_avgtime);

		// New Record 표시
		ImageView newIcon = view.findViewById(R.id.newRecordIcon);
		TextView newText = view.findViewById(R.id.newRecordText);
		// The share listener reads this value, and anonymous classes can only capture effectively
		// final locals.
		final boolean finalIsRecord = isRecord;
		if (isRecord) {
			newIcon.setVisibility(View.VISIBLE);
			newText.setVisibility(View.VISIBLE);
		}
		// 최단시간 / 평균시간 설정
		finShortTime.setText(AppUtils.formatDuration(shortTime));
		finAvgTime.setText(AppUtils.formatDuration(avgTime));

		// 레벨 설정
		final String strLv;
		// Any code outside the four difficulty constants shows INVALID CODE with the number, e.g.
		// INVALID CODE[-1] when no arguments were given.
		if (lv == AppUtils.DIFFICULTY_EASY)
			strLv = getString(R.string.sdk_str02);
		else if (lv == AppUtils.DIFFICULTY_MEDIUM)
			strLv = getString(R.string.sdk_str03);
		else if (lv == AppUtils.DIFFICULTY_HARD)
			strLv = getString(R.string.sdk_str04);
		else if (lv == AppUtils.DIFFICULTY_EXPERT)
			strLv = getString(R.string.sdk_str05);
		else
			strLv = "INVALID CODE[" + lv + "]";

		finLv.setText(strLv);

		// 소요 시간 설정
		finEllapsed.setText(AppUtils.formatDuration(ellapsedMillis));
		// 틀린 횟수 설정
		finIncorrect.setText(getString(R.string.sdk_str27, incorrectCount));

		// 새 게임 버튼
		Button newGameBtn = view.findViewById(R.id.newGameButton);
		newGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				goBack();
			}
		});

		// 공유하기
		LinearLayout shareButton = view.findViewById(R.id.shareButton);
		// These copies exist for the same reason as finalIsRecord: the originals are reassigned in
		// the arguments block, so the listener cannot capture them.
		final long finalEllapsedMillis = ellapsedMillis;
		final long finalShortTime = shortTime;
		final long finalAvgTime = avgTime;
		final int finalIncorrectCount = incorrectCount;
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				// sdk_str34 takes these eight arguments in this order; the "[NEW]" marker and the
				// record line with its newline become empty strings when no record was set.
				String txt = getString(R.string.sdk_str34,
					title,
					strLv,
					AppUtils.formatDuration(finalEllapsedMillis),
					AppUtils.formatDuration(finalShortTime),
					finalIsRecord ? "[NEW]" : "",
					AppUtils.formatDuration(finalAvgTime),
					finalIncorrectCount,
					finalIsRecord ? getString(R.string.sdk_str32) + "\n" : ""
				);

				Intent send = new Intent();
				send.setAction(Intent.ACTION_SEND);
				send.putExtra(Intent.EXTRA_TEXT, txt);
				send.setType("text/plain");

				Intent shareIntent = Intent.createChooser(send, null);
				startActivity(shareIntent);
			}
		});

		LinearLayout statsButton = view.findViewById(R.id.statsButton);
		final int selectTab = lv;
		statsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundManager.play(SoundManager.SOUND_CLICK);
				StatsDialog sd = new StatsDialog(context);
				sd.setSelectedTab(selectTab);
				sd.show();

				// The dialog is sized after show(): full width on regular screens, 500 dp wide on
				// large ones, with wrapped height in both cases.
				Window window = sd.getWindow();
				if (window != null) {
					if (!AppUtils.isLargeScreen(context))
						window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					else
						window.setLayout(AppUtils.dpToPx(context, 500),
							WindowManager.LayoutParams.WRAP_CONTENT);
				}

				sd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						applyThemeBackground(false);
					}
				});

			}
		});

		View finishLayout = view.findViewById(R.id.finishLayout);

		// The layout's background must be an AnimationDrawable or this cast throws; frames fade in
		// over 1000 ms and out over 3000 ms as they cycle.
		AnimationDrawable anim = (AnimationDrawable)finishLayout.getBackground();
		anim.setEnterFadeDuration(1000);
		anim.setExitFadeDuration(3000);
		anim.start();

		// The rating library uses its session count of 7 to decide whether to show the prompt.
		// Ratings below the threshold of 4 lead to the feedback form, whose text is passed to
		// MainActivity.sendFeedbackReport.
		new RatingDialog.Builder(context)
			.icon(ContextCompat.getDrawable(context, R.drawable.ic_launcher_foreground2))
			.threshold(4)
			.session(7)
			.title(getString(R.string.sdk_str39))
			.positiveButtonText(getString(R.string.sdk_str40))
			.negativeButtonText(getString(R.string.sdk_str41))
			.formTitle(getString(R.string.sdk_str42))
			.formHint(getString(R.string.sdk_str43))
			.formSubmitText(getString(R.string.sdk_str44))
			.formCancelText(getString(R.string.sdk_str13))
			.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
				@Override
				public void onFormSubmitted(String feedback) {
					((MainActivity) context).sendFeedbackReport(feedback);
				}
			}).build()
			.show();
	}

}
