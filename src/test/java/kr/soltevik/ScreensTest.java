/*
 * Drives the app's screens under Robolectric through the Game helper: the theme and text-size
 * dialog, the statistics dialog and its reset, settings, the tutorial and the finish screen after
 * a win. Checks read colours, texts, preferences and the statistics database, plus two private
 * float fields of the board read by reflection. The win test uses native graphics so the confetti
 * view can be drawn into bitmaps and compared over time. shown returns the fragment in the content
 * frame and tells which screen is up.
 */
package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Assumes the background is a plain ColorDrawable; any other drawable makes the cast throw
     * ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Reads a private float declared on the owner's own runtime class; a field inherited from a
     * superclass is not found this way.
     */
    private static float field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(owner);
    }

    private static Fragment shown(Game game) {
        return game.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void themeDialogRecoloursSavesAndSizesText() throws Exception {
        Game game = new Game();
        game.chooseOnSheet(0);
        // The three arrays are indexed by theme number minus one, so theme 3 uses
        // selector_theme03, t3_bg and t3_text.
        int[] selectors = {R.id.selector_theme01, R.id.selector_theme02, R.id.selector_theme03,
                R.id.selector_theme04, R.id.selector_theme05, R.id.selector_theme06};
        int[] backgrounds = {R.color.t1_bg, R.color.t2_bg, R.color.t3_bg, R.color.t4_bg, R.color.t5_bg, R.color.t6_bg};
        int[] texts = {R.color.t1_text, R.color.t2_text, R.color.t3_text, R.color.t4_text, R.color.t5_text, R.color.t6_text};
        game.click(R.id.bar_btn_theme);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Game.settle();
        // The board stays hidden while the theme dialog is open.
        assertTrue(game.board().isBoardHidden());
        // Visits every theme and ends on 5 after returning to 1, so the saved value differs from
        // the default of 1 that the re-created game would otherwise show.
        for (int theme : new int[] {2, 3, 4, 5, 6, 1, 5}) {
            dialog.findViewById(selectors[theme - 1]).performClick();
            int bg = ContextCompat.getColor(game.activity, backgrounds[theme - 1]);
            assertEquals(bg, background(game.view(R.id.layout)));
            assertEquals(bg, game.activity.getWindow().getStatusBarColor());
            assertEquals(ContextCompat.getColor(game.activity, texts[theme - 1]), ((TextView) game.view(R.id.toolbarTitle)).getCurrentTextColor());
            assertEquals(theme, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("theme", 1));
        }
        ((SeekBar) dialog.findViewById(R.id.textsize_seekBar)).setProgress(4);
        dialog.findViewById(R.id.dialog_dismiss_button).performClick();
        Game.settle();
        assertFalse(game.board().isBoardHidden());
        assertEquals(0.20f, field(game.board(), "numberSizeRatio"), 1e-6);
        assertEquals(0.0f, field(game.board(), "hintSizeRatio"), 1e-6);

        // Destroying and re-creating the game checks that theme 5 and the text size are read back
        // from storage.
        game.controller.pause().stop().destroy();
        Game again = new Game();
        assertEquals(ContextCompat.getColor(again.activity, R.color.t5_bg), background(again.view(R.id.layout)));
        assertEquals(0.20f, field(again.board(), "numberSizeRatio"), 1e-6);
    }

    @Test
    public void statisticsFromTheMenuShowTheLevelAndResetItAlone() {
        Game game = new Game();
        game.chooseOnSheet(0);
        // The first sheet choice is stored as database level 1, and the two newGame(1) calls as
        // level 2, which is tab 1 and page f1; that page must show 2 games and a 0 % win rate.
        game.newGame(1);
        game.newGame(1);
        game.menu(R.id.m2_action_stats);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StatsDialog);
        Game.settle();
        TabLayout tabs = dialog.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        // ViewPager2's fragment adapter tags each page "f" plus its item id, so f1 is the second
        // tab's page.
        View page = game.activity.getSupportFragmentManager().findFragmentByTag("f1").getView();
        assertEquals("2", ((TextView) page.findViewById(R.id.stats_all_sdk_cnt)).getText().toString());
        assertEquals("0 %", ((TextView) page.findViewById(R.id.stats_win_rate)).getText().toString());

        // Reset asks first; only after OK do the shown count and the database go to zero.
        page.findViewById(R.id.stats_reset).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        assertEquals(game.activity.getString(R.string.sdk_str08, game.activity.getString(R.string.sdk_str03)),
                ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("0", ((TextView) page.findViewById(R.id.stats_all_sdk_cnt)).getText().toString());
        // A fresh helper reads the database directly: level 2 is emptied while level 1 keeps its
        // single game.
        StatisticsDbHelper db = new StatisticsDbHelper(game.activity);
        assertEquals(0, db.getStatistics(2).getTotalGames());
        assertEquals(1, db.getStatistics(1).getTotalGames());
    }

    @Test
    public void settingsSwitchesLinksVersionAndBack() {
        Game game = new Game();
        game.chooseOnSheet(0);
        AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
        // Opening the game already schedules the reminder alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        game.menu(R.id.m2_action_setting);
        SettingsFragment settings = (SettingsFragment) shown(game);
        assertEquals("ver 1.1.39", settings.findPreference("info").getSummary().toString());
        // The notification preference toggles the reminder: one click leaves no scheduled alarms,
        // a second schedules it again.
        settings.findPreference("notification").performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        settings.findPreference("notification").performClick();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        settings.findPreference("tutorial").performClick();
        Intent tutorial = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial intent carries from=1, the same extra the tutorial test builds by hand.
        assertEquals(1, tutorial.getIntExtra("from", 0));
        settings.findPreference("privacy").performClick();
        assertEquals(Uri.parse(game.activity.getString(R.string.link_privacy)), shadowOf(game.activity).getNextStartedActivity().getData());
        settings.findPreference("terms").performClick();
        assertEquals(Uri.parse(game.activity.getString(R.string.link_terms)), shadowOf(game.activity).getNextStartedActivity().getData());

        // After flipping timer and checksolution and pressing back, the game fragment is shown
        // again with the toolbar summary gone.
        settings.findPreference("timer").performClick();
        settings.findPreference("checksolution").performClick();
        game.key(KeyEvent.KEYCODE_BACK);
        Game.settle();
        assertTrue(shown(game) instanceof GameFragment);
        assertEquals(View.GONE, game.view(R.id.toolbarSummary).getVisibility());
        // without the solution check a digit that clashes with nothing is no mistake
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        // With the check switched off, the clashing digit must still count as exactly one mistake.
        game.pressDigit(game.clashingDigit(cell));
        assertEquals(1, game.board().getMistakes());
    }

    @Test
    public void tutorialFromSettingsShowsSixPagesWithBoardsAndCloses() {
        Game.returningUser();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("from", 1);
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        TutorialActivity tutorial = controller.get();
        ViewPager2 pager = tutorial.findViewById(R.id.viewpager2);
        // Six pages: items 1 to 4 each hold a board view and item 5 holds the end button.
        assertEquals(6, pager.getAdapter().getItemCount());
        for (int page = 1; page <= 4; page++) {
            // Moving without smooth scrolling and idling the looper lets the page fragment attach
            // before its tag is looked up.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            View view = tutorial.getSupportFragmentManager().findFragmentByTag("f" + page).getView();
            assertTrue(((SudokuCustomView) view.findViewById(R.id.sdkCustomView)).hasBoard());
        }
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        TextView end = tutorial.findViewById(R.id.btn_end_tutorial);
        assertEquals(tutorial.getString(R.string.sdk_str29), end.getText().toString());
        // Ending a tutorial opened with from=1 only finishes the activity and starts no other one.
        end.performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        // A second instance checks that the toolbar home item finishes it as well.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    private static Bitmap draw(View view) {
        // Renders the view at its current laid-out size; a width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Samples every second pixel in each direction and counts those that are not fully transparent
     * black (value 0), so a 100 by 100 bitmap checks 2,500 pixels.
     */
    private static int colouredPixels(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2)
            for (int y = 0; y < bitmap.getHeight(); y += 2)
                if (bitmap.getPixel(x, y) != 0) n++;
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void winningRecordsTheGameAndShowsTheResultScreen() {
        Game game = new Game();
        game.chooseOnSheet(0);
        // Winning at the first sheet level writes level 1 statistics: one win, a streak of 1, one
        // incorrect entry and a positive best time.
        game.solve();
        assertTrue(shown(game) instanceof FinishFragment);
        StatisticsDbHelper db = new StatisticsDbHelper(game.activity);
        GameStats stats = db.getStatistics(1);
        assertEquals(1, stats.getWinCount());
        assertEquals(1, stats.getCurrentStreak());
        assertEquals(1, stats.getTotalIncorrect());
        assertTrue(stats.getMinTime() > 0);

        assertEquals(game.activity.getString(R.string.sdk_str02), game.text(R.id.fin_lv));
        assertEquals(game.activity.getString(R.string.sdk_str27, 1), game.text(R.id.fin_incorrect));
        // With one game played, the best and average times are equal, so both fields show the
        // formatted best time.
        assertEquals(AppUtils.formatDuration(stats.getMinTime()), game.text(R.id.fin_shorttime));
        assertEquals(AppUtils.formatDuration(stats.getMinTime()), game.text(R.id.fin_avgtime));
        assertEquals(View.VISIBLE, game.view(R.id.newRecordText).getVisibility());
        assertTrue(Arrays.asList(game.activity.getResources().getStringArray(R.array.finishTitleStringArray)).contains(game.text(R.id.finishTitle)));
        View confetti = game.view(R.id.confettiView);
        Bitmap before = draw(confetti);
        // Advances the main looper by 300 ms between two draws; the confetti must have coloured
        // pixels and a changed picture.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Bitmap after = draw(confetti);
        assertTrue(colouredPixels(after) > 0);
        assertFalse("the confetti falls", before.sameAs(after));

        game.click(R.id.shareButton);
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the chooser's EXTRA_INTENT and must include the level text and
        // the [NEW] mark for the record.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(game.text(R.id.fin_lv)) && shared.contains("[NEW]"));

        game.click(R.id.statsButton);
        Dialog statsDialog = ShadowDialog.getLatestDialog();
        assertTrue(statsDialog instanceof StatsDialog);
        // Stats opened from the finish screen start on tab 0, the level just played.
        assertEquals(0, ((TabLayout) statsDialog.findViewById(R.id.tabs)).getSelectedTabPosition());
        statsDialog.dismiss();

        // New game returns to the game fragment and shows the level sheet again.
        game.click(R.id.newGameButton);
        Game.settle();
        assertTrue(shown(game) instanceof GameFragment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
    }
}
