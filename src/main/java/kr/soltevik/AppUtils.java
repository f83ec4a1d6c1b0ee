/*
 * Holds shared constants for preference keys, difficulty levels, request codes and notifications,
 * plus stateless static helpers used across the app. The helpers convert display units, format
 * elapsed times, size up the screen, resolve theme colors for tinting and the status bar, check
 * the install source, and schedule or cancel a daily broadcast alarm. They share no state; the
 * only pairing is that scheduleDailyAlarm and cancelDailyAlarm must build matching intents. Every
 * diagnostic call goes through log, whose body is empty.
 */
package kr.soltevik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class AppUtils {

    /**
     * These are compile-time constants: Java inlines them into the classes that read them, so a
     * changed value takes effect only after those classes are recompiled.
     */
    public static final boolean DEBUG_LOGGING = false;

    public static final boolean TEST_MODE = false;

    public static final int MAX_MISTAKES = 5;

    public static final String KEY_SOUND = "sound";

    public static final String KEY_TIMER = "timer";

    public static final String KEY_KEEP_SCREEN = "keepscreen";

    public static final String KEY_CHECK_SOLUTION = "checksolution";

    public static final String KEY_REMAINING_COUNT = "remainingcount";

    public static final String KEY_LOCK_SOLVED_CELL = "locksolvedcell";

    public static final String KEY_NOTIFICATION = "notification";

    public static final String KEY_PRIVACY = "privacy";

    public static final String KEY_TERMS = "terms";

    public static final String KEY_INFO = "info";

    public static final String KEY_TUTORIAL = "tutorial";

    public static final String KEY_CHECK_VALID_PENCIL = "checkvalidpencil";

    public static final String KEY_REMOVE_PENCIL = "removepencil";

    public static final String KEY_HIDE_NUMBER = "hidenumber";

    public static final String KEY_ACCENT_CELL = "accentcell";

    public static final String KEY_ACCENT_NUMBER = "accentnumber";

    public static final String KEY_THEME = "theme";

    public static final String KEY_TEXT_SIZE = "textSize";

    private static final long DAY_IN_MILLIS = AlarmManager.INTERVAL_DAY;

    public static final int DIFFICULTY_EASY = 0;

    public static final int DIFFICULTY_MEDIUM = 1;

    public static final int DIFFICULTY_HARD = 2;

    public static final int DIFFICULTY_EXPERT = 3;

    public static final int REQUEST_CODE_SETTINGS = 43;

    public static final int REQUEST_CODE_HELP = 49;

    public static final int REQUEST_CODE_SCORES = 52;

    public static final int REQUEST_CODE_SHARE = 55;

    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_5 = 5;
    public static final int TAB_6 = 6;

    public static final int VIEW_TYPE_CELL = 1;
    public static final int VIEW_TYPE_PENCIL = 2;
    /**
     * Shares the value 1 with VIEW_TYPE_CELL, so the two cannot be told apart by value.
     */
    public static final int VIEW_TYPE_NUMBER = 1;

    public static final String NOTIFICATION_CHANNEL_ID = "sudoku_channel";
    public static final String ALARM_ACTION = "kr.ralvivan.sudoku.alarm";

    public static final String PREFERENCES_NAME = "sudoku";

    public static final String KEY_INTERSTITIAL_LOAD_MILLIS = "interstitialLoadMillis";
    public static final String KEY_INTERSTITIAL_MILLIS = "interstitialMillis";

    public static final String KEY_QUICK_PENCIL = "quickpencil";


    /**
     * Reads the installer package name, through getInstallSourceInfo on API 30 and above and
     * getInstallerPackageName below, and compares it with the Play Store's package name.
     */
    public static boolean isInstalledFromPlayStore(Context context) {

        String installer = "";

        if (Build.VERSION.SDK_INT >= 30) {
            try {
                InstallSourceInfo sourceInfo = context.getPackageManager().getInstallSourceInfo(context.getPackageName());

                if (sourceInfo != null) {
                    installer = sourceInfo.getInstallingPackageName();//installing package name
                }

            } catch (Exception ignored) {
                // Any lookup failure is swallowed and leaves installer empty, so the result is
                // false.
                ignored.printStackTrace();
            }
        } else {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        // Normalises a null installer to empty; the comparison below gives false for both.
        if(installer==null){
            installer = "";
        }

        log("33", "installer: " + installer);

        if ("com.android.vending".equals(installer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts dp to whole pixels first, then divides by scaledDensity, so both truncations apply;
     * e.g. density 2 and scaledDensity 2.2 turn 10 dp into 20 px and then 9.
     */
    public static int dpToSp(final Context context, final float dp) {
        return (int) (dpToPx(context, dp) / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The cast truncates, so 10.5 px becomes 10.
     */
    public static int dpToPx(final Context context, final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(final Context context, final float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Takes milliseconds, drops the remainder below a second, and omits hours when they are zero;
     * e.g. 125000 gives 02:05 and 3725000 gives 01:02:05. Hours wrap at 24, so 90061000 (25 h 1
     * min 1 s) prints 01:01:01.
     */
    public static String formatDuration(final long duration) {
        final long seconds = duration / 1000;
        final int second = (int) (seconds % 60);
        final int minute = (int) (seconds / 60 % 60);
        final int hour = (int) (seconds / 3600 % 24);
        String time;
        if (hour == 0) {
            time = String.format("%02d:%02d", minute, second);
        } else {
            time = String.format("%02d:%02d:%02d", hour, minute, second);

        }
        return time;
    }

    public static boolean isLargeScreen(final Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout; LARGE and XLARGE both pass the comparison.
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Estimates the diagonal in inches from pixel counts and per-axis dpi, e.g. 1600 x 2560 px at
     * 320 dpi is 5 x 8 in, about 9.4 in. Any diagonal of 10 also meets 6.8, so the result is
     * decided by the 6.8 threshold alone.
     */
    public static boolean isTablet(final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        final float dX = dm.xdpi;
        final float dY = dm.ydpi;
        final float inchWidth = width / dX;
        final float inchHeight = height / dY;
        final double screenInches = Math.sqrt((inchWidth * inchWidth) + (inchHeight * inchHeight));
        return screenInches >= 10 || screenInches >= 6.8;
    }

    /**
     * Returns null for null input; otherwise callers must use the returned wrapper, since the tint
     * is set on it. With resolveRefs false, typedValue.data holds whatever the attribute stores,
     * and it is passed to getColor as a color resource id, so toolbarIconColor must reference a
     * color resource rather than hold a literal color.
     */
    public static Drawable tintWithToolbarColor(final Context context, Drawable src) {

        if (src == null) {
            return null;
        }

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.toolbarIconColor, typedValue, false);

        Drawable wrappedDrawable = DrawableCompat.wrap(src);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, typedValue.data));

        return wrappedDrawable;
    }

    /**
     * Returns the attribute's raw data without following references; callers such as
     * applySystemBars treat it as a color resource id.
     */
    public static int resolveThemeAttribute(final Context context, final int attr) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, false);
        return typedValue.data;
    }

    /**
     * Needs at least 9 rows of 9 entries or indexing throws; a null board is ignored.
     */
    public static void printIntBoard(final int[][] board) {
        if (board == null) return;

        log("Var", "-----------------------------");
        for (int i = 0; i < 9; i++) {

            StringBuffer sb = new StringBuffer();

            for (int j = 0; j < 9; j++) {
                sb.append(board[i][j] + "\t");
            }
            log("Var", sb.toString());
        }
    }

    /**
     * Same layout as printIntBoard, but every Cell must be non-null since getMark is called on
     * each.
     */
    public static void printCellBoard(final Cell[][] board) {
        if(board==null )return;

        log("Var", "-----------------------------");
        for (int i = 0; i < 9; i++) {

            StringBuffer sb = new StringBuffer();

            for (int j = 0; j < 9; j++) {
                sb.append(board[i][j].getMark() + "\t");
            }
            log("Var", sb.toString());
        }
    }

    /**
     * Maps levels 0 to 3 onto 1 to 4; any other level falls back to 1.
     */
    public static int convertDifficulty(int level) {

        int difficulty = 1;
        switch (level) {
            case DIFFICULTY_EASY:
                difficulty = 1;
                break;
            case DIFFICULTY_MEDIUM:
                difficulty = 2;
                break;
            case DIFFICULTY_HARD:
                difficulty = 3;
                break;
            case DIFFICULTY_EXPERT:
                difficulty = 4;
                break;
        }
        return difficulty;
    }

    /**
     * Request code 0, this action and AlarmBroadcast identify the PendingIntent, and
     * FLAG_CANCEL_CURRENT discards any earlier one first. The first trigger is a day after now on
     * the elapsed-realtime clock, which does not wake the device, and the system may shift repeats
     * to batch them.
     */
    public static void scheduleDailyAlarm(final Context context) {
        Intent intent = new Intent(context, AlarmBroadcast.class);
        intent.setAction(ALARM_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm != null) {
            log("22", "AlarmManager Register!");

            alarm.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    AlarmManager.INTERVAL_DAY + SystemClock.elapsedRealtime(),
                    AlarmManager.INTERVAL_DAY,
                    pending);
        }
    }

    /**
     * Rebuilds an intent matching scheduleDailyAlarm's (same component, action and request code 0)
     * so AlarmManager.cancel finds the registered alarm.
     */
    public static void cancelDailyAlarm(final Context context) {
        Intent intent = new Intent(context, AlarmBroadcast.class);
        intent.setAction(ALARM_ACTION);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            log("22", "AlarmManager unRegister!");
            alarm.cancel(pending);
        }
    }

    /**
     * Always shows the status bar while setting its icon style.
     */
    public static void setLightStatusBar(final Activity activity, boolean lightStatusBar) {
        applySystemBars(activity, lightStatusBar, true);
    }

    public static void applySystemBars(final Activity activity, boolean lightStatusBar, boolean showStatusBar) {

        if (activity == null || activity.getWindow() == null) return;

        // API 30 and above use WindowInsetsController; older versions set system-UI visibility
        // flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            log("test", "this is called");

            WindowInsetsController windowInsetsController = activity.getWindow().getInsetsController();

            if (windowInsetsController != null) {

                if (!lightStatusBar) {
                    log("test", "this is called-1");
                    // The second argument masks the change to the light-status-bar bit, so 0
                    // clears only that bit and other appearance bits stay.
                    windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                } else {
                    log("test", "this is called-2");
                    windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }
                if (!showStatusBar) {
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
                } else {
                    windowInsetsController.show(WindowInsets.Type.statusBars());
                }
            }

            // The status-bar color comes from the theme's activityBackgroundColor, which must
            // reference a color resource because the raw attribute data is passed to getColor.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, AppUtils.resolveThemeAttribute(activity, R.attr.activityBackgroundColor)));
        } else {
            int visibility = 0;
            if (!lightStatusBar) {
                visibility = 0;
            } else {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            if (showStatusBar) {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this OR changes nothing; showing relies on
                // FULLSCREEN being absent.
                visibility |= View.SYSTEM_UI_FLAG_VISIBLE;
            } else {
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // setSystemUiVisibility replaces the whole flag set, so any other system-UI flags set
            // earlier are cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    // Logging is disabled.
    public static void log(final String className, final String log) {
    }

    // Logging is disabled.
    public static void logError(final String className, final String log, final Exception e) {
    }
}
