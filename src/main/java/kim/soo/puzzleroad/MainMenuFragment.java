/*
 * Builds the main menu: a frame sized to the full screen width and 70% of its height, and four
 * buttons sharing one listener. The listener swaps in the stage select or settings fragment, opens
 * the store page for this package, or sends the share text. The static fragmentManager is set in
 * onCreateView and read by the listener, so the swaps use the manager of the fragment created
 * last.
 */
package kim.soo.puzzleroad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import kim.soo.puzzleroad.util.AppUtils;

public class MainMenuFragment extends Fragment {
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreateView.
	 */
	static public FragmentManager fragmentManager;
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			int id = clickedView.getId();
			String packageName = PuzzleRoadApp.getAppContext().getPackageName();
			FragmentTransaction ft;
			switch (id) {
			case R.id.btnStart:
				StageSelectFragment curfragment;
				curfragment = new StageSelectFragment(PuzzleRoadApp.getAppContext());
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.MainFragment, curfragment);
				ft.commit();
				break;

			case R.id.setBtn:
				SettingsFragment newfragment;
				newfragment = new SettingsFragment(PuzzleRoadApp.getAppContext());
				ft = fragmentManager.beginTransaction();
				ft.replace(R.id.MainFragment, newfragment);
				ft.commit();
				break;

			case R.id.reviewBtn:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market scheme with the app's own package name opens its store listing.
				String buf = String.format("market://details?id=%s", packageName);
				intent.setData(Uri.parse(buf));
				startActivity(intent);
				break;

			case R.id.gongyuBtn:
				shareApp(getActivity());
				break;
			}

		}
	};

	// The share button and MainActivity's "つぶやく" menu item both send this.
	static void shareApp(Activity activity) {
		String packageName = PuzzleRoadApp.getAppContext().getPackageName();
		String appName = activity.getString(R.string.app_name);
		// The second string resource takes the package name as its format argument.
		String message = activity.getString(R.string.appshare_msg1)
				+

				activity.getString(R.string.appshare_msg2, packageName);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.addCategory(Intent.CATEGORY_DEFAULT);
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.appshare_good));
		share.putExtra(Intent.EXTRA_TEXT, message);
		share.setType("text/plain");

		// A chooser is shown each time instead of a default share target.
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.appshare_tofriend)));
	}

	public MainMenuFragment() {
	}

	/**
	 * The context argument is not used.
	 */
	@SuppressLint("ValidFragment")
	public MainMenuFragment(Context ctx) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		FrameLayout fl = rootView.findViewById(R.id.mainfl);

		int height = AppUtils.getScreenHeight(PuzzleRoadApp.getAppContext());
		int width = AppUtils.getScreenWidth(PuzzleRoadApp.getAppContext());
		ViewGroup.LayoutParams p = fl.getLayoutParams();
		p.width = width;
		// For a 1,920-pixel-tall screen the frame is 1,344 pixels tall.
		p.height = (int) (height * 0.7);
		fl.setLayoutParams(p);

		ImageButton btn1 = rootView.findViewById(R.id.btnStart);
		Button btn2 = rootView.findViewById(R.id.setBtn);
		Button btn3 = rootView.findViewById(R.id.reviewBtn);
		Button btn4 = rootView.findViewById(R.id.gongyuBtn);

		btn1.setOnClickListener(l);
		btn2.setOnClickListener(l);
		btn3.setOnClickListener(l);
		btn4.setOnClickListener(l);

		// Set after the listeners are attached, but clicks arrive only once the view is shown, by
		// which time the field is set.
		fragmentManager = getFragmentManager();

		return rootView;
	}
}
