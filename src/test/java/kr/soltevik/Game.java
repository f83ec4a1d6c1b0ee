package kr.soltevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the launched app the way a user does: taps on its views, keys, menus. */
class Game {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    Game() {
        // Frames come only as the clock is moved: the result screen animates without end.
        ShadowChoreographer.setPaused(true);
        returningUser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Marks the terms as agreed and the first-run tutorial as seen, so launches open the game. */
    static void returningUser() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("agree", 1).putInt("tutorial", 1).commit();
    }

    /** Lets the worker threads' animations post and the main looper run what they posted. */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    SudokuCustomView board() {
        return activity.findViewById(R.id.sdkCustomView);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a level (0..3) or restart (-1) on the new-game sheet showing now. */
    void chooseOnSheet(int level) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        int[] rows = {R.id.tvlv1, R.id.tvlv2, R.id.tvlv3, R.id.tvlv4};
        sheet.findViewById(level < 0 ? R.id.tvlvrestart : rows[level]).performClick();
        settle();
    }

    /** Opens the sheet from the toolbar and picks a level. */
    void newGame(int level) {
        click(R.id.bar_btn_newgame);
        chooseOnSheet(level);
    }

    void tapCell(int row, int col) {
        SudokuCustomView board = board();
        int padding = AppUtils.dpToPx(activity, 6);
        float cell = (board.getWidth() - padding * 2) / 9f;
        float x = padding + cell * col + cell / 2;
        float y = padding + cell * row + cell / 2;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    void pressDigit(int digit) {
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        click(buttons[digit - 1]);
    }

    void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the toolbar's more-menu and picks an item. */
    void menu(int itemId) {
        click(R.id.bar_btn_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        popup.dismiss();
        settle();
    }

    /** Enters the solution in every open cell, with one wrong digit first, and waits for the result screen. */
    void solve() {
        int[][] solution = board().getSolution();
        int[] first = emptyCell();
        tapCell(first[0], first[1]);
        pressDigit(clashingDigit(first));
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (board().getBoard()[r][c] == 0) {
                    tapCell(r, c);
                    pressDigit(solution[r][c]);
                }
        for (int i = 0; i < 10 && !(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinishFragment); i++)
            settle();
        settle();
    }

    /** First empty cell, as {row, col}. */
    int[] emptyCell() {
        int[][] values = board().getValues();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (values[r][c] == 0) return new int[] {r, c};
        throw new AssertionError("no empty cell");
    }

    int solution(int[] cell) {
        return board().getSolution()[cell[0]][cell[1]];
    }

    /** A digit that the cell's row, column and box already hold, so it is wrong there. */
    int clashingDigit(int[] cell) {
        int[][] b = board().getBoard();
        for (int c = 0; c < 9; c++)
            if (b[cell[0]][c] != 0) return b[cell[0]][c];
        throw new AssertionError("empty row");
    }
}
