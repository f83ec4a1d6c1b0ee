package kr.ralvivan.sudoku.solver;

import java.util.Arrays;

public class ExactCoverBuilder {
	
	// The values we'll check for.
    private static final int GRID_SIZE = 9;
    private static final int BOX_SIZE = 3;
    private static final int BASE_OFFSET = 0;
    private static final int CONSTRAINT_TYPES = 4;
    private static final int FIRST_DIGIT = BASE_OFFSET + 1;
    private static final int MAX_DIGIT = GRID_SIZE;
    private static final int FIRST_INDEX = BASE_OFFSET + 1;

    private static int[][] EMPTY_MATRIX = new int[0][];
	
	
	/**
     * The "constraint matrix" represents all of the constraints of sudoku.
     * 81 cells * 9 possibilities for each = 729 rows. Each cell must 
     * contain one value, each row/column/box must contain one of each value: 
     * 81 + 81 + 81 + 81 = 324 constraint columns. The true entries of the
     * matrix indicate whether a particular row fulfils a particular constraint.
     */

	/** Row constraints - One number appears once in a row */
    private int addRowConstraints(boolean[][] matrix, int col) {
        // Each helper writes 81 columns starting at col and returns the next free column. Here,
        // row r and number n map to col + (r-1)*9 + (n-1).
        for (int row = 1; row <= GRID_SIZE; row++) {
            for (int number = FIRST_DIGIT; number <= MAX_DIGIT; number ++) {
                for (int column = 1; column <= GRID_SIZE; column++) {
                	matrix[toRowIndex(row, column, number)][col] = true;
                }
                col++;
            }
        }
        return col;
    }

 	/** Column contraints - nothing appears twice in a column */
    private int addColumnConstraints(boolean[][] matrix, int col) {
        // Column fills start after the cell and row fills, at 162.
        for (int column = 1; column <= GRID_SIZE; column++) {
            for (int number = FIRST_DIGIT; number <= MAX_DIGIT; number ++) {
                for (int row = 1; row <= GRID_SIZE; row++) {
                	matrix[toRowIndex(row, column, number)][col] = true;
                }
                col++;
            }
        }
        return col;
    }

    /** Cell constraints - One number appears once per cell */
    private int addCellConstraints(boolean[][] matrix, int col) {
        // Cell fills come first, so they are columns 0–80. DlxSolver.buildGrid depends on that.
        for (int row = 1; row <= GRID_SIZE; row++) {
            for (int column = 1; column <= GRID_SIZE; column++) {
                for (int number = FIRST_DIGIT; number <= MAX_DIGIT; number ++) {
                	matrix[toRowIndex(row, column, number)][col] = true;
                }
                col++;
            }
        }
        return col;
    }

	/** 3x3 Box constraints- One number appears once per box */
    private int addBoxConstraints(boolean[][] matrix, int col) {
        // Boxes go in row-major order. col advances once per number, so each box takes 9 columns,
        // and box fills occupy 243–323.
        int boxStartRow = FIRST_INDEX;
        int boxStartCol = FIRST_INDEX;

        for (boxStartRow = FIRST_INDEX; boxStartRow <= GRID_SIZE; boxStartRow += BOX_SIZE) {
            for (boxStartCol = FIRST_INDEX; boxStartCol <= GRID_SIZE; boxStartCol += BOX_SIZE) {
                for (int number = FIRST_DIGIT; number <= MAX_DIGIT; number++, col++) {
                    for (int row = 0; row < BOX_SIZE; row++) {
                        for (int column = 0; column < BOX_SIZE; column++) {
                            int rowPos = boxStartRow + row;
                            int colPos = boxStartCol + column;
                            matrix[toRowIndex(rowPos, colPos, number)][col] = true;
                        }
                    }
                }
            }
        }
        return col;
    }

	/**
	 * Create Cover Matrix
	 * 
	 * Constraint columns are arranged thus:
	 * 
	 * Cell fills: 81 columns, by row then column
	 * 
	 * Row fills: 81 columns, by row then number
	 * 
	 * Col fills: 81 columns, by column then number
	 * 
	 * Box fills: 81 columns, by box then number
	 * 
	 * @return a matrix arranged as described above. The value of each cell in
	 * the matrix identifies whether a particular row combination fulfils a 
	 * particular constraint. 
	 */
    private boolean[][] buildConstraintMatrix() {
        // Example: 729 rows by 324 columns.
        final int ROWS = GRID_SIZE*GRID_SIZE*GRID_SIZE; // Rows, columns and Number = 729 permutations
        final int COLUMNS = GRID_SIZE * GRID_SIZE * CONSTRAINT_TYPES; // We have 81 constraints of four types

        boolean[][] matrix = new boolean[ROWS][COLUMNS];

        int col = 0;
        // This order fixes the column numbers that DlxSolver.buildGrid decodes: cell columns
        // first, row columns next.
        col = addCellConstraints(matrix, col);
        col = addRowConstraints(matrix, col);
        col = addColumnConstraints(matrix, col);
        col = addBoxConstraints(matrix, col);

        return matrix;
    }

	  /**
     * Given an existing generic solver matrix that represents the constraints of the basic game,
     * create a matrix to solve a particular puzzle. 
     * 
     * Do this by clearing the matrix rows of every other value
     * in each filled starting square.
     */
    private boolean[][] buildPuzzleMatrix(int[][] initial) {
        // initial must be 9x9, with 0 for empty and 1–9 for givens. Clearing the other eight rows
        // of a given cell leaves them with no nodes, so only the given value can satisfy that
        // cell. A nonzero value outside 1–9 clears all nine rows and yields zero solutions.
        boolean[][] matrix = buildConstraintMatrix();

        for (int row = FIRST_INDEX; row <= GRID_SIZE; row++) 
            for (int col = FIRST_INDEX; col <= GRID_SIZE; col++) {
                int val = initial[row - FIRST_INDEX][col - FIRST_INDEX];
                if (val != 0) {
                    for (int v = FIRST_DIGIT; v <= MAX_DIGIT; v++) {
                        if (v != val) {
                            // Turn off all puzzle possibilities except the ones we want
                            int puzzleRow = toRowIndex(row, col, v);
                            Arrays.fill(matrix[puzzleRow], false);
                        }
                    }
                }
            }
        return matrix;
    }

    /**
     * Count the solutions of the given puzzle; counting stops after two.
     * 
     * @param initial Initial puzzle signature. Zero values indicate un-filled
     * cells
     */
    public int countSolutions(int[][] initial) {

        // A new solver per call, because DlxSolver keeps its count.
        boolean[][] cover = buildPuzzleMatrix(initial);
        DlxSolver solver = new DlxSolver(cover);

        return solver.countSolutions();

    }

	/**
	 * Get matrix index for specified row/column/number (each starting at 1).
	 * The indices we choose are somewhat arbitrary - there is no correct order.
	 * 
	 * This will return a value between 0 and 728.
	 */
    private int toRowIndex(int row, int column, int number) {
        // Shifts the one-based inputs to zero-based. Example: (2, 4, 7) gives 1*81 + 3*9 + 6 =
        // 114.
        row -= 1;
        column -= 1;
        number -= 1;

        return ((row * GRID_SIZE * GRID_SIZE) + (column * GRID_SIZE) + (number));
    }
}
