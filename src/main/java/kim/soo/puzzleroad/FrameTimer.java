/*
 * Paces a drawing loop. Each computeSleep call advances a ring index and measures the time since
 * the expected end of the last frame. It returns how long to sleep to hold the target rate and
 * stores the frames per second it achieved in the ring.
 */
package kim.soo.puzzleroad;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.concurrent.TimeUnit;

public class FrameTimer {

	private static long NANOS_PER_SECOND = TimeUnit.SECONDS.toNanos(1);
	private static long NANOS_PER_MILLI = TimeUnit.MILLISECONDS.toNanos(1);

	private final int lineHeight;
	private int sampleCount;
	private int[] samples;
	private long lastFrameTime;
	private int sampleIndex;
	private Paint paint;
	private long elapsedNanos;
	private long sleepNanos;
	private long targetFrameNanos;

	public FrameTimer(int numSamples) {
		sampleCount = numSamples;
		samples = new int[sampleCount];
		lastFrameTime = System.nanoTime();
		sampleIndex = 0;
		// The sample count doubles as the target rate: 30 samples give 1,000,000,000 / 30, floored
		// to 33,333,333 ns per frame.
		targetFrameNanos = (long) Math.floor((double) NANOS_PER_SECOND / sampleCount);
		lineHeight = 20;
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(lineHeight);
	}

	/**
	 * Compute the amount of time to sleep in order to meet frames per second
	 * target.
	 * 
	 * @return Time in nanoseconds
	 */
	public long computeSleep() {
		sampleIndex++;
		if (sampleCount <= sampleIndex)
			sampleIndex = 0;
		elapsedNanos = System.nanoTime() - lastFrameTime;
		sleepNanos = targetFrameNanos - elapsedNanos;

		// A frame that overran still sleeps one millisecond rather than a negative time.
		if (sleepNanos < NANOS_PER_MILLI) {
			sleepNanos = NANOS_PER_MILLI;
		}

		int fps = (int) (NANOS_PER_SECOND / (elapsedNanos + sleepNanos));
		samples[sampleIndex] = fps;
		// The next call measures from after this sleep, not from now.
		lastFrameTime = System.nanoTime() + sleepNanos;

		return sleepNanos;
	}

}
