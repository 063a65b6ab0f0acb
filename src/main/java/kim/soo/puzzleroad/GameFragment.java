/*
 * Shows one game round: the round number from the fragment arguments builds a GameView placed
 * inside the inflated layout, and the screen marker becomes 3. Each onCreateView also builds a
 * fresh SoundPool in the static field and loads four effect sounds, keeping their ids in static
 * fields. Pausing, resuming and destroying the fragment pause, resume and release that pool.
 */
package kim.soo.puzzleroad;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import kim.soo.puzzleroad.util.AppUtils;

public class GameFragment extends Fragment {
    View rootView;
    static SoundPool soundPool;
    static int shuffleSoundId;
    static int holeSoundId;
    static int success1SoundId;
    static int success2SoundId;

    public GameFragment() {

    }

    /**
     * The context argument is not used.
     */
    @SuppressLint("ValidFragment")
    public GameFragment(Context ctx) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game, container, false);

        Bundle bundle = this.getArguments();
        // The arguments must have been set before this runs, as StageSelectFragment does; a
        // missing "round" key reads as 0.
        int round = bundle.getInt("round");
        GameView view = new GameView(PuzzleRoadApp.getAppContext(), round);
        LinearLayout gameMainLayout = rootView.findViewById(R.id.game_main);
        gameMainLayout.addView(view);

        AppUtils.currentScreen = 3; // Game
        
        // Initialize the soundpool
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the pool is built with media usage attributes.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();

        } else {
            // Older devices use the legacy constructor, capped at one stream at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading is asynchronous, so each id plays only after its sound has finished loading.
        shuffleSoundId = soundPool.load(PuzzleRoadApp.getAppContext(), R.raw.shuffle, 1);
        holeSoundId = soundPool.load(PuzzleRoadApp.getAppContext(), R.raw.hole, 1);
        success1SoundId = soundPool.load(PuzzleRoadApp.getAppContext(), R.raw.success1, 1);
        success2SoundId = soundPool.load(PuzzleRoadApp.getAppContext(), R.raw.success2, 1);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A released pool cannot be used again; the next onCreateView must build a new one.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        soundPool.autoPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        soundPool.autoResume();
        super.onResume();
    }
}
