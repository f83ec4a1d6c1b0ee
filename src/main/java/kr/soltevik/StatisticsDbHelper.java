/*
 * Keeps per-level game statistics in one SQLite table, one row per level keyed by LEVEL_SEQ,
 * holding counters for games, wins, wrong entries, best and total time, and current and best
 * streak. initTableData seeds four level rows into an empty table; the other methods read or
 * update one level's row, each opening a database handle and closing it before returning.
 * recordWin adds a finished win's counts, while updateMinSdkTime and updateMaxWinning each read
 * the stored row and then write only when the new value beats it. getStatistics turns a row into a
 * GameStats, deriving losses as games minus wins.
 */
package kr.soltevik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import androidx.annotation.Nullable;

public class StatisticsDbHelper extends SQLiteOpenHelper{
    private final String TAG = StatisticsDbHelper.class.getSimpleName();
    /**
     * Raising this version makes onUpgrade drop and recreate the table, which discards every
     * stored statistic.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "sudoku";

    /**
     * Column names for the statistics table; BaseColumns adds _ID, which onCreate does not create
     * in this table.
     */
    public static class StatisticsColumns implements BaseColumns {
        public StatisticsColumns() {
        }

        public static final String TABLE_NAME = "TBL_STATISTICS";
        public static final String COLUMN_LEVEL_SEQ = "LEVEL_SEQ";
        public static final String COLUMN_ALL_SDK_CNT = "ALL_SDK_CNT";
        public static final String COLUMN_WIN_SDK_CNT = "WIN_SDK_CNT";
        public static final String COLUMN_ALL_INCORRECT_CNT = "ALL_INCORRECT_CNT";
        public static final String COLUMN_MIN_SDK_TIME = "MIN_SDK_TIME";
        public static final String COLUMN_ALL_SDK_TIME = "ALL_SDK_TIME";
        public static final String COLUMN_CURRENT_WINNING_CNT = "CURRENT_WINNING_CNT";
        public static final String COLUMN_MAX_WINNING_CNT = "MAX_WINNING_CNT";
    }

    public StatisticsDbHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Inserts rows for levels 1 to 4 holding only LEVEL_SEQ, so every counter starts at its column
     * default of 0. initTableData calls it only on an empty table; an insert for an existing level
     * breaks the primary key, and insert reports that by returning -1 rather than throwing.
     */
    private void insertInitData() {
        SQLiteDatabase db = this.getWritableDatabase();

        // one row for each of the four levels
        for(int i=1; i<=4; i++) {
            ContentValues values = new ContentValues();
            values.put(StatisticsColumns.COLUMN_LEVEL_SEQ, i);
            db.insert(StatisticsColumns.TABLE_NAME, null, values);
        }

        AppUtils.log(TAG, "insertInitData() Success");
        db.close();
    }

