/*
 * Draws one bitmap in a tile-sized rectangle over the board and, for the car, walks it along a
 * list of pixel points a fixed number of pixels per frame. destRect is the single record of where
 * the sprite is: placeAt sets it from 1-based grid coordinates, moveTo from a pixel corner, and
 * advance reads it back each frame. setPath must be called before advance; when the last point is
 * reached, advance switches GameView's state to a dialog state.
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

import java.util.ArrayList;

import kim.soo.puzzleroad.util.AppUtils;

public class Sprite {
    /**
     * Scratch pixel position, reloaded from destRect at the start of every advance.
     */
    Point           position;
    Point           delta;
    Point           nextPoint;
    Context         context;
    Rect            boardRect;
    Rect            srcRect;
    Rect            destRect;
    Paint           paint;
    Bitmap          bitmap;

    ArrayList<Point> path;
    /**
     * Index of the path point currently being approached.
     */
    int             pathIndex;

    /**
     * Tiles per board side, used to derive the tile size from boardRect.
     */
    int             divisions;
    int             step = 12;	// bigger is faster.

    GameView        gameView;

    public Sprite(Context context, Point start, Rect boardRect, int divisions, int resourceId, GameView gameView) {
        this.gameView =     gameView;
        this.context =      context;
        this.srcRect =      new Rect(0, 0, 140, 140);
        this.destRect =     new Rect();
        this.paint =        new Paint(-1);
        this.boardRect =    boardRect;
        this.divisions =    divisions;
        this.position =     new Point();
        this.nextPoint =    new Point();
        this.delta =        new Point();

        Resources res = context.getResources();
        this.bitmap =       BitmapFactory.decodeResource(res, resourceId);

        placeAt(start);
    }

    /**
     * One frame of movement toward path[pathIndex]. Example: at (250, 500) heading for (450, 500),
     * delta becomes (12, 0); after 16 frames x is 442, within 12 of 450, so the car snaps there
     * and targets the next point.
     */
    public void advance() {
        position.set(destRect.left, destRect.top);
        nextPoint = path.get(pathIndex);
        delta.set(nextPoint.x - position.x, nextPoint.y - position.y);
        Resources res = context.getResources();

        // Horizontal movement takes priority in choosing the car image; downward or zero movement
        // uses car1.
        if (nextPoint.x - position.x > 0) {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.car4);
        } else if (nextPoint.x - position.x < 0) {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.car2);
        } else if ((nextPoint.y - position.y) < 0) {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.car3);
        } else {
            bitmap = BitmapFactory.decodeResource(res, R.drawable.car1);
        }

        AppUtils.logDebug("devtag", "next.x - now.x[%s]", nextPoint.x - position.x);
        AppUtils.logDebug("devtag", "next.y - now.y[%s]", nextPoint.y - position.y);


        // Reduces each nonzero component to its sign, then scales by step, so a diagonal delta
        // moves 12 pixels on both axes.
        if (delta.x != 0) {
            delta.x /= Math.abs(delta.x);
            delta.x *= step;
        }
        if (delta.y != 0) {
            delta.y /= Math.abs(delta.y);
            delta.y *= step;
        }
        position.set(position.x + delta.x, position.y + delta.y);
        moveTo(position);

        if (Math.abs(position.x - nextPoint.x) < step &&
                Math.abs(position.y - nextPoint.y) < step) {
            moveTo(nextPoint);
            pathIndex += 1;
        }
        // The dialog state depends on which route was running; the new state also stops
        // GameView.update from calling advance, so path is never read at index path.size().
        if (pathIndex == path.size()) {
            if (gameView.state == GameState.personMovin) {
                gameView.state = GameState.dialog;
            }
            else {
                gameView.state = GameState.dialogHole;
            }

            bitmap = BitmapFactory.decodeResource(res, R.drawable.car1);
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
    }

    /**
     * Takes 1-based grid coordinates because of the board's border; point (1, 1) maps to the
     * top-left tile of boardRect.
     */
    public void placeAt(Point point) {
        int tileWidth = (boardRect.right - boardRect.left) / divisions;
        int tileHeight = (boardRect.bottom - boardRect.top) / divisions;
        destRect.set(
                boardRect.left + (point.x - 1) * tileWidth,
                boardRect.top + (point.y - 1) * tileHeight,
                boardRect.left + (point.x) * tileWidth,
                boardRect.top + (point.y) * tileHeight
        );
    }

    public void setPath(ArrayList<Point> solvePath) {
        this.path = solvePath;
        // Starts at 1, so the first target is the path's second point.
        pathIndex = 1;
    }

    /**
     * Takes a pixel top-left corner; the rectangle stays one tile in size.
     */
    public void moveTo(Point point) {
        int tileWidth = (boardRect.right - boardRect.left) / divisions;
        int tileHeight = (boardRect.bottom - boardRect.top) / divisions;
        destRect.set(point.x, point.y, point.x + tileWidth, point.y + tileHeight);
    }
}
