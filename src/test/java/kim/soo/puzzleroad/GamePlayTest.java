/*
 * Plays through the game screens with GameTestSupport: the level grid's open and locked cells, a
 * swipe on a playing stage, clearing a stage, running the road into the hole, clearing a level's
 * last stage, and upgrading databases from versions 3 to 5. Each test starts from launch and
 * changes clear flags straight in the database before the screens read them. It steps the game
 * loop by hand with frame and framesWhile, asserting GameView.state between steps. Sounds are
 * checked through the shadow of GameFragment's static soundPool.
 */
package kim.soo.puzzleroad;

import static kim.soo.puzzleroad.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import kim.soo.board.Cell;
import kim.soo.puzzleroad.db.schema.GameTableSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    @Test
    public void levelGridShowsOpenAndLockedLevels() {
        MainActivity activity = launch();
        // Stage ids run three to a level, so _id 4 is level 2's first stage.
        setClear("S", "_id = ?", 4); // one stage of level 2 open
        GridView grid = levelGrid(activity);

        assertEquals(10, grid.getAdapter().getCount());
        // Position 0 is level 1, shown with the level2 string. Level 2, opened by its S stage,
        // shows 0%. Level 3 shows its locked layout instead of the button.
        View cleared = grid.getAdapter().getView(0, null, grid);
        View open = grid.getAdapter().getView(1, null, grid);
        View locked = grid.getAdapter().getView(2, null, grid);
        assertEquals("1\n[ " + activity.getString(R.string.level2) + " ]",
                ((TextView) cleared.findViewById(R.id.stage_btn)).getText().toString());
        assertEquals("2\n[ 0% ]", ((TextView) open.findViewById(R.id.stage_btn)).getText().toString());
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.stage_btn).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.desellayout).getVisibility());

        // Tapping a locked level leaves the stage list in place, while an open one starts the
        // game.
        tapLevel(grid, 2);
        assertTrue(screen(activity) instanceof StageSelectFragment);
        tapLevel(grid, 1);
        assertTrue(screen(activity) instanceof GameFragment);
    }

    @Test
    public void swipeSlidesALineOfTheLowestUnsolvedStage() {
        MainActivity activity = launch();
        // With stage 1 marked Y, the level opens on stage 2 of 3.
        setClear("Y", "_id = ?", 1);
        GameView view = openLevel(activity, 0);

        assertEquals(" STAGE [ 2 / 3 ] ", frame(view));
        Cell[][] cells = view.board.grid.cells;
        Cell[] row = {cells[1][2], cells[2][2], cells[3][2], cells[4][2]};
        // Swipe tile (0, 1) is board row 2. A right swipe shifts interior cells 1 to 4 of that row
        // one step right and wraps cell 4 to 1, and the shuffle sound plays once.
        swipe(view, 0, 1, 60, 0);

        assertSame(row[3], cells[1][2]);
        assertSame(row[0], cells[2][2]);
        assertEquals(1, shadowOf(GameFragment.soundPool).getResourcePlaybacks(R.raw.shuffle).size());
    }

    /** Lays the stage's road out, then pulls its first row one tile right: a left swipe joins it again. */
    private static GameView oneSwipeFromClear(GameView view) {
        kim.soo.board.Board grid = view.board.grid;
        grid.cells = solvedCells(grid);
        grid.slideLine(1, kim.soo.board.Direction.right);
        assertFalse(grid.isSolved());
        // Swipe tile row 0 is board row 1, so dx -60 slides that row back left.
        swipe(view, 0, 0, -60, 0);
        return view;
    }

    @Test
    public void joinedRoadClearsTheStageAndATapBuildsTheNext() {
        MainActivity activity = launch();
        GameView view = oneSwipeFromClear(openLevel(activity, 0));

        // Right after the joining swipe the game is walking the road, stage 1 is already marked Y,
        // and one of the two success sounds has played.
        assertEquals(GameState.personMovin, view.state);
        assertEquals("YNN", flags(1));
        assertTrue(shadowOf(GameFragment.soundPool).wasResourcePlayed(R.raw.success1)
                || shadowOf(GameFragment.soundPool).wasResourcePlayed(R.raw.success2));
        // Frames run until the walk ends in the dialog state; any tap then builds stage 2.
        framesWhile(view, GameState.personMovin);
        assertEquals(GameState.dialog, view.state);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(GameState.playing, view.state);
        assertEquals(" STAGE [ 2 / 3 ] ", frame(view));
    }

    @Test
    public void roadIntoTheHoleOpensTheAdScreenAndRebuildsTheStage() {
        MainActivity activity = launch();
        GameView view = openLevel(activity, 0);
        kim.soo.board.Board grid = view.board.grid;
        grid.cells = solvedCells(grid);
        // the road's second tile below the start becomes the hole
        int[][] road = grid.floodFill(grid.cells, grid.start, grid.end);
        // Only the interior 1 to 4 is scanned. A 3 there is the road's third point, (3, 2) on
        // stage 1.
        for (int x = 1; x <= 4; x++) {
            for (int y = 1; y <= 4; y++) {
                if (road[x][y] == 3) {
                    grid.cells[x][y] = new Cell();
                    grid.cells[x][y].setEmpty();
                }
            }
        }
        swipe(view, 0, 3, 60, 0); // the bottom row, away from the road's start

        // After the move the road still reaches the hole, so the game walks into it and plays the
        // hole sound.
        assertEquals(GameState.personMovingHole, view.state);
        assertTrue(shadowOf(GameFragment.soundPool).wasResourcePlayed(R.raw.hole));
        framesWhile(view, GameState.personMovingHole);

        // When the walk ends the ad screen starts, and the stage is rebuilt unsolved with its road
        // clear of the hole and no flag changed.
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadFullAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(GameState.playing, view.state);
        assertFalse(grid.isSolved());
        assertFalse(grid.hasReachableEmptyCell());
        assertEquals("NNN", flags(1));
    }

    @Test
    public void lastStageClearedOpensTheNextLevel() {
        MainActivity activity = launch();
        // Stages 1 and 2 of level 1 are marked Y, so joining stage 3 finishes the level.
        setClear("Y", "f_level = ? and _id < ?", 1, 3);
        GameView view = oneSwipeFromClear(openLevel(activity, 0));
        framesWhile(view, GameState.personMovin);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);

        // After the last stage the tap shows the stage_clear1 dialog. Confirming it leaves every
        // stage of levels 1 and 2 at S and returns to the stage list.
        assertEquals(activity.getString(R.string.stage_clear1), dialogTitle());
        confirm(latestDialog());
        assertEquals("SSS", flags(1));
        assertEquals("SSS", flags(2));
        assertTrue(screen(activity) instanceof StageSelectFragment);
    }

    @Test
    public void upgradeFromVersionsThreeToFiveKeepsOnlyTheShippedLevels() {
        // Each pass writes a fresh database at an old version holding a level 11 stage; opening it
        // through database() upgrades it.
        File file = PuzzleRoadApp.getAppContext().getDatabasePath("puzzleroad.db");
        for (int version = 3; version <= 5; version++) {
            SQLiteDatabase.deleteDatabase(file);
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL(GameTableSchema.createSql);
            old.execSQL("insert into t_game_data (f_level, f_data, f_clear_yn) values (?, ?, 'N')",
                    new Object[] {11, "Point(1, 0), Point(1, 5)"});
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = database();
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "t_game_data", "f_level > ?", new String[] {"10"}));
            // After the upgrade only levels 1 to 10 remain, three stages each, so 30 rows.
            assertEquals(30, DatabaseUtils.queryNumEntries(db, "t_game_data"));
            db.close();
        }
    }
}
