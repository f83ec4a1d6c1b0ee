/*
 * Builds a sudoku puzzle with a unique solution. generatePuzzle clears the 9x9 board and fills it
 * with a random valid grid by randomized backtracking. It then copies that grid into solution and
 * empties random cells, keeping each removal only while a full solution count on a copy still
 * finds exactly one answer. solutionCount is instance state that countSolutions raises and the
 * removal loops reset before each count, and getBoard and getSolution return the instance's own
 * arrays.
 */
package kr.soltevik;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SudokuGenerator {
    /**
     * 0 marks an empty cell; after generatePuzzle this holds the puzzle.
     */
    private int[][] board = new int[9][9];
    /**
     * The complete grid, copied from board before any cell is emptied.
     */
    private int[][] solution = new int[9][9];
    /**
     * Raised by countSolutions; the removal loops set it to 0 before each count.
     */
    private int solutionCount = 0;

    public SudokuGenerator() { }

    private boolean isComplete() {
        return isFull(this.board);
    }

    private boolean isFull(int[][] b) {
        for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
                if (b[row][col] == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isColumnValid(int col, int number) {
        return isColumnFree(this.board, col, number);
    }

    private boolean isColumnFree(int[][] b, int col, int number) {
        for(int row = 0; row < 9; ++row) {
            if (b[row][col] == number) {
                return false;
            }
        }

        return true;
    }

    private boolean isRowValid(int row, int number) {
        return isRowFree(this.board, row, number);
    }

    private boolean isRowFree(int[][] b, int row, int number) {
        for(int col = 0; col < 9; ++col) {
            if (b[row][col] == number) {
                return false;
            }
        }

        return true;
    }

    private boolean isBoxValid(int row, int col, int number) {
        return isBoxFree(this.board, row, col, number);
    }

    /**
     * Moves row and col down to the top-left cell of their 3x3 box, e.g. row 5, col 7 become 3, 6.
     */
    private boolean isBoxFree(int[][] b, int row, int col, int number) {
        row -= row % 3;
        col -= col % 3;
        for(int i = 0; i < 3; ++i) {
            for(int j = 0; j < 3; ++j) {
                if (b[row + i][col + j] == number) {
                    return false;
                }
            }
        }

        return true;
    }

    private void copySolution() {
        for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.solution[row][col] = this.board[row][col];
            }
        }
    }

    /**
     * Finds the first empty cell in row-major order and tries the digits 1 to 9 there in shuffled
     * order, keeping each one that fits its row, column and box and recursing for the rest. A
     * digit that leads to a dead end is reset to 0 and the next is tried; false means no digit
     * fits, which makes the caller backtrack. On a cleared board this yields a random complete
     * grid.
     */
    private boolean solveBoard() {
        int i = 0;
        while(i < 81) {
            int row = i / 9;
            int col = i % 9;
            if (this.board[row][col] != 0) {
                i++;
            } else {
                // Arrays.asList gives a fixed-size list backed by an array, which
                // Collections.shuffle can reorder in place.
                List<Integer> numbers = Arrays.asList(1,2,3,4,5,6,7,8,9);
                Collections.shuffle(numbers);
                for(Integer number: numbers) {
                    if (isRowValid(row, number) && isColumnValid(col, number) && isBoxValid(row, col, number)) {
                        this.board[row][col] = number;
                        if (isFull(this.board)) {
                            return true;
                        } else if (solveBoard()) {
                            return true;
                        }

                        this.board[row][col] = 0;
                    }
                }

                return false;
            }
        }

        return false;
    }

    private void clearBoard() {
        for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.board[row][col] = 0;
            }
        }
    }

    /**
     * Empties random filled cells one at a time and stops at the first removal that leaves other
     * than exactly one solution, which it puts back before the loop ends.
     */
    private void removeUniqueCells() {
        Random rand = new Random(System.currentTimeMillis());
        int now = 1;
        while(now > 0) {
            int row = rand.nextInt(9);
            int col = rand.nextInt(9);
            while (this.board[row][col] == 0) {
                row = rand.nextInt(9);
                col = rand.nextInt(9);
            }

            int prev = this.board[row][col];
            this.board[row][col] = 0;
            int[][] tmpBoard = new int[9][9];
            for (int tmpRow = 0; tmpRow < 9; ++tmpRow) {
                for (int tmpCol = 0; tmpCol < 9; ++tmpCol) {
                    tmpBoard[tmpRow][tmpCol] = this.board[tmpRow][tmpCol];
                }
            }

            this.solutionCount = 0;
            this.countSolutions(tmpBoard);
            if (this.solutionCount != 1) {
                this.board[row][col] = prev;
                --now;
            }
        }
    }

    /**
     * Keeps emptying random filled cells until at least count are empty. A removal that leaves
     * zero or several solutions is put back and that cell is kept from then on, since emptying
     * more cells only adds solutions. The loop also ends once every filled cell is kept.
     */
    private void removeCells(int count) {
        // Seeded from the clock, so two calls in the same millisecond pick cells in the same
        // order.
        Random rand = new Random(System.currentTimeMillis());
        boolean[][] kept = new boolean[9][9];
        int keptCount = 0;

        int now;
        // E.g. with count 50 the loop runs until 50 cells are empty, or ends early when every
        // filled cell is kept, such as 45 empty and 36 kept.
        do {
            int row = rand.nextInt(9);
            int col = rand.nextInt(9);
            // Re-picks until it hits a filled cell that is not kept; the loop condition below
            // ensures such a cell still exists.
            while(this.board[row][col] == 0 || kept[row][col]) {
                row = rand.nextInt(9);
                col = rand.nextInt(9);
            }

            int prev = this.board[row][col];
            this.board[row][col] = 0;
            // The count runs on a copy so that the search, which writes digits while it works,
            // cannot disturb board.
            int[][] tmpBoard = new int[9][9];
            for(int tmpRow = 0; tmpRow < 9; ++tmpRow) {
                for(int tmpCol = 0; tmpCol < 9; ++tmpCol) {
                    tmpBoard[tmpRow][tmpCol] = this.board[tmpRow][tmpCol];
                }
            }

            // keep the cell empty only if the puzzle still has exactly one solution
            this.solutionCount = 0;
            this.countSolutions(tmpBoard);
            // The board came from a solved grid, so at least one solution always remains and this
            // branch means several.
            if (this.solutionCount != 1) {
                this.board[row][col] = prev;
                kept[row][col] = true;
                ++keptCount;
            }

            // Recounts empty cells from scratch on each pass; only an accepted removal raises the
            // total.
            now = 0;
            for(int i = 0; i < 9; ++i) {
                for(int j = 0; j < 9; ++j) {
                    if (this.board[i][j] == 0) {
                        ++now;
                    }
                }
            }

        } while(now < count && now + keptCount < 81);
    }

    private void printBoard() {
        this.printGrid(this.board);
    }

    private void printGrid(int[][] b) {
        System.out.println("------------finish------------");
        for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
                System.out.print( b[row][col] + "\t" );
            }

            System.out.println();
        }
    }

    // backtracking search that increments solutionCount for every full grid it reaches
    private boolean countSolutions(int[][] b) {
        int i = 0;
        while(i < 81) {
            int r = i / 9;
            int c = i % 9;
            if (b[r][c] != 0) {
                ++i;
            } else {
                // Tries the digits 1 to 9 in order in the first empty cell, and each branch resets
                // its cell to 0 before returning, so b is back to its input when the call ends.
                // Every path returns false, so callers read the result from solutionCount, and the
                // search visits every solution rather than stopping at the second.
                for(int d = 1; d < 10; ++d) {
                    if (isRowFree(b, r, d) && isColumnFree(b, c, d) && isBoxFree(b, r, c, d)) {
                        b[r][c] = d;
                        // Filling the last empty cell completes a grid: it counts as one solution
                        // and the digit is undone at once.
                        if (isFull(b)) {
                            ++this.solutionCount;
                            b[r][c] = 0;
                            return false;
                        }

                        if (countSolutions(b)) {
                            return true;
                        }

                        b[r][c] =0;
                    }
                }

                return false;
            }
        }

        return false;
    }

    /**
     * Returns the live array, so changes made by the caller alter the generator's board.
     */
    public int[][] getBoard() {
        return this.board;
    }

    public int[][] getSolution() {
        return this.solution;
    }

    /**
     * count is the target number of empty cells; the puzzle can end with fewer when no further
     * cell can be emptied without losing a unique solution. Prints the full grid, the puzzle and
     * the elapsed time to standard output.
     */
    public void generatePuzzle(int count) {
        long startTime = System.currentTimeMillis();
        this.clearBoard();
        this.solveBoard();
        this.printBoard();
        // Must run before removeCells, which empties board in place.
        this.copySolution();
        this.removeCells(count);
        this.printBoard();
        long endTime = System.currentTimeMillis();
        System.out.println("ellapsed time: " + (endTime - startTime) + "ms");
    }
}
