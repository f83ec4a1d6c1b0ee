/*
 * Builds a random full grid by backtracking, copies it as the solution, then blanks random cells
 * while the exact-cover counter still reports one solution. puzzle is the working grid for every
 * step and is also what getPuzzle hands out, so generate must run before the getters return
 * anything useful; solution is filled only by copyToSolution.
 */
package kr.ralvivan.sudoku.solver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SudokuGenerator {

	private int[][] puzzle;
	private int[][] solution;
	private int generationCount = 0;
	/**
	 * Rejected removals since the last regeneration; generate does not reset it, so a count can
	 * carry over between calls.
	 */
	int retryCount = 0;

	public SudokuGenerator() {
		this.puzzle = new int[9][9];
		this.solution = new int[9][9];
	}

	private boolean isPuzzleFilled() {
		return isGridFilled(puzzle);
	}

	private boolean isGridFilled(int[][] grid) {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (grid[row][col] == 0)
					return false;
			}
		}
		return true;
	}

	private boolean isColumnValid(int column, int value) {
		return isColumnValidIn(puzzle, column, value);
	}

	private boolean isColumnValidIn(int[][] grid, int column, int value) {
		for (int row = 0; row < 9; row++) {
			if (grid[row][column] == value) {
				return false;
			}
		}
		return true;
	}

	private boolean isRowValid(int row, int value) {
		return isRowValidIn(puzzle, row, value);
	}

	private boolean isRowValidIn(int[][] grid, int row, int value) {
		for (int column = 0; column < 9; column++) {
			if (grid[row][column] == value) {
				return false;
			}
		}
		return true;
	}

	private boolean isBoxValid(int row, int column, int value) {
		return isBoxValidIn(puzzle, row, column, value);
	}

	private boolean isBoxValidIn(int[][] grid, int row, int column, int value) {
		// Rounds down to the box corner, e.g. row 7, column 4 gives corner (6, 3).
		int bRow = row - row % 3;
		int bCol = column - column % 3;

		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (grid[bRow + r][bCol + c] == value)
					return false;
			}
		}
		return true;
	}

	private void copyToSolution() {
		for (int row = 0; row < 9; row++) {
			for (int i = 0; i < 9; i++) {
				solution[row][i] = this.puzzle[row][i];
			}
		}
	}

	/**
	 * Fills the first empty cell with a shuffled candidate that fits its row, column and box, then
	 * recurses, each call rescanning from cell 0; if no candidate leads to a full grid the cell is
	 * reset to 0 and false sends the caller on to its next candidate.
	 */
	private boolean fillSolution() {

		int cell = 0;
		while (cell < 9 * 9) {
			int row = cell / 9;
			int column = cell % 9;

			if (this.puzzle[row][column] != 0) {
				cell++;
				continue;
			}

			List<Integer> list = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);

			Collections.shuffle(list);

			for (int value : list) {
				if (isRowValid(row, value) && isColumnValid(column, value) && isBoxValid(row, column, value)) {
					this.puzzle[row][column] = value;
					if (isGridFilled(puzzle)) {
						// We filled in the last square
						return true;
					}

					if (fillSolution()) {
						return true;
					} else {
						this.puzzle[row][column] = 0;
					}
				}
			}
			// Only the first empty cell is tried per call; leaving the loop here is the backtrack.
			break;
		}
		return false;
	}

	private void clearGrid() {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				puzzle[row][col] = 0;
			}
		}
	}

	private boolean removeCells(int level) {

		int row;
		int col;

		Random random = new Random(System.currentTimeMillis());

		while (true) {
			row = random.nextInt(9);
			col = random.nextInt(9);

			while (puzzle[row][col] == 0) {
				row = random.nextInt(9);
				col = random.nextInt(9);
			}

			int save = puzzle[row][col];
			puzzle[row][col] = 0;

			int[][] puzzleCpy = new int[9][9];
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					puzzleCpy[i][j] = puzzle[i][j];
				}
			}

			// Counting runs on a copy of the grid; any result other than 1 means this removal
			// broke uniqueness.
			int count = new ExactCoverBuilder().countSolutions(puzzleCpy);

			if (count != 1) {
				puzzle[row][col] = save;
				retryCount++;

				// After more than 50 rejections the grid is regenerated from scratch and solution
				// re-copied, so removal restarts from a full grid that matches the new solution.
				if (retryCount > 50) {

					clearGrid();
					fillSolution();
					copyToSolution();

					retryCount = 0;
				}

			} else {

				int currentCnt = 0;
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 9; j++) {
						if (puzzle[i][j] == 0) {
							currentCnt++;
						}
					}
				}
				// level is the target number of blank cells, e.g. 45 stops once 45 or more cells
				// are empty; the method always returns false.
				if (currentCnt >= level) {
					break;

				}
			}
		}
		return false;
	}

	private void printPuzzle() {
		printGridAsArray(puzzle);
	}

	private void printGridAsArray(int[][] grid) {
		System.out.println("------------finish------------");
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (col == 0) {
					System.out.print("{" + grid[row][col] + ", ");
				} else if (col == 8) {
					if (row == 8) {
						System.out.print(grid[row][col] + "}");
					} else {
						System.out.print(grid[row][col] + "},");
					}
				} else {
					System.out.print(grid[row][col] + ", ");
				}
			}
			System.out.println();
		}
	}

	private void printGrid(int[][] grid) {
		System.out.println("------------finish------------");
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				System.out.print(grid[row][col] + "\t");
			}
			System.out.println();
		}
	}

	/**
	 * The grid must be cleared before filling, and solution copied before any cells are blanked.
	 */
	public void generate(int levels) {
		clearGrid();
		fillSolution();
		copyToSolution();
		removeCells(levels);
	}

	/**
	 * Returns the live array, which the next generate overwrites in place.
	 */
	public int[][] getPuzzle() {
		return puzzle;
	}

	public int[][] getSolution() {
		return solution;
	}
}
