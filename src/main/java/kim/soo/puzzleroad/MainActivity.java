/*
 * Hosts every screen in the R.id.MainFragment container and routes the back key by
 * AppUtils.currentScreen. The main menu needs two presses to exit, and the stage select and
 * settings screens return to the menu. The game screen returns to stage select only while
 * GameView.animating is set. The activity also loads the banner ad, applies the keep-screen-on
 * preference, offers reset and share menu items, and points the shared app context at itself on
 * resume.
 */
package kim.soo.puzzleroad;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kim.soo.puzzleroad.util.AppUtils;
import kim.soo.puzzleroad.util.Preferences;

public class MainActivity extends Activity {

	/**
	 * Both ids are constant expressions, so they can serve as case labels in
	 * onOptionsItemSelected.
	 */
	private final int resetMenuId = Menu.FIRST;
	private final int shareMenuId = Menu.FIRST + 1;

	AdView adView = null;

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft;
		MainMenuFragment f;
		ft = fm.beginTransaction();
		f = new MainMenuFragment(this);
		Preferences prefs = Preferences.getInstance();
		boolean prefScreenOn = prefs.getBoolean("prefScreenOn", true);

		// AppUtils.currentScreen: 1 main menu, 2 stage select, 3 game, 4 settings.
		switch (AppUtils.currentScreen) {
		case 1:
			Long currentTime = System.currentTimeMillis();
			// With the 1,200 ms window, a press at t=5,000 shows the toast and one at t=5,800
			// exits. The first press after launch always warns, since the stored time starts at 0.
			if (currentTime - lastBackPressMillis > 1200) {
				lastBackPressMillis = currentTime;
				AppUtils.showToast(this, "한 번 더 누르면 종료합니다.");
				break;
			}
			// After the activity finishes, the case 2 steps also run and swap the menu in again.
			super.onBackPressed();
			// falls through
		case 2:
			if (prefScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			 else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			AppUtils.currentScreen = 1;
			ft.replace(R.id.MainFragment, f);
			ft.commit();
			break;
		case 3: // for play,
			// While GameView.animating is false the press is ignored.
			if (GameView.animating) {
				AppUtils.currentScreen = 2;
				ft.replace(R.id.MainFragment, new StageSelectFragment(this));
				ft.commit();
			}
			break;
		case 4: // settings
			if (prefScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			AppUtils.currentScreen = 1;
			ft.replace(R.id.MainFragment, f);
			ft.commit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		super.onCreate(savedInstanceState);
		adView = this.findViewById(R.id.adView);

			AdRequest adRequest = AppUtils.buildAdRequest();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);

		AppUtils.currentScreen = 1;

		final MainMenuFragment f = new MainMenuFragment(this);
		Preferences prefs = Preferences.getInstance();
		// The screen stays on unless the preference has been turned off.
		boolean ScreenOn = prefs.getBoolean("prefScreenOn", true);

		if (ScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.MainFragment, f);
		ft.commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, resetMenuId, 0, "リセット");
		menu.add(0, shareMenuId, 0, "つぶやく");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case resetMenuId:
			SettingsFragment.confirmDataReset(this);
			return true;
		case shareMenuId:
			MainMenuFragment.shareApp(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Later getAppContext calls return this activity instead of the application context.
		PuzzleRoadApp.setAppContext(this);
		super.onResume();
	}

	long lastBackPressMillis = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process, so static state such as AppUtils.currentScreen starts fresh on the
		// next launch.
		System.exit(0);
	}
}
