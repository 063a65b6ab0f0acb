/*
 * Renders a size×size board of tiles from a grid that is two cells wider each way, turns drag
 * gestures into animated row or column slides, and hands the car a pixel route when the puzzle is
 * solved or an empty cell becomes reachable. onTouch only arms a slide by setting slideIndex,
 * slideDirection and slideOffset 0; while GameView is in the playing state it calls updateSlide
 * each frame to advance the offset, and draw paints the shifted line. When the offset reaches a
 * tile width the grid itself is shifted, and the car sprite, set from outside through the car
 * field, receives a path from solvePath or solvePathToHole. A slideOffset of -1 marks the idle
 * state that all three methods check.
 */
package kim.soo.puzzleroad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

import kim.soo.board.Cell;
import kim.soo.board.Direction;
import kim.soo.puzzleroad.util.AppUtils;
import kim.soo.puzzleroad.util.Preferences;
import kim.soo.puzzleroad.db.GameDatabase;

@SuppressWarnings({"CanBeFinal", "StringConcatenationMissingWhitespace", "FieldCanBeLocal", "StringBufferReplaceableByString", "StringBufferMayBeStringBuilder", "SameParameterValue"})
public class Board {
    // Assigned by GameView after construction; updateSlide dereferences car, so it must be set
    // before the first slide completes.
    public Sprite       car, flag;
    private Context     context;
    private GameView    gameView;

    // Minimum drag in pixels along one axis before a move starts a slide.
    private int threshold =     50;
    // Touch-down position of the current gesture, or -1 once a slide has been started from it, so
    // one drag starts at most one slide.
    private int downX =         -1, downY =             -1;
    // slideOffset is how far the sliding line has moved in pixels, -1 when no slide is running;
    // slideStep is the per-frame increment.
    private int slideOffset =   -1, slideStep;
    // Zero-based row for horizontal slides, or column for vertical slides, that is being moved.
    private int slideIndex;

    private Paint whitePaint, blackPaint;

    // Logical grid of size + 2 per side; visible tiles are indices 1 through size, so every screen
    // index is shifted by one when reading cells or flood values.
    public kim.soo.board.Board grid;
    public Rect         boardRect;

    private int         size;
    private Rect        srcRect, dstRect;
    private Bitmap[]    altTileBitmaps;
    private Bitmap[]    tileBitmaps;
    private Direction   slideDirection;

    // Static, so it keeps the value written by the most recent constructor call across all
    // instances.
    public static int stageId = 0;

