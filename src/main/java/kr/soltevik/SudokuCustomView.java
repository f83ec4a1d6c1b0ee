/*
 * Runs an interactive 9 by 9 Sudoku board as an Android view. It keeps four parallel 9x9 int
 * arrays (board, solution, notes and values) and a grid of Cell objects in step with one another.
 * A touch selects a cell through selectCell. placeDigit, enterDigit, eraseCell and useHint then
 * change the arrays, rebuild cell marks and highlights, push an undo snapshot, notify listeners
 * and invalidate, so that onDraw repaints from the Cell states. newGame, loadGame, resetBoard or
 * newGameWithPreset must set up a game before any editing method runs, because those methods index
 * the arrays and the Cell grid directly. Three worker threads drive the reveal, completion and
 * finish animations by giving cells temporary paints whose alpha is faded by ValueAnimators on the
 * UI thread.
 */
package kr.soltevik;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import kr.ralvivan.sudoku.solver.SudokuGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Game state lives in the int arrays, and display state lives in the Cell grid. Any change to the
 * arrays must be followed by refreshCellStates or updateBoardState, then refreshHighlights and
 * invalidate, or the drawing falls out of date.
 */
public class SudokuCustomView extends View
{

    /**
     * Raised after newGame, loadGame, resetBoard, undo, placeDigit, enterDigit and eraseCell.
     * fillCandidates, clearNotes and newGameWithPreset change state without raising it.
     */
    public interface ChangeListener
    {
        void onChanged();
    }

    /**
     * Raised by selectCell, newGame and undo once the selected row and column hold their new
     * values. Listeners can therefore read getSelectedRow and getSelectedCol straight away.
     */
    public interface SelectionListener
    {
        void onSelectionChanged();
    }

    /**
     * Raised from updateBoardState as soon as every board entry is non-zero, before the finish
     * animation thread starts.
     */
    public interface SolvedListener
    {
        void onSolved();
    }

    /**
     * Called at the end of GameFinishThread.run on that worker thread, not on the UI thread. An
     * implementation must post any view work to the UI thread itself.
     */
    public interface AnimationEndListener
    {
        void onAnimationEnd();
    }

    private final String logTag = SudokuCustomView.class.getSimpleName();

    // -----------------------------------------------------------------------------------------------------------------
    // state
    // -----------------------------------------------------------------------------------------------------------------

    // board definition
    private int difficulty = -1; // level (easy, normal, ...)
    /**
     * Stays -1 until a game is set up. The attrs constructor, newGame and resetBoard set it to 1,
     * and loadGame restores a saved count. useHint refuses when it is zero or below.
     */
    private int hintsLeft = -1; // how many hints left
    private int selectedCol = 0; // selected col index
    private int selectedRow = 0; // selected row index
    /**
     * Only the wrong-value branch of placeDigit increments this. newGame and resetBoard reset it
     * to zero, and loadGame or setMistakes restore it.
     */
    private int mistakes; // number of mistakes

    /**
     * When true, onTouchEvent returns false at once, so no cell can be selected by touch.
     * Programmatic calls such as selectCell still work.
     */
    private boolean locked = false; // disable gameboard onTouch() ?

    // state of board
    private boolean boardHidden = false; // are the board contents hidden (not drawn)?
    // 정답으로 채워진 셀의 변경 금지 여부
    private boolean lockCorrect = false; // keep correct numbers from being overwritten

    /**
     * When false, a value counts as correct if no row, column or box peer already holds it. When
     * true, the value must also equal the solution digit. See isCorrectValue.
     */
    private boolean strictMode = false; // 답안 검사 여부

    // 일시 정지
    private boolean paused = false; // is app paused?

    /**
     * Only controls whether onDraw paints selectCellPaint over the selected cell. Selection itself
     * and peer highlights are unaffected.
     */
    private boolean showSelection = true;

    /**
     * When true, a correct placement in placeDigit strips that digit from the notes and candidate
     * maps of every editable row, column and box peer.
     */
    private boolean autoRemoveCandidates = false;

    // pointer to context
    private Context context;
    private SolvedListener solvedListener;
    private ChangeListener changeListener;
    private SelectionListener selectionListener;
    private AnimationEndListener animationEndListener;

    // keys of cells that are going to be animated
    private List<String> pendingCellKeys = new ArrayList<String>();

    // gameboard dimensions
    private int columnCount = 9; // the v-square has 9 columns
    /**
     * Both counts drive updateCellSize and the grid lines in onDraw. The arrays and the Cell grid
     * are always 9x9 regardless of these values.
     */
    private int rowCount = 9; // the v-square has 9 rows

    // -----------------------------------------------------------------------------------------------------------------
    // properties
    // -----------------------------------------------------------------------------------------------------------------

    // appearance
    private Paint backgroundPaint = new Paint(); // background color
    private Paint borderNormalPaint = new Paint(); // border color
    private Paint borderBoldPaint = new Paint(); // bold border color
    private Paint penPaint = new Paint(); // text color of candidates
    private Paint incorrectCandidatePaint = new Paint(); // text color of incorrect candidates
    private Paint fixedNumberPaint = new Paint(); // text color of fixed numbers
    private Paint userNumberPaint = new Paint(); // text color of user numbers
    private Paint incorrectNumberPaint = new Paint(); // text color of incorrect numbers
    private Paint selectIncorrectPaint = new Paint(); // color of incorrect cell sheet
    private Paint selectCellPaint = new Paint(); // color of selected cell sheet
    private Paint selectLinePaint = new Paint(); // color of selected cell sheet
    private Paint selectNumberPaint = new Paint(); // color of selected number sheet
    private Paint initCellPaint = new Paint(); // paint of cell init animation
    private Paint cellFinishPaint = new Paint(); // paint of cell finish animation
    private Paint gameFinishPaint = new Paint(); // paint of game finish animation
    private Paint tableBackgroundPaint = new Paint(); // paint of table background
    /**
     * Draws the board rectangle first with a grey shadow layer, so the table background painted
     * over it appears to cast a soft shadow.
     */
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // size of numbers and hints on view
    private float numberSizeRatio = 0.35F;
    /**
     * Both ratios shrink text relative to its box. With a 100 px cell the digit size is 100 - 35 =
     * 65 px, and candidates use the same rule on the candidate slot width.
     */
    private float hintSizeRatio = 0.15F;

    /**
     * Applied in refreshHighlights: every cell sharing the selected cell's row, column or box gets
     * highlight 1, drawn with selectLinePaint.
     */
    private boolean highlightPeers = false; // highlight cells of same row and column

    /**
     * Applied in refreshHighlights: cells showing the same digit as the selection get the
     * sameNumber flag, but only fixed cells or cells whose value passes isCorrectValue.
     */
    private boolean highlightSameNumber = false; // highlight cells of same number

    // padding of cell
    private int padding = 0;

    // adjust conflicts
    private boolean checkHints = false;

    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateFive = 5;
    private final int stateSix = 6;
    private final int stateSeven = 7;

    // -----------------------------------------------------------------------------------------------------------------
    // variables
    // -----------------------------------------------------------------------------------------------------------------

    private int[][] board; // board data
    /**
     * board, declared just above, holds fixed puzzle digits plus user digits that currently pass
     * isCorrectValue, and 0 elsewhere. solution holds the full answer grid from the generator.
     */
    private int[][] solution; // solution data
    /**
     * Each entry stores pencil candidates as decimal digits of one int, for example 135 for
     * candidates 1, 3 and 5. Zero means no notes, and a non-zero entry makes the cell show
     * candidates instead of its value.
     */
    private int[][] notes; // notes data
    /**
     * -1 marks a read-only cell given by the puzzle, 0 an empty editable cell, and 1 to 9 a digit
     * the user entered, whether correct or not.
     */
    private int[][] values; // user input data
    /**
     * Display state per [row][col]: mark, candidate map, highlight, same-number flag, visibility
     * and temporary animation paints. onDraw reads only from these together with board and values.
     */
    private Cell[][] cells;

    // undo
    private UndoState gameRepository;

    //  대표 셀의 넓이
    private int cellWidth;
    //  대표 셀의 높이
    private int cellHeight;

