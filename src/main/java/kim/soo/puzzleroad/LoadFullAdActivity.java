/*
 * Drives one interstitial ad attempt. onCreate wires the ad listener and, 100 ms later, clicks OK
 * itself; that click starts a 10-second countdown, requests the ad and disables OK. Whichever
 * event comes first decides the outcome: onAdLoaded stops the countdown and shows the ad, whose
 * close returns RESULT_OK, or the countdown ends the screen. The finishing flag is shared by the
 * cancel path, onDestroy, the delayed click and onAdLoaded.
 */
package kim.soo.puzzleroad;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kim.soo.puzzleroad.util.AppUtils;

/**
 * Shows a loading countdown while an interstitial ad loads. It finishes with RESULT_OK after the
 * listener's onAdClosed() or a second OK press, and with no result set on cancel or timeout.
 */
public class LoadFullAdActivity extends Activity implements View.OnClickListener {

	private InterstitialAd adInterstitial;
	TextView messageView;
	boolean adReady = false;
	boolean finishing = false;
	private Button okButton;

	private CountDownTimer countDownTimer;

	/**
	 * Any running countdown is replaced, never run alongside the new one.
	 */
	private void startCountdown(long time) {
		resetCountdown(time);
		countDownTimer.start();
	}

	private void resetCountdown(long time) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Ticks every 50 ms, and seconds are rounded up for display, so 9,950 ms left shows 10 and
		// 450 ms shows 1.
		countDownTimer = new CountDownTimer(time, 50) {
			@Override
			public void onTick(long millisUntilFinished) {
				String buf = String.format("%s: %d %s [ %s ]",
						getString(R.string.loading),
						millisUntilFinished / 1000 + 1,
						getString(R.string.sec), getString(R.string.max));
				messageView.setText(buf);
			}

			@Override
			public void onFinish() {
				// Ends without setResult, so the caller sees a cancelled result.
				LoadFullAdActivity.this.finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			if (!adReady) {
				startCountdown(10000);
				AdRequest adRequest = AppUtils.buildAdRequest();
				adInterstitial.loadAd(adRequest);
				// Disabled so further presses cannot start a second countdown and load.
				okButton.setEnabled(false);
				break;
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case R.id.btnCancel:
			// Set before finish() so onAdLoaded stops calling adInterstitial.show() once the
			// user has cancelled.
			finishing = true;
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_blank);
		messageView = findViewById(R.id.message);
		adInterstitial = new InterstitialAd(this);
		adInterstitial.setAdUnitId(getString(R.string.full_ad_hint));

		adInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Skipped after cancel or destroy. The shown ad ends the wait, so the countdown
				// can no longer close the screen under it.
				if (!finishing) {
					countDownTimer.cancel();
					adInterstitial.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

		});
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// it will send onClick to ok button automatically.
				try{
					// Skipped when Cancel was pressed within the first 100 ms.
					if (!finishing)
						okButton.performClick();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}, 100);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		messageView.setText("");
		// Touches outside the window do not close it.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer here keeps its onFinish from firing after the activity is
		// destroyed.
		finishing = true;
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen closes only through Cancel, the timeout or the ad.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
