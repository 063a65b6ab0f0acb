/*
 * Draws the stage-complete picture while the game is in its dialog state and turns the next
 * touch-down into a new board. From the dialog it advances the stage; otherwise it resets the
 * stage. It then rebuilds the grid, moves the car and flag to the grid's start and end, and sets
 * the game back to playing.
 */
package kim.soo.puzzleroad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class StageClearView {
	Bitmap completeBitmap;
	Rect srcRect;
	Rect dstRect;
	GameView game;

	public StageClearView(Context context, GameView _game, int width, int height) {
		game = _game;
		// Only the top-left 700 by 1,200 pixels of the bitmap are drawn, stretched to the view
		// size.
		srcRect = new Rect(0, 0, 700, 1200);
		dstRect = new Rect(0, 0, width, height);
		completeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stage_complete);
	}

	public void drawDialog(Canvas canvas) {
		if (game.state == GameState.dialog) {
			canvas.drawBitmap(completeBitmap, srcRect, dstRect, null);
		}
	}

	public void handleTouch(MotionEvent e, int boardSize) {
		if (e.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		if (game.state == GameState.dialog) {
			game.gameData.advanceStage();
		} else {
			game.gameData.resetStage();
		}
		game.board.grid.resetBoard(boardSize + 2, 1, game.gameData.getStage());
		game.carSprite.placeAt(game.board.grid.start);
		game.flagSprite.placeAt(game.board.grid.end);
		game.state = GameState.playing;
	}
}
