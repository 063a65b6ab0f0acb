/*
 * Keeps one process-wide Context, set to the application context at startup and replaced by
 * whatever setAppContext later receives.
 */
package kim.soo.puzzleroad;

import android.app.Application;
import android.content.Context;

public class PuzzleRoadApp extends Application {

	private static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		PuzzleRoadApp.appContext = context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
