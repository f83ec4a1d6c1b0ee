/*
 * Pushes three snapshots onto UndoState and undoes them in turn, checking that each undo returns
 * the snapshot below along with the cell of the move it undid. An empty history gives null.
 */
package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UndoStateTest {
    @Test
    public void undoReturnsTheSnapshotBelowWithTheCellTheUndoneMoveChanged() {
        UndoState history = new UndoState();
        assertNull(history.undo());

        int[][] start = new int[9][9], first = new int[9][9], second = new int[9][9];
        // The same array fills both array slots, so getValues and getNotes point at one object,
        // and assertSame shows which snapshot came back.
        history.push(0, 0, start, start);
        history.push(2, 3, first, first);
        history.push(5, 6, second, second);

        // Undo drops the top snapshot (second, pushed at 5,6) and returns first, with 5,6 as the
        // changed cell.
        UndoState.Snapshot snap = history.undo();
        assertSame(first, snap.getValues());
        assertEquals(5, snap.getRow());
        assertEquals(6, snap.getCol());

        snap = history.undo();
        assertSame(start, snap.getValues());
        assertEquals(2, snap.getRow());
        assertEquals(3, snap.getCol());

        // the first snapshot stays, with the selection sent back to the corner
        snap = history.undo();
        assertSame(start, snap.getNotes());
        assertEquals(0, snap.getRow());
        assertEquals(0, snap.getCol());
        // A fourth undo still returns start instead of null, so the base snapshot is not removed.
        assertSame(start, history.undo().getValues());
    }
}
