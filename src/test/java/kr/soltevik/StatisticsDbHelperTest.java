/*
 * Runs StatisticsDbHelper on Robolectric's application context to check the statistics kept for
 * each level. Each game is counted with incrementAllSdkCount, its time is offered to
 * updateMinSdkTime, and a win is then recorded through the helper below. getStatistics reads the
 * sums back as a GameStats. Level 2 goes through four wins, a streak reset, a loss and a level
 * reset, while level 3 holds one win to show that the reset touches only its own level.
 */
package kr.soltevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDbHelperTest {
    /**
     * Records a win the way the test expects the game to: recordWin takes the mistakes and the
     * time, then updateMaxWinning is called, so each streak asserted below has passed through both
     * calls.
     */
    private void win(StatisticsDbHelper db, int level, int mistakes, long millis) {
        db.recordWin(level, mistakes, millis);
        db.updateMaxWinning(level);
    }

    @Test
    public void winsTimesAndStreaksAreKeptPerLevelAndResetAlone() {
        StatisticsDbHelper db = new StatisticsDbHelper(RuntimeEnvironment.getApplication());
        db.initTableData();
        // The table is initialised twice before any game, so the totals asserted below also hold
        // when this call is repeated.
        db.initTableData();

        db.incrementAllSdkCount(2);
        // No time is stored yet, so 120000 is taken; 90000 is lower later and is taken, but 100000
        // is not.
        assertTrue(db.updateMinSdkTime(2, 120_000));
        win(db, 2, 3, 120_000);
        db.incrementAllSdkCount(2);
        assertTrue(db.updateMinSdkTime(2, 90_000));
        win(db, 2, 1, 90_000);
        db.incrementAllSdkCount(2);
        assertFalse(db.updateMinSdkTime(2, 100_000));
        win(db, 2, 0, 100_000);
        // There are three wins in a row so far; resetting here leaves the maximum at 3, and the
        // one win after it makes the current streak 1.
        db.resetCurrentWinning(2);
        db.incrementAllSdkCount(2);
        win(db, 2, 0, 100_000);

        GameStats s = db.getStatistics(2);
        assertEquals(4, s.getTotalGames());
        assertEquals(4, s.getWinCount());
        assertEquals(4, s.getTotalIncorrect());
        // 120000 + 90000 + 100000 + 100000 = 410000, and the incorrect total is 3 + 1 + 0 + 0 = 4.
        assertEquals(410_000, s.getTotalTime());
        assertEquals(90_000, s.getMinTime());
        assertEquals(1, s.getCurrentStreak());
        assertEquals(3, s.getMaxStreak());

        // a win counts a game when none was counted
        win(db, 3, 0, 1000);
        assertEquals(1, db.getStatistics(3).getTotalGames());
        // a counted game that is not won is a loss
        db.incrementAllSdkCount(2);
        assertEquals(1, db.getStatistics(2).getLosses());

        db.resetLevel(2);
        s = db.getStatistics(2);
        assertEquals(0, s.getTotalGames());
        assertEquals(0, s.getMaxStreak());
        assertEquals(0, s.getMinTime());
        assertEquals(1, db.getStatistics(3).getWinCount());
    }
}
