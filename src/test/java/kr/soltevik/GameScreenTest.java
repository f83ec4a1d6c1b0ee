package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import kr.ralvivan.sudoku.solver.ExactCoverBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private static void setting(String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, on).commit();
    }

    private static int blanks(int[][] board) {
        int n = 0;
        for (int[] row : board) for (int v : row) if (v == 0) n++;
        return n;
    }

    @Test
    public void newGameAtEachLevelHasOneSolutionTitleTimerAndCount() throws Exception {
        Game game = new Game();
        assertFalse("the first sheet must be answered", shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        int[] base = {43, 49, 52, 55};
        int[] titles = {R.string.sdk_str02, R.string.sdk_str03, R.string.sdk_str04, R.string.sdk_str05};
        StatisticsDbHelper stats = new StatisticsDbHelper(game.activity);
        for (int level = 0; level < 4; level++) {
            if (level == 0) game.chooseOnSheet(0); else game.newGame(level);
            int[][] puzzle = game.board().getBoard();
            int blanks = blanks(puzzle);
            assertTrue(blanks == base[level] || blanks == base[level] + 1);
            assertEquals(1, new ExactCoverBuilder().countSolutions(puzzle));
            assertEquals(game.activity.getString(titles[level]), game.text(R.id.toolbarTitle));
            assertEquals(1, stats.getStatistics(level + 1).getTotalGames());
            assertFalse(game.board().isBoardHidden());
        }
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        Thread.sleep(1100);
        Game.settle();
        assertNotEquals("00:00", game.text(R.id.toolbarSummary));
    }

    @Test
    public void digitsFromKeypadAndKeysCountMistakesAndKeepRightOnes() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        assertEquals(cell[0], game.board().getSelectedRow());
        assertEquals(cell[1], game.board().getSelectedCol());

        int wrong = game.clashingDigit(cell);
        game.pressDigit(wrong);
        assertEquals(1, game.board().getMistakes());
        assertEquals(wrong, game.board().getValues()[cell[0]][cell[1]]);
        assertEquals(0, game.board().getBoard()[cell[0]][cell[1]]);

        game.key(KeyEvent.KEYCODE_0 + game.solution(cell));
        assertEquals(game.solution(cell), game.board().getBoard()[cell[0]][cell[1]]);
        assertEquals(1, game.board().getMistakes());

        // the d-pad moves the selection and stops at the edge
        game.tapCell(0, 0);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, game.board().getSelectedRow());
        assertEquals(1, game.board().getSelectedCol());
        game.tapCell(0, 0);
        game.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, game.board().getSelectedRow());
    }

    @Test
    public void remainingCountsAndAFullDigitHidesItsButton() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[][] solution = game.board().getSolution();
        int digit = 0;
        int placed = 0;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (game.board().getBoard()[r][c] == 0 && digit == 0) digit = solution[r][c];
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (game.board().getBoard()[r][c] == digit) placed++;
        int[] subs = {R.id.btn_sub_1, R.id.btn_sub_2, R.id.btn_sub_3, R.id.btn_sub_4, R.id.btn_sub_5, R.id.btn_sub_6, R.id.btn_sub_7, R.id.btn_sub_8, R.id.btn_sub_9};
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        assertEquals(String.valueOf(9 - placed), game.text(subs[digit - 1]));
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (game.board().getBoard()[r][c] == 0 && solution[r][c] == digit) {
                    assertEquals(View.VISIBLE, game.view(buttons[digit - 1]).getVisibility());
                    game.tapCell(r, c);
                    game.pressDigit(digit);
                }
        assertEquals("0", game.text(subs[digit - 1]));
        assertEquals(View.INVISIBLE, game.view(buttons[digit - 1]).getVisibility());
    }

    @Test
    public void settingsChangeHowDigitsAreJudged() {
        setting("checksolution", false);
        setting("locksolvedcell", true);
        Game game = new Game();
        game.chooseOnSheet(0);
        // without the solution check, a digit that clashes with nothing is accepted even if wrong
        int[][] board = game.board().getBoard();
        int[][] solution = game.board().getSolution();
        int[] target = null;
        int free = 0;
        for (int r = 0; r < 9 && target == null; r++)
            for (int c = 0; c < 9 && target == null; c++)
                if (board[r][c] == 0)
                    for (int d = 1; d <= 9; d++)
                        if (d != solution[r][c] && fits(board, r, c, d)) { target = new int[] {r, c}; free = d; break; }
        game.tapCell(target[0], target[1]);
        game.pressDigit(free);
        assertEquals(0, game.board().getMistakes());
        assertEquals(free, game.board().getBoard()[target[0]][target[1]]);
        // a solved cell is locked: another digit does not replace it
        game.pressDigit(game.clashingDigit(target));
        assertEquals(free, game.board().getValues()[target[0]][target[1]]);

        setting("checksolution", true);
        setting("locksolvedcell", false);
        game.controller.pause().resume();
        assertEquals(0, game.board().getBoard()[target[0]][target[1]]);
        game.pressDigit(game.clashingDigit(target));
        assertEquals(game.clashingDigit(target), game.board().getValues()[target[0]][target[1]]);
    }

    private static boolean fits(int[][] b, int row, int col, int d) {
        for (int i = 0; i < 9; i++) {
            if (b[row][i] == d || b[i][col] == d) return false;
            if (b[row - row % 3 + i / 3][col - col % 3 + i % 3] == d) return false;
        }
        return true;
    }

    private static int pixel(SudokuCustomView board, int row, int col) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        int padding = AppUtils.dpToPx(board.getContext(), 6);
        int cell = (board.getWidth() - padding * 2) / 9;
        return bitmap.getPixel(padding + cell * col + cell / 6, padding + cell * row + cell / 6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void highlightSettingsColourPeersAndSameDigits() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[][] board = game.board().getBoard();
        // a given digit, a cell of its row and a cell outside its row, column and box that holds it too
        int row = 0, col = 0, far[] = null;
        for (int r = 0; r < 9 && far == null; r++)
            for (int c = 0; c < 9 && far == null; c++)
                for (int fr = 0; fr < 9 && far == null; fr++)
                    for (int fc = 0; fc < 9 && far == null; fc++)
                        if (board[r][c] != 0 && board[fr][fc] == board[r][c] && fr / 3 != r / 3 && fc / 3 != c / 3) {
                            row = r; col = c; far = new int[] {fr, fc};
                        }
        int peerCol = (col + 3) % 9;
        game.tapCell(row, col);
        Game.settle();
        SudokuCustomView view = game.board();
        int line = ContextCompat.getColor(game.activity, R.color.t1_sel_line);
        int same = ContextCompat.getColor(game.activity, R.color.t1_sel_num);
        int plain = ContextCompat.getColor(game.activity, R.color.t1_table);
        assertEquals(line, pixel(view, row, peerCol));
        assertEquals(same, pixel(view, far[0], far[1]));

        setting("accentcell", false);
        setting("accentnumber", false);
        game.controller.pause().resume();
        game.tapCell(8 - row, col);
        game.tapCell(row, col);
        assertEquals(plain, pixel(view, row, peerCol));
        assertEquals(plain, pixel(view, far[0], far[1]));
    }

    @Test
    public void notesToggleAndARightDigitRemovesThemFromPeers() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[] cell = game.emptyCell();
        int[] peer = null;
        for (int c = 0; c < 9; c++)
            if (c != cell[1] && game.board().getValues()[cell[0]][c] == 0) peer = new int[] {cell[0], c};
        int digit = game.solution(peer);

        game.click(R.id.btn_pen);
        assertEquals(game.activity.getString(R.string.action_btn_str05), game.text(R.id.pen_badge));
        game.tapCell(cell[0], cell[1]);
        game.pressDigit(digit);
        game.pressDigit(1 + digit % 9);
        game.pressDigit(1 + digit % 9);
        assertEquals(digit, game.board().getNotes()[cell[0]][cell[1]]);
        assertEquals(0, game.board().getMistakes());
        int other = 1 + (digit + 3) % 9;
        game.pressDigit(other);
        game.pressDigit(digit);
        assertEquals(other, game.board().getNotes()[cell[0]][cell[1]]);
        game.pressDigit(digit);

        game.click(R.id.btn_pen);
        game.tapCell(peer[0], peer[1]);
        game.pressDigit(digit);
        assertEquals(other, game.board().getNotes()[cell[0]][cell[1]]);
    }

    @Test
    public void eraseClearsAndUndoRestoresValuesNotesAndSelection() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[] first = game.emptyCell();
        game.tapCell(first[0], first[1]);
        game.pressDigit(game.solution(first));
        game.click(R.id.btn_delete);
        assertEquals(0, game.board().getValues()[first[0]][first[1]]);

        game.click(R.id.btn_pen);
        game.pressDigit(5);
        game.click(R.id.btn_pen);
        game.tapCell(8, 8);
        game.tapCell(first[0], first[1]);
        game.pressDigit(game.solution(first));
        game.tapCell(8, 8);

        game.click(R.id.btn_undo);
        assertEquals(0, game.board().getValues()[first[0]][first[1]]);
        assertEquals(5, game.board().getNotes()[first[0]][first[1]]);
        assertEquals(first[0], game.board().getSelectedRow());
        assertEquals(first[1], game.board().getSelectedCol());
        game.click(R.id.btn_undo);
        assertEquals(0, game.board().getNotes()[first[0]][first[1]]);
    }

    @Test
    public void hintPlacesTheSolutionOncePerGame() {
        Game game = new Game();
        game.chooseOnSheet(1);
        assertEquals("1", game.text(R.id.hint_badge));
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        game.click(R.id.btn_hint);
        assertEquals(game.solution(cell), game.board().getValues()[cell[0]][cell[1]]);
        assertEquals("0", game.text(R.id.hint_badge));

        int[] next = game.emptyCell();
        game.tapCell(next[0], next[1]);
        game.click(R.id.btn_hint);
        assertEquals(0, game.board().getValues()[next[0]][next[1]]);
    }

    @Test
    public void autoPencilFillsCandidatesAndCountsDownClearNotesEmptiesThem() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        game.pressDigit(game.solution(cell));
        game.menu(R.id.m2_action_autopencil);
        int[][] board = game.board().getBoard();
        int[][] notes = game.board().getNotes();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (board[r][c] == 0) {
                    assertTrue(Integer.toString(notes[r][c]).contains(String.valueOf(game.board().getSolution()[r][c])));
                    for (char d : Integer.toString(notes[r][c]).toCharArray())
                        assertTrue(fits(board, r, c, d - '0'));
                }
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("quickpencil", 5));

        game.menu(R.id.m2_action_removepencil);
        for (int[] row : game.board().getNotes()) for (int v : row) assertEquals(0, v);

        // each is a move of its own: undo takes back the clearing, then the filling
        int[] other = game.emptyCell();
        game.click(R.id.btn_undo);
        assertNotEquals(0, notes[other[0]][other[1]]);
        assertEquals(notes[other[0]][other[1]], game.board().getNotes()[other[0]][other[1]]);
        game.click(R.id.btn_undo);
        for (int[] row : game.board().getNotes()) for (int v : row) assertEquals(0, v);
        assertEquals(game.solution(cell), game.board().getValues()[cell[0]][cell[1]]);
    }

    @Test
    public void pauseStopsTimerHidesAndLocksBoardAndSwapsIcon() throws Exception {
        Game game = new Game();
        game.chooseOnSheet(0);
        game.click(R.id.bar_btn_pause);
        assertTrue(game.board().isLocked());
        assertTrue(game.board().isBoardHidden());
        assertEquals(View.VISIBLE, game.view(R.id.pauseView).getVisibility());
        ImageButton pause = game.view(R.id.bar_btn_pause);
        assertEquals(R.drawable.ic_bar_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        Game.settle();
        String shown = game.text(R.id.toolbarSummary);
        Thread.sleep(1100);
        Game.settle();
        assertEquals(shown, game.text(R.id.toolbarSummary));
        int[] cell = game.emptyCell();
        game.pressDigit(game.solution(cell));
        assertEquals(0, game.board().getValues()[cell[0]][cell[1]]);

        game.click(R.id.pauseView);
        assertFalse(game.board().isLocked());
        assertEquals(View.GONE, game.view(R.id.pauseView).getVisibility());
        assertEquals(R.drawable.ic_bar_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void relaunchRestoresTheSavedGame() throws Exception {
        Game game = new Game();
        game.chooseOnSheet(2);
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        game.pressDigit(game.clashingDigit(cell));
        game.pressDigit(game.solution(cell));
        int[] hinted = game.emptyCell();
        game.tapCell(hinted[0], hinted[1]);
        game.click(R.id.btn_hint);
        int[] noted = game.emptyCell();
        game.tapCell(noted[0], noted[1]);
        game.click(R.id.btn_pen);
        game.pressDigit(7);
        int[][] values = copy(game.board().getValues());
        int[][] notes = copy(game.board().getNotes());
        int[][] solution = copy(game.board().getSolution());
        Thread.sleep(1100);
        game.controller.pause().stop().destroy();

        Game again = new Game();
        SudokuCustomView board = again.board();
        assertEquals(2, board.getDifficulty());
        assertEquals(1, board.getMistakes());
        assertEquals(0, board.getHintsLeft());
        assertEquals(noted[0], board.getSelectedRow());
        assertEquals(noted[1], board.getSelectedCol());
        assertArrayEquals(values, board.getValues());
        assertArrayEquals(notes, board.getNotes());
        assertArrayEquals(solution, board.getSolution());
        assertEquals(again.activity.getString(R.string.sdk_str04), again.text(R.id.toolbarTitle));
        assertNotEquals("00:00", again.text(R.id.toolbarSummary));
        again.click(R.id.btn_undo);
        assertEquals(0, board.getNotes()[noted[0]][noted[1]]);
    }

    private static int[][] copy(int[][] a) {
        int[][] b = new int[9][];
        for (int i = 0; i < 9; i++) b[i] = a[i].clone();
        return b;
    }

    private static void assertArrayEquals(int[][] expected, int[][] actual) {
        for (int i = 0; i < 9; i++) org.junit.Assert.assertArrayEquals(expected[i], actual[i]);
    }

    @Test
    public void restartGivesTheSamePuzzleFromItsStart() {
        Game game = new Game();
        game.chooseOnSheet(0);
        int[][] solution = copy(game.board().getSolution());
        int[] cell = game.emptyCell();
        game.tapCell(cell[0], cell[1]);
        game.pressDigit(game.clashingDigit(cell));
        int blanks = blanks(game.board().getBoard());
        game.click(R.id.bar_btn_newgame);
        game.chooseOnSheet(-1);
        assertArrayEquals(solution, game.board().getSolution());
        assertEquals(blanks, blanks(game.board().getBoard()));
        assertEquals(0, game.board().getValues()[cell[0]][cell[1]]);
        assertEquals(0, game.board().getMistakes());
        assertEquals(2, new StatisticsDbHelper(game.activity).getStatistics(1).getTotalGames());
    }

    @Test
    public void backTwiceLeavesSoundFollowsItsSettingScreenKeptOn() throws Exception {
        Game game = new Game();
        game.chooseOnSheet(0);
        assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        setting("keepscreen", false);
        game.controller.pause().resume();
        assertEquals(0, game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(null));
        sounds.notifyResourceLoaded(R.raw.click, true);
        game.click(R.id.btn_pen);
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
        sounds.clearPlayed();
        setting("sound", false);
        game.click(R.id.btn_pen);
        assertFalse(sounds.wasResourcePlayed(R.raw.click));

        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals(game.activity.getString(R.string.sdk_str01), ShadowToast.getTextOfLatestToast());
        assertFalse(game.activity.isFinishing());
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.activity.isFinishing());
    }
}
