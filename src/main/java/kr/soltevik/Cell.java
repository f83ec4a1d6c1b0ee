package kr.soltevik;

import android.graphics.Paint;

import java.util.Map;

/**
 * State of one board cell: its value, note mark, error and fixed flags, paints for drawing, and an
 * optional candidate map.
 */
public class Cell {
	public static final int  MARK_UNSET = -1;
	public static final int  MARK_NONE = 0;
	public static final int  MARK_NOTE = 1;
	public static final int  VALUE_EMPTY = -1;
	public static final int  STATE_NORMAL = 0;
	public static final int  STATE_WRONG = 1;
	public static final int  STATE_CONFLICT = 2;

	private int   value = 0;
	private int   mark = MARK_NONE;
	private boolean   error = false;
	private boolean   fixed = false;
	private Paint     cellPaint;
	private Paint     numberPaint;
	/**
	 * Null means no candidates. hasCandidates tests only for null, so an empty map still counts.
	 */
	private Map<Integer, Boolean>   candidates = null;

	public Paint getNumberPaint() {
		return numberPaint;
	}
	public Paint getCellPaint() {
		return cellPaint;
	}
	public int getValue() {
		return value;
	}
	public Map<Integer, Boolean> getCandidates() { return candidates; }
	public int getMark() { return mark; }
	public boolean isFixed() {
		return fixed;
	}
	public boolean isError() {
		return error;
	}
	public boolean hasCandidates() {
		return candidates != null;
	}
	public void setNumberPaint(Paint paint) {
		numberPaint = paint;
	}
	public void setFixed(boolean v) {
		fixed = v;
	}
	public void setCellPaint(Paint paint) {
		cellPaint = paint;
	}
	public void setValue(int n) {
		value = n;
	}
	public void setError(boolean v) {
		error = v;
	}
	/**
	 * Stores the given map itself, so later changes by the caller show through.
	 */
	public void setCandidates(Map<Integer, Boolean> set) {
		candidates = set;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
}
