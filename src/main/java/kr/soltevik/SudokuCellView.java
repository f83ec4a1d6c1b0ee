/*
 * A square LinearLayout cell for the sudoku grid that exposes four boolean flags (cell selected,
 * line selected, number selected and incorrect) as custom drawable states, so a state-list
 * drawable or color can style it. Each setter stores its flag and calls refreshDrawableState only
 * when the value changes. That call makes the framework run onCreateDrawableState again, which
 * merges in the custom state of each flag that is set.
 */
package kr.soltevik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SudokuCellView extends LinearLayout {
    /**
     * Single-entry arrays of custom attributes; mergeDrawableStates copies one into the state set
     * when its flag is set.
     */
    private static final int[] STATE_SELECT_CELL = new int[] { R.attr.state_select_cell };
    private static final int[] STATE_SELECT_LINE = new int[] { R.attr.state_select_line };
    private static final int[] STATE_SELECT_NUMBER = new int[] { R.attr.state_select_number };
    private static final int[] STATE_SELECT_INCORRECT = new int[] { R.attr.state_select_incorrect };

    /**
     * Room for all four custom states, since every flag can be set at once and mergeDrawableStates
     * needs a free slot for each state it adds.
     */
    private final int EXTRA_DRAWABLE_STATES = 4;

    /**
     * Separate from View's built-in selected state; setCellSelected never calls setSelected.
     */
    private boolean selected = false;
    private boolean lineSelected = false;
    private boolean numberSelected = false;
    private boolean incorrect = false;

    public SudokuCellView(Context context) {
        super(context);
    }

    public SudokuCellView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SudokuCellView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public SudokuCellView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
    }

    public boolean isCellSelected() {
        return this.selected;
    }

    public boolean isIncorrect() { return this.incorrect; }

    public boolean isLineSelected() {
        return this.lineSelected;
    }

    public boolean isNumberSelected() {
        return this.numberSelected;
    }
    /**
     * Skipping the refresh when the value is unchanged avoids rebuilding the drawable state and
     * redrawing for nothing.
     */
    public void setCellSelected(boolean setSelect) {
        if (this.selected != setSelect) {
            this.selected = setSelect;
            this.refreshDrawableState();
        }

    }

    public void setIncorrect(boolean setIncorrect) {
        if (this.incorrect != setIncorrect) {
            this.incorrect = setIncorrect;
            this.refreshDrawableState();
        }

    }

    public void setLineSelected(boolean setSelect) {
        if (this.lineSelected != setSelect) {
            this.lineSelected = setSelect;
            this.refreshDrawableState();
        }

    }

    public void setNumberSelected(boolean setSelect) {
        if (this.numberSelected != setSelect) {
            this.numberSelected = setSelect;
            this.refreshDrawableState();
        }

    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra space a subclass asks for is passed up plus four, so the array always has room
        // for the custom states merged below.
        int[] states = super.onCreateDrawableState(extraSpace + EXTRA_DRAWABLE_STATES);
        if (this.selected) {
            mergeDrawableStates(states, STATE_SELECT_CELL);
        }

        if (this.lineSelected) {
            mergeDrawableStates(states, STATE_SELECT_LINE);
        }

        if (this.numberSelected) {
            mergeDrawableStates(states, STATE_SELECT_NUMBER);
        }

        if (this.incorrect) {
            mergeDrawableStates(states, STATE_SELECT_INCORRECT);
        }

        return states;
    }

    // the width spec is used for both dimensions to keep the cell square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
