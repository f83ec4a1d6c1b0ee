/*
 * Keeps a list of board snapshots for undo, each holding the value and note grids plus a row and
 * column. push appends a snapshot and writes its row and column into the previous one, so every
 * snapshot but the newest records the cell changed after it. undo drops the newest and returns the
 * one before it; with one left it returns that one with its cell reset to 0, 0.
 */
package kr.soltevik;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UndoState {
    class Snapshot {
        private int row;
        private int col;
        // Stored through Gson under the names board and solution.
        @SerializedName("board")
        private int[][] values;
        @SerializedName("solution")
        private int[][] notes;

        public Snapshot(int row, int col, int[][] values, int[][] notes) {
            this.row = row;
            this.col = col;
            this.values = values;
            this.notes = notes;
        }

        public int[][] getNotes() {
            return notes;
        }

        public int[][] getValues() {
            return values;
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public void setNotes(int[][] notes) {
            this.notes = notes;
        }

        public void setValues(int[][] values) {
            this.values = values;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public void setRow(int row) {
            this.row = row;
        }
    }

    private List<Snapshot> snapshots;

    public UndoState() {
        snapshots = new ArrayList<>();
    }

    /**
     * E.g. with snapshots A, B, C, undo removes C and returns B, whose row and col name the cell
     * that C changed. The first snapshot is never removed, and the result is null only when
     * nothing was pushed.
     */
    public Snapshot undo() {
        Snapshot undoSnap = null;
        if(snapshots.size() > 1) {
            undoSnap = snapshots.get(snapshots.size()-2);
            snapshots.remove(snapshots.size()-1);
        }

        if(undoSnap == null && snapshots.size() >= 1) {
            undoSnap = snapshots.get(0);
            undoSnap.setRow(0);
            undoSnap.setCol(0);
        }
        return undoSnap;
    }

    public void push(int row, int col, int[][] values, int[][] notes) {
        // values and notes are kept by reference, so later changes to those arrays also change
        // this snapshot.
        Snapshot snap = new Snapshot(row, col, values, notes);
        snapshots.add(snap);

        // the previous snapshot remembers the cell changed by this one
        if(snapshots.size() > 1) {
            Snapshot p = snapshots.get(snapshots.size()-2);
            p.setRow(row);
            p.setCol(col);
        }
    }
}
