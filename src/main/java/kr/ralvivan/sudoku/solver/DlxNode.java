/*
 * Node of a grid linked circularly in four directions; a new node points to itself everywhere.
 * Removing a node repoints only its neighbours and leaves its own links intact, so restore works
 * only when removals are undone in reverse order.
 */
package kr.ralvivan.sudoku.solver;

public class DlxNode {
	DlxNode down;
	DlxNode up;
	DlxNode left;
	DlxNode right;
	ColumnHeader column;

	DlxNode(ColumnHeader column) {
		this();
		this.column = column;
	}

	DlxNode() {
		this.down = this.up = this.right = left = this;
	}

	DlxNode insertBelow(DlxNode node) {
		node.down = this.down;
		this.down.up = node;
		node.up = this;
		this.down = node;
		return node;
	}

	DlxNode insertRight(DlxNode node) {
		node.right = this.right;
		this.right.left = node;
		node.left = this;
		this.right = node;
		return node;
	}

	void restoreHorizontal() {
		this.left.right = this;
		this.right.left = this;
	}

	void restoreVertical() {
		this.up.down = this;
		this.down.up = this;
	}

	void removeHorizontal() {
		this.left.right = this.right;
		this.right.left = this.left;
	}

	void removeVertical() {
		this.up.down = this.down;
		this.down.up = this.up;
	}
}
