/*
 * Pure state holder: fields with getters and setters, and no logic beyond the null check in
 * hasCandidates().
 */
package kr.soltevik;

import android.graphics.Paint;

import java.util.Map;

/**
 * Drawing state of one board cell: its highlight, mark, same-number and visible flags, the paints
 * of the reveal and fade animations, and an optional candidate map.
 */
public class Cell {
	/**
	 * The MARK_* values are meant for the mark field. A new cell starts at MARK_NONE rather than
	 * MARK_UNSET.
	 */
	public static final int  MARK_UNSET = -1;
	public static final int  MARK_NONE = 0;
	public static final int  MARK_NOTE = 1;
	public static final int  VALUE_EMPTY = -1;
	public static final int  STATE_NORMAL = 0;
	public static final int  STATE_WRONG = 1;
	public static final int  STATE_CONFLICT = 2;

	private int   highlight = 0;
	private int   mark = MARK_NONE;
	private boolean   sameNumber = false;
	private boolean   visible = false;
	/**
	 * Both paints stay null until their setters run, so the getters return null before then.
	 */
	private Paint     revealPaint;
	private Paint     fadePaint;
	/**
	 * null means the cell has no candidate map, which is what hasCandidates() reports;
	 * setCandidates(null) returns the cell to that state. The map is stored by reference, not
	 * copied.
	 */
	private Map<Integer, Boolean>   candidates = null;

	public Paint getFadePaint() {
		return fadePaint;
	}
	public Paint getRevealPaint() {
		return revealPaint;
	}
	public int getHighlight() {
		return highlight;
	}
	public Map<Integer, Boolean> getCandidates() { return candidates; }
	public int getMark() { return mark; }
	public boolean isVisible() {
		return visible;
	}
	public boolean isSameNumber() {
		return sameNumber;
	}
	public boolean hasCandidates() {
		return candidates != null;
	}
	public void setFadePaint(Paint paint) {
		fadePaint = paint;
	}
	public void setVisible(boolean v) {
		visible = v;
	}
	public void setRevealPaint(Paint paint) {
		revealPaint = paint;
	}
	public void setHighlight(int n) {
		highlight = n;
	}
	public void setSameNumber(boolean v) {
		sameNumber = v;
	}
	public void setCandidates(Map<Integer, Boolean> set) {
		candidates = set;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
}
