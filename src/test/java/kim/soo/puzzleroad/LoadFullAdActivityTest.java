/*
 * Checks the full-screen ad activity's countdown and its ways out. With InterstitialAd reporting
 * every load as failed, the screen counts down to its ten-second limit. The third test instead
 * calls the activity's AdListener by hand to mimic a load and a close.
 */
package kim.soo.puzzleroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadFullAdActivityTest {

    @Test
    public void countdownIgnoresBackAndClosesAfterTenSeconds() {
        LoadFullAdActivity activity = Robolectric.buildActivity(LoadFullAdActivity.class).setup().get();
        // 200 ms lets the first tick run; the message still reads 10 seconds and OK stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(activity.findViewById(R.id.btnOk).isEnabled());
        assertEquals("読み込み中: 10 秒 [ 最大10秒 ]", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // Back is consumed, returning true, yet the screen stays.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 9.2 s the screen is still open; by 10.2 s it has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelCloses() {
        LoadFullAdActivity activity = Robolectric.buildActivity(LoadFullAdActivity.class).setup().get();
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adShownBeforeTheLimitClosesWithOk() {
        LoadFullAdActivity activity = Robolectric.buildActivity(LoadFullAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The listener is read from the activity's adInterstitial through its private adListener
        // field.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "adInterstitial"), "adListener");

        listener.onAdLoaded();
        // Once an ad has loaded, the time limit no longer closes the screen; only onAdClosed does,
        // with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(activity.isFinishing());
        listener.onAdClosed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
