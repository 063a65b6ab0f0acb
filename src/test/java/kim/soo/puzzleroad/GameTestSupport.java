/*
 * Drives the app by hand on Robolectric's main looper: launch builds MainActivity, and each UI
 * helper idles the looper after acting so posted fragment changes land before the caller asserts.
 * The screen helpers chain: levelGrid clicks Start from the main menu, and openLevel taps a grid
 * cell and returns the GameView that game_main then holds. frame and swipe take the game thread's
 * place, calling update and draw directly. The database helpers open GameDatabase once first and
 * then edit or read t_game_data with raw SQL.
 */
package kim.soo.puzzleroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kim.soo.board.Cell;
import kim.soo.puzzleroad.db.GameDatabase;
import kim.soo.puzzleroad.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a player does: screens, taps, swipes and frames of the game loop. */
public class GameTestSupport {

    public static MainActivity launch() {
        // Preferences keeps its first instance, which would read an earlier test's files.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        // setup runs the activity through create, start and resume, and idle then runs what it
        // posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.MainFragment);
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static GridView levelGrid(MainActivity activity) {
        // Needs the main menu on screen, since it presses Start there to reach the level grid.
        click(activity, R.id.btnStart);
        return (GridView) activity.findViewById(R.id.gv_01);
    }

    public static void tapLevel(GridView grid, int position) {
        // The item view is built afresh from the adapter, and the position doubles as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    public static GameView openLevel(MainActivity activity, int position) {
        tapLevel(levelGrid(activity), position);
        // The GameView is taken as game_main's first child.
        return (GameView) ((ViewGroup) activity.findViewById(R.id.game_main)).getChildAt(0);
    }

    /** One pass of GameView.run: update, then draw. Returns the text the HUD drew. */
    public static String frame(GameView view) {
        final StringBuilder hud = new StringBuilder();
        ReflectionHelpers.callInstanceMethod(view, "update");
        // The Canvas subclass records every drawText call in order. The 1-by-1 bitmap is only a
        // target, so other drawing has no visible effect.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                hud.append(text);
            }
        });
        return hud.toString();
    }

    public static void framesWhile(GameView view, GameState state) {
        // At most 500 frames run, so a state that never changes ends the loop and the caller's
        // next assert fails instead of hanging.
        for (int i = 0; i < 500 && view.state == state; i++) {
            frame(view);
        }
    }

    public static void touch(GameView view, int action, int x, int y) {
        // Down time and event time are both 0, and no modifier keys are set.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Swipes one tile's worth along board row (dx) or column (dy) from the given tile. */
    public static void swipe(GameView view, int col, int row, int dx, int dy) {
        Rect r = view.board.boardRect;
        // The board is taken as 4 tiles across. With a 400-pixel-wide rect, col 1 touches left +
        // 100 + 10, the 10 keeping the point inside the tile.
        int x = r.left + r.width() / 4 * col + 10, y = r.top + r.height() / 4 * row + 10;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves a tenth of the way, then to the full offset twice, with no ACTION_UP.
        // Six frames follow so the move's effect is in the cells before the caller checks.
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 10, y + dy / 10);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        for (int i = 0; i < 6; i++) {
            frame(view);
        }
    }

    /** The level's current stage laid out as its road runs, as kim.soo.board.Board builds it before shuffling. */
    public static Cell[][] solvedCells(kim.soo.board.Board grid) {
        // buildCellsFromPath is private and leaves null where no road runs. Those slots become
        // plain Cells so every slot can be read and slid.
        Cell[][] cells = ReflectionHelpers.callInstanceMethod(grid, "buildCellsFromPath");
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j] == null) {
                    cells[i][j] = new Cell();
                }
            }
        }
        return cells;
    }

    public static SQLiteDatabase database() {
        // Opening and closing GameDatabase first makes sure the file exists with the app's schema
        // and rows; the raw handle then opens that same file.
        new GameDatabase(PuzzleRoadApp.getAppContext()).open().close();
        return SQLiteDatabase.openDatabase(PuzzleRoadApp.getAppContext().getDatabasePath("puzzleroad.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void setClear(String flag, String where, Object... args) {
        SQLiteDatabase db = database();
        List<Object> values = new ArrayList<>();
        // The flag binds to the first ?, then args fill the where clause: setClear("Y", "f_level =
        // ? and _id < ?", 1, 3) binds Y, 1, 3.
        values.add(flag);
        for (Object arg : args) {
            values.add(arg);
        }
        // The where text goes into the SQL as given; only the values go through binding.
        db.execSQL("update t_game_data set f_clear_yn = ? where " + where, values.toArray());
        db.close();
    }

    /** The clear flags of a level's stages, in _id order, e.g. "YNN". */
    public static String flags(int level) {
        SQLiteDatabase db = database();
        // A level with no rows gives an empty string.
        Cursor c = db.rawQuery("select f_clear_yn from t_game_data where f_level = ? order by _id",
                new String[] {String.valueOf(level)});
        StringBuilder flags = new StringBuilder();
        while (c.moveToNext()) {
            flags.append(c.getString(0));
        }
        c.close();
        db.close();
        return flags.toString();
    }

    public static AlertDialog latestDialog() {
        // Whichever dialog was shown last, on any screen.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title of the latest dialog built on R.layout.dialog_alert. */
    public static String dialogTitle() {
        return ((TextView) shadowOf(latestDialog()).getView().findViewById(R.id.title)).getText().toString();
    }

    public static void confirm(AlertDialog dialog) {
        // Presses the positive button, then idles so the work its handler posts finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
