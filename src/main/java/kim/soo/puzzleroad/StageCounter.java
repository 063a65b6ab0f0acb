package kim.soo.puzzleroad;

import android.content.Context;

/**
 * Holds one stage number that starts at 1; setStage stores any value unchanged.
 */
public class StageCounter {

	@SuppressWarnings("unused")
	private Context context;
	private int stage;

	public StageCounter(Context ctx) {
		context = ctx;
		stage = 1;
	}

	// ---get current stage number---
	public int getStage() {
		return stage;
	}

	// ---set current stage number---
	public void setStage(int curStage) {
		this.stage = curStage;
	}
}
