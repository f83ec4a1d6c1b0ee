/*
 * Dancing-links column header: cover unlinks the column from the header list and each crossing row
 * from the other columns, decrementing their sizes; uncover walks back up and left to relink
 * everything in exact reverse order.
 */
package kr.ralvivan.sudoku.solver;

public class ColumnHeader extends DlxNode {
	int size = 0; // Number of nodes in column
	String name;

	ColumnHeader(String name) {
		this.name = name;
		this.column = this;
	}

	void cover() {
		removeHorizontal();
		for (DlxNode i = down; i != this; i = i.down) {
			for (DlxNode j = i.right; j != i; j = j.right) {
				j.removeVertical();
				j.column.size--;
			}
		}
	}

	void uncover() {
		for (DlxNode i = this.up; i != this; i = i.up) {
			for (DlxNode j = i.left; j != i; j = j.left) {
				j.column.size++;
				j.restoreVertical();
			}
		}
		restoreHorizontal();
	}
}
