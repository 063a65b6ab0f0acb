/*
 * Shows the settings screen from R.xml.settings and marks the current screen as 4. The license
 * entry opens an HTML dialog. The data-reset entry goes through confirmDataReset: a confirm dialog
 * whose yes action clears the stored stage states and then reports completion.
 */
package kim.soo.puzzleroad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import kim.soo.puzzleroad.db.GameDatabase;
import kim.soo.puzzleroad.util.AppUtils;

@SuppressLint("ValidFragment")
public class SettingsFragment extends PreferenceFragment {
	// The system makes the fragment again with this one when the activity is recreated.
	public SettingsFragment() {
	}

	/**
	 * The context argument is not used.
	 */
	@SuppressLint("ValidFragment")
	SettingsFragment(Context ctx) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.currentScreen = 4;
		addPreferencesFromResource(R.xml.settings);

		Preference licensePref = findPreference("pref_lic_confirm");
		licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppUtils.showHtmlDialog(PuzzleRoadApp.getAppContext(),
						"license",
						SettingsFragment.this.getString(R.string.license));
				// Returning false also leaves the click to the default preference handling.
				return false;
			}
		});

		Preference preference = findPreference("dataDefault");

		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				confirmDataReset(SettingsFragment.this.getActivity());
				return false;
			}
		});

	}

	// The "dataDefault" entry and MainActivity's "リセット" menu item both ask this.
	static void confirmDataReset(final Activity activity) {
		// Runs only on the yes answer; the no answer has no action, since null is passed for it.
		Runnable yesEvent = new Runnable() {
			@Override
			public void run() {
				// Reset the clear state of every stage
				GameDatabase db = new GameDatabase(PuzzleRoadApp.getAppContext());
				db.open();
                // There is no WHERE clause, so every row of t_game_data gets 'N'.
                String sql = String.format("update %s set %s = 'N'", "t_game_data", "f_clear_yn");
				db.execute(sql);
				db.close();
				// Opens only after the database is closed, to confirm that the reset is done.
				AppUtils.showHtmlDialog(activity, activity.getString(R.string.game_init5), activity
						.getString(R.string.game_init6));
			}
		};

		AppUtils.showHtmlConfirmDialog(activity, activity.getString(R.string.game_init1),
				activity.getString(R.string.game_init2), activity.getString(R.string.game_init3), activity.getString
						(R.string.game_init4), yesEvent, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
