/*
 * Lazily creates one shared wrapper over the app's preferences file, named after the package with
 * a _preferences suffix, and reads boolean settings from it.
 */
package kim.soo.puzzleroad.util;

import android.content.Context;
import android.content.SharedPreferences;

import kim.soo.puzzleroad.PuzzleRoadApp;

public class Preferences {

  private static Preferences instance = null;
  private SharedPreferences prefs;

  private Preferences() {
    Context context = PuzzleRoadApp.getAppContext();
    prefs = context.getSharedPreferences(
        context.getPackageName() + "_preferences",
        Context.MODE_PRIVATE
    );
  }

  /**
   * Not synchronized; the first call needs PuzzleRoadApp to supply its context.
   */
  public static Preferences getInstance() {
    if (instance == null) {
      instance = new Preferences();
    }
    return instance;
  }

  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }
}
