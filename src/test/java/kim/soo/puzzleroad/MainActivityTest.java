/*
 * Tests MainActivity's menu, settings, reset, review, share, back navigation and options menu.
 * Each test launches fresh and acts through GameTestSupport's helpers or by calling activity
 * callbacks directly. It then reads the screen fragment, started intents, toasts, dialogs and
 * stage flags. Settings and reset reach preference listeners straight through their
 * PreferenceFragment, and the back test also drives GameView's surface callbacks to see its loop
 * thread stop.
 */
package kim.soo.puzzleroad;

import static kim.soo.puzzleroad.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static boolean screenKeptOn(MainActivity activity) {
        // True while the window carries the keep-screen-on flag.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void clickPreference(MainActivity activity, String key) {
        Preference preference = ((PreferenceFragment) screen(activity)).findPreference(key);
        // Calls the preference's click listener directly, so the preference must have one set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    @Test
    public void startShowsMainMenuUnderBanner() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof PuzzleRoadApp);
        assertTrue(screen(activity) instanceof MainMenuFragment);
        for (int id : new int[] {R.id.btnStart, R.id.setBtn, R.id.reviewBtn, R.id.gongyuBtn}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(activity.findViewById(R.id.adView));
        // The screen is kept on by default.
        assertTrue(screenKeptOn(activity));
    }

    @Test
    public void settingsTurnSoundAndScreenOffAndShowTheLicence() {
        MainActivity activity = launch();
        // Opens settings, where both checkboxes are then unchecked directly rather than tapped.
        click(activity, R.id.setBtn);
        ((CheckBoxPreference) ((PreferenceFragment) screen(activity)).findPreference("prefSoundYn")).setChecked(false);
        ((CheckBoxPreference) ((PreferenceFragment) screen(activity)).findPreference("prefScreenOn")).setChecked(false);

        // The licence preference shows a dialog titled license.
        clickPreference(activity, "pref_lic_confirm");
        assertEquals("license", dialogTitle());
        // what the system does to bring settings back after the activity is recreated
        assertTrue(Fragment.instantiate(activity, SettingsFragment.class.getName(), null) instanceof SettingsFragment);
        // Leaving settings drops the keep-screen-on flag.
        activity.onBackPressed();
        idle();
        assertFalse(screenKeptOn(activity));

        GameView view = openLevel(activity, 0);
        // With sound off, the swipe plays no shuffle sound.
        swipe(view, 0, 0, 60, 0);
        assertFalse(shadowOf(GameFragment.soundPool).wasResourcePlayed(R.raw.shuffle));
    }

    @Test
    public void resetDataAsksThenMarksEveryStageUnsolved() {
        MainActivity activity = launch();
        setClear("Y", "f_level = ?", 1);
        click(activity, R.id.setBtn);

        clickPreference(activity, "dataDefault");
        // The reset asks first. Flags stay YYY until the positive button, then every stage of
        // level 1 is N and a game_init5 dialog follows.
        assertEquals(activity.getString(R.string.game_init1), dialogTitle());
        assertEquals("YYY", flags(1));
        confirm(latestDialog());
        assertEquals("NNN", flags(1));
        assertEquals(activity.getString(R.string.game_init5), dialogTitle());
    }

    @Test
    public void reviewOpensTheMarketPage() {
        MainActivity activity = launch();
        // The review button opens a view intent on the market page named by the app's package.
        click(activity, R.id.reviewBtn);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=kim.soo.puzzleroad", intent.getDataString());
    }

    private static void assertShareChooser(MainActivity activity) {
        // The share goes out wrapped in a chooser whose inner intent is plain text naming the
        // package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("kim.soo.puzzleroad"));
    }

    @Test
    public void shareOpensAChooser() {
        MainActivity activity = launch();
        click(activity, R.id.gongyuBtn);
        assertShareChooser(activity);
    }

    @Test
    public void backReturnsToTheMenuAndTwiceOnTheMenuCloses() throws InterruptedException {
        MainActivity activity = launch();
        GameView view = openLevel(activity, 0);
        frame(view); // a playing frame lets back leave the game
        // Surface callbacks are called by hand: created starts the loop thread read below, and
        // destroyed must end it within 5 seconds.
        view.surfaceCreated(view.getHolder());
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 700, 1200);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 1200, 700); // the loop keeps running
        Thread loop = ReflectionHelpers.getField(view, "gameThread");
        view.surfaceDestroyed(view.getHolder());
        loop.join(5000);
        assertFalse(loop.isAlive());
        // Back from the game returns to the stage list and leaves no tick pending on the view's
        // handler.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof StageSelectFragment);
        Handler handler = ReflectionHelpers.getField(view, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.<Runnable>getField(view, "tickRunnable")));
        // Back from the stage list, and back from settings, both land on the main menu.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof MainMenuFragment);
        click(activity, R.id.setBtn);
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof MainMenuFragment);

        // On the main menu the first back only shows a toast, and a second one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("한 번 더 누르면 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuResetsAndShares() {
        MainActivity activity = launch();
        setClear("Y", "f_level = ?", 1);
        // The action bar must exist; the options menu is filled into a RoboMenu by hand.
        assertNotNull(activity.getActionBar());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        // Item FIRST resets after its confirm dialog, and FIRST + 1 shares through the same
        // chooser.
        assertEquals("リセット", menu.findItem(Menu.FIRST).getTitle());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Menu.FIRST));
        confirm(latestDialog());
        assertEquals("NNN", flags(1));
        assertEquals("つぶやく", menu.findItem(Menu.FIRST + 1).getTitle());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Menu.FIRST + 1));
        assertShareChooser(activity);
    }
}
