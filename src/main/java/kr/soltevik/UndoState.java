package kr.soltevik;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of board snapshots. Arrays are kept by reference, so callers must push fresh copies or
 * later edits will change the stored history.
 */
public class UndoState {
    class Snapshot {
        private int row;
        private int col;
        private int[][] board;
        private int[][] solution;

        public Snapshot(int row, int col, int[][] board, int[][] solution) {
            this.row = row;
            this.col = col;
            this.board = board;
            this.solution = solution;
        }

        public int[][] getSolution() {
            return solution;
        }

        public int[][] getBoard() {
            return board;
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public void setSolution(int[][] solution) {
            this.solution = solution;
        }

        public void setBoard(int[][] board) {
            this.board = board;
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
     * Drops the newest snapshot and returns the one below it. The first snapshot is never removed.
     * Once it is the only one left, it is returned with row and col reset to 0. Returns null if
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

    public void push(int row, int col, int[][] board, int[][] solution) {
        Snapshot snap = new Snapshot(row, col, board, solution);
        snapshots.add(snap);

        // the previous snapshot remembers the cell changed by this one
        if(snapshots.size() > 1) {
            Snapshot p = snapshots.get(snapshots.size()-2);
            p.setRow(row);
            p.setCol(col);
        }
    }
}
