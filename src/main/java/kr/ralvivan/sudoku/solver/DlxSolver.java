package kr.ralvivan.sudoku.solver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DlxSolver {

	private int gridSize = 9;
	private ColumnHeader root; // Head node

	private List<DlxNode> result;

	int solutionCount = 0;

	/**
	 * Rows of problem are candidate placements and columns are constraints. Only true entries
	 * become nodes.
	 */
	DlxSolver(boolean[][] problem) {
		root = buildMatrix(problem);
	}

	private void printSolution(List<DlxNode> solution) {
		int[][] grid = buildGrid(solution);
		printGrid(grid);
	}

	private ColumnHeader buildMatrix(boolean[][] problem) {
		// Create the column headers in order after the head node
		final int columnCount = problem[0].length;
		DlxNode header = new ColumnHeader("header");
		List<ColumnHeader> headers = new ArrayList<>();

		for (int i = 0; i < columnCount; i++) {
			ColumnHeader newHeader = new ColumnHeader(Integer.toString(i));
			headers.add(newHeader);
			// After the loop, header is the last column. Its right wraps to the first node
			// created, which becomes root.
			header = header.insertRight(newHeader);
		}

		// Start of matrix
		ColumnHeader root = header.right.column;

		// Iterate through rows and add toggle cells
		for (boolean[] aProblem : problem) {
			DlxNode prev = null;
			for (int j = 0; j < columnCount; j++) {
				// Only interested in filled cells
				if (!aProblem[j])
					continue;

				ColumnHeader colHeader = headers.get(j);
				DlxNode newNode = new DlxNode(colHeader);

				if (prev == null) {
					prev = newNode;
				}

				// Insert node into column
				colHeader.up.insertBelow(newNode);
				// Insert node horizontally
				prev = prev.insertRight(newNode);

				colHeader.size++;
			}
		}
		root.size = columnCount;
		return root;
	}

	/**
	 * Relies on ExactCoverBuilder's column order. A row's smallest column is its cell constraint,
	 * and the next one to the right is its row constraint, because nodes were linked in ascending
	 * order. Example: 7 at zero-based row 1, column 3 uses columns 12 and 81+9+6=96; 12 gives the
	 * position, and 96 % 9 + 1 gives 7.
	 */
	private int[][] buildGrid(List<DlxNode> solution) {

		// Create grid of required size
		int[][] grid = new int[gridSize][gridSize];

		// Read solution into grid
		for (DlxNode aSolution : solution) {
			int cellNode = Integer.parseInt(aSolution.column.name);

			DlxNode row = aSolution;
			DlxNode aNode = row.right;

			int minRowIndex = cellNode;

			// Find node in row with minimum index
			while (aNode != aSolution) {
				int nodeIndex = Integer.parseInt(aNode.column.name);

				if (nodeIndex < minRowIndex) {
					minRowIndex = nodeIndex;
					row = aNode;
				}
				aNode = aNode.right;
			}

			cellNode = Integer.parseInt(row.column.name);
			int valueNode = Integer.parseInt(row.right.column.name);

			int col = cellNode % gridSize;
			int rowIndex = cellNode / gridSize;
			int val = (valueNode % gridSize) + 1;
			grid[rowIndex][col] = val;
		}
		return grid;
	}

	private void printGrid(int[][] grid) {

		 int len = grid.length;

		for (int[] aGrid : grid) {
			StringBuilder builder = new StringBuilder();
			for (int j = 0; j < len; j++) {
				builder.append(aGrid[j]);
				builder.append(" ");
			}
		}
	}

	/**
	 * Stops once solutionCount passes 1, so counting ends at 2. The early return comes before any
	 * cover, so the matrix is left as the caller had it.
	 */
	private void search(int depth) {
		if (solutionCount > 1) return;

		if (root.right == root) {
			solutionCount++;
			return;
		}

		// The smallest column keeps branching low. A column of size 0 makes the loop below run
		// zero times and backtrack at once.
		ColumnHeader column = chooseColumn();
		column.cover();
		for (DlxNode row = column.down; row != column; row = row.down) {

			//Tentatively add row to result
			result.add(row);

			// Remove other columns
			for (DlxNode rightCell = row.right; rightCell != row; rightCell = rightCell.right) {
				ColumnHeader rightColumn = rightCell.column;
				rightColumn.cover();
			}

			search(depth + 1);

			// Reloads row and column from the stack, so the uncovering below undoes exactly what
			// was covered for this row.
			row = result.remove(result.size() - 1);
			column = row.column;

			//Remove row from tentative solution set and uncover columns
			for (DlxNode leftNode = row.left; leftNode != row; leftNode = leftNode.left) {
				leftNode.column.uncover();
			}
		}
		column.uncover();
	}

	/**
	 * Select column with the least number of '1's
	 */
	private ColumnHeader chooseColumn() {
		// Only called while at least one column remains, so it never returns null.
		ColumnHeader column = (ColumnHeader) root.right;
		int lowestSize = Integer.MAX_VALUE;
		ColumnHeader next = null;
		while (column != root) {
			if (column.size < lowestSize) {
				lowestSize = column.size;
				next = column;
			}
			column = (ColumnHeader) column.right;
		}
		return next;
	}

	public void solve() {
		result = new LinkedList<>();
		search(0);
	}

	/**
	 * solutionCount is never reset, so each solver instance should be counted once.
	 */
	public int countSolutions() {
		result = new LinkedList<>();
		search(0);
		return solutionCount;
	}

}