    /**
     * Adds 1 to ALL_SDK_CNT for the level; a level with no row is left as is and raises no error.
     */
    public void incrementAllSdkCount(int levelSeq) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "update " + StatisticsColumns.TABLE_NAME +
                " set " + StatisticsColumns.COLUMN_ALL_SDK_CNT + " = " + StatisticsColumns.COLUMN_ALL_SDK_CNT + "+1 " +
                "where " + StatisticsColumns.COLUMN_LEVEL_SEQ + " = ?";
        db.execSQL(sql, new Integer[]{levelSeq});
        db.close();
    }

    /**
     * Reads the level's full row; column 0, LEVEL_SEQ, is not copied into the result. Losses are
     * derived, e.g. 10 games with 7 wins give 3 losses.
     */
    public GameStats getStatistics(int levelSeq) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select "
                +StatisticsColumns.COLUMN_LEVEL_SEQ+", "
                +StatisticsColumns.COLUMN_ALL_SDK_CNT+", "
                +StatisticsColumns.COLUMN_WIN_SDK_CNT+", "
                +StatisticsColumns.COLUMN_ALL_INCORRECT_CNT+", "
                +StatisticsColumns.COLUMN_MIN_SDK_TIME+", "
                +StatisticsColumns.COLUMN_ALL_SDK_TIME + ", "
                +StatisticsColumns.COLUMN_CURRENT_WINNING_CNT + ", "
                +StatisticsColumns.COLUMN_MAX_WINNING_CNT + " "
                + "from "+ StatisticsColumns.TABLE_NAME + " "
                +"where "+StatisticsColumns.COLUMN_LEVEL_SEQ + " = ?";

        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(levelSeq)});
        // The level must have a row: with none the cursor stays before the first row and the
        // getInt calls below throw.
        cursor.moveToFirst();

        GameStats gs = new GameStats();
        gs.setLosses(cursor.getInt(1) - cursor.getInt(2));
        gs.setTotalGames(cursor.getInt(1));
        gs.setWinCount(cursor.getInt(2));
        gs.setTotalIncorrect(cursor.getInt(3));
        gs.setMinTime(cursor.getLong(4));
        gs.setTotalTime(cursor.getLong(5));
        gs.setCurrentStreak(cursor.getInt(6));
        gs.setMaxStreak(cursor.getInt(7));

        cursor.close();
        db.close();
        return gs;
    }

    /**
     * Seeds the four level rows once: if the table holds any row, even a single one, nothing is
     * inserted, so a table missing some levels is not filled in.
     */
    public void initTableData() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(StatisticsColumns.TABLE_NAME, null, null, null, null, null, null);
        int count = c.getCount();
        AppUtils.log(TAG, "initTableData() row count: " + count);

        c.close();
        // The read handle is closed before insertInitData opens its own writable one.
        db.close();

        if(count > 0) {
            return;
        }

        insertInitData();
    }

    /**
     * Deletes the level's row and inserts a fresh one holding only LEVEL_SEQ, so every counter
     * goes back to 0; this also creates the row when the level had none.
     */
    public void resetLevel(int levelSeq) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from "+StatisticsColumns.TABLE_NAME+" where "+StatisticsColumns.COLUMN_LEVEL_SEQ+"=?", new Object[]{levelSeq});
        db.execSQL("insert into "+StatisticsColumns.TABLE_NAME+"("+StatisticsColumns.COLUMN_LEVEL_SEQ+") values (?)", new Object[]{levelSeq});

        db.close();
    }

    /**
     * Sets only the current streak to 0; the best streak is left untouched.
     */
    public void resetCurrentWinning(int levelSeq) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update " + StatisticsColumns.TABLE_NAME +
                " set " + StatisticsColumns.COLUMN_CURRENT_WINNING_CNT + "= 0"  +
                " where "+StatisticsColumns.COLUMN_LEVEL_SEQ +" = ?", new Object[]{levelSeq});
        db.close();
    }

    /**
     * Stores minTime as the level's best time when none is recorded yet or minTime is smaller, and
     * returns whether it wrote. E.g. stored 0 and minTime 300 writes 300; stored 250 and minTime
     * 300 keeps 250 and returns false, and an equal time also returns false.
     */
    public boolean updateMinSdkTime(int levelSeq, long minTime) {
        boolean isUpdate = true;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select "
                + StatisticsColumns.COLUMN_MIN_SDK_TIME
                + " from "+StatisticsColumns.TABLE_NAME
                +" where "+StatisticsColumns.COLUMN_LEVEL_SEQ+" = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(levelSeq)});
        c.moveToFirst();
        long dbMinSdkTime = c.getLong(0);
        c.close();
        db.close();

        AppUtils.log(TAG, "dbMinSdkTime: " + dbMinSdkTime);
        // 0 is the column default, so it stands for no best time yet rather than a time of zero.
        if(dbMinSdkTime == 0 || dbMinSdkTime > minTime) {
            db = this.getWritableDatabase();
            db.execSQL("update " + StatisticsColumns.TABLE_NAME +
                    " set " + StatisticsColumns.COLUMN_MIN_SDK_TIME + " = ?" +
                    " where "+StatisticsColumns.COLUMN_LEVEL_SEQ +" = ?", new Object[]{minTime, levelSeq});
            db.close();
            AppUtils.log(TAG, "update dbMinSdkTime");
        } else {
            isUpdate = false;
        }

        return isUpdate;
    }

    /**
     * Applies a win in one UPDATE: wins and current streak each go up by 1, wrongCut is added to
     * the wrong-entry total and endTime to the total time. ALL_SDK_CNT is raised only while it is
     * 0, so a win always shows at least one game played; any other count stays as it is, e.g. 5
     * stays 5.
     */
    public void recordWin(int levelSeq, int wrongCut, long endTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update " + StatisticsColumns.TABLE_NAME +
                " set " + StatisticsColumns.COLUMN_ALL_SDK_CNT + "= " +
                    "(case when " +StatisticsColumns.COLUMN_ALL_SDK_CNT+"=0 then " + StatisticsColumns.COLUMN_ALL_SDK_CNT+"+1 else " + StatisticsColumns.COLUMN_ALL_SDK_CNT+" end), " +
                StatisticsColumns.COLUMN_WIN_SDK_CNT + " = " + StatisticsColumns.COLUMN_WIN_SDK_CNT + "+1, " +
                StatisticsColumns.COLUMN_CURRENT_WINNING_CNT + "=" + StatisticsColumns.COLUMN_CURRENT_WINNING_CNT + "+1, " +
                StatisticsColumns.COLUMN_ALL_INCORRECT_CNT + "=" + StatisticsColumns.COLUMN_ALL_INCORRECT_CNT+"+?, " +
                StatisticsColumns.COLUMN_ALL_SDK_TIME + "=" + StatisticsColumns.COLUMN_ALL_SDK_TIME+"+?" +
                " where "+StatisticsColumns.COLUMN_LEVEL_SEQ +" = ?", new Object[]{wrongCut, endTime, levelSeq});
        db.close();
    }

    /**
     * Copies the current streak into the best streak when it is higher, e.g. current 4 and best 3
     * makes best 4; an equal or lower streak leaves the row unchanged.
     */
    public void updateMaxWinning(int levelSeq) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select "
                + StatisticsColumns.COLUMN_CURRENT_WINNING_CNT+","
                + StatisticsColumns.COLUMN_MAX_WINNING_CNT
                + " from "+StatisticsColumns.TABLE_NAME
                + " where "+StatisticsColumns.COLUMN_LEVEL_SEQ+" = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(levelSeq)});
        c.moveToFirst();
        int currentWinning = c.getInt(0);
        int maxWinning = c.getInt(1);
        c.close();
        db.close();

        AppUtils.log(TAG, "winning current: "+currentWinning + ", max:" + maxWinning);
        if(currentWinning > maxWinning) {
            db = this.getWritableDatabase();
            db.execSQL("update " + StatisticsColumns.TABLE_NAME +
                    " set " + StatisticsColumns.COLUMN_MAX_WINNING_CNT + " = ?" +
                    " where "+StatisticsColumns.COLUMN_LEVEL_SEQ +" = ?", new Object[]{currentWinning, levelSeq});
            db.close();
            AppUtils.log(TAG, "update max winning cnt");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LEVEL_SEQ is the primary key, so each level has at most one row; every counter is NOT
        // NULL with default 0, which the inserts that set only LEVEL_SEQ rely on.
        String sql = "CREATE TABLE "+StatisticsColumns.TABLE_NAME +" ("
                +StatisticsColumns.COLUMN_LEVEL_SEQ +" INTEGER NOT NULL,"
                +StatisticsColumns.COLUMN_ALL_SDK_CNT+" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_WIN_SDK_CNT +" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_ALL_INCORRECT_CNT+" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_MIN_SDK_TIME+" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_ALL_SDK_TIME+" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_CURRENT_WINNING_CNT+" INTEGER NOT NULL DEFAULT 0,"
                +StatisticsColumns.COLUMN_MAX_WINNING_CNT+" INTEGER NOT NULL DEFAULT 0,"
                +" PRIMARY KEY("+StatisticsColumns.COLUMN_LEVEL_SEQ+")"
                +")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards the table and its data and recreates it empty; the level
        // rows come back only when initTableData runs again.
        db.execSQL("DROP TABLE IF EXISTS " + StatisticsColumns.TABLE_NAME);
        onCreate(db);
    }
}
