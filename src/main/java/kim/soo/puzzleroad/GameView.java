/*
 * Hosts the game on a SurfaceView: it sizes the board from the display, builds the Board and the
 * car and flag sprites, and runs a render thread that updates, draws and sleeps each frame. The
 * thread is created in surfaceCreated, started by surfaceChanged, and stopped when
 * surfaceDestroyed clears gameThread. The state field drives everything: playing sends touches and
 * updates to the board, the two moving states advance the car, and the dialog states show
 * StageClearView. Board and Sprite change state themselves when a puzzle is solved or the car's
 * route ends.
 */
package kim.soo.puzzleroad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Static flag: true while the board accepts slides, false while the car moves.
     */
    public static boolean animating = true;

    public GameState state;
    private Context context;
    public StageHud gameData;
    private long tickDelay = 1L;
    private Handler handler = new Handler();
    /**
     * Visible tiles per side; the grid built from it is boardSize + 2.
     */
    private int boardSize = 4;
    public Board board;

    public Sprite carSprite;

    public Sprite flagSprite;
    private Bitmap background;
    private Rect srcRect, dstRect;
    private Runnable tickRunnable;
    private SurfaceHolder holder;
    /**
     * Volatile because surfaceDestroyed clears it on the UI thread while run polls it on the game
     * thread.
     */
    private volatile Thread gameThread;
    FrameTimer frameLimiter;
    private StageClearView dialog;

    public GameView(Context context, int round) {
        super(context);
        this.context = context;
        this.gameData = new StageHud(context);

        this.frameLimiter = new FrameTimer(30);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Example: a 1920-pixel display leaves 1646 pixels, the height the background and board
        // are fitted into.
        height = height - height / 7;
        srcRect = new Rect(0, 0, 700, 1200);
        dstRect = new Rect(0, 0, width, height);

        dialog = new StageClearView(context, this, width, height);

        int boardOffset = width / 14;
        // The added and subtracted offsets cancel, giving left width/14, top height/3.3, right
        // width*13/14 and bottom height*5/6; for 1080×1646 that is (77, 498, 1002, 1371).
        Rect boardRect = new Rect(
                boardOffset,
                (int) (height / 3.3),
                (width * 13 / 14) - boardOffset + boardOffset,
                height * 5 / 6 - (int) (height / 3.3) + (int) (height / 3.3));

        // round reaches Board's static stageId, while the stage from StageHud picks the grid.
        board = new Board(context, this, boardRect, boardSize, gameData.getStage(), round);

        carSprite = new Sprite(context, board.grid.start, board.boardRect, boardSize, R.drawable.car1, this);
        flagSprite = new Sprite(context, board.grid.end, board.boardRect, boardSize, R.drawable.flag, this);
        // Board needs these references to hand the car a path when a slide completes.
        board.car = carSprite;
        board.flag = flagSprite;

        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_game);
        state = GameState.playing;

        getHolder().addCallback(this);

        // Reposts itself every tickDelay ms on the handler's looper, until the view leaves its window.
        tickRunnable = new Runnable() {
            public void run() {
                tick();
                handler.postDelayed(this, tickDelay);
            }
        };
        handler.postDelayed(tickRunnable, tickDelay);
    }

    /**
     * Called once per frame on the game thread before draw.
     */
    private void update() {
        if (state == GameState.playing) {
            animating = true;
            board.updateSlide();
        }
        else if (state == GameState.personMovin) {
            animating = false;
            carSprite.advance();
        }
        else if (state == GameState.personMovingHole) {
            animating = false;
            carSprite.advance();
        }
    }

    private void tick() {

    }

    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Draw order matters: board tiles, then the background bitmap over them, then flag, car,
        // dialog and HUD text.
        super.draw(canvas);
        board.draw(canvas);
        canvas.drawBitmap(background, srcRect, dstRect, null);
        flagSprite.draw(canvas);
        carSprite.draw(canvas);

        // Reached when the car finishes its route to an empty cell: after a 500 ms pause on the
        // render thread, LoadFullAdActivity is started, the stage is reset and the grid and
        // sprites rebuilt for play.
        if (state == GameState.dialogHole) {
            state = GameState.playing;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Intent fullAdIntent = new Intent(PuzzleRoadApp.getAppContext(), LoadFullAdActivity.class);
            PuzzleRoadApp.getAppContext().startActivity(fullAdIntent);

            gameData.resetStage();
            board.grid.resetBoard(boardSize + 2, 1, gameData.getStage());
            carSprite.placeAt(board.grid.start);
            flagSprite.placeAt(board.grid.end);
            state = GameState.playing;
        }

        // The dialogHole branch above always sets state back to playing, so only dialog reaches
        // this draw.
        if (state == GameState.dialog || state == GameState.dialogHole) {
            dialog.drawDialog(canvas);
        }

        gameData.drawStageText(canvas);

    } // end draw()

    /**
     * Returning true consumes every event, so the view keeps receiving the rest of each gesture
     * after ACTION_DOWN.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (state == GameState.playing) {
            board.onTouch(event);
        }
        else if (state == GameState.dialog || state == GameState.dialogHole) {
            this.dialog.handleTouch(event, boardSize);
        }
        else if (state == GameState.title) {
            state = GameState.playing;
        }
        return true;
    }

    public void run() {
        // Ends after surfaceDestroyed sets gameThread to null; the frame in progress still
        // completes.
        while (gameThread != null) {
            update();
            // lockCanvas can return null, which draw handles by returning early.
            Canvas canvas = holder.lockCanvas();
            draw(canvas);

            try {
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                // ignore...
            }

            try {
                // Sleeps for the nanoseconds FrameTimer.computeSleep reports.
                TimeUnit.NANOSECONDS.sleep(frameLimiter.computeSleep());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the first change after surfaceCreated starts the thread; later ones find it running.
        if (gameThread != null && gameThread.getState() == Thread.State.NEW) {
            gameThread.start();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // Created but not started; surfaceChanged starts it.
        gameThread = new Thread(this);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        gameThread = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }
}