    /**
     * Lets worker threads request a redraw, since invalidate must run on the UI thread. It
     * requires the view's context to be a MainActivity, otherwise the cast throws.
     */
    private void postInvalidateOnUi() {
        ((MainActivity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SudokuCustomView.this.invalidate();
            }
        });
    }

    /**
     * Row and column are each 0..8, so the key is always two characters. Row 3, column 7 gives
     * "37", which the animation threads split back with substring(0,1) and substring(1,2).
     */
    private String cellKey(int row, int col) {
        return String.format("%d%d", row, col);
    }

    /**
     * Replaces the whole grid with fresh Cell objects. This discards any animation paints and
     * candidate maps, so refreshCellStates must follow before drawing.
     */
    private void initCells() {
        this.cells = new Cell[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                cells[y][x] = new Cell();
            }
        }
    }

    /**
     * A new int array already starts at zero, so the loop only restates that every cell begins
     * with no notes.
     */
    private void initNotes() {
        this.notes = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                this.notes[y][x] = 0;
            }
        }
    }

    /**
     * Derives read-only status from board, so board must hold only the puzzle's given digits when
     * this runs. Any non-zero board entry becomes a fixed cell.
     */
    private void initUserValues() {
        this.values = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (this.board[y][x] != 0) {
                    this.values[y][x] = -1; // -1 means read-only
                } else {
                    this.values[y][x] = 0;
                }
            }
        }
    }

    /**
     * Check whether a number conflicts with the board in the same row, column or box
     *
     * @param number The number to be tested
     * @param row    Row index
     * @param col    Col index
     * @return No conflict ? true : false
     */
    private boolean hasNoConflict(int number, int row, int col) {
        boolean noConflict = true;

        // Top-left corner of the 3x3 box: row 5 gives 5 - 2 = 3, so the box spans rows 3 to 5. The
        // column uses the same rule.
        int boxRowMin = row - row % 3;
        int boxColMin = col - col % 3;

        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // The cell itself is skipped, so a digit already stored at (row, col) never
                // conflicts with itself.
                if (row != y || col != x) {
                    boolean sameRow = (row == y);
                    boolean sameCol = (col == x);
                    boolean sameBox = (y >= boxRowMin && y <= boxRowMin + 2 && x >= boxColMin && x <= boxColMin + 2);

                    if (sameRow || sameCol || sameBox) {
                        if (this.board[y][x] == number) {
                            noConflict = false;
                            // This break leaves only the inner column loop. The check after that
                            // loop ends the row loop too, stopping at the first conflict.
                            break;
                        }
                    }
                }
            }

            if (!noConflict) {
                break;
            }
        }

        return noConflict;
    }

    /**
     * Check whether a number conflicts with the entered or fixed values in the same row, column or box
     *
     * @param number The number to be tested
     * @param row    Row index
     * @param col    Col index
     * @return No conflict ? true : false
     */
    private boolean isPlacementSafe(int number, int row, int col) {
        // Unlike hasNoConflict, this reads values, so wrong user digits also count as conflicts. A
        // read-only cell has value -1, and its given digit is looked up in board instead.
        boolean noConflict = true;

        int boxRowMin = row - row % 3;
        int boxColMin = col - col % 3;

        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (row != y || col != x) {
                    boolean sameRow = (row == y);
                    boolean sameCol = (col == x);
                    boolean sameBox = (y >= boxRowMin && y <= boxRowMin + 2 && x >= boxColMin && x <= boxColMin + 2);

                    if (sameRow || sameCol || sameBox) {
                        if (this.values[y][x] == number || (this.values[y][x] == -1 && this.board[y][x] == number)) {
                            noConflict = false;
                            break;
                        }
                    }
                }
            }

            if (!noConflict) {
                break;
            }
        }

        return noConflict;
    }

    /**
     * Check whether "number" occurs in "value"
     *
     * @param value  An integer
     * @param number The number to be tested
     * @return From "123" and "2", this returns true
     */
    private boolean containsDigit(int value, int number) {
        // Works on the decimal text of value. Notes of 0 become "0", which contains none of the
        // digits 1 to 9 used by the callers.
        return Integer.toString(value).contains(String.valueOf(number));
    }

    /**
     * Remove all "number"s from "value"
     *
     * @param value  An integer
     * @param number The number to be removed
     * @return From "123123" and "3", this returns "1212"
     */
    private int removeDigit(int value, int number) {
        String current = Integer.toString(value);
        current = current.replace(String.valueOf(number), "");

        // Removing the only digit leaves an empty string, which would make parseInt throw. Mapping
        // it to "0" keeps the no-notes encoding: removing 4 from 4 gives 0.
        if (current.length() == 0) {
            current = "0";
        }

        return Integer.parseInt(current);
    }

    /**
     * Add each "number" to "value"
     *
     * @param value  An integer
     * @param number The number to be added
     * @return From "12" and "3", this returns "123"
     */
    private int appendDigit(int value, int number) {
        // Concatenates as text and parses back, so empty notes work too: 0 and 3 give "03", which
        // parses to 3, and 12 with 3 gives 123.
        return Integer.parseInt(value + String.valueOf(number));
    }

    /**
     * Copies both arrays element by element, because values and notes are changed in place later
     * and a stored reference would change along with them.
     */
    private void saveState() {
        // copy current values.
        int[][] pushValues = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                pushValues[y][x] = this.values[y][x];
            }
        }

        // copy current candidates.
        int[][] pushNotes = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                pushNotes[y][x] = this.notes[y][x];
            }
        }

        // The snapshot also carries the selection, which undo restores after writing back values
        // and notes.
        this.gameRepository.push(this.selectedRow, this.selectedCol, pushValues, pushNotes);
    }

    /**
     * Recomputed on every size change from the current view width minus padding on both sides. For
     * a 600 px view with 18 px padding, each cell is (600 - 36) / 9 = 62 px.
     */
    private void updateCellSize() {
        // do nothing, if the square has invalid horizontal or vertical partitions
        if (this.columnCount < 1 || this.rowCount < 1) {
            return;
        }

        // x = width / number of horizontal adjacency

        this.cellWidth = (getWidth() - (this.padding * 2)) / this.columnCount;
        // Height is also derived from getWidth. onMeasure gives the view equal width and height,
        // so both cell dimensions come out the same.
        this.cellHeight = (getWidth() - (this.padding * 2)) / this.rowCount;
        AppUtils.log(logTag, "view: width: " + this.getWidth() + ", height: " + this.getHeight());
        AppUtils.log(logTag, "cell: width: " + this.cellWidth + ", height: " + this.cellHeight);

        // update cells when cell size updated
        invalidate();
    }

    /**
     * 9개의 큰 사각형(3 by 3) 중 해당 셀이 있는 사각형을 모두 채워졌는지 확인한 후 채워졌으면 true 반환
     *
     * @return boolean
     */
    private boolean isBoxComplete() {
        // Reads board, so a box counts as complete only when every cell holds a fixed digit or a
        // digit that passed isCorrectValue. Wrong user digits leave a 0 there.
        int boxRowMin = this.selectedRow - (this.selectedRow % 3);
        int boxColMin = this.selectedCol - (this.selectedCol % 3);

        boolean isComplete = true;

        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                if (this.board[boxRowMin + y][boxColMin + x] == 0) {
                    isComplete = false;
                    break;
                }
            }

            if (!isComplete) {
                break;
            }
        }

        return isComplete;
    }

    /**
     * 선택된 셀이 포함된 열을 모두 채워졌는지 확인한 후 채워졌으면 true 반환
     *
     * @return boolean
     */
    private boolean isColumnComplete() {
        // Checks the selected column in board, where empty cells and wrong entries are both 0.
        boolean isComplete = true;

        for (int y = 0; y < 9; y++) {
            if (this.board[y][this.selectedCol] == 0) {
                isComplete = false;
                break;
            }
        }

        return isComplete;
    }

    /**
     * 입력된 키가 정답인지 확인한다.
     *
     * @return boolean
     */
    private boolean isCorrectValue(int value, int row, int col) {
        // Strict mode needs both the solution match and no peer conflict. Otherwise any
        // conflict-free digit counts, which is how a valid alternative placement can be accepted.
        if (this.strictMode) {
            return (solution[row][col] == value) && isPlacementSafe(value, row, col);
        } else {
            return isPlacementSafe(value, row, col);
        }
    }

    /**
     * 선택된 셀이 포함된 행을 모두 채워졌는지 확인한 후 채워졌으면 true 반환
     *
     * @return boolean
     */
    private boolean isRowComplete() {
        // Checks the selected row in board, with the same 0 meaning as the column check.
        boolean isComplete = true;

        for (int x = 0; x < 9; x++) {
            if (this.board[this.selectedRow][x] == 0) {
                isComplete = false;
                break;
            }
        }

        return isComplete;
    }

    /**
     * 숫자를 자릿수별로 나눈 배열을 반환한다. (일의 자리부터)
     */
    private int[] toDigits(int digit) {
        // Splits from the lowest digit up: 123 gives [3, 2, 1]. Zero has one character, so it
        // gives [0].
        int numDigits = Integer.toString(digit).length();
        int[] digits = new int[numDigits];

        for (int index = 0; index < numDigits; index++) {
            digits[index] = digit % 10;
            digit /= 10;
        }

        return digits;
    }

    /**
     * Read-only cells keep -1 in values, so their visible digit comes from board. Any other cell
     * shows its values entry, which may be 0.
     */
    private int getDisplayValue(int row, int col) {
        if (values[row][col] == -1) {
            return board[row][col];
        } else {
            return values[row][col];
        }
    }

    private RectF getCellRect(int row, int col) {
        // Cell bounds in view pixels. With a 100 px cell and 18 px padding, row 1 column 2 spans
        // left 218, top 118, right 318 and bottom 218.
        return new RectF(col * this.cellWidth + this.padding, row * this.cellHeight + this.padding, (col + 1) * this.cellWidth + this.padding, (row + 1) * this.cellHeight + this.padding);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods
    // -----------------------------------------------------------------------------------------------------------------

    public int getSelectedValue() {
        // Returns the raw entry, so callers see -1 for a fixed cell rather than its digit.
        return this.values[this.selectedRow][this.selectedCol];
    }

    public void setGameRepository(UndoState gameRepository) {
        this.gameRepository = gameRepository;
    }

    public int getHintsLeft() {
        return this.hintsLeft;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getMistakes() {
        return this.mistakes;
    }

    /**
     * Clears boardHidden so onDraw paints contents, then starts InitRevealThread. That thread
     * hides every cell and reveals them again row by row.
     */
    public void playInitAnimation() {
        this.boardHidden = false;

        this.refreshHighlights();

        this.invalidate();

        // play animation
        InitRevealThread initRevealThread = new InitRevealThread();
        initRevealThread.start();
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public int getSelectedCol() {
        return this.selectedCol;
    }

    public void undo() {
        // A null snapshot means there is nothing to restore, and the method returns without
        // touching any state.
        UndoState.Snapshot snapshot = this.gameRepository.undo();
        if (snapshot == null) {
            return;
        }

        int[][] snapshotValues = snapshot.getValues();
        int[][] snapshotNotes = snapshot.getNotes();

        // restore the values snapshot
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // Snapshot cells marked -1 are skipped, so fixed cells keep their current value
                // and notes.
                if (snapshotValues[y][x] == -1) {
                    // the cell is readonly.
                } else {
                    this.values[y][x] = snapshotValues[y][x];
                    this.notes[y][x] = snapshotNotes[y][x];
                }
            }
        }

        // updateBoardState rebuilds board from the restored values before refreshCellStates
        // recomputes marks and candidate maps from values and notes.
        this.updateBoardState();
        this.refreshCellStates();

        // restore the selected cell
        this.selectedRow = snapshot.getRow();
        this.selectedCol = snapshot.getCol();

        this.refreshHighlights();

        // raise the event of selection change
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        this.invalidate();
    }

    public int getSelectedRow() {
        return this.selectedRow;
    }

    public UndoState getGameRepository() {
        return gameRepository;
    }

    /**
     * 현재 셀에 힌트 적용
     */
    public void useHint() {
        // exit if read-only
        if (this.values[this.selectedRow][this.selectedCol] == -1) {
            // A hint is never spent on a fixed cell.
            return;
        }

        // check if the cell is already solved correctly
        if (this.getDisplayValue(this.selectedRow, this.selectedCol) != 0) {
            if (this.getDisplayValue(this.selectedRow, this.selectedCol) == this.solution[this.selectedRow][this.selectedCol]) {
                return;
            }
        }

        // exit if no hints left
        if (this.hintsLeft <= 0) {
            return;
        }

        // The count drops only after every refusal check has passed: fixed cell, already-correct
        // display value, or no hints left.
        this.hintsLeft--;

        // Goes through placeDigit, so undo, mistakes and sounds follow the normal path. placeDigit
        // would clear a cell already holding the same digit, but the earlier check returns when
        // the cell already shows the solution.
        this.placeDigit(this.solution[this.selectedRow][this.selectedCol]);

        SoundManager.play(SoundManager.SOUND_HINT);
    }

    // 각 페인트에 테마 색상을 적용한다.
    public void applyThemeColors() {
        // Resolves each theme attribute to a colour resource and then a colour. It has to run
        // again after a theme change, because paints keep their colour until this is called.
        Context context = this.context;
        this.borderNormalPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.tableBorderNormalColor)));
        this.borderBoldPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.tableBorderBoldColor)));
        this.fixedNumberPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.numberFixColor)));
        this.incorrectNumberPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.numberIncorrectColor)));
        this.userNumberPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.numberUserColor)));
        this.penPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.numberPenColor)));
        this.incorrectCandidatePaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.numberIncorrectColor)));
        this.selectIncorrectPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.selectIncorrectColor)));
        this.selectCellPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.selectCellColor)));
        this.selectLinePaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.selectLineColor)));
        this.selectNumberPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.selectNumberColor)));
        this.initCellPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.animationInitCellColor)));
        this.cellFinishPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.animationCellFinishCellColor)));
        this.gameFinishPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.animationGameFinishCellColor)));
        this.tableBackgroundPaint.setColor(ContextCompat.getColor(context, AppUtils.resolveThemeAttribute(context, R.attr.tableBackgroundColor)));
    }

    /**
     * 보드 숨김 여부인 boardHidden의 값을 반환.
     *
     * @return boolean
     */
    public boolean isBoardHidden() {
        return this.boardHidden;
    }

    /**
     * 보드가 있는지 여부 반환
     */
    public boolean hasBoard() {
        // selectCell uses this to ignore selection before any game has been set up.
        return this.board != null;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Stores the passed arrays themselves, so later moves change the caller's arrays in place. x
     * is the selected column and y the selected row.
     */
    public void loadGame(int[][] board, int[][] values, int[][] solution, int[][] notes, UndoState gameRepository, int level, int x, int y, int hintsLeft, int mistakes) {
        this.boardHidden = false;
        this.locked = false;

        this.board = board;
        this.values = values;
        this.solution = solution;
        this.notes = notes;
        this.gameRepository = gameRepository;
        this.difficulty = level;
        this.selectedCol = x;
        this.selectedRow = y;
        this.hintsLeft = hintsLeft;
        this.mistakes = mistakes;

        // set cells
        this.initCells();
        // Cells are recreated empty, so marks and candidates must be rebuilt before
        // refreshHighlights and drawing.
        this.refreshCellStates();

        // reset highlight
        this.refreshHighlights();

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        this.invalidate();
    }

    /**
     * Starts with boardHidden true, so only the background and grid are drawn until
     * playInitAnimation reveals the board.
     */
    public void newGame(int level) {
        this.difficulty = level;
        this.mistakes = 0;
        this.hintsLeft = 1;
        this.selectedCol = 0;
        this.selectedRow = 0;

        this.boardHidden = true;
        this.locked = false;

        // generate game
        int take = 43;

        // Chooses the number passed to the generator by difficulty. Levels matching none of the
        // four constants keep the starting value of 43.
        if (level == AppUtils.DIFFICULTY_EASY) {
            take = 43;
        } else if (level == AppUtils.DIFFICULTY_MEDIUM) {
            take = 49;
        } else if (level == AppUtils.DIFFICULTY_HARD) {
            take = 52;
        } else if (level == AppUtils.DIFFICULTY_EXPERT) {
            take = 55;
        }

        // Seeded from the clock, so the extra 0 or 1 added to take varies between games.
        Random r = new Random(System.currentTimeMillis());
        take += r.nextInt(2);

        SudokuGenerator generator = new SudokuGenerator();
        generator.generate(take);

        // board gets the generator's puzzle grid, with 0 for empty cells. initUserValues then
        // marks its non-zero cells read-only.
        this.board = generator.getPuzzle();
        this.solution = generator.getSolution();

        // reset undo
        this.gameRepository = new UndoState();

        // reset notes
        this.initNotes();

        // reset user values (-1 if read-only, otherwise 0)
        this.initUserValues();

        // initialize board
        this.initCells();

        // refresh cell states
        this.refreshCellStates();

        // save initial state
        this.saveState();

        // raise the event of changed
        if (this.changeListener != null) {
            // Raised only after the new arrays, cells and first undo snapshot are all in place, so
            // listeners read a consistent game.
            this.changeListener.onChanged();
        }

        // raise the event of selection change
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }

        this.invalidate();
    }

    /**
     * For every cell with board 0, removes the board digits found in its row, column and box from
     * "0123456789" and stores what is left as notes.
     */
    public void fillCandidates() {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (this.board[y][x] == 0) {
                    int boxRowMin = y - (y % 3);
                    int boxColMin = x - (x % 3);

                    String number = "0123456789";

                    // Peers are scanned over the whole grid and kept when they share the cell's
                    // row, column or box. Since the cell itself has board 0 at this point, it
                    // never removes a digit.
                    for (int ty = 0; ty < 9; ty++) {
                        for (int tx = 0; tx < 9; tx++) {
                            if ((y == ty || x == tx) || (ty >= boxRowMin && ty <= boxRowMin + 2 && tx >= boxColMin && tx <= boxColMin + 2)) {
                                if (this.board[ty][tx] != 0) {
                                    // Zero entries are never removed, so the leading "0" stays
                                    // until parseInt drops it. Peers holding 2, 5 and 7 leave
                                    // "0134689", which is stored as 134689, and removing all nine
                                    // digits leaves "0", which is stored as 0.
                                    number = number.replace(String.valueOf(this.board[ty][tx]), "");
                                }
                            }
                        }
                    }

                    // store the remaining candidates
                    this.notes[y][x] = Integer.parseInt(number);
                }
            }
        }

        // the drawn candidate maps and the undo history follow notes, as in clearNotes
        this.refreshCellStates();

        // Saved after filling, so undo can step back over the whole fill at once.
        this.saveState();

        this.invalidate();
    }

    /**
     * Wipes every cell's notes, including cells that show only candidates. refreshCellStates then
     * shows their values or blanks.
     */
    public void clearNotes() {
        // reset notes
        this.initNotes();

        this.refreshCellStates();

        this.saveState();

        this.invalidate();
    }

    /**
     * Starts with boardHidden true, like newGame, and needs playInitAnimation to show the cleared
     * board again.
     */
    public void resetBoard() {
        this.mistakes = 0;
        this.hintsLeft = 1;
        this.selectedCol = 0;
        this.selectedRow = 0;

        this.boardHidden = true;
        this.locked = false;

        // clear board
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // values still holds the old read-only markers here. Zeroing every other board
                // entry first lets initUserValues below mark only the given digits as read-only.
                if (this.values[y][x] != -1) {
                    this.board[y][x] = 0;
                }
            }
        }

        // reset undo
        this.gameRepository = new UndoState();

        // reset notes
        this.initNotes();

        // reset user values (-1 if read-only, otherwise 0)
        this.initUserValues();

        // initialize board
        this.initCells();

        // refresh cell states
        this.refreshCellStates();

        // save initial state
        this.saveState();

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        this.invalidate();
    }

    public void selectCell(int row, int col) {
        // 선택한 셀이 보드 안에 존재하지 않는다면
        if (row < 0 || col < 0 || row >= 9 || col >= 9) {
            // Coordinates outside the grid are ignored without changing the selection or raising
            // events.
            return;
        }

        // 보드가 없으면 셀을 선택할 수 없음
        if (!this.hasBoard()) {
            return;
        }

        // Both fields change before refreshHighlights and the listener run, so both see the new
        // selection.
        this.selectedCol = col;
        this.selectedRow = row;

        this.refreshHighlights();

        // 선택된 변경에 따른 이벤트 발생
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged();
        }

        this.invalidate();
    }

    public void setHighlightPeers(boolean value) {
        this.highlightPeers = value;
    }

    public void setHighlightSameNumber(boolean value) {
        this.highlightSameNumber = value;
    }

    /**
     * These setters only store the reference. Nothing is refreshed, so a caller must rebuild cells
     * and highlights before the next draw.
     */
    public void setBoard(int[][] value) {
        this.board = value;
    }

    public void setSolution(int[][] value) {
        this.solution = value;
    }

    public void setNotes(int[][] value) {
        this.notes = value;
    }

    public void setValues(int[][] value) {
        this.values = value;
    }

    /**
     * Requires cells, notes and values for every position. Every cell is made visible again, which
     * also ends any hiding left over from an animation.
     */
    public void refreshCellStates() {
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                Cell cell = this.cells[y][x];

                cell.setVisible(true);

                // Non-zero notes take precedence: the cell shows candidates with mark_normal even
                // when values holds a digit.
                if (this.notes[y][x] == 0) { // display answer
                    if (this.values[y][x] == 0) { // blank
                        cell.setMark(mark_normal);
                    } else if (this.values[y][x] == -1) { // readonly
                        cell.setMark(mark_fix);
                    } else if (isCorrectValue(this.values[y][x], y, x)) {
                        cell.setMark(mark_correct);
                    } else {
                        cell.setMark(mark_incorrect);
                    }

                    cell.setCandidates(null);
                } else { // display candidates
                    HashMap<Integer, Boolean> candidates = new HashMap<Integer, Boolean>();

                    for (int cy = 0; cy < 3; cy++) {
                        for (int cx = 0; cx < 3; cx++) {
                            // Maps each slot of the 3x3 candidate layout to a digit: slot row 1,
                            // slot column 2 gives 1 * 3 + 2 + 1 = 6.
                            int type = (cy * 3 + cx) + 1;

                            if (containsDigit(notes[y][x], type)) {
                                // With checkHints on, a candidate that already appears in board
                                // among the cell's peers is stored as false and drawn with
                                // incorrectCandidatePaint.
                                if (this.checkHints && !hasNoConflict(type, y, x)) {
                                    candidates.put(type, false);
                                } else {
                                    candidates.put(type, true);
                                }
                            }
                        }
                    }

                    cell.setCandidates(candidates);
                    cell.setMark(mark_normal);
                }
            }
        }
    }

    /**
     * Cell highlight 1 marks a row, column or box peer, -1 a peer holding the selected digit, and
     * the sameNumber flag any cell showing that digit.
     */
    public void refreshHighlights() {
        // An empty selected cell has currentValue 0, which turns off both the same-number marking
        // and the -1 peer marking.
        int currentValue = this.getDisplayValue(this.selectedRow, this.selectedCol);
        int boxRowMin = this.selectedRow - (this.selectedRow % 3);
        int boxColMin = this.selectedCol - (this.selectedCol % 3);

        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                Cell cell = this.cells[y][x];

                // Every cell is reset first, so highlights from an earlier selection never carry
                // over.
                cell.setHighlight(0);
                cell.setSameNumber(false);

                boolean sameRow = (this.selectedRow == y);
                boolean sameCol = (this.selectedCol == x);
                boolean sameBox = (y >= boxRowMin && y <= boxRowMin + 2 && x >= boxColMin && x <= boxColMin + 2);

                // highlight cells with the same number
                if (this.highlightSameNumber && !this.paused) {
                    // While paused, no same-number or peer highlight is set, so the board shows no
                    // selection-based colouring.
                    if (this.getDisplayValue(y, x) != 0) {
                        if (currentValue == this.getDisplayValue(y, x)) {
                            // A wrong user digit equal to the selected digit is not flagged as the
                            // same number.
                            if (this.values[y][x] == -1 || this.isCorrectValue(this.getDisplayValue(y, x), y, x)) {
                                cell.setSameNumber(true);
                            }
                        }
                    }
                }

                // The selected cell is its own peer, because sameRow holds for it.
                if ((sameRow || sameCol || sameBox) && !this.paused) {
                    // highlight row, column and box
                    if (this.highlightPeers) {
                        cell.setHighlight(1);
                    }

                    // mark peers holding the same digit
                    if (currentValue != 0) {
                        // Set after the peer highlight, so -1 replaces 1. When the selected cell
                        // holds a digit, the selected cell itself also gets -1 because it matches
                        // its own value.
                        if (currentValue == this.getDisplayValue(y, x)) {
                            cell.setHighlight(-1);
                        }
                    }
                }
            }
        }
    }

    public void setStrictMode(boolean value) {
        this.strictMode = value;
    }

    /**
     * Only calls the View implementation. It still has to be called on the UI thread, which is why
     * worker threads use postInvalidateOnUi.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    public void setCheckHints(boolean check) {
        this.checkHints = check;
    }

    public void setShowSelection(boolean value) {
        this.showSelection = value;
    }

    // 사용자 입력을 검사해 보드와 셀 표시를 갱신한다.
    public void updateBoardState() {
        // Rewrites board for every editable cell from values, so board always mirrors which user
        // digits currently pass isCorrectValue.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int currentValue = this.values[y][x];

                // update user values and board
                // skip read-only cells
                if (this.values[y][x] == -1) {
                    // Read-only cells keep their given digit in board and their mark_fix mark.
                    continue;
                }

                Cell cell = cells[y][x];

                // For an empty cell both branches store 0 in board and set mark_normal. An entered
                // digit is copied into board only while it passes the current check.
                if (this.isCorrectValue(currentValue, y, x)) {
                    this.board[y][x] = currentValue;

                    if (this.values[y][x] == 0) {
                        cell.setMark(mark_normal);
                    } else {
                        cell.setMark(mark_correct);
                    }
                } else {
                    this.board[y][x] = 0;

                    if (this.values[y][x] == 0) {
                        cell.setMark(mark_normal);
                    } else {
                        cell.setMark(mark_incorrect);
                    }
                }
            }
        }

        // check if board is complete
        if (this.isBoardFull()) {
            // Runs on every call once board has no zeros. The sound, the solved listener and a new
            // GameFinishThread all follow.
            SoundManager.play(SoundManager.SOUND_FINISH3);

            // 보드가 완성된 경우 끝났다고 팝업창을 통해 알리기 위해 리스너로 이벤트 발생
            // raise the event of puzzle solved
            if (this.solvedListener != null) {
                this.solvedListener.onSolved();
            }

            // Starts from whichever cell is selected when the thread first runs.
            GameFinishThread gameFinishThread = new GameFinishThread();
            gameFinishThread.start();
        }
    }

    public void setBoardHidden(boolean value) {
        this.boardHidden = value;
    }

    public void setHintsLeft(int value) {
        this.hintsLeft = value;
    }

    public void setMistakes(int value) {
        this.mistakes = value;
    }

    // 선택된 셀의 후보 숫자를 추가하거나 제거한다.
    public void enterDigit(int type) {
        // 읽기 전용 셀이면 종료
        if (this.values[this.selectedRow][this.selectedCol] == -1) {
            // Fixed cells never accept notes.
            return;
        }

        // With lockCorrect on, a cell whose board digit still passes isCorrectValue cannot be
        // overwritten by notes.
        if (this.lockCorrect && this.board[this.selectedRow][this.selectedCol] != 0) {
            if (this.isCorrectValue(this.board[this.selectedRow][this.selectedCol], this.selectedRow, this.selectedCol)) {
                return;
            }
        }

        // The existing candidate map is edited in place when there is one, so entries toggled
        // earlier keep their valid flags.
        Cell cell = cells[this.selectedRow][this.selectedCol];

        // get current candidates
        Map<Integer, Boolean> candidates;
        if (cell.getCandidates() == null) {
            candidates = new HashMap<Integer, Boolean>();
        } else {
            candidates = cell.getCandidates();
        }

        // clear the value of the cell
        this.board[this.selectedRow][this.selectedCol] = 0;
        // Adding or removing a note always clears the cell's entered digit, because a cell shows
        // either a value or candidates.
        this.values[this.selectedRow][this.selectedCol] = 0;
        cell.setMark(mark_normal);

        // 이미 후보에 있으면 제거하고, 없으면 추가한다
        if (containsDigit(this.notes[this.selectedRow][this.selectedCol], type)) {
            // Toggles the note: a digit already present is removed, and any other digit is
            // appended to the end of the encoded int.
            this.notes[this.selectedRow][this.selectedCol] = removeDigit(this.notes[this.selectedRow][this.selectedCol], type);

            candidates.remove(type);
        } else {
            this.notes[this.selectedRow][this.selectedCol] = appendDigit(this.notes[this.selectedRow][this.selectedCol], type);

            // The conflict flag is computed against board whatever checkHints is. onDraw only uses
            // the flag when checkHints is on.
            if (!hasNoConflict(type, this.selectedRow, this.selectedCol)) {
                candidates.put(type, false);
            } else {
                candidates.put(type, true);
            }
        }

        cell.setCandidates(candidates);

        // Recomputes board and marks for the whole grid. The full-board check inside it sees the
        // value cleared above.
        this.updateBoardState();

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        // Saved after the change and the listener call, so the newest snapshot matches what the
        // user sees.
        this.saveState();

        this.invalidate();

        SoundManager.play(SoundManager.SOUND_NUMBER_PENCIL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All layout comes from cellWidth and cellHeight, which updateCellSize sets once the view
        // has a size.
        super.onDraw(canvas);

        if (this.columnCount == 0 || this.rowCount == 0) {
            return;
        }

        // 보드의 가로 길이
        int width = this.cellWidth * 9;
        // 보드의 세로 길이
        int height = this.cellHeight * 9;

        // offsets of the candidate numbers inside a cell
        int normalStrokeWidth = AppUtils.dpToPx(this.context, 1);
        // Shifts candidates 2 dp down inside their slot, while normalStrokeWidth shifts them 1 dp
        // right.
        final int holeHeightLong = AppUtils.dpToPx(this.context, 2);

        // Each candidate slot is a third of the cell minus 1 dp. A 100 px cell on a 3 px per dp
        // screen gives 33 - 3 = 30 px.
        int candidateSlotWidth = ((this.cellWidth / 3) - AppUtils.dpToPx(this.context, 1));
        int candidateSlotHeight = ((this.cellHeight / 3) - AppUtils.dpToPx(this.context, 1));

        // size of numbers
        int numberSize = this.cellWidth - (int) (this.cellWidth * this.numberSizeRatio);

        // Candidate text shrinks by hintSizeRatio from the slot width: 30 px with ratio 0.15 gives
        // 30 - 4 = 26 px.
        int hintSize = candidateSlotWidth - (int) (candidateSlotWidth * this.hintSizeRatio);

        this.fixedNumberPaint.setTextSize(numberSize);
        this.incorrectNumberPaint.setTextSize(numberSize);
        this.userNumberPaint.setTextSize(numberSize);
        this.penPaint.setTextSize(hintSize);
        this.incorrectCandidatePaint.setTextSize(hintSize);

        // background
        canvas.drawRect(this.padding, this.padding, width + this.padding, height + this.padding, this.shadowPaint);
        // Drawn over the shadowed rectangle with the same bounds, so only the shadow edge stays
        // visible around the board.
        canvas.drawRect(this.padding, this.padding, width + this.padding, height + this.padding, this.tableBackgroundPaint);

        // 게임 보드를 초기화 하지 않았거나, 숨김 상태이면 건너 뛰기
        if (this.board != null && this.values != null && !this.boardHidden) {
            // 모든 셀을 순회하면서 그린다.
            for (int y = 0; y < 9; y++) {
                // Runs only when a board exists and boardHidden is false. Otherwise just the
                // background and grid lines are drawn.
                for (int x = 0; x < 9; x++) {
                    Cell cell = this.cells[y][x];

                    // Hidden cells skip their highlights and digits, but their animation paints
                    // are still drawn. This lets the reveal and finish effects show over empty
                    // cells.
                    boolean visible = cell.isVisible();

                    // draw cell
                    if (visible) {
                        // Layers are painted in order: same-number fill, then peer or conflict
                        // fill, then the selection fill, so later fills cover earlier ones.
                        if (cell.isSameNumber()) {
                            canvas.drawRect(this.getCellRect(y, x), this.selectNumberPaint);
                        }

                        if (cell.getHighlight() == 1) {
                            canvas.drawRect(this.getCellRect(y, x), this.selectLinePaint);
                        } else if (cell.getHighlight() == -1) {
                            canvas.drawRect(this.getCellRect(y, x), this.selectIncorrectPaint);
                        }

                        // highlight selected cell
                        if (this.showSelection && y == this.selectedRow && x == this.selectedCol) {
                            canvas.drawRect(this.getCellRect(y, x), this.selectCellPaint);
                        }
                    }

                    // draw init animation
                    if (cell.getRevealPaint() != null) {
                        // Reveal and fade paints are set by the animation threads and set to null
                        // when their animator ends.
                        canvas.drawRect(this.getCellRect(y, x), cell.getRevealPaint());
                    }

                    // draw finish animation
                    if (cell.getFadePaint() != null) {
                        canvas.drawRect(this.getCellRect(y, x), cell.getFadePaint());
                    }

                    // draw numbers/candidates
                    if (visible) {
                        if (cell.hasCandidates()) {
                            Map<Integer, Boolean> candidates = cell.getCandidates();

                            // Digit d goes to slot row (d - 1) / 3 and slot column (d - 1) % 3.
                            // For example 5 lands in the middle and 7 in the bottom-left slot.
                            for (int type : candidates.keySet()) {
                                int dy = (type - 1) / 3;
                                int dx = (type - 1) % 3;

                                // the candidate number to be drawn
                                String number = String.valueOf(type);

                                Rect rect = new Rect();

                                this.penPaint.getTextBounds(number, 0, number.length(), rect);

                                // Text is centre-aligned, so cx is the horizontal centre of the
                                // slot: cell left plus slot offset plus padding plus 1 dp, plus
                                // half a slot.
                                float cx = this.cellWidth * x + dx * candidateSlotWidth + this.padding + normalStrokeWidth + (candidateSlotWidth / 2F);
                                // Subtracting rect.top, which is negative for glyphs above the
                                // baseline, turns the glyph's top offset into a baseline. Dividing
                                // by 2.2 rather than 2 sits the digit slightly above the slot
                                // centre.
                                float cy = ((candidateSlotHeight - rect.height()) / 2.2F) - rect.top + (this.cellHeight * y + dy * candidateSlotHeight + this.padding + holeHeightLong);

                                Boolean isValid = candidates.get(type);

                                // A missing flag counts as valid, so such a candidate uses
                                // penPaint.
                                if (isValid == null) {
                                    isValid = true;
                                }

                                if (this.checkHints && !isValid) {
                                    // draw numbers
                                    canvas.drawText(number, cx, cy, this.incorrectCandidatePaint);
                                } else {
                                    // draw numbers
                                    canvas.drawText(number, cx, cy, this.penPaint);
                                }
                            }
                        } else {
                            // mark_normal draws no digit, so an empty cell or a cell whose value
                            // was just cleared stays blank.
                            if (cell.getMark() != mark_normal) // fix, correct, incorrect
                            {
                                Rect rect = new Rect();

                                String number = String.valueOf(this.getDisplayValue(y, x));

                                this.fixedNumberPaint.getTextBounds(number, 0, number.length(), rect);

                                // Same centring as the candidates, using the whole cell. A 100 px
                                // cell with glyph bounds top -50 and height 50 puts the baseline
                                // 75 px below the cell top.
                                float cx = (this.cellWidth * x + this.padding) + (this.cellWidth / 2F);
                                float cy = ((this.cellHeight - rect.height()) / 2F) - rect.top + (this.cellHeight * y + this.padding);

                                if (cell.getMark() == mark_fix) {
                                    // draw numbers
                                    canvas.drawText(number, cx, cy, this.fixedNumberPaint);
                                } else if (cell.getMark() == mark_correct) {
                                    // draw numbers
                                    canvas.drawText(number, cx, cy, this.userNumberPaint);
                                } else if (cell.getMark() == mark_incorrect) {
                                    // draw numbers
                                    canvas.drawText(number, cx, cy, this.incorrectNumberPaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        // draw the grid
        // 보드판의 9 x 9 라인을 그리는 작업
        for (int i = 1; i < this.columnCount; i++) {
            Paint p = ((i % 3 == 0) && (i != 0) && (i != this.columnCount)) ? this.borderBoldPaint : this.borderNormalPaint;

            canvas.drawLine(this.cellWidth * i + this.padding, 0 + this.padding, this.cellWidth * i + this.padding, height + this.padding, p);
        }

        for (int i = 1; i < this.rowCount; i++) {
            Paint p = ((i % 3 == 0) && (i != 0) && (i != this.columnCount)) ? this.borderBoldPaint : this.borderNormalPaint;

            canvas.drawLine(0 + this.padding, this.cellHeight * i + this.padding, width + this.padding, this.cellHeight * i + this.padding, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure modes and uses the smaller of the two offered sizes for both sides,
        // so the board is always square.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        AppUtils.log(logTag, "onMeasure(): " + widthSize + "," + heightSize);

        // 가로 세로 동일하게 제작
        int measureWidth = Math.min(widthSize, heightSize);
        int measureHeight = measureWidth;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        AppUtils.log(logTag, "onSizeChanged()");

        // Every size change recomputes the cell size, which also calls invalidate.
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateCellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 화면이 잠겨 있거나, 일시 정지 시에는 셀을 선택하지 않음
        if (this.locked) {
            // Returning false means the event is not consumed, so the view receives no further
            // events of that gesture.
            return false;
        }

        if (this.paused) {
            return false;
        }

        // MOVE is handled like DOWN, so dragging across the board moves the selection cell by
        // cell.
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
            float x = e.getX() - this.padding;
            float y = e.getY() - this.padding;

            // check if tapped outside the grid
            if (x < 0 || y < 0) {
                return false;
            }

            // The negative check comes first because the int cast truncates toward zero: x = -0.5
            // would otherwise map to column 0. With 18 px padding and 100 px cells, a touch at 260
            // px gives x = 242 and column 2.
            int col = (int) (x / this.cellWidth);
            int row = (int) (y / this.cellHeight);

            // check if tapped outside the grid
            if (row < 0 || col < 0 || col > 8 || row > 8) {
                // Touches in the right or bottom padding compute column or row 9 and are rejected.
                return false;
            }

            // 선택된 셀 업데이트
            if (col != this.selectedCol || row != this.selectedRow) {
                // selectCell runs only when the cell actually changes, so a drag inside one cell
                // raises no repeated selection events.
                this.selectCell(row, col);
            }
        } else {
            // Other actions such as UP return false.
            return false;
        }

        return true;
    }

    /**
     * 보드판의 숫자가 전부 채워졌는지 여부 판별
     *
     * @return boolean
     */
    public boolean isBoardFull() {
        // Because board is 0 for wrong user digits, the board counts as full only when every cell
        // holds a fixed digit or one that passes isCorrectValue.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (this.board[y][x] == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    // 보드판에서 셀 선택 후 실제 글씨기입
    public void placeDigit(int value) {
        // 해당 셀에 글씨를 못 쓸 경우 작업 종료
        if (this.values[this.selectedRow][this.selectedCol] == -1) {
            // Placing a digit is refused on fixed cells.
            return;
        }

        // With lockCorrect on, a digit still accepted by isCorrectValue cannot be replaced or
        // cleared by another placement.
        if (this.lockCorrect && this.board[this.selectedRow][this.selectedCol] != 0) {
            if (this.isCorrectValue(this.board[this.selectedRow][this.selectedCol], this.selectedRow, this.selectedCol)) {
                return;
            }
        }

        Cell cell = cells[this.selectedRow][this.selectedCol];

        // Placing a digit always drops the cell's notes and candidate map, so the value is shown
        // instead.
        this.notes[this.selectedRow][this.selectedCol] = 0;
        cell.setCandidates(null);

        // remove if same digit placed
        if (this.values[this.selectedRow][this.selectedCol] == value) {
            // Entering the digit the cell already holds clears it, so the number keys act as a
            // toggle.
            this.board[this.selectedRow][this.selectedCol] = 0;
            this.values[this.selectedRow][this.selectedCol] = 0;

            cell.setMark(mark_normal);
        }
        // place new value
        else {
            // values records the digit even when it is wrong. board receives it only if it passes
            // the check below.
            this.values[this.selectedRow][this.selectedCol] = value;

            // check if new value is correct
            if (this.isCorrectValue(value, this.selectedRow, this.selectedCol)) {
                // update board with value
                this.board[this.selectedRow][this.selectedCol] = value;

                cell.setMark(mark_correct);

                SoundManager.play(SoundManager.SOUND_NUMBER_NORMAL);

                // 정답을 맞추면 해당 셀과 같은 열, 행, 3 by 3 블록에 있는 예비 숫자들중 현재 맞춘 값은 지우는 작업
                if (this.autoRemoveCandidates) {
                    // Only runs after a correct placement. Wrong digits never prune notes.
                    int boxRowMin = this.selectedRow - (this.selectedRow % 3);
                    int boxColMin = this.selectedCol - (this.selectedCol % 3);

                    for (int y = 0; y < 9; y++) {
                        for (int x = 0; x < 9; x++) {
                            if (this.selectedRow == y && this.selectedCol == x) {
                                continue;
                            }

                            // Read-only peers are skipped. Their notes are never set by the
                            // editing methods in this class.
                            if (this.values[y][x] == -1) {
                                continue;
                            }

                            boolean sameRow = (this.selectedRow == y);
                            boolean sameCol = (this.selectedCol == x);
                            boolean sameBox = (y >= boxRowMin && y <= boxRowMin + 2 && x >= boxColMin && x <= boxColMin + 2);

                            if (sameRow || sameCol || sameBox) {
                                // A peer without this digit in its notes is unchanged, and empty
                                // notes stay 0.
                                this.notes[y][x] = removeDigit(this.notes[y][x], value);

                                Cell tmpCell = this.cells[y][x];
                                Map<Integer, Boolean> candidates = tmpCell.getCandidates();

                                // Cells that show a value have no candidate map, so only the notes
                                // array changes for them.
                                if (candidates != null) {
                                    candidates.remove(value);
                                }
                            }
                        }
                    }
                }

                // 보드판이 정답으로 다 채워졌으면 멈춤
                if (!this.isBoardFull()) {
                    // 블록, 행, 열이 전부 채워진 경우 감싸는 애니메이션
                    CellFadeThread cellFadeThread = new CellFadeThread(this.selectedRow, this.selectedCol, this.isBoxComplete(), this.isRowComplete(), this.isColumnComplete());
                    cellFadeThread.start();
                }
            }
            // wrong value
            else {
                SoundManager.play(SoundManager.SOUND_NUMBER_INCORRECT);

                // Counted on every wrong placement, including repeated wrong digits in the same
                // cell.
                mistakes++;

                this.board[this.selectedRow][this.selectedCol] = 0;

                cell.setMark(mark_incorrect);
            }
        }

        // Highlights are refreshed from values before updateBoardState recomputes board for the
        // whole grid.
        this.refreshHighlights();

        // Recomputes marks for every cell and may report the puzzle as solved and start the finish
        // animation.
        this.updateBoardState();

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        // The snapshot is pushed after the change, like in the other editing methods.
        this.saveState();

        this.invalidate();
    }

    public void setDifficulty(int value) {
        this.difficulty = value;
    }

    public void setLockCorrect(boolean value) {
        this.lockCorrect = value;
    }

    /**
     * Clears value, notes and candidates of the selected editable cell, so it displays as empty
     * with mark_normal.
     */
    public void eraseCell() {
        // 글씨 입력불가시 작업 종료
        if (this.values[this.selectedRow][this.selectedCol] == -1) {
            return;
        }

        // clear cell
        Cell cell = cells[this.selectedRow][this.selectedCol];

        // board is cleared together with values, so completion checks stop counting the cell at
        // once.
        this.notes[this.selectedRow][this.selectedCol] = 0;
        this.board[this.selectedRow][this.selectedCol] = 0;
        this.values[this.selectedRow][this.selectedCol] = 0;

        cell.setMark(mark_normal);
        cell.setCandidates(null);

        this.refreshHighlights();

        this.updateBoardState();

        // raise the event of changed
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }

        this.saveState();

        this.invalidate();

        SoundManager.play(SoundManager.SOUND_ERASER);
    }

    // 변경 리스너 설정
    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Builds a board for preview use: difficulty 0, no undo snapshot and no listener calls. A
     * preset of 0 or below shows the full solution.
     */
    public void newGameWithPreset(int preset, boolean demoValues, boolean demoCandidates) {
        this.difficulty = 0;

        SudokuGenerator generator = new SudokuGenerator();
        generator.generate(preset);

        // With a positive preset, board holds the puzzle, and initUserValues marks its given
        // digits read-only.
        if (preset <= 0) {
            this.board = generator.getSolution();
        } else {
            this.board = generator.getPuzzle();
        }

        this.solution = generator.getSolution();

        // reset notes
        this.initNotes();

        // reset user values (-1 if read-only, otherwise 0)
        this.initUserValues();

        // initialize board
        this.initCells();

        // 프리셋 값이 양수이면 중앙 셀을 비우고 선택한다
        if (preset > 0) {
            // Makes the centre cell editable and selects it, even when the puzzle gives a digit
            // there. Its board entry is left as it is.
            this.selectedRow = 4;
            this.selectedCol = 4;
            this.values[4][4] = 0;
        }

        if (demoValues) {
            // Places the solution digit as a user value at row 3, column 3 and selects that cell.
            // refreshCellStates then marks it through isCorrectValue.
            this.values[3][3] = this.solution[3][3];
            this.selectedRow = 3;
            this.selectedCol = 3;
        }

        if (demoCandidates) {
            // Stores candidates 1, 2, 4, 5, 8 and 9 in the decimal notes encoding for row 3,
            // column 5 and selects that cell.
            this.notes[3][5] = 124589;
            this.selectedRow = 3;
            this.selectedCol = 5;
        }

        // refresh cell states
        this.refreshCellStates();

        // gameRepository is not replaced here, so any history from an earlier game stays in place.
        this.invalidate();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public int[][] getBoard() {
        return this.board;
    }

    public void setSolvedListener(SolvedListener listener) {
        this.solvedListener = listener;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    public int[][] getSolution() {
        return this.solution;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public int[][] getNotes() {
        return this.notes;
    }

    public void setHintSizeRatio(float value) {
        this.hintSizeRatio = value;
    }

    public int[][] getValues() {
        return this.values;
    }

    public void setAutoRemoveCandidates(boolean value) {
        this.autoRemoveCandidates = value;
    }

    public void setNumberSizeRatio(float value) {
        this.numberSizeRatio = value;
    }

    /**
     * This constructor sets only the context. Padding, paint styles, theme colours and hintsLeft
     * keep their defaults.
     */
    public SudokuCustomView(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * The layout-inflation constructor. It sets padding, paint styles, the shadow and the theme
     * colours used by onDraw.
     */
    public SudokuCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Sets the default before any game starts. newGame and resetBoard set the same value
        // again.
        this.hintsLeft = 1;

        // A 6 dp margin on every side, which updateCellSize subtracts and all drawing and touch
        // maths add back.
        this.padding = AppUtils.dpToPx(context, 6);

        // background style
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        this.backgroundPaint.setAlpha(180);

        // border style
        this.borderNormalPaint.setStyle(Paint.Style.STROKE);
        this.borderNormalPaint.setStrokeWidth(AppUtils.dpToPx(context, 1));
        this.borderBoldPaint.setStyle(Paint.Style.STROKE);
        this.borderBoldPaint.setStrokeWidth(AppUtils.dpToPx(context, 3));

        // text style
        this.fixedNumberPaint.setAntiAlias(true);
        this.fixedNumberPaint.setTextAlign(Paint.Align.CENTER);
        this.incorrectNumberPaint.setAntiAlias(true);
        this.incorrectNumberPaint.setTextAlign(Paint.Align.CENTER);
        this.userNumberPaint.setAntiAlias(true);
        this.userNumberPaint.setTextAlign(Paint.Align.CENTER);
        this.penPaint.setAntiAlias(true);
        this.penPaint.setTextAlign(Paint.Align.CENTER);
        this.incorrectCandidatePaint.setAntiAlias(true);
        this.incorrectCandidatePaint.setTextAlign(Paint.Align.CENTER);

        this.shadowPaint.setAntiAlias(true);
        // Puts the whole view on a software layer so the shadow layer on the background rectangle
        // is rendered.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, this.shadowPaint);
        this.shadowPaint.setShadowLayer(8, 0, 0, Color.GRAY);

        // set theme colors
        this.applyThemeColors();
    }

    /**
     * Cell marks used by refreshCellStates, updateBoardState and onDraw: normal draws no digit,
     * fix uses fixedNumberPaint, correct uses userNumberPaint and incorrect uses
     * incorrectNumberPaint.
     */
    private int mark_normal = 0; // defined by user
    private int mark_fix = -1; // defined by puzzle
    private int mark_correct = 1; // defined by answer
    private int mark_incorrect = 2; // defined by answer

    /**
     * Reveals the board from top to bottom. Each row's cells become visible with a reveal paint
     * that fades out over 240 ms, with 70 ms between rows.
     */
    public class InitRevealThread extends Thread {
        @Override
        public void run() {
            // Every cell is hidden first, so rows not yet reached show no contents during the
            // reveal.
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    SudokuCustomView.this.cells[y][x].setVisible(false);
                }
            }

            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 9; x++) {
                    final Cell cell = SudokuCustomView.this.cells[y][x];

                    cell.setVisible(true);

                    // Each cell gets its own paint, because each animator changes its paint's
                    // alpha on its own schedule.
                    Paint newPaint = new Paint();
                    newPaint.setColor(ContextCompat.getColor(SudokuCustomView.this.context, AppUtils.resolveThemeAttribute(SudokuCustomView.this.context, R.attr.animationInitCellColor)));
                    newPaint.setAntiAlias(true);
                    newPaint.setAlpha(255);

                    cell.setRevealPaint(newPaint);

                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Animators must be created and started on the UI thread. This one
                            // runs alpha from 255 down to 0.
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                            valueAnimator.setDuration(240);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    Paint paint = cell.getRevealPaint();

                                    // Once the paint has been set to null, later updates no longer
                                    // draw anything.
                                    if (paint != null) {
                                        paint.setAlpha((Integer) animator.getAnimatedValue());

                                        SudokuCustomView.this.invalidate();
                                    }
                                }
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Removing the paint at the end stops onDraw from painting a
                                    // fully transparent rectangle over the cell.
                                    cell.setRevealPaint(null);
                                }
                            });
                            valueAnimator.start();
                        }
                    });
                }

                // A redraw is posted after each row so the newly visible cells appear before the
                // thread sleeps.
                try {
                    SudokuCustomView.this.postInvalidateOnUi();
                    Thread.sleep(70);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 블록, 행, 열이 완성되었을 때의 애니메이션
    public class CellFadeThread extends Thread {
        // 선택된 행, 열
        private int row, column;
        // 3 by 3 블록 체크 값
        private boolean boxComplete;
        // 선택된 가로줄 체크 값
        private boolean rowComplete;
        // 선택된 세로줄 체크 값
        private boolean columnComplete;
        // Each thread keeps its own keys, so fades that overlap do not clear each other's cells.
        private final List<String> pendingCellKeys = new ArrayList<String>();

        /**
         * Captures the placed cell and which of its box, row and column were complete when the
         * digit was placed.
         */
        public CellFadeThread(int row, int column, boolean boxComplete, boolean rowComplete, boolean columnComplete) {
            this.row = row;
            this.column = column;
            this.boxComplete = boxComplete;
            this.rowComplete = rowComplete;
            this.columnComplete = columnComplete;
        }

        // 선택된 셀의 해당 3 by 3, 행, 열을 감싸도록 하는 애니메이션

        /**
         * @param depth 탐색 깊이
         * @throws Exception
         */
        private void animateRing(int depth) throws Exception {
            // Visits the square ring of cells exactly depth steps from the placed cell, clipped to
            // the grid. Cells of a completed unit get a finish paint, and their keys are queued.
            int boxRowMin = this.row - (this.row % 3);
            int boxColMin = this.column - (this.column % 3);

            // minX, maxX, minY, maxY 변수에 값을 할당한다.
            int minX = column - depth;
            // The ring's bounds can leave the grid. Cells outside 0 to 8 are skipped below rather
            // than clamped.
            int maxX = column + depth;
            int minY = row - depth;
            int maxY = row + depth;

            // 가로축을 minY, maxY 일때
            for (int y = minY; y <= maxY; y++) {
                // row 에 대한 예외처리
                if (y < 0 || y > 8) {
                    // Rows outside the grid are skipped, so rings near an edge are partial.
                    continue;
                }

                // 세로축을 minX, maxX 일때
                for (int x = minX; x <= maxX; x++) {
                    // column 에 대한 예외 처리
                    if (x < 0 || x > 8) {
                        continue;
                    }

                    // 현재 깊이의 테두리 안쪽 셀은 건너뛴다.
                    if (y > minY && y < maxY) {
                        if (x > minX && x < maxX) {
                            // Interior cells belong to earlier rings and are skipped. At depth 2
                            // around row 4, column 4, that leaves the 16 border cells of the 5x5
                            // square.
                            continue;
                        }
                    }

                    // 완성된 블록, 행, 열에 속한 셀만 애니메이션한다.
                    boolean setHighlight = true;
                    // setHighlight is cleared for cells inside a completed box, row or column, and
                    // only those cells get a fade paint below.
                    if (this.boxComplete && (y >= boxRowMin && y <= boxRowMin + 2 && x >= boxColMin && x <= boxColMin + 2)) {
                        setHighlight = false;
                    }
                    // 선택된 가로줄
                    if (this.rowComplete && y == this.row) {
                        setHighlight = false;
                    }
                    // 선택된 세로줄
                    if (this.columnComplete && x == this.column) {
                        setHighlight = false;
                    }

                    // 체크된 셀을 애니메이션 효과를 주기위해 키 설정 후 pendingCellKeys 에 추가한다.
                    if (!setHighlight) {
                        Paint newPaint = new Paint();
                        newPaint.setColor(ContextCompat.getColor(SudokuCustomView.this.context, AppUtils.resolveThemeAttribute(SudokuCustomView.this.context, R.attr.animationCellFinishCellColor)));
                        newPaint.setAntiAlias(true);
                        // Alpha starts at 0, so the cell stays clear until its animator on the UI
                        // thread sets the first value of 255.
                        newPaint.setAlpha(0);
                        SudokuCustomView.this.cells[y][x].setFadePaint(newPaint);

                        // Queued here and animated by run after each ring, so one depth's cells
                        // start fading together.
                        this.pendingCellKeys.add(SudokuCustomView.this.cellKey(y, x));
                    }
                }
            }
        }

        /**
         * Makes one pass per ring outward from the placed cell, starting a 300 ms fade for each
         * affected cell of that ring and sleeping 70 ms between rings.
         */
        @Override
        public void run() {
            // 채워지지 않았다면 종료
            if (!boxComplete && !rowComplete && !columnComplete) {
                // A placement that completes no unit produces no animation.
                return;
            }

            // compute maximum animation loops (rings)
            int rowDepth = (row <= 4 ? 9 - row : row + 1);
            int colDepth = (column <= 4 ? 9 - column : column + 1);
            int animationStepCount = Math.max(rowDepth, colDepth);

            for (int depth = 0; depth < animationStepCount; depth++) {
                try {
                    // The ring for this depth is collected first, then every queued cell starts
                    // its animator.
                    animateRing(depth);

                    // 애니메이션 이펙트를 하기위한 실제 작업 부분
                    // 위 애니메이션 링을 돌면서 수집한 pending 대상에 대해 동작을 만든다.
                    for (String key : this.pendingCellKeys) {
                        // The two-character key from cellKey is split back into a row and a
                        // column.
                        int y = Integer.parseInt(key.substring(0, 1));
                        int x = Integer.parseInt(key.substring(1, 2));

                        final Cell cell = SudokuCustomView.this.cells[y][x];

                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs alpha from 255 to 0 over 300 ms, then removes the fade
                                // paint.
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                                valueAnimator.setDuration(300);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        Paint paint = cell.getFadePaint();

                                        if (paint != null) {
                                            paint.setAlpha((Integer) animator.getAnimatedValue());

                                            SudokuCustomView.this.invalidate();
                                        }
                                    }
                                });
                                valueAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        cell.setFadePaint(null);
                                    }
                                });
                                valueAnimator.start();
                            }
                        });
                    }

                    // The pause between rings creates the outward wave.
                    Thread.sleep(70);

                    // The keys are cleared after each ring, so the next ring animates only its own
                    // cells.
                    this.pendingCellKeys.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears again in case an exception skipped the clear inside the loop.
            this.pendingCellKeys.clear();

            // A final redraw once every ring has been started.
            SudokuCustomView.this.postInvalidateOnUi();
        }
    }

    /**
     * Sweeps square rings outward from the selected cell. It hides every cell it reaches and
     * flashes each ring's border with the game-finish paint, 90 ms per ring, and calls the
     * animation end listener at the end.
     */
    public class GameFinishThread extends Thread {
        @Override
        public void run() {
            // the animation starts from the cell selected when the thread starts
            int row = selectedRow;
            int col = selectedCol;

            // compute maximum animation loops (rings)
            int rowDepth = (row <= 4 ? 9 - row : row + 1);
            // Uses the same ring count rule as CellFadeThread, so the last ring reaches the
            // farthest row or column.
            int colDepth = (col <= 4 ? 9 - col : col + 1);

            int animationStepCount = Math.max(rowDepth, colDepth);

            // Each pass hides all in-grid cells of the current square, then animates its border
            // cells.
            for (int depth = 0; depth < animationStepCount; depth++) {
                try {
                    // minX, maxX, minY, maxY 변수에 값을 할당한다.
                    int minX = col - depth;
                    int maxX = col + depth;
                    int minY = row - depth;
                    int maxY = row + depth;

                    // 가로축을 minY, maxY 일때
                    for (int y = minY; y <= maxY; y++) {
                        // row 에 대한 예외처리
                        if (y < 0 || y > 8) {
                            continue;
                        }

                        // 세로축을 minX, maxX 일때
                        for (int x = minX; x <= maxX; x++) {
                            // column 에 대한 예외 처리
                            if (x < 0 || x > 8) {
                                continue;
                            }

                            final Cell cell = cells[y][x];

                            // 현재 깊이까지의 셀 내용을 숨긴다.
                            if (y >= minY && y <= maxY) {
                                // The loops stay inside the current square, so every in-grid cell
                                // reached here is hidden. Cell contents vanish as the wave
                                // spreads, and the board stays hidden afterwards.
                                if (x >= minX && x <= maxX) {
                                    cell.setVisible(false);
                                }
                            }

                            // 현재 깊이의 테두리에 있는 셀만 애니메이션한다.
                            boolean setHighlight = true;
                            // Only the outer ring of the current square is flashed. Its inner
                            // cells were flashed on earlier passes.
                            if (y > minY && y < maxY && x > minX && x < maxX) {
                                setHighlight = false;
                            }

                            if (setHighlight) {
                                Paint newPaint = new Paint();
                                newPaint.setColor(ContextCompat.getColor(SudokuCustomView.this.context, AppUtils.resolveThemeAttribute(SudokuCustomView.this.context, R.attr.animationGameFinishCellColor)));
                                newPaint.setAntiAlias(true);
                                newPaint.setAlpha(255);
                                SudokuCustomView.this.cells[y][x].setFadePaint(newPaint);

                                // Unlike CellFadeThread, this queue is the view's shared
                                // pendingCellKeys field.
                                SudokuCustomView.this.pendingCellKeys.add(SudokuCustomView.this.cellKey(y, x));
                            }
                        }
                    }

                    // 애니메이션 이펙트를 하기위한 실제 작업 부분
                    // 위 애니메이션 링을 돌면서 수집한 pending 대상에 대해 동작을 만든다.
                    for (String key : SudokuCustomView.this.pendingCellKeys) {
                        int y = Integer.parseInt(key.substring(0, 1));
                        int x = Integer.parseInt(key.substring(1, 2));

                        final Cell cell = SudokuCustomView.this.cells[y][x];

                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
                                valueAnimator.setDuration(300);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        Paint paint = cell.getFadePaint();

                                        if (paint != null) {
                                            paint.setAlpha((Integer) animator.getAnimatedValue());

                                            SudokuCustomView.this.invalidate();
                                        }
                                    }
                                });
                                valueAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        cell.setFadePaint(null);
                                    }
                                });
                                valueAnimator.start();
                            }
                        });
                    }

                    // A longer pause than the line-completion wave, which makes the finish sweep
                    // slower.
                    Thread.sleep(90);

                    SudokuCustomView.this.pendingCellKeys.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A final redraw after the last ring. The cells stay hidden until refreshCellStates or
            // another reveal makes them visible again.
            SudokuCustomView.this.postInvalidateOnUi();

            // Called on this worker thread after every ring has been started, while the last fades
            // may still be running on the UI thread.
            if (SudokuCustomView.this.animationEndListener != null) {
                SudokuCustomView.this.animationEndListener.onAnimationEnd();
            }

        }
    }
}
