package kr.soltevik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest {
    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreSome() {
        assertEquals("00:00", AppUtils.formatDuration(999));
        assertEquals("00:59", AppUtils.formatDuration(59_000));
        assertEquals("59:59", AppUtils.formatDuration(3_599_000));
        assertEquals("01:02:05", AppUtils.formatDuration(3_725_000));
        assertEquals("01:00:00", AppUtils.formatDuration(25 * 3_600_000L));
    }
}
