/*
 * Carries one level's counters and time sums as mutable fields with matching getters and setters.
 * It does no validation and no derived math, so callers such as StatsDialog handle zero counts and
 * compute every average themselves.
 */
package kr.soltevik;

/**
 * Plain holder for one level's statistics, as returned by StatisticsDbHelper.getStatistics. Counts
 * are ints and the time sums are longs in the units AppUtils.formatDuration expects.
 */
public class GameStats {
   private int totalGames;
   private int winCount;
   private int losses;
   /**
    * StatsDialog divides this by the win count and rounds it to show the average number of
    * mistakes per win.
    */
   private int totalIncorrect;
   /**
    * StatsDialog divides this by winCount, not totalGames, and formats the result as the average
    * time per win.
    */
   private long totalTime;
   private long minTime;
   private int currentStreak; // 현재 연승 기록
   private int maxStreak; // 신기록

   public int getTotalGames() {
      return totalGames;
   }

   public int getWinCount() {
      return winCount;
   }

   public int getLosses() {
      return losses;
   }

   public int getTotalIncorrect() {
      return totalIncorrect;
   }

   public long getTotalTime() {
      return totalTime;
   }

   public long getMinTime() {
      return minTime;
   }

   public int getCurrentStreak() {
      return currentStreak;
   }

   public int getMaxStreak() {
      return maxStreak;
   }

   public void setTotalGames(int totalGames) {
      this.totalGames = totalGames;
   }

   public void setWinCount(int winCount) {
      this.winCount = winCount;
   }

   public void setLosses(int losses) {
      this.losses = losses;
   }

   public void setTotalIncorrect(int totalIncorrect) {
      this.totalIncorrect = totalIncorrect;
   }

   public void setTotalTime(long totalTime) {
      this.totalTime = totalTime;
   }

   public void setMinTime(long minTime) {
      this.minTime = minTime;
   }

   public void setCurrentStreak(int currentStreak) {
      this.currentStreak = currentStreak;
   }

   public void setMaxStreak(int maxStreak) {
      this.maxStreak = maxStreak;
   }
}
