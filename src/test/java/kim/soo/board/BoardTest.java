/*
 * Exercises the board model on level 1's first stage, whose road is listed below. It covers
 * getType and isEnd on single cells, slideLine on rows and columns, floodFill and isSolved on the
 * laid-out road, the hole checks, and which stage a level opens. Each test gets its board from
 * board(level), which writes the level into kim.soo.puzzleroad.Board.stageId before constructing,
 * since the constructor loads a stage of that level. Tests needing a known layout then overwrite
 * cells with solvedCells or plain Cells.
 */
package kim.soo.board;

import static kim.soo.puzzleroad.GameTestSupport.setClear;
import static kim.soo.puzzleroad.GameTestSupport.solvedCells;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    // Level 1's first stage in assets/gamedata:
    // Point(3, 0), Point(3, 1), Point(3, 2), Point(4, 2), Point(4, 3), Point(3, 3), Point(2, 3), Point(2, 4), Point(2, 5)

    private static Board board(int level) {
        kim.soo.puzzleroad.Board.stageId = level;
        return new Board(6, 1, 1);
    }

    private static Cell hole() {
        Cell cell = new Cell();
        cell.setEmpty();
        return cell;
    }

    @Test
    public void cellTypeFollowsItsOpenSides() {
        // Each row's index is the type getType should give; row 0 opens nothing, so type 0. A cell
        // with one open pair is not an end, since isEnd needs exactly one open side.
        Direction[][] roads = {{}, {Direction.left, Direction.right}, {Direction.up, Direction.down},
                {Direction.up, Direction.right}, {Direction.right, Direction.down},
                {Direction.down, Direction.left}, {Direction.left, Direction.up}};
        for (int type = 0; type < roads.length; type++) {
            Cell cell = new Cell();
            for (Direction side : roads[type]) {
                cell.connect(side);
            }
            assertEquals(type, cell.getType());
            assertFalse(cell.isEmpty() || cell.isEnd());
        }
        // A hole reports 7, and one open side alone makes a dead end.
        assertEquals(7, hole().getType());
        Cell deadEnd = new Cell();
        deadEnd.connect(Direction.up);
        assertTrue(deadEnd.isEnd());
    }

    @Test
    public void slideWrapsALineWithinTheInteriorAndKeepsTheBorder() {
        Board board = board(1);
        Cell[][] cells = new Cell[6][6];
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 6; y++) {
                cells[x][y] = new Cell();
            }
        }
        board.cells = cells;

        // clone keeps the column's old order of references for comparison after slideLine moves
        // cells in place.
        Cell[] column = cells[2].clone();
        board.slideLine(2, Direction.down);
        // Only indexes 1 to 4 rotate. Sliding down moves each of them one step toward 5 and wraps
        // index 4 to 1, while 0 and 5 stay.
        assertArrayEquals(new Cell[] {column[0], column[4], column[1], column[2], column[3], column[5]}, cells[2]);
        board.slideLine(2, Direction.up);
        assertArrayEquals(column, cells[2]);

        // A row is gathered across the columns at y = 3, since cells is indexed [x][y].
        Cell[] row = {cells[0][3], cells[1][3], cells[2][3], cells[3][3], cells[4][3], cells[5][3]};
        board.slideLine(3, Direction.left);
        // Sliding left moves index 2 to 1 and wraps index 1 to 4; the border cells 0 and 5 again
        // stay.
        assertArrayEquals(new Cell[] {row[0], row[2], row[3], row[4], row[1], row[5]},
                new Cell[] {cells[0][3], cells[1][3], cells[2][3], cells[3][3], cells[4][3], cells[5][3]});
        board.slideLine(3, Direction.right);
        // Sliding right undoes it, so indexes 1 and 4 hold their first cells again.
        assertSame(row[1], cells[1][3]);
        assertSame(row[4], cells[4][3]);
    }

    @Test
    public void floodFillFollowsAJoinedRoadAndStopsAtABreak() {
        Board board = board(1);
        board.cells = solvedCells(board);

        assertTrue(board.isSolved());
        // floodFill numbers each road cell by its step from the start, counting the start as 1:
        // (4, 2) is the road's fourth point and (2, 5) its ninth.
        int[][] counts = board.floodFill(board.cells, board.start, board.end);
        assertEquals(4, counts[4][2]);
        assertEquals(9, counts[2][5]);
        // Row 3 carries (4, 3), (3, 3) and (2, 3), so sliding it right breaks the road.
        board.slideLine(3, Direction.right);
        assertFalse(board.isSolved());
    }

    @Test
    public void roadIntoTheHoleIsReachableAndAHoleBesideItIsNot() {
        Board board = board(1);
        board.cells = solvedCells(board);
        // (1, 1) lies off the road, so a hole there neither joins the road nor stops the solve.
        board.cells[1][1] = hole();
        assertFalse(board.hasReachableEmptyCell());
        assertTrue(board.isSolved());

        board.cells = solvedCells(board);
        // (3, 2) is the road's third point, so the road runs into the hole and the stage no longer
        // counts as solved.
        board.cells[3][2] = hole();
        assertTrue(board.hasReachableEmptyCell());
        assertEquals(new Point(3, 2), board.getEmptyCell());
        assertFalse(board.isSolved());
    }

    @Test
    public void freshBoardIsNeitherSolvedNorIntoTheHole() {
        Board board = board(10); // the last level always has a hole
        int holes = 0;
        for (Cell[] line : board.cells) {
            for (Cell cell : line) {
                holes += cell.isEmpty() ? 1 : 0;
            }
        }
        // A fresh board has exactly one hole, starts away from solved, and its road does not reach
        // the hole.
        assertEquals(1, holes);
        assertFalse(board.isSolved());
        assertFalse(board.hasReachableEmptyCell());
    }

    @Test
    public void loadStageTakesTheLowestUnsolvedStageOfTheLevel() {
        board(1); // opens and seeds the database
        // With stage 1 marked Y and stage 2 marked S, stage 2 is picked, so S counts as unsolved.
        setClear("Y", "_id = ?", 1);
        setClear("S", "_id = ?", 2);
        Board board = board(1);

        // stageId and maxStage are strings here. 3 is the level's stage count, and start and end
        // come from stage 2's road.
        assertEquals("2", Board.stageId);
        assertEquals("3", Board.maxStage);
        assertEquals(new Point(4, 0), board.start);
        assertEquals(new Point(1, 5), board.end);
    }
}
