/*
 * Generates puzzles with SudokuGenerator and checks each one with
 * ExactCoverBuilder.countSolutions. A request for 52 blanks must leave exactly 52 zeros, every
 * given must match getSolution, and only one solution may exist.
 */
package kr.soltevik;

import static org.junit.Assert.assertEquals;

import kr.ralvivan.sudoku.solver.ExactCoverBuilder;

import org.junit.Test;

public class SudokuGeneratorTest {
    @Test
    public void puzzlesKeepTheAskedBlanksTheirSolutionAndOnlyOne() {
        // Repeated six times, with a new generator each time.
        for (int run = 0; run < 6; run++) {
            SudokuGenerator generator = new SudokuGenerator();
            generator.generatePuzzle(52);
            int[][] puzzle = generator.getBoard();
            int[][] solution = generator.getSolution();
            int blanks = 0;
            for (int r = 0; r < 9; r++)
                for (int c = 0; c < 9; c++)
                    if (puzzle[r][c] == 0) blanks++;
                    else assertEquals(solution[r][c], puzzle[r][c]);
            assertEquals(52, blanks);
            assertEquals(1, new ExactCoverBuilder().countSolutions(puzzle));
        }
    }

    @Test(timeout = 60000)
    public void askingForMoreBlanksThanCanGoEndsWithAOneSolutionPuzzle() {
        SudokuGenerator generator = new SudokuGenerator();
        // An empty board has many solutions, so all 81 blanks cannot stay; the test asks only that
        // generation ends within the timeout with a board that has one solution.
        generator.generatePuzzle(81);
        assertEquals(1, new ExactCoverBuilder().countSolutions(generator.getBoard()));
    }
}