    public Board(Context context, GameView gameView, Rect boardRect, int size, int stage, int round) {
        this.context = context;
        this.gameView = gameView;
        // Writes the static field through the instance; the round argument lands here, not stage.
        this.stageId = round;

        whitePaint = new Paint();
        whitePaint.setColor(0xffffffff);

        blackPaint = new Paint();
        blackPaint.setColor(0xff000000);
        blackPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.myFontSize));

        // The stage argument, not round, selects the grid layout.
        this.grid = new kim.soo.board.Board(size + 2, 1, stage);

        this.boardRect = boardRect;
        this.size = size;

        // Every tile bitmap is sampled from its top-left 140×140 pixels and scaled into dstRect.
        this.srcRect = new Rect(0, 0, 140, 140);
        this.dstRect = new Rect();

        Resources resources = context.getResources();
        // Indexed by Cell.getType(), so cell types must stay within 0 to 7; this set is drawn for
        // cells whose flood-table entry is nonzero.
        this.tileBitmaps =      new Bitmap[8];
        tileBitmaps[0] =        BitmapFactory.decodeResource(resources, R.drawable.a0);
        tileBitmaps[1] =        BitmapFactory.decodeResource(resources, R.drawable.a1);
        tileBitmaps[2] =        BitmapFactory.decodeResource(resources, R.drawable.a2);
        tileBitmaps[3] =        BitmapFactory.decodeResource(resources, R.drawable.a3);
        tileBitmaps[4] =        BitmapFactory.decodeResource(resources, R.drawable.a4);
        tileBitmaps[5] =        BitmapFactory.decodeResource(resources, R.drawable.a5);
        tileBitmaps[6] =        BitmapFactory.decodeResource(resources, R.drawable.a6);
        tileBitmaps[7] =        BitmapFactory.decodeResource(resources, R.drawable.a7);

        // Drawn instead of tileBitmaps for cells whose flood-table entry is 0.
        this.altTileBitmaps =   new Bitmap[8];
        altTileBitmaps[0] =     BitmapFactory.decodeResource(resources, R.drawable.b0);
        altTileBitmaps[1] =     BitmapFactory.decodeResource(resources, R.drawable.b1);
        altTileBitmaps[2] =     BitmapFactory.decodeResource(resources, R.drawable.b2);
        altTileBitmaps[3] =     BitmapFactory.decodeResource(resources, R.drawable.b3);
        altTileBitmaps[4] =     BitmapFactory.decodeResource(resources, R.drawable.b4);
        altTileBitmaps[5] =     BitmapFactory.decodeResource(resources, R.drawable.b5);
        altTileBitmaps[6] =     BitmapFactory.decodeResource(resources, R.drawable.b6);
        altTileBitmaps[7] =     BitmapFactory.decodeResource(resources, R.drawable.b7);

        // Example: a 1000-pixel-wide board gives 66 pixels per frame; with size 4 the 250-pixel
        // tile needs four updateSlide calls (66, 132, 198, 264) to finish a slide.
        this.slideStep =        boardRect.width() / 15;
    }

    // Returns the zero-based row only when both y values lie strictly inside the same row band,
    // else -1. Example: top 300, height 800, size 4 gives 200-pixel rows; downY 450 and upY 480
    // both fall between 300 and 500, so 0. A y exactly on a border, or in the remainder pixels
    // left by the integer division, yields -1.
    private int rowAt(int downY, int upY) {
        int tileHeight = boardRect.height() / size;
        for (int y = 0; y < size; y += 1) {
            if (boardRect.top + (tileHeight * y) < downY && downY < boardRect.top + (tileHeight * (y + 1))) {
                if (boardRect.top + (tileHeight * y) < upY && upY < boardRect.top + (tileHeight * (y + 1))) {
                    return y;
                }
            }
        }
        return -1;
    }

    // Column counterpart of rowAt, using boardRect.left and the tile width with the same strict
    // bounds and -1 result.
    private int columnAt(int downX, int upX) {
        int tileWidth = boardRect.width() / size;
        for (int x = 0; x < size; x += 1) {
            if (boardRect.left + (tileWidth * x) < downX && downX < boardRect.left + (tileWidth * (x + 1))) {
                if (boardRect.left + (tileWidth * x) < upX && upX < boardRect.left + (tileWidth * (x + 1))) {
                    return x;
                }
            }
        }
        return -1;
    }

    // Builds the car's route to grid.end as the pixel top-left corner of each tile, in the order
    // the flood table numbers them.
    public ArrayList<Point> solvePath() {
        ArrayList<Point> resultArrayList = new ArrayList<>();

        // Next flood number to look for; the route follows 1, 2, 3 and so on in sequence.
        int n = 1;
        // The table is indexed [column][row] in grid coordinates including the border, matching
        // grid.end.x and grid.end.y.
        int[][] floodTable = grid.floodFill(grid.cells, grid.start, grid.end);

        // Each pass scans every cell; one pass can collect several consecutive numbers when they
        // occur later in scan order, and the loop exits only through the return at grid.end.
        while (true) {
            for (int column = 0; column < size + 2; column += 1) {
                for (int row = 0; row < size + 2; row += 1) {
                    if (floodTable[column][row] == n) {
                        int tileWidth = boardRect.width() / size;
                        int tileHeight = boardRect.height() / size;
                        // Subtracting 1 removes the border offset. Example: column 2, row 1 with
                        // left 50, top 300 and 200-pixel tiles gives (250, 300).
                        resultArrayList.add(
                                new Point(boardRect.left + (column - 1) * tileWidth,
                                boardRect.top + (row - 1) * tileHeight
                        ));
                        n++;
                        if (column == grid.end.x && row == grid.end.y) {
                            return resultArrayList;
                        }
                    }
                }
            }
        }
    }

    // Paints one frame of the board; the flood table is recomputed every frame so the tile art
    // tracks the current grid.
    public void draw(Canvas canvas) {
        canvas.drawRect(boardRect, whitePaint);
        int tileWidth = boardRect.width() / size;
        int tileHeight = boardRect.height() / size;

        Cell[][] cells = grid.cells;
        int[][] floodTable = grid.floodFill(grid.cells, grid.start, grid.end);

        // While sliding, the tile leaving one edge is also drawn entering from the opposite edge,
        // so the line appears to wrap around.
        if (slideOffset != -1) {
            // Downward slide of column slideIndex: the bottom visible cell (grid row size) is
            // drawn one tile above the board and moved down by slideOffset.
            if (slideDirection == Direction.down) {
                dstRect.set(
                        boardRect.left + (slideIndex * tileWidth),
                        boardRect.top - tileHeight + slideOffset,
                        boardRect.left + (slideIndex * tileWidth) + tileWidth,
                        boardRect.top + slideOffset
                );
                if (floodTable[slideIndex + 1][size] != 0) {
                    canvas.drawBitmap(tileBitmaps[cells[slideIndex + 1][size].getType()], srcRect, dstRect, whitePaint);
                } else {
                    canvas.drawBitmap(altTileBitmaps[cells[slideIndex + 1][size].getType()], srcRect, dstRect, whitePaint);
                }
            }
            else if (slideDirection == Direction.up) {
                // Upward slide: the top visible cell (grid row 1) enters from below the board.
                dstRect.set(
                        boardRect.left + (slideIndex * tileWidth),
                        boardRect.bottom - slideOffset,
                        boardRect.left + (slideIndex * tileWidth) + tileWidth,
                        boardRect.bottom + tileHeight - slideOffset
                );
                if (floodTable[slideIndex + 1][1] != 0) {
                    canvas.drawBitmap(tileBitmaps[cells[slideIndex + 1][1].getType()], srcRect, dstRect, whitePaint);
                } else {
                    canvas.drawBitmap(altTileBitmaps[cells[slideIndex + 1][1].getType()], srcRect, dstRect, whitePaint);
                }
            }
            else if (slideDirection == Direction.right) {
                // Rightward slide of row slideIndex: the rightmost visible cell (grid column size)
                // enters from the left edge.
                dstRect.set(
                        boardRect.left - tileWidth + slideOffset,
                        boardRect.top + (slideIndex * tileHeight),
                        boardRect.left + slideOffset,
                        boardRect.top + (slideIndex * tileHeight) + tileHeight
                );
                if (floodTable[size][slideIndex + 1] != 0) {
                    canvas.drawBitmap(tileBitmaps[cells[size][slideIndex + 1].getType()], srcRect, dstRect, whitePaint);
                } else {
                    canvas.drawBitmap(altTileBitmaps[cells[size][slideIndex + 1].getType()], srcRect, dstRect, whitePaint);
                }
            }
            else if (slideDirection == Direction.left) {
                // Leftward slide: the leftmost visible cell (grid column 1) enters from the right
                // edge.
                dstRect.set(
                        boardRect.right - slideOffset,
                        boardRect.top + (slideIndex * tileHeight),
                        boardRect.right + tileWidth - slideOffset,
                        boardRect.top + (slideIndex * tileHeight) + tileHeight
                );
                if (floodTable[1][slideIndex + 1] != 0) {
                    canvas.drawBitmap(tileBitmaps[cells[1][slideIndex + 1].getType()], srcRect, dstRect, whitePaint);
                } else {
                    canvas.drawBitmap(altTileBitmaps[cells[1][slideIndex + 1].getType()], srcRect, dstRect, whitePaint);
                }
            }
        }

        // Visible tile (col, row) maps to grid cell [col + 1][row + 1]; only tiles in the sliding
        // line are shifted by slideOffset.
        for (int col = 0; col < size; col += 1) {
            for (int row = 0; row < size; row += 1) {
                dstRect.set(
                        boardRect.left + (col * tileWidth),
                        boardRect.top + (row * tileHeight),
                        boardRect.left + ((col) * tileWidth) + tileWidth,
                        boardRect.top + ((row) * tileHeight) + tileHeight
                );

                if (slideOffset != -1) {
                    if (slideDirection == Direction.down && col == slideIndex) {
                        dstRect.bottom += slideOffset;
                        dstRect.top += slideOffset;
                    }
                    else if (slideDirection == Direction.up && col == slideIndex) {
                        dstRect.bottom -= slideOffset;
                        dstRect.top -= slideOffset;
                    }
                    else if (slideDirection == Direction.right && row == slideIndex) {
                        dstRect.right += slideOffset;
                        dstRect.left += slideOffset;
                    }
                    else if (slideDirection == Direction.left && row == slideIndex) {
                        dstRect.right -= slideOffset;
                        dstRect.left -= slideOffset;
                    }
                }
                // Art is chosen by flood value: nonzero uses tileBitmaps, zero uses
                // altTileBitmaps.
                if (floodTable[col + 1][row + 1] != 0) {
                    canvas.drawBitmap(tileBitmaps[cells[col + 1][row + 1].getType()], srcRect, dstRect, whitePaint);
                } else {
                    canvas.drawBitmap(altTileBitmaps[cells[col + 1][row + 1].getType()], srcRect, dstRect, whitePaint);
                }
            }
        }
        // These two white fills cover anything drawn past the board's bottom and right edges, such
        // as the entering tile or the end of the shifted line.
        canvas.drawRect(0, boardRect.bottom, canvas.getWidth(), canvas.getHeight(), whitePaint);
        canvas.drawRect(boardRect.right, 0, canvas.getWidth(), canvas.getHeight(), whitePaint);
    }

    // ACTION_UP and other actions are ignored; the next ACTION_DOWN overwrites the stored start
    // point.
    public void onTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE :
                if (downX != -1 && downY != -1) {
                    // Row and column are -1 unless the drag has stayed within a single row or
                    // column, so a drag that crosses a line boundary starts nothing on that axis.
                    int row = rowAt(downY, (int) ev.getY());
                    int column = columnAt(downX, (int) ev.getX());

                    int xDiff = (int) ev.getX() - downX;
                    int yDiff = (int) ev.getY() - downY;

                    // Horizontal tests come first, so a diagonal drag past the threshold on both
                    // axes slides the row. Example: dx 60 and dy 70 inside one tile gives a right
                    // slide.
                    if (xDiff > threshold && row != -1) {
                        downX = -1; downY = -1;
                        slideIndex = row;
                        slideDirection = Direction.right;
                        slideOffset = 0;
                    }
                    else if (xDiff < -threshold && row != -1) {
                        downX = -1; downY = -1;
                        slideIndex = row;
                        slideDirection = Direction.left;
                        slideOffset = 0;
                    }
                    else if (yDiff > threshold && column != -1) {
                        downX = -1; downY = -1;
                        slideIndex = column;
                        slideDirection = Direction.down;
                        slideOffset = 0;
                    }
                    else if (yDiff < -threshold && column != -1) {
                        downX = -1; downY = -1;
                        slideIndex = column;
                        slideDirection = Direction.up;
                        slideOffset = 0;
                    }

                    // A slide started on this move only when downX was just cleared above.
                    if(downX == -1 && Preferences.getInstance().getBoolean("prefSoundYn", true)){
                        GameFragment.soundPool.play(GameFragment.shuffleSoundId, 1, 1, 0, 0, 1);
                    }
                }
                break;
        }
    }

    // Same scan as solvePath, but the route ends at the empty cell returned by grid.getEmptyCell.
    public ArrayList<Point> solvePathToHole() {
        ArrayList<Point> resultArrayList = new ArrayList<>();

        int n = 1;
        Point holeCell = grid.getEmptyCell();
        int[][] floodTable = grid.floodFill(grid.cells, grid.start, holeCell);

        while (true) {
            for (int column = 0; column < size + 2; column += 1) {
                for (int row = 0; row < size + 2; row += 1) {
                    if (floodTable[column][row] == n) {
                        int tileWidth = boardRect.width() / size;
                        int tileHeight = boardRect.height() / size;
                        resultArrayList.add(
                                new Point(
                                        boardRect.left + (column - 1) * tileWidth,
                                        boardRect.top + (row - 1) * tileHeight
                                ));
                        n += 1;

                        if (column == holeCell.x && row == holeCell.y) {
                            return resultArrayList;
                        }
                    }
                }
            }
        }
    }

    // Advances a running slide by slideStep; on completion shifts the grid, then starts the car on
    // a solved puzzle or a reachable empty cell.
    public void updateSlide() {
        if (slideOffset != -1) {
            slideOffset += slideStep;
            int tileWidth = boardRect.width() / size;
            // The limit is the tile width for all four directions.
            if (slideOffset >= tileWidth) {
                // slide completed!
                slideOffset = -1;
                // Grid lines are 1-based because of the border.
                grid.slideLine(slideIndex + 1, slideDirection);
                if (grid.isSolved()) {

                    //sound
                    if(Preferences.getInstance().getBoolean("prefSoundYn", true)){
                        // Yields 0 or 1 with equal chance, picking one of the two success sounds.
                        int random = (int) (Math.random() * 2.0);
                        if(random == 0){
                            GameFragment.soundPool.play(GameFragment.success1SoundId, 1, 1, 0, 0, 1);
                        }else if(random == 1){
                            GameFragment.soundPool.play(GameFragment.success2SoundId, 1, 1, 0, 0, 1);
                        }
                    }

                    car.setPath(solvePath());
                    // This state makes GameView.update stop calling updateSlide and advance the
                    // car each frame instead.
                    gameView.state = GameState.personMovin;

                    // db update
                    GameDatabase gameDB = new GameDatabase(PuzzleRoadApp.getAppContext());
                    // Marks the row whose _id equals kim.soo.board.Board.stageId as cleared; that
                    // is the grid class's static field, not this class's stageId.
                    String sql = String.format("update %s set %s = 'Y' where _id = %s",
                            "t_game_data",
                            "f_clear_yn",
                            kim.soo.board.Board.stageId
                    );
                    AppUtils.logDebug("devtag", "sql[%s]", sql);
                    // open, execute and close run synchronously on the game-loop thread that calls
                    // updateSlide.
                    gameDB.open();
                    gameDB.execute(sql);
                    gameDB.close();
                }

                // Evaluated even after a solve, so when both conditions hold the hole route and
                // personMovingHole replace the solved route and personMovin.
                if (grid.hasReachableEmptyCell()) {
                    car.setPath(solvePathToHole());
                    gameView.state = GameState.personMovingHole;

                    //sound
                    if(Preferences.getInstance().getBoolean("prefSoundYn", true)){
                        GameFragment.soundPool.play(GameFragment.holeSoundId, 1, 1, 0, 0, 1);
                    }
                }
            }
        }

    }
}
