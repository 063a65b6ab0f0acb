/*
 * Draws the stage title centred near the top of the screen. It keeps a local stage number, and a
 * StageCounter holds the highest stage reached.
 */
package kim.soo.puzzleroad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import kim.soo.board.Board;
import kim.soo.puzzleroad.util.AppUtils;

public class StageHud {
	private StageCounter counter;
	private int stage;
	private Paint paint;
	private Context context;

	public StageHud(Context ctx) {
		context = ctx;
		counter = new StageCounter(ctx);
		stage = 1;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.myFontSize));
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	}

	public void resetStage() {
		stage = 1;
	}

	public void drawStageText(Canvas canvas) {
		
		int height = AppUtils.getScreenHeight(PuzzleRoadApp.getAppContext());
		
		// The text uses Board's static stage values, not the local stage field.
		String message = String.format(" STAGE [ %s / %s ] ", Board.stageId, Board.maxStage);
		int xPos = canvas.getWidth() / 2 - (int) (paint.measureText(message) / 2);
		
		// The baseline sits at 1/24 of the screen height, for example 80 pixels on a
		// 1,920-pixel-tall screen.
		int yPos = height / 24;

		canvas.drawText(message, xPos, yPos, paint);
	}

	public int getStage() {
		return stage;
	}

	public void advanceStage() {
		stage++;
		// The counter only rises, so resetStage leaves the highest stage untouched.
		if (stage > counter.getStage()) {
			counter.setStage(stage);
		}
	}

}
